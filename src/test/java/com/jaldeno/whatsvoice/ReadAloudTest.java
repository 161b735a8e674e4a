/*
 * Robolectric tests that drive the path from notification to speech. They post notifications into
 * a NotificationReceiver service, read the rows stored in the notification table, let WhatsVoice
 * start Speech sessions and compare the text WhatsAppFixture reports as spoken. Every test starts
 * after WhatsAppFixture.setUp with the "speech" preference on. The expected strings spell out the
 * spoken format: sender, then "dice", then the lowercased and rewritten text.
 */
package com.jaldeno.whatsvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    /**
     * The same application object backs every preference file and the notification database these
     * tests use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationReceiver receiver;

    @Before
    public void setUp() throws Exception {
        WhatsAppFixture.setUp();
        setPreferences("speech");
        // Only created, never started; post calls onNotificationPosted on it directly.
        receiver = Robolectric.buildService(NotificationReceiver.class).create().get();
    }

    private void setPreferences(String... keys) {
        // Each listed key is set to true; a test that needs a key off writes false itself, as the
        // silenced-groups test does.
        for (String key : keys)
            app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
    }

    private void post(String packageName, String title, String text) {
        // Only the title and text are set, and text may be null, which the database fallback test
        // relies on.
        Notification notification = new Notification.Builder(app).setContentTitle(title).setContentText(text).build();
        // The package name is what tells WhatsApp notifications from other apps' notifications;
        // the id 1 and the zero fields are fixed.
        receiver.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0,
                notification, android.os.Process.myUserHandle(), 0));
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new NotificationDbHelper(app, "notification", null, 1).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT user, message, read FROM notification", null);
        // Each row becomes "user: message read", for example "Ana: Hola 0" for an unread message.
        while (c.moveToNext())
            rows.add(c.getString(0) + ": " + c.getString(1) + " " + c.getInt(2));
        c.close();
        db.close();
        return rows;
    }

    /* Lets WhatsVoice start the next Speech session */
    private static ServiceController<Speech> startSession() {
        WhatsAppFixture.idle(4);
        // Returns null when no session starts, which tests assert once the queue is empty or a
        // call is ringing.
        return WhatsAppFixture.startSpeech();
    }

    @Test
    public void messagesAreSpokenInOrderOneSessionEach() {
        // startCommand(0, 1) passes no flags and start id 1; only the tests that expect sessions
        // start WhatsVoice.
        Robolectric.buildService(WhatsVoice.class).create().startCommand(0, 1);
        post("com.whatsapp", "Ana", "Hola q tal xd");
        post("com.whatsapp", "José Luis", "Nos vemos \uD83D\uDC4D");
        post("com.whatsapp", "José Luis", "En la plaza");

        // One session speaks one message: text is lowercased, "q" becomes "que", "xd" becomes
        // "jajaja", and the sender comes first, followed by "dice".
        assertEquals("Ana, dice  hola que tal jajaja ", WhatsAppFixture.endSpeech(startSession()));
        // After the first session only Ana's row has read=1, so a session marks its own message
        // read and leaves the rest unread.
        assertEquals(Arrays.asList("Ana: Hola q tal xd 1", "José Luis: Nos vemos \uD83D\uDC4D 0", "José Luis: En la plaza 0"), stored());
        // The escaped characters are expected to be spoken as " ok ".
        assertEquals("José Luis, dice  nos vemos  ok  ", WhatsAppFixture.endSpeech(startSession()));
        // A message from the same sender as the previous one is spoken without the name prefix.
        assertEquals(" en la plaza ", WhatsAppFixture.endSpeech(startSession()));
        // Once all three rows are read, nothing is unread and no fourth session may start.
        assertFalse(AppState.hasUnreadMessage(app));
        assertNull(startSession());
    }

    @Test
    public void aMessageWithAPathIsSpokenAsWritten() {
        Robolectric.buildService(WhatsVoice.class).create().startCommand(0, 1);
        post("com.whatsapp", "Ana", "Mira C:\\users\\ana");
        // Only the case changes: the colon and the backslashes are spoken as written.
        assertEquals("Ana, dice  mira c:\\users\\ana ", WhatsAppFixture.endSpeech(startSession()));
    }

    @Test
    public void aNotificationWithoutTextIsReadFromWhatsAppsDatabase() {
        post("com.whatsapp", "Ana", null);
        // The notification carries no text, yet the stored row has some, so the text must come
        // from the WhatsApp data prepared in setUp.
        assertEquals(Arrays.asList("Ana: Te llamo luego 0"), stored());
    }

    @Test
    public void onlyNewWhatsAppMessagesAreStoredAndGroupsWhileSilenced() {
        // With speech off, "Apagado" must not be stored.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("speech", false).commit();
        post("com.whatsapp", "Ana", "Apagado");
        setPreferences("speech", "silence_group");
        // Another app's notification must be ignored.
        post("com.example", "Ana", "Otra app");
        // The sender contains "@" and silence_group is on, so NotificationHandler drops the
        // message.
        post("com.whatsapp", "Ana @ Fútbol", "Gol");
        post("com.whatsapp", "Ana", "Hola");
        // The repeat equals the newest stored message, so isNewNotification rejects it and a
        // single "Hola" row remains.
        post("com.whatsapp", "Ana", "Hola");
        assertEquals(Arrays.asList("Ana: Hola 0"), stored());
    }

    @Test
    public void noSessionStartsDuringACall() {
        // Main is given the extra that License would add, so no licence check runs.
        Robolectric.buildActivity(Main.class, new Intent().putExtra("license", "ok")).setup();
        Robolectric.buildService(WhatsVoice.class).create().startCommand(0, 1);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // While the phone rings, the stored message must wait and no session may start.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        post("com.whatsapp", "Ana", "Hola");
        assertNull(startSession());

        // Back at idle, the same message is spoken, which shows it stayed unread during the call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("Ana, dice  hola ", WhatsAppFixture.endSpeech(startSession()));
    }

    @Test
    public void keyguardIsDisabledWhileWhatsVoiceRuns() throws Exception {
        setPreferences("keyguard");
        ServiceController<WhatsVoice> whatsVoice = Robolectric.buildService(WhatsVoice.class).create().startCommand(0, 1);
        // WhatsVoice has no getter for the lock, so the private keyguardLock field is read by
        // reflection; the lock must be disabled while the service runs and enabled again after
        // destroy.
        Field lock = WhatsVoice.class.getDeclaredField("keyguardLock");
        lock.setAccessible(true);
        KeyguardManager.KeyguardLock keyguardLock = (KeyguardManager.KeyguardLock) lock.get(whatsVoice.get());
        assertFalse(shadowOf(keyguardLock).isEnabled());
        whatsVoice.destroy();
        assertTrue(shadowOf(keyguardLock).isEnabled());
    }

    @Test
    public void sessionOptionsWakeTheScreenRouteBluetoothAndOfferAReply() {
        // The effects of the three options are checked below through SCO routing, the wake lock
        // and the last broadcast.
        setPreferences("turn_screen", "respond", "bluetooth_compatibility");
        Robolectric.buildService(WhatsVoice.class).create().startCommand(0, 1);
        post("com.whatsapp", "Ana", "Hola");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        ServiceController<Speech> speech = startSession();
        // SCO must be on while the session runs and off once it ends.
        assertTrue(audio.isBluetoothScoOn());
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        assertEquals("TAG", shadowOf(screen).getTag());
        // The wake lock tagged "TAG" must already be released when this assertion runs.
        assertFalse(screen.isHeld());
        WhatsAppFixture.endSpeech(speech);
        assertFalse(audio.isBluetoothScoOn());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must carry "profileEnabled" as its "data" extra.
        assertEquals("profileEnabled", broadcasts.get(broadcasts.size() - 1).getStringExtra("data"));
    }

    @Test
    public void pausedMainLeavesANotificationThatReopensTheAppThroughLicense() {
        // Main is only paused, not destroyed; notification 1 must open License, so the licence is
        // checked again before Main comes back.
        Robolectric.buildActivity(Main.class, new Intent().putExtra("license", "ok")).setup().pause();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(License.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
