/*
 * Runs the app's main screen. It loads stored toggles into checkboxes, starts the platform speech
 * recognizer, and turns a spoken phrase into a message that is written straight into WhatsApp's
 * message database through a root shell. A recognition result flows from startRecognition into
 * onActivityResult, which matches the spoken name against WhatsAppReader's contacts and then its
 * groups, and hands the text to prepareMessage. prepareMessage either sends at once through
 * sendWhatsAppMessage or, when confirmation is on, keeps recipientNumber and messageText so that
 * the next result is read as a yes or no. Shared state lives both in these fields and in the
 * static AppState, and every timer started here is cancelled in onDestroy.
 */
package com.jaldeno.whatsvoice;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;

import me.drakeet.materialdialog.MaterialDialog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Must be started with a "license" extra equal to "ok", or onCreate shows an error and finishes.
 * restartActivity reuses the same intent, so a restart keeps that extra.
 */
public class Main extends AppCompatActivity {

    private String logTag = "Main";

    /* Preferences */
    SharedPreferences preferences;
    /**
     * A single editor serves every preference write in onCreate, and each write is followed by
     * commit so the flag is stored synchronously.
     */
    SharedPreferences.Editor preferencesEditor;
    /**
     * Both are loaded from the "confirm" and "turn_screen" preferences in onCreate and default to
     * false when never stored.
     */
    private Boolean confirmSetting;
    private Boolean turnScreenSetting;
    /**
     * Chooses between the main_expanded and main layouts. It is read only in onCreate, so a change
     * takes effect only after the activity is created again.
     */
    Boolean expandedLayout;

    /* Views */
    CheckBox cbVoice;
    /**
     * The checked state of this box, not the stored confirm preference, decides in prepareMessage
     * whether a message waits for a spoken confirmation.
     */
    CheckBox cbConfirm;
    CheckBox cbSpeech;
    CheckBox cbRespond;
    CheckBox cbSilenceGroup;
    CheckBox cbKeyguard;
    CheckBox cbTurnScreen;
    CheckBox cbBluetoothCompat;
    CheckBox cbBluetoothInit;
    CheckBox cbOkGoogle;

    CircleButton fabButton;
    Button fabImageButton;

    /* Variables */
    private String recipientName = null;
    /**
     * recipientNumber and messageText double as a mode flag. If either is null, the next
     * recognition result is a new message; if both are set, a message is waiting for confirmation.
     * startListening clears them.
     */
    private String recipientNumber = null;
    private String messageText = null;
    /**
     * Set when a confirmation reply lacks "enviar"; onActivityResult reads it and clears it in the
     * same call.
     */
    private Boolean cancelled = false; /* Check if voice is cancelled */
    /**
     * Keeps onDestroy from disabling speech in AppState when the destroy comes from
     * restartActivity.
     */
    private boolean restarting = false; /* Check if activity is being restarted */
    /**
     * True only for group recipients, whose JID from findGroupName is already complete.
     * startListening resets it to false before each new recognition.
     */
    private boolean useRawJid = false; /* To prevent jid be appended twice */

    /**
     * Outcome of the latest recognition result. Both flags are cleared at the start of
     * onActivityResult and set together by prepareMessage, and the error branch picks its spoken
     * text from them.
     */
    boolean messageSent = false;
    boolean contactSearched = false;

    /* Brightness */
    int originalBrightness = 255;
    CountDownTimer resumeTimer = null; /* Used to restore brightness value */
    CountDownTimer pauseTimer = null;
    /**
     * confirmTimer is replaced by each startConfirmCountdown call and cancelled by startListening
     * before a new recognition begins.
     */
    CountDownTimer confirmTimer = null;
    CountDownTimer idleTimer = null;

    /* Listeners & Events */
    private boolean listening = false; /* Check if is listening */
    /**
     * Copied from AppState in startListening. When true, the whole utterance is the message and
     * the name comes from AppState.getCurrentContact().
     */
    boolean contactFound = false; /* Check whitelisted event */
    boolean speechActive = false;
    /**
     * Holds a single 30-second ResetTimer; startTimeout cancels any earlier one before it starts
     * the next.
     */
    CountDownTimer timeoutTimer = null;
    boolean pendingFlag = false;

