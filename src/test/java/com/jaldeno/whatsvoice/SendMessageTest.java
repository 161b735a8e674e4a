/*
 * Drives Main end to end under Robolectric and checks that dictated messages end up in the
 * fixture's WhatsApp database. Each test builds Main with the licence extra and clicks a button.
 * It then answers the recognizer intent Main started, through say, and reads msgstore.db back with
 * the host's sqlite3. When the confirm preference is on, Main also starts a Speech service:
 * speakConfirmation builds that service, lets it finish and returns its text before the next
 * recognizer answer. setUp rebuilds the databases before every test, so row ids always start after
 * the same three rows.
 */
package com.jaldeno.whatsvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jaldeno.whatsvoice.WhatsAppFixture.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
    /**
     * The fixture inserts message rows with ids 1 to 3, so only rows the app wrote during the test
     * have _id above 3, and key_from_me=1 leaves out incoming ones.
     */
    private static final String SENT = "SELECT key_remote_jid, data FROM messages WHERE key_from_me=1 AND _id>3";
    private final Application app = RuntimeEnvironment.getApplication();
    private Main main;

    @Before
    public void setUp() throws Exception {
        // The fixture runs first, so the preferences written next are not part of its reset; every
        // test starts with voice, tutorial and suggestion_expanded true.
        WhatsAppFixture.setUp();
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("voice", true).putBoolean("tutorial", true).putBoolean("suggestion_expanded", true).commit();
    }

    private void startMain(String... preferences) {
        for (String key : preferences)
            app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
        // The keys above are committed before setup() takes Main through create, start and resume;
        // without the licence extra Main finishes at once, as StartTest shows.
        main = Robolectric.buildActivity(Main.class, new Intent().putExtra("license", "ok")).setup().get();
    }

    /* Answers the recognizer that Main started, as Android does; returns its prompt */
    private String say(String words) {
        // The intent is taken off Robolectric's queue, so each say answers exactly one recognizer
        // start; if Main started none this is null and the next line throws.
        ShadowActivity.IntentForResult recognizer = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
        // Delivers RESULT_OK with a one-item candidate list, the shape a recognizer answers with.
        shadowOf(main).receiveResult(recognizer.intent, Activity.RESULT_OK, result);
        return recognizer.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT);
    }

    /* Runs the Speech session that Main starts to speak AppState's last sender; answers what it spoke */
    private static String speakConfirmation() {
        // Two seconds of main-looper clock let posted and delayed work run before the started
        // Speech intent is looked up.
        idle(2);
        // When no Speech was started, startSpeech gives null and endSpeech then fails on it.
        return WhatsAppFixture.endSpeech(WhatsAppFixture.startSpeech());
    }

    @Test
    public void aSpokenMessageIsWrittenToTheContactOrGroup() throws Exception {
        startMain();
        main.fabButton.performClick();
        // The stored text gets a capital first letter: "nos vemos mañana" is written as "Nos vemos
        // mañana".
        assertEquals(main.getString(R.string.voice_recognition), say("Jose Luis mensaje nos vemos mañana"));
        assertEquals("34600333444@s.whatsapp.net|Nos vemos mañana", WhatsAppFixture.sqlite(WhatsAppFixture.MSGSTORE, SENT));
        // The new message takes id 4, the first after the fixture rows, and that contact's
        // chat_list row now points at it.
        assertEquals("34600333444@s.whatsapp.net|4", WhatsAppFixture.sqlite(WhatsAppFixture.MSGSTORE,
                "SELECT key_remote_jid, message_table_id FROM chat_list WHERE message_table_id=4"));

        main.fabButton.performClick();
        say("futbol mensaje gol");
        // The spoken "futbol" finds the group whose chat_list subject is "Fútbol", and its message
        // takes id 5.
        assertEquals("1234-5678@g.us|Gol", WhatsAppFixture.sqlite(WhatsAppFixture.MSGSTORE, SENT + " AND _id=5"));
    }

    @Test
    public void withConfirmTheMessageIsSpokenAndSentOnlyOnEnviar() throws Exception {
        startMain("confirm");
        main.fabButton.performClick();
        say("Ana mensaje hola");
        assertTrue(speakConfirmation().startsWith("Para ana. Mensaje Hola. Di enviar"));
        // The recognizer started after a confirmation carries the confirm prompt, and only the
        // "Enviar" answer writes the row.
        assertEquals(main.getString(R.string.voice_recognition_confirm), say("Enviar"));
        assertEquals("34600111222@s.whatsapp.net|Hola", WhatsAppFixture.sqlite(WhatsAppFixture.MSGSTORE, SENT));

        main.fabButton.performClick();
        say("Marta mensaje adios");
        speakConfirmation();
        say("no");
        // After "no" a second Speech session speaks message_canceled, and the database still holds
        // only the first message.
        assertEquals(main.getString(R.string.message_canceled), speakConfirmation());
        assertEquals("34600111222@s.whatsapp.net|Hola", WhatsAppFixture.sqlite(WhatsAppFixture.MSGSTORE, SENT));
    }

    @Test
    public void recognitionErrorsAreShown() {
        // Written here because startMain can only set keys to true.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("voice", false).commit();
        startMain();
        main.fabButton.performClick();
        assertEquals(main.getString(R.string.alert_recognition), ShadowToast.getTextOfLatestToast());

        // Clicking the box turns voice back on before the next try.
        main.cbVoice.performClick();
        main.fabButton.performClick();
        say("Pepe mensaje hola");
        // No fixture contact is named Pepe; the toast repeats the word in lower case.
        assertEquals(main.getString(R.string.error_search_contact) + " pepe", ShadowToast.getTextOfLatestToast());

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so starting the recognizer fails and Main shows its dialog.
        shadowOf(app).checkActivities(true);
        main.fabButton.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(main.getString(R.string.error_voice_search), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_n).performClick();
        // The negative button only closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.fabButton.performClick();
        // Checking is turned off again so the positive button's intent is recorded rather than
        // thrown on.
        shadowOf(app).checkActivities(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        // The link Main opens ends with the package id of the recognizer app.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("id=com.google.android.googlequicksearchbox"));
    }

    @Test
    public void theLastSendersPictureRepliesToThem() throws Exception {
        File picture = new File("/sdcard/WhatsApp/Profile Pictures/34600111222.jpg");
        picture.getParentFile().mkdirs();
        // A real 8×8 JPEG named after the first contact's number, placed in the profile-picture
        // folder.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        startMain("expanded", "respond");
        AppState.setCurrentContact("Ana");
        // The current contact is set before the profileEnabled broadcast that swaps which button
        // shows.
        main.sendBroadcast(new Intent(Intent.ACTION_MAIN).putExtra("data", "profileEnabled"));
        idle(1);
        assertEquals(View.VISIBLE, main.fabImageButton.getVisibility());
        assertEquals(View.INVISIBLE, main.fabButton.getVisibility());

        main.fabImageButton.performClick();
        // With respond on, the prompt names the contact in upper case and the whole dictation
        // becomes the message.
        assertEquals("Para ANA, di tu mensaje", say("hola guapa"));
        assertEquals("34600111222@s.whatsapp.net|Hola guapa", WhatsAppFixture.sqlite(WhatsAppFixture.MSGSTORE, SENT));
        // After 30 seconds of looper clock the picture button is hidden and the normal one shows
        // again.
        idle(30);
        assertEquals(View.INVISIBLE, main.fabImageButton.getVisibility());
        assertEquals(View.VISIBLE, main.fabButton.getVisibility());
    }

    @Test
    public void sqlite3IsCheckedThroughSuOnceTheNetworkIsUp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With null active network info, the first Main sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startMain();
        assertEquals(main.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        startMain();
        // Polls in real time for up to 50 × 100 ms = 5 s, running main-looper work each round,
        // until the sqlite3 preference turns true.
        for (int i = 0; i < 50 && !app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("sqlite3", false); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("sqlite3", false));
    }
}
