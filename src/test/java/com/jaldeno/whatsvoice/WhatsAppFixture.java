/*
 * Shared setup and helpers for the Robolectric tests. setUp rebuilds two SQLite files on the host
 * filesystem with the host's sqlite3 program, then resets text-to-speech availability, brightness
 * and AppState. It must run before Main is built, because the tests rely on the fixed rows and ids
 * it inserts. startSpeech and endSpeech work as a pair: the first finds and starts the Speech
 * service the app asked for, and the second moves the clock on until that service stops itself,
 * then returns what it spoke.
 */
package com.jaldeno.whatsvoice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/* WhatsApp's databases at the paths the app names, and AppState as a fresh start leaves it. */
final class WhatsAppFixture {
    /**
     * Absolute paths on the machine running the tests, since both Main and the sqlite3 process
     * here work on the same real files.
     */
    static final String MSGSTORE = "/data/data/com.whatsapp/databases/msgstore.db";
    static final String WA = "/data/data/com.whatsapp/databases/wa.db";

    static void setUp() throws Exception {
        // Deleting first keeps CREATE TABLE from failing on a file left from an earlier test; one
        // mkdirs serves both, as they share a folder.
        new File(MSGSTORE).delete();
        new File(WA).delete();
        new File(MSGSTORE).getParentFile().mkdirs();
        // Four contacts with numbers in three formats, one of them marked is_whatsapp_user 0.
        sqlite(WA, "CREATE TABLE wa_contacts (jid TEXT, is_whatsapp_user INTEGER, display_name TEXT, number TEXT);"
                + "INSERT INTO wa_contacts VALUES ('34600111222@s.whatsapp.net', 1, 'Ana', '+34 600 111 222'),"
                + "('34600333444@s.whatsapp.net', 1, 'José Luis', '600 333 444'),"
                + "('34600555666@s.whatsapp.net', 1, 'Marta', '600555666'),"
                + "('34600777888@s.whatsapp.net', 0, 'Pedro', '600777888');");
        // messages gets ids 1 to 3 from INTEGER PRIMARY KEY, the last one sent by the user;
        // chat_list points one chat at id 3 and holds a group with a subject but no message.
        sqlite(MSGSTORE, "CREATE TABLE messages (_id INTEGER PRIMARY KEY, key_remote_jid TEXT, key_from_me INTEGER, key_id TEXT,"
                + " status INTEGER, needs_push INTEGER, data TEXT, timestamp INTEGER, MEDIA_URL TEXT, media_mime_type TEXT,"
                + " media_wa_type TEXT, MEDIA_SIZE INTEGER, media_name TEXT, latitude REAL, longitude REAL, thumb_image TEXT,"
                + " remote_resource TEXT, received_timestamp INTEGER, send_timestamp INTEGER, receipt_server_timestamp INTEGER,"
                + " receipt_device_timestamp INTEGER, raw_data BLOB, media_hash TEXT, recipient_count INTEGER,"
                + " media_duration INTEGER, origin INTEGER);"
                + "CREATE TABLE chat_list (key_remote_jid TEXT, message_table_id INTEGER, subject TEXT);"
                + "INSERT INTO messages (key_remote_jid, key_from_me, data) VALUES ('34600333444@s.whatsapp.net', 0, 'Hola'),"
                + "('34600111222@s.whatsapp.net', 0, 'Te llamo luego'), ('34600111222@s.whatsapp.net', 1, 'Vale');"
                + "INSERT INTO chat_list VALUES ('34600111222@s.whatsapp.net', 3, NULL), ('1234-5678@g.us', NULL, 'Fútbol');");
        // Makes Robolectric's TextToSpeech report the default locale as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 200);
        // Every AppState value is set back to its starting value so no test sees what another left
        // behind.
        AppState.setListening(false);
        AppState.setPaused(false);
        AppState.setAutoStart(false);
        AppState.setWhitelisted(false);
        AppState.setContactFound(false);
        AppState.setLastSender("null");
        AppState.setCurrentContact("");
    }

    /* Runs SQL with this machine's sqlite3 and returns what it printed */
    static String sqlite(String database, String sql) throws IOException, InterruptedException {
        // Errors are merged into the output, so a bad statement comes back as returned text rather
        // than an exception; start throws IOException when no sqlite3 program is found.
        Process process = new ProcessBuilder("sqlite3", database, sql).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the process from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output.trim();
    }

    static void idle(int seconds) {
        // Advances the paused main looper's clock and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /* Builds the Speech service that the app asked to start, as the host would, with TextToSpeech
     * ready; null when none was asked for */
    static ServiceController<Speech> startSpeech() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(Speech.class.getName()));
        if (started == null)
            return null;
        // Runs create and then onStartCommand with flags 0 and start id 1.
        ServiceController<Speech> speech = Robolectric.buildService(Speech.class, started).create().startCommand(0, 1);
        // Calls the listener Speech registered with SUCCESS, so speaking can begin as on a device
        // with a ready engine.
        shadowOf(speech.get().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return speech;
    }

    /* Lets the session stop itself once TextToSpeech has finished; answers what it spoke */
    static String endSpeech(ServiceController<Speech> speech) {
        // Seven seconds of looper clock for the speech and the service's own stop.
        idle(7);
        // Fails unless the service called stopSelf.
        assertTrue(shadowOf(speech.get()).isStoppedBySelf());
        String spoken = shadowOf(speech.get().tts).getLastSpokenText();
        speech.destroy();
        // One more second of looper clock after destroy lets work posted during teardown run.
        idle(1);
        return spoken;
    }
}
