/*
 * Background service that reads messages aloud through TextToSpeech. onStart reads preferences,
 * takes a partial wake lock, optionally wakes the screen, creates the engine and starts a
 * SpeechRestartTimer. Once the engine is ready, onInit speaks the stored last sender or the next
 * unread message from the notification table. Message text goes through abbreviation expansion and
 * emoji replacement: non-ASCII characters are escaped, known escape sequences become words and the
 * rest are decoded. onDestroy releases the locks and, by broadcast, has Main either ask for
 * confirmation or show a profile picture.
 */
package com.jaldeno.whatsvoice;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.Formatter;
import java.util.Locale;

/*
* Service that reads the messages aloud with TextToSpeech
*/
public class Speech extends Service implements TextToSpeech.OnInitListener {

    private String tag = "Speech";
    /**
     * Created in onStart and only ready after onInit reports success; speak assumes it is set.
     */
    TextToSpeech tts = null;
    /**
     * speechWakeLock is acquired in onStart and released in onDestroy. screenWakeLock is only
     * created when turn_screen is on.
     */
    private PowerManager.WakeLock screenWakeLock,speechWakeLock;
    private boolean turnScreen,respond;
    /**
     * Set when onInit reads from the unread table. onDestroy then sends "profileEnabled" if
     * respond is also on.
     */
    private boolean fromUnread = false;
    private int delay = 1000;

    final void startTimer(){
        // Each call starts a new one-second SpeechStopTimer with one-second ticks, without
        // cancelling any earlier one.
        new SpeechStopTimer(this, 1000, 1000).start();
    }

    private void speakMessage(String user, String message) {
        String speech="";

        // A message with a link is replaced by one fixed phrase, so no abbreviation or emoji
        // handling runs on it.
        if (message.contains("www.") || message.contains("http"))//Replaces hyperlinks
            speech = getString(R.string.url_message);
        else{
            // Padding with spaces lets each pattern match only whole words, including the first
            // and last word. For example, "q tal" becomes " q tal " and then " que tal ".
            speech=" "+message.toLowerCase()+" ";
            speech = speech.replace(" xd ", " jajaja ");
            speech = speech.replace(" k ", " que ");
            speech = speech.replace(" q ", " que ");
            speech = speech.replace(" tb ", " también ");
            speech = speech.replace(" xq ", " porque ");
            speech = speech.replace(" xk ", " porque ");
            speech = speech.replace(" pq ", " porque ");
            speech = speech.replace(" pk ", " porque ");
            speech = speech.replace(" tq ", " te quiero ");
            speech = speech.replace(" tk ", " te quiero ");
            speech = speech.replace(" tkm ", " te quiero mucho ");
            speech = speech.replace(" tqm ", " te quiero mucho ");
            speech=replaceEmojis(speech);
        }

        // The sender's name and the "says" string are added only when the sender differs from the
        // current contact, which is then updated. So a run of messages from one person names them
        // only once.
        if (!AppState.getCurrentContact().equals(user) ){
            speech = user+", "+getString(R.string.says)+" "+speech;
            AppState.setCurrentContact(user);
        }
            speak(speech);
    }

    /*
    Recorre los mensajes de la tabla notification de la BD en busca de mensajes sin leer
     */
    private void readUnreadMessages() {
        // Uses the notification table, where rows with read==0 are the messages still to be
        // spoken.
        NotificationDbHelper notificationDbHelper =  new NotificationDbHelper(getBaseContext(), "notification", null, 1);
        SQLiteDatabase db = notificationDbHelper.getWritableDatabase();
        Cursor c;
        String id,user,message;

        if (db != null) {
            // With LIMIT 1, at most one unread message is spoken per call, so the loop body runs
            // at most once.
            c = db.rawQuery("SELECT id, user, message, read FROM notification WHERE read==0 LIMIT 1", null);
            try {
                if (c.moveToFirst()) {
                    do {
                        //Get the data
                        id = c.getString(0);
                        user = c.getString(1);
                        message = c.getString(2);
                        // The row is marked read right after speak is called. speak only queues
                        // the text, so the update does not wait for the audio.
                        speakMessage(user, message);
                        //Update db setting as read
                        ContentValues cv = new ContentValues();
                        cv.put("read", "1");
                        db.update("notification", cv, "id=" + id, null);
                    } while (c.moveToNext());
                }
            } finally {
                // The cursor and database are closed even if speaking or the update throws.
                c.close();
                db.close();
            }
        }
    }

    /*
    * Decodes the escaped Unicode code points back into characters, so messages with emojis can be read.
     */

    public static String decodeUnicodeEscapes(String str) {
        if (str.indexOf("\\u") != -1) {
            int x = str.indexOf("\\u");
            String decoded = "";
            for (; x != -1; x = str.indexOf("\\u")) {
                if (x != 0)
                    decoded = decoded + str.substring(0, x);
                String hex = str.substring(x + 2, x + 6);
                x += 6;
                str = str.substring(x);
                decoded = decoded + (char) Integer.parseInt(hex, 16);
            }
            str = decoded + str;
        }
        return str;
    }

    private void acquireScreenWakeLock(){
        AppState.setRootChecked(true);
        //Briefly turns on the screen
        PowerManager pwm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes the acquire itself turn the screen on. The lock is released
        // at once, so it is not held afterwards.
        screenWakeLock = pwm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        screenWakeLock.acquire();
        screenWakeLock.release();
    }