    /**
     * The receivers and the call-state listener are built with this activity. They are registered
     * in onCreate and removed in onDestroy, so each pair must stay in step.
     */
    private BroadcastReceiver mainReceiver = new MainBroadcastReceiver(this);
    private TelephonyManager telephonyManager;
    private NotificationManager notificationManager;
    private PhoneStateListener phoneListener = new CallStateListener(this);
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);

    /**
     * Copies the bitmap into a transparent ARGB_8888 canvas of the same size, paints an opaque
     * anti-aliased circle, then draws the bitmap over it. Centre and radius come from integer
     * division: a 100x60 bitmap gets a circle of radius 50 at (50, 30), which the 60-pixel height
     * cuts off at top and bottom, and a bitmap 101 pixels wide also uses radius 50.
     */
    public static Bitmap circleCrop(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, which is inside
        // the circle drawn above, so the circle must be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /* Called when message is received and get recipient, prepare to send */
    private void prepareMessage(String text, String name, String number) {
        // Empty text does nothing and leaves messageSent and contactSearched false, so
        // onActivityResult reports the error.
        if (!text.equals("")) {
            contactSearched = true;
            messageSent = true;

            // Callers pass text that starts with a space, either left behind by removing "name
            // mensaje" or added in front, so index 0 is skipped: " hola que tal" becomes "H" +
            // "ola que tal". The text must therefore hold at least two characters.
            String messageFinal = text.substring(1, 2).toUpperCase() + text.substring(2); // Set first letter to uppercase

            String encodedMessage = null;
            try {
                // Each UTF-8 byte becomes one ISO-8859-1 char. DataOutputStream.writeBytes keeps
                // only the low byte of each char, so it later writes the exact UTF-8 bytes to the
                // shell: "ñ" becomes the chars U+00C3 U+00B1 and goes out as the bytes C3 B1.
                byte bytes[] = messageFinal.getBytes("UTF-8");
                encodedMessage = new String(bytes, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            recipientName = name;
            recipientNumber = number; //Set recipient number
            messageText = encodedMessage; //Save recipient message

            // Send confirmation
            if (cbConfirm.isChecked()) {
                // With confirmation on, nothing is sent yet. The summary becomes AppState's spoken
                // text and the countdown starts, while recipientNumber and messageText stay set,
                // so the next recognition result takes the confirmation branch of
                // onActivityResult.
                String msg = getString(R.string.to) + " "+recipientName+". " + getString(R.string.message) + " " + messageFinal + "." + getString(R.string.confirm_message);

                AppState.setPaused(true);
                AppState.setLastSender(msg);
                startConfirmCountdown();
            } else { //Send message
                // Sends at once. recipientNumber and messageText were set just above and stay set
                // until startListening clears them.
                sendWhatsAppMessage(number, encodedMessage);
            }

            showToast(getString(R.string.processing));
        }
    }

    /* Start voice recognizer */
    void startRecognition (String prompt) {
        // Request code 1 is what onActivityResult checks for. listening is set only after a
        // recognizer activity was found; when none exists, the voice search error dialog is shown
        // instead.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
            startActivityForResult(intent, 1);

            listening = true; //set listening to true
        } catch (ActivityNotFoundException e) {
            showVoiceSearchError();
        }
    }

    /* Show dialogs */
    void showDialog(String title, String message) {
        MaterialDialog dialog = new MaterialDialog(Main.this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.accept), new DialogCancelClickListener(this, dialog));
        dialog.show();
    }

    final void showToast(String text) {
        Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    final void startListening() {
        // When the voice checkbox is off, this only shows an alert. Otherwise it first stops the
        // pending countdown and the Speech service so that neither keeps running while recognition
        // starts. It then nulls the recipient fields so onActivityResult treats the result as a
        // new message.
        if (cbVoice.isChecked()) {
            if (confirmTimer != null) {
                confirmTimer.cancel(); //Cancel countdown before start
            }

            stopService(new Intent(getBaseContext(), Speech.class)); //Stop speech before start
            this.speechActive = false;

            recipientName = null;
            recipientNumber = null;
            messageText = null; //Reset variables
            this.useRawJid = false;

            AppState.setListening(true);
            AppState.enableBluetoothSco(getBaseContext()); //Activate SCO bluetooth

            /* Check for active contact conversation */
            this.contactFound = AppState.isContactFound();

            // An active conversation lets the user speak only the message, and the prompt names
            // the contact: a current contact of "x@Family" is shown as "FAMILY".
            if (this.contactFound) {
                String msg = AppState.getCurrentContact();
                if (AppState.getCurrentContact().contains("@")) msg = AppState.getCurrentContact().split("@")[1]; //Display group name

                startRecognition(getString(R.string.to) + " " + msg.toUpperCase() + ", " + getString(R.string.say_message));
            } else {
                startRecognition(getString(R.string.voice_recognition));
            }
        } else {
            showToast(getString(R.string.alert_recognition));
        }
    }

    /* Start confirmation countdown */
    private void startConfirmCountdown() {
        // Marks AppState as listening and replaces confirmTimer without cancelling the previous
        // timer. StartSpeechTimer runs for 2000 ms with a 1000 ms tick.
        AppState.setListening(true);
        confirmTimer = new StartSpeechTimer(this, 2000, 1000).start(); //Confirm countdown and start speech
    }

    /* Start timeout countdown */
    final void startTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // Marks the contact as found in AppState before starting a 30000 ms ResetTimer with 1000
        // ms ticks.
        AppState.setContactFound(true);
        timeoutTimer = new ResetTimer(this, 30000, 1000).start();
    }

    private void showTutorial() {
        MaterialDialog dialog = new MaterialDialog(Main.this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.tutorial));
        dialog.setPositiveButton(getString(R.string.accept), new SettingsClickListener(this, dialog));
        dialog.show();
    }

    private void showRootError() {
        MaterialDialog dialog = new MaterialDialog(Main.this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.error_root));
        dialog.setPositiveButton(getString(R.string.accept), new ForumClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Shown when no activity handles ACTION_RECOGNIZE_SPEECH.
     */
    private void showVoiceSearchError() {
        MaterialDialog dialog = new MaterialDialog(Main.this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.error_voice_search));
        dialog.setPositiveButton(getString(R.string.accept), new GoogleAppClickListener(this, dialog));
        dialog.setNegativeButton(getString(R.string.cancel), new DialogDismissClickListener(this, dialog));
        dialog.show();
    }

    // OnBackButtonClicked
    @Override
    public void onBackPressed() {
        // The back key never closes the activity directly; it always goes through the exit dialog
        // first.
        showExitDialog();
    }

    private void showExitDialog() {
        MaterialDialog dialog = new MaterialDialog(Main.this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.dialog_exit));
        dialog.setPositiveButton(getString(R.string.accept), new ExitClickListener(this, dialog));
        dialog.setNegativeButton(getString(R.string.cancel), new DialogCloseClickListener(this, dialog));
        dialog.show();
    }

    // Restart activity
    final void restartActivity () {
        // The flag is set first so that onDestroy, which runs after finish(), keeps speech
        // enabled. The same intent is reused so the "license" extra checked in onCreate comes
        // along, and transitions are zeroed both before and after finish() so the swap is not
        // animated.
        this.restarting = true;
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    final boolean isAppForeground() {
        // Reads the order of getRunningAppProcesses and assumes the list has at least one entry.
        // Above KITKAT it returns true only when this app is first and the googlequicksearchbox
        // process is second; on KITKAT and below, being first is enough. On API 21,
        // [com.jaldeno.whatsvoice, com.google.android.googlequicksearchbox] gives true, while
        // [com.jaldeno.whatsvoice] alone gives false.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningAppProcessInfo > taskInfo = am.getRunningAppProcesses();
        String currentApp = taskInfo.get(0).processName;
        // Since Android 5.1 the list may hold only this app's own process.
        String nextApp = taskInfo.size() > 1 ? taskInfo.get(1).processName : "";
        String lastApp = taskInfo.size() > 2 ? taskInfo.get(2).processName : "";

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (currentApp.contains("com.jaldeno.whatsvoice") && nextApp.contains("com.google.android.googlequicksearchbox")) {
                return true;
            }
        } else {
            if (currentApp.contains("com.jaldeno.whatsvoice")) {
                return true;
            }
        }

        return false;
    }

    final String getForegroundProcess() {
        // Returns the name of the first entry in the running process list, which must not be
        // empty.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningAppProcessInfo > taskInfo = am.getRunningAppProcesses();
        return taskInfo.get(0).processName;
    }

    // Kill WhatsApp process
    private void killWhatsApp () {
        // Ends only the package's background processes. sendWhatsAppMessage calls this before it
        // writes the database.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses("com.whatsapp"); //Kill WhatsApp
    }

    // Joins words
    public String joinWordsBeforeMessage (String[] wordslist)
    {
        // Joins the words before the first exact "mensaje" with single spaces, so [Ana, Maria,
        // mensaje, hola] gives "Ana Maria". The match is case-sensitive, so "Mensaje" is joined as
        // part of the name. Without the keyword, all words are joined, and a leading "mensaje"
        // gives an empty string.
        String target = "";
        int i = 0;

        while (i < wordslist.length && !wordslist[i].equals("mensaje")) {
            if (target.equals("")) {
                target = wordslist[i];
            } else {
                target = target + " " + wordslist[i];
            }

            i++;
        }

        return target;
    }

    // Escape a value for a quoted SQL literal inside a double-quoted shell argument
    private static String escapeSqlValue(String value) {
        // Backslashes are doubled first so that the backslashes added for later characters are not
        // doubled again. The four shell escapes survive inside the double-quoted sqlite3 argument,
        // and the single quote is doubled for the SQL literal: it's "x" becomes it''s \"x\".
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`").replace("'", "''");
    }

    // Send message to WhatsApp database via su
    public void sendWhatsAppMessage (String numberRaw, String msg) {
        // The spoken text and the countdown are set before the shell runs, and the IOException
        // handler below can still replace that text. The app's background processes are killed
        // before its database is written.
        AppState.setLastSender(getString(R.string.send));
        startConfirmCountdown();
        killWhatsApp();
        AppState.setCurrentGroup(msg);

        Random r = new Random();
        String number;

        // Contacts arrive as bare numbers and get the individual suffix, while group JIDs from
        // findGroupName are used as given.
        if (this.useRawJid) {
            number = numberRaw;
        } else {
            number = numberRaw+"@s.whatsapp.net";
        }

        String safeNumber = escapeSqlValue(number);
        String safeMsg = escapeSqlValue(msg);

        // One clock reading fills timestamp, received_timestamp and the key_id prefix. With
        // nowtime 1500000000000, key_id is "1500000000-" followed by a random int, which may be
        // negative.
        long nowtime = System.currentTimeMillis();
        String insertMessage = "sqlite3 /data/data/com.whatsapp/databases/msgstore.db " +
                "\"INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, needs_push, " +
                "data, timestamp, MEDIA_URL, media_mime_type, media_wa_type, MEDIA_SIZE, media_name " +
                ", latitude, longitude, thumb_image, remote_resource, received_timestamp, send_timestamp, " +
                "receipt_server_timestamp, receipt_device_timestamp, raw_data, media_hash, recipient_count, " +
                "media_duration, origin)" +
                "VALUES ('" + safeNumber + "', 1," +
                "'" + ((nowtime) / 1000) + "-" + (r.nextInt()) + "', 0,0, '" + safeMsg + "'," + nowtime + ",'','', '0', " +
                "0,'', 0.0,0.0,'','',"+ nowtime+", -1, -1, -1,0 ,'',0,0,0); \"";

        // Insert chat JID to chat_list
        String insertChat = "sqlite3 /data/data/com.whatsapp/databases/msgstore.db " +
                "\"insert into chat_list (key_remote_jid) select '"+safeNumber+"' where not exists " +
                "(select 1 from chat_list where key_remote_jid='"+safeNumber+"');\"";

        // Update chat JID to chat_list
        String updateChat = "sqlite3 /data/data/com.whatsapp/databases/msgstore.db " +
                "\"update chat_list set message_table_id = (select max(messages._id) from messages) where chat_list.key_remote_jid='"+safeNumber+"';\"";

        // All three statements go to one su shell in this order. The update picks
        // max(messages._id), so it must follow the insert. Writing exit and then calling waitFor
        // blocks the calling thread until the shell ends, and the finally block destroys the
        // process on every path.
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream stdin = new DataOutputStream(process.getOutputStream());
            stdin.writeBytes( insertMessage + "\n");
            stdin.writeBytes( insertChat + "\n");
            stdin.writeBytes( updateChat + "\n");
            stdin.flush();
            stdin.writeBytes("exit\n");
            stdin.flush();
            stdin.close();
            process.waitFor();
        }
        catch (IOException e ) {
            e.printStackTrace();
            // Spoken in place of the "sent" confirmation
            AppState.setLastSender(getString(R.string.error_root));
        }
        catch (InterruptedException e) {
            // An interrupted wait leaves the spoken text as it was set at the start.
            e.printStackTrace();
        }
        finally {
            if (process != null)
                process.destroy();
        }
    }

    // Display our notification
    protected void showNotification(){
        // Posted on every pause with id 1, the same id that onResume and onDestroy cancel. The
        // ongoing flag keeps it shown, and tapping it opens the License activity as a launcher
        // entry.
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(getBaseContext(), License.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext())
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_text)))
                .setContentText(getString(R.string.notification_text));

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setOngoing(true);
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code, so cancelling the recognizer releases Bluetooth SCO and
        // clears both the AppState listening flag and the local one.
        if (resultCode == RESULT_CANCELED) { //Reset SCO bluetooth if cancelled dialog
            AppState.disableBluetoothSco();
            AppState.setListening(false);
            listening = false;
        }

        // Only results from startRecognition are parsed. spokenWords keeps the original case for
        // joinWordsBeforeMessage, while recognizerString is lowercased for matching and removal.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String[] spokenWords = thingsYouSaid.get(0).toString().split(" ");
            String recognizerString = thingsYouSaid.get(0).toString().toLowerCase();
            messageSent = false;
            contactSearched = false;
            String conversationName = "";

            // If either field is null, this is a new message; if both are set, a message is
            // waiting for confirmation.
            if (recipientNumber == null || messageText == null) {
                if (contactFound) {
                    conversationName = AppState.getCurrentContact().toLowerCase();
                } else { //Get the words before "mensaje" (contact name) from spoken string
                    conversationName = joinWordsBeforeMessage(spokenWords).toLowerCase();
                }

                // Simplify contact name
                String contactRecipient = WhatsAppReader.removeAccents(conversationName);
                Log.v("NAME", contactRecipient);

                // Check individual contact
                for (int i = 0; i < WhatsAppReader.getContactNames().size(); i++) {
                    // Simplify name from contacts list
                    String currentContactName = WhatsAppReader.removeAccents(WhatsAppReader.getContactNames().get(i).toLowerCase());

                    // Names and numbers are parallel lists, so the matching index picks the
                    // number, which is normalized and turned into a JID. For example, "Ana mensaje
                    // hola que tal" gives the name "ana" and leaves recognizerString as " hola que
                    // tal" after removal, which prepareMessage turns into "Hola que tal".
                    if (currentContactName.equals(contactRecipient)) {
                        String number = WhatsAppReader.normalizeNumber(WhatsAppReader.getContactNumbers().get(i)); //Number
                        String jidNumber = WhatsAppReader.findContactJid(number); //Find Jid from number

                        if (contactFound) {
                            // The whole utterance is the message here, so a space is prepended for
                            // prepareMessage to skip.
                            recognizerString = " "+recognizerString; //Add space before recognizerString
                        } else {
                            // Removal uses conversationName, which keeps its accents just as
                            // recognizerString does; only the comparison above uses accent-free
                            // names.
                            recognizerString = recognizerString.replace(conversationName+" mensaje", ""); //Delete contact in string
                        }

                        Log.v("MESSAGE", recognizerString);
                        prepareMessage(recognizerString, conversationName, jidNumber); //Send contact name and jid number
                        // The first match wins, so later entries with the same accent-free name
                        // are never reached.
                        break;
                    }
                }

                // If not found, check group
                if (!contactSearched) {
                    // The group lookup uses only the segment after the first "@" of the current
                    // contact.
                    if (contactFound && AppState.getCurrentContact().contains("@")) {
                        conversationName = AppState.getCurrentContact().split("@")[1];
                    }

                    String groupJid = WhatsAppReader.findGroupName(conversationName);

                    // findGroupName signals no match with "null" or an empty string. A match marks
                    // the JID as complete so that no suffix is appended.
                    if (!groupJid.equals("null") && !groupJid.equals("")) {
                        this.useRawJid = true;

                        if (contactFound) {
                            recognizerString = " "+recognizerString; //Add space before recognizerString
                        } else {
                            recognizerString = recognizerString.replace(conversationName+" mensaje", ""); //Delete contact name in string
                        }

                        Log.v("MESSAGE", recognizerString);
                        prepareMessage(recognizerString, conversationName, groupJid);
                    }
                }
            } else {
                //Else, triggered only by confirmation dialog
                String action = spokenWords[0].toLowerCase(); //First word is the action
                // Any first word containing "enviar" confirms and sends the stored recipient and
                // text; any other first word cancels.
                if (action.contains("enviar")) {
                    AppState.setLastSender(action);
                    sendWhatsAppMessage(recipientNumber, messageText);
                    messageSent = true;
                    showToast(getString(R.string.processing));
                    cancelled = false;
                } else { //Cancel the pending message
                    cancelled = true;
                }
            }

            // Each outcome ends with a spoken text in AppState and a new countdown. Cancellation
            // is checked first; when nothing was sent, a recognition error or a contact-not-found
            // error is chosen from the flags set above.
            if (cancelled) {
                cancelled = false;
                AppState.setLastSender(getString(R.string.message_canceled));
                startConfirmCountdown();

            } else if (!messageSent) { /* Check for errors */
                /* If Confirm is checked and both recipientNumber and messageText are set */
                if (cbConfirm.isChecked() && recipientNumber != null && messageText != null) {
                    showToast(getString(R.string.error_recognition));
                    AppState.setLastSender(getString(R.string.error_recognition));
                    startConfirmCountdown();

                } else {
                    if (!contactSearched) {
                        // The toast shows the name that was searched, which is empty when nothing
                        // came before "mensaje".
                        showToast(getString(R.string.error_search_contact) + " " + conversationName);
                        AppState.setLastSender(getString(R.string.error_search_contact));
                        startConfirmCountdown();

                    } else {
                        showToast(getString(R.string.error_recognition));
                        AppState.setLastSender(getString(R.string.error_recognition));
                        startConfirmCountdown();
                    }
                }
            }

            // Cleared here only for results of request code 1; cancelled results clear it at the
            // top.
            listening = false; //reset listening to false when dialog closed
        }
    }

    // Called when the activity is first created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry "license" equal to "ok". finish() only schedules the
        // close, so the rest of onCreate still runs afterwards.
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            if (!getIntent().getExtras().getString("license", "null").equals("ok")) {
                Toast.makeText(getBaseContext(), getString(R.string.error_check_lvl), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.error_check_lvl), Toast.LENGTH_LONG).show();
            finish();
        }

        Log.v(logTag, "start");
        // AppState and WhatsAppReader are set up before any view work; the contact lists loaded
        // here are what onActivityResult matches spoken names against.
        AppState.setContext(getBaseContext());
        AppState.setSpeechEnabled(true);

        // Load contacts
        WhatsAppReader.loadContacts();

        WhatsAppReader.dumpChatList();

        // Preferences
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Every preference defaults to false. A first launch therefore shows the tutorial, starts
        // SqliteInstallTask when a network is connected, and leaves every option off.
        Boolean sqlite3Setting = preferences.getBoolean("sqlite3", false);
        expandedLayout = preferences.getBoolean("expanded", false);
        Boolean voiceSetting = preferences.getBoolean("voice", false);
        confirmSetting = preferences.getBoolean("confirm", false);
        Boolean speechSetting = preferences.getBoolean("speech", false);
        Boolean respondSetting = preferences.getBoolean("respond", false);
        Boolean silenceGroupSetting = preferences.getBoolean("silence_group", false);
        Boolean keyguardSetting = preferences.getBoolean("keyguard", false);
        this.turnScreenSetting = preferences.getBoolean("turn_screen", false);
        Boolean tutorialSetting = preferences.getBoolean("tutorial", false);
        Boolean expandedTutorial = preferences.getBoolean("suggestion_expanded", false);
        Boolean bluetoothCompatibility = preferences.getBoolean("bluetooth_compatibility", false);
        Boolean bluetoothInitialize = preferences.getBoolean("bluetooth_initialize", false);
        Boolean okgoogle = preferences.getBoolean("okgoogle", false);

        //Set content view
        if (expandedLayout) {
            setContentView(R.layout.main_expanded);
        } else {
            setContentView(R.layout.main);
        }

        getSupportActionBar().hide();

        // Text fonts
        TextView header_title = findViewById(R.id.header_title);
        TextView header_subtitle = findViewById(R.id.header_subtitle);
        TextView settings_title = findViewById(R.id.settings_title);
        TextView settings_title_whitelist = findViewById(R.id.settings_title_blacklist);
        TextView settings_subtitle_otherconfig = findViewById(R.id.settings_subtitle_blackwhitelist);

        Typeface hn_ul = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-ultra-light.ttf");
        Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf");

        header_title.setTypeface(hn_ul);
        header_subtitle.setTypeface(hn_ul);
        settings_title.setTypeface(roboto);
        settings_title_whitelist.setTypeface(roboto);
        settings_subtitle_otherconfig.setTypeface(roboto);

        // Check root access
        if (!AppState.hasRootAccess()) {
            showRootError();
        } else {
            if (!AppState.hasRootAccess()) {
                showRootError();
            } else {
                // The tutorial shows on the first launch that has root, and the expanded-layout
                // suggestion on the next one. Each flag is committed at once so neither dialog
                // shows twice.
                if (!tutorialSetting) {
                    preferencesEditor.putBoolean("tutorial", true);
                    preferencesEditor.commit();
                    showTutorial(); //Show tutorial
                } else if (!expandedTutorial) {
                    showDialog(getString(R.string.suggestion_title), getString(R.string.suggestion_expanded));
                    preferencesEditor.putBoolean("suggestion_expanded", true);
                    preferencesEditor.commit();
                }

                /* Check SQlite */
                if (!sqlite3Setting) {
                    // The "sqlite3" preference is only read in this method; while it stays false,
                    // the task starts on each launch that has a network connection.
                    if (AppState.isNetworkConnected(getBaseContext())) {
                        new SqliteInstallTask().execute();
                    } else {
                        showToast(getString(R.string.error_connection));
                    }
                }
            }
        }

        // Layout views
        RelativeLayout headerLayout = findViewById(R.id.header);
        cbVoice = findViewById(R.id.cb_voice);
        cbConfirm = findViewById(R.id.cb_confirm);
        cbSpeech = findViewById(R.id.cb_speech);
        cbRespond = findViewById(R.id.cb_respond);
        cbSilenceGroup = findViewById(R.id.cb_silence_group);
        cbKeyguard = findViewById(R.id.cb_keyguard);
        cbTurnScreen = findViewById(R.id.cb_turn_screen);
        cbBluetoothCompat = findViewById(R.id.cb_bluetooth_compatibility);
        cbBluetoothInit = findViewById(R.id.cb_bluetooth_initialize);
        cbOkGoogle = findViewById(R.id.cb_okgoogle);

        fabButton = findViewById(R.id.fab);
        fabImageButton = findViewById(R.id.fabImg);
        Button openBlackWhiteList = findViewById(R.id.admin_list);
        Button openBluetoothList = findViewById(R.id.admin_bluetoothList);

        // Set preferences state
        cbVoice.setChecked(voiceSetting);
        cbConfirm.setChecked(confirmSetting);
        cbSpeech.setChecked(speechSetting);
        cbRespond.setChecked(respondSetting);
        cbSilenceGroup.setChecked(silenceGroupSetting);
        cbKeyguard.setChecked(keyguardSetting);
        cbTurnScreen.setChecked(this.turnScreenSetting);
        cbBluetoothCompat.setChecked(bluetoothCompatibility);
        cbBluetoothInit.setChecked(bluetoothInitialize);
        cbOkGoogle.setChecked(okgoogle);

        // Force checkbox states (error prevention)
        if (!voiceSetting) {
            // Confirmation depends on voice input and group silencing depends on speech, so each
            // is unchecked and disabled while its parent option is off.
            cbConfirm.setChecked(false);
            cbConfirm.setEnabled(false);
        }

        if (!speechSetting) {
            cbSilenceGroup.setChecked(false);
            cbSilenceGroup.setEnabled(false);
        }

        // Text CheckBox fonts
        cbVoice.setTypeface(roboto);
        cbConfirm.setTypeface(roboto);
        cbSpeech.setTypeface(roboto);
        cbRespond.setTypeface(roboto);
        cbSilenceGroup.setTypeface(roboto);
        cbKeyguard.setTypeface(roboto);
        cbTurnScreen.setTypeface(roboto);
        cbBluetoothCompat.setTypeface(roboto);
        cbBluetoothInit.setTypeface(roboto);
        cbOkGoogle.setTypeface(roboto);

        // Preference listeners
        headerLayout.setOnClickListener(new ExpandToggleListener(this));
        cbVoice.setOnClickListener(new VoiceToggleListener(this));
        cbConfirm.setOnClickListener(new ConfirmToggleListener(this));
        cbSpeech.setOnClickListener(new SpeechToggleListener(this));
        cbRespond.setOnClickListener(new RespondToggleListener(this));
        cbSilenceGroup.setOnClickListener(new SilenceGroupToggleListener(this));
        cbKeyguard.setOnClickListener(new KeyguardToggleListener(this));
        cbTurnScreen.setOnClickListener(new TurnScreenToggleListener(this));
        cbBluetoothCompat.setOnClickListener(new BluetoothToggleListener(this));
        cbBluetoothInit.setOnClickListener(new BluetoothInitializeToggleListener(this));
        cbOkGoogle.setOnClickListener(new OkGoogleToggleListener(this));
        fabButton.setOnClickListener(new FirstActionClickListener(this));
        fabImageButton.setOnClickListener(new SecondActionClickListener(this));
        openBlackWhiteList.setOnClickListener(new OpenBlackWhiteListListener(this));
        openBluetoothList.setOnClickListener(new OpenBluetoothListListener(this));

        // Refreshed after the views and listeners exist. A pending whitelisted event then starts
        // recognition at once and is cleared, so onResume does not start it again.
        WhatsAppReader.refresh();

        if (AppState.isWhitelisted()) {
            startListening();
            AppState.setWhitelisted(false);
        }

        // Register activity broadcast
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        // Receives ACTION_MAIN broadcasts until onDestroy unregisters the receiver.
        registerReceiver(mainReceiver, filter);

        // Listen to received calls
        telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The call-state listener stays registered until onDestroy sets LISTEN_NONE.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Listen to SCREEN events
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver,screenFilter);

        // Start WhatsVoice service
        startService(new Intent(getBaseContext(), WhatsVoice.class));

        try {
            // Read once at creation; onPause and onDestroy write this value back to the system
            // setting.
            this.originalBrightness = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Called when activity destroyed
    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the notification, Bluetooth SCO, both services, brightness,
        // every timer, both receivers and the call listener. Speech stays enabled in AppState only
        // when restartActivity caused this destroy.
        super.onDestroy();
        Log.v(logTag, "destroy");

        if (notificationManager != null) {
            notificationManager.cancel(1);
        }

        AppState.disableBluetoothSco();
        stopService(new Intent(getBaseContext(), WhatsVoice.class));
        stopService(new Intent(getBaseContext(), Speech.class));

        //Restore brightness
        android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, this.originalBrightness);

        // Cancel countdown timer
        if (resumeTimer != null) {
            resumeTimer.cancel();
        }

        if (pauseTimer != null) {
            pauseTimer.cancel();
        }

        if (confirmTimer != null) {
            confirmTimer.cancel();
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        if (idleTimer != null) {
            idleTimer.cancel();
        }

        // Unregister broadcasts
        unregisterReceiver(mainReceiver);
        unregisterReceiver(screenReceiver);

        // Unregister listeners
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }

        if (!this.restarting) {
            AppState.setSpeechEnabled(false);
        }
    }

    // Called when activity paused
    @Override
    public void onPause() {
        // Pause and resume set AppState's licensed flag in opposite directions, and the
        // notification posted here is cancelled again on resume. Brightness is left alone while
        // listening, because opening the recognizer also pauses this activity.
        super.onPause();
        AppState.setLicensed(true);
        showNotification(); //Show notification
        if (!this.listening) {
            android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, originalBrightness); //Reset brightness when paused
        }
    }

    // Called when activity resumed
    @Override
    public void onResume () {
        // Starts a 2000 ms BrightnessRestoreTimer on every resume and replaces resumeTimer without
        // cancelling the previous timer.
        super.onResume();
        AppState.setLicensed(false);

        /* Restart listener after whitelisted contact */
        if (AppState.isWhitelisted()) {
            startListening();
            AppState.setWhitelisted(false);
        }

        // Restore brightness
        this.resumeTimer = new BrightnessRestoreTimer(this, 2000, 1000).start();

        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }
}