    protected void speak(String message){
        // QUEUE_FLUSH drops anything still queued or being spoken, so each call replaces the
        // previous utterance.
        tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {

        // Don't forget to shutdown tts!
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if(turnScreen && screenWakeLock.isHeld())
            screenWakeLock.release();

        // The string "null" is the value onInit checks to decide whether a last sender is waiting
        // to be spoken.
        AppState.setLastSender("null");
        // A paused session asks Main, through the "confirm" broadcast, to start voice recognition
        // again. Otherwise the session ends: listening is cleared and Bluetooth SCO is disabled.
        if(AppState.isPaused()){
            AppState.setPaused(false);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra("data","confirm");
            sendBroadcast(intent);
        }else{
            AppState.setListening(false);
            AppState.disableBluetoothSco();
            if (respond){
                if(fromUnread){
                //Lets Main show the contact's profile picture
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.putExtra("data","profileEnabled");
                    sendBroadcast(intent);
                }
            }
        }
        // Releases the lock taken in onStart, so onDestroy expects onStart to have run.
        speechWakeLock.release();
        super.onDestroy();
    }
    @Override
    public void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status ==  TextToSpeech.SUCCESS) {
            // Set the device's default language.
            // Note that a language may not be available, and the result will indicate this.
            int result = tts.setLanguage(Locale.getDefault());
            // A stored last sender is spoken first. The unread table is read only when no last
            // sender is stored, and fromUnread records that case.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.v(tag, "Language is not available.");
            }else if(!AppState.getLastSender().equals("null")){
                speak(AppState.getLastSender());
            }else if (AppState.hasUnreadMessage(getBaseContext())){
                fromUnread=true;
                readUnreadMessages();
            }
        } else {
            // Initialization failed.
            Log.v(tag,"Could not initialize TextToSpeech.");
            Toast.makeText(getBaseContext(), getString(R.string.error_tts),
                    Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onStart(Intent intent, int startId) {
        // preferences
        SharedPreferences sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // Preferences are read once per start, so changes made while speaking apply only from the
        // next start.
        turnScreen = sharedPreferences.getBoolean("turn_screen", false);
        respond = sharedPreferences.getBoolean("respond", false);
        //Create this class's Wake Lock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        speechWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Speech");
        speechWakeLock.acquire();

        if(turnScreen)
            acquireScreenWakeLock();

        // The engine starts up asynchronously and calls onInit on this service when ready.
        tts = new TextToSpeech(this, this);
        tts.setSpeechRate(1);
        startDelayTimer();
    }
    private void startDelayTimer(){
        // A SpeechRestartTimer lasting five seconds with one-second ticks, started right after the
        // engine is created.
        new SpeechRestartTimer(this, 5000, 1000).start();
    }
    /*
    Replaces known emojis with words
     */
    public String replaceEmojis(String message) {

        String text=escapeNonAscii(message);

        text = text.replace("\\ud83d\\ude1a", " beso ");
        text = text.replace("\\ud83d\\ude17", " beso ");
        text = text.replace("\\ud83d\\ude18", " beso ");
        text = text.replace("\\ud83d\\ude19", " beso ");
        text = text.replace("\\ud83d\\ude0d", " corazón ");
        text = text.replace("\\u2764", " corazón ");
        text = text.replace("\\ud83d\\ude01", " sonrisa ");
        text = text.replace("\\ud83d\\ude02", " sonrisa ");
        text = text.replace("\\ud83d\\ude08", " sonrisa ");
        text = text.replace("\\ud83d\\ude04", " sonrisa ");
        text = text.replace("\\ud83d\\ude03", " sonrisa ");
        text = text.replace("\\ud83d\\ude05", " sonrisa ");
        text = text.replace("\\ud83d\\ude0a", " sonrisa ");
        text = text.replace("\\ud83d\\ude2c", " sonrisa ");
        text = text.replace("\\ud83d\\ude22", " llorar ");
        text = text.replace("\\ud83d\\ude2d", " llorar ");
        text = text.replace("\\ud83d\\udc4d", " ok ");
        text = text.replace("\\ud83d\\udc4c", " ok ");
        text = text.replace("\\ud83d\\udc4a", " puño ");
        text = text.replace("\\ud83d\\udca9", " mierda ");
        text = text.replace("\\ud83d\\ude34", " sueño ");
        text = text.replace("\\ud83d\\ude09", " guiño ");
        text = text.replace("\\ud83d\\ude12", " ejem ");
        text = text.replace("\\ud83d\\ude31", " noooooo ");
        text = text.replace("\\ud83d\\ude21", " enfado ");
        // Escapes that were not replaced by a word, including any escaped backslash, are turned
        // back into characters here.
        text=decodeUnicodeEscapes(text);
        return text;
    }

    /*
     This method changes any non-ASCII character, and the backslash, to its escaped unicode ASCII equivalent,
     so decodeUnicodeEscapes never takes a backslash of the message itself for an escape
     */
    public String escapeNonAscii(String str)  {
        StringBuilder retStr = new StringBuilder(str.length());
        Formatter formatter = new Formatter(retStr);
        for(char ch : str.toCharArray()) {
            if(ch < 128 && ch != '\\')
                retStr.append(ch);
            else
                formatter.format("\\u%04x", (int)ch);
        }
        return retStr.toString();
    }
}
