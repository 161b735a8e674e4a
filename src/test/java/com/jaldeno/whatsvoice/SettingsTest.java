/*
 * Checks Main's settings screen and what the settings drive: stored check boxes, the layout
 * switch, the exit dialog, the contact list, marked Bluetooth devices and screen brightness. setUp
 * resets the fixture, marks the tutorial and suggestion as seen and builds Main with the licence
 * extra. Tests that need other preferences call startMain again, which replaces both controller
 * and main, so later calls act on the newest Main only. Several tests drain Robolectric's queue of
 * started services or activities first, so the next one read comes from the step under test.
 */
package com.jaldeno.whatsvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Spinner;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write preferences here before building Main and read here what Main stored.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    /**
     * Kept so tests can pause, resume and destroy the latest Main.
     */
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() throws Exception {
        WhatsAppFixture.setUp();
        // commit rather than apply, so the values are stored before Main is built on the next
        // line.
        preferences.edit().putBoolean("tutorial", true).putBoolean("suggestion_expanded", true).commit();
        startMain(new Intent().putExtra("license", "ok"));
    }

    private void startMain(Intent intent) {
        controller = Robolectric.buildActivity(Main.class, intent).setup();
        main = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void eachSettingIsStoredAndShownAgain() {
        // keys[i] is the preference behind boxes[i]; the two arrays must stay in the same order
        // for the checks below.
        String[] keys = {"voice", "confirm", "speech", "respond", "silence_group", "keyguard", "turn_screen",
                "bluetooth_compatibility", "bluetooth_initialize", "okgoogle"};
        CheckBox[] boxes = {main.cbVoice, main.cbConfirm, main.cbSpeech, main.cbRespond, main.cbSilenceGroup, main.cbKeyguard,
                main.cbTurnScreen, main.cbBluetoothCompat, main.cbBluetoothInit, main.cbOkGoogle};
        while (shadowOf(app).getNextStartedService() != null) ;
        // The queue was drained just above, so the service read after these clicks was started by
        // them.
        for (CheckBox box : boxes)
            box.performClick();
        // With every box clicked, the last dialog shown is the Bluetooth suggestion.
        assertEquals(main.getString(R.string.suggestion_bluetooth), dialogMessage());
        assertEquals(WhatsVoice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A new Main must show all ten stored values checked again.
        startMain(new Intent().putExtra("license", "ok"));
        for (int i = 0; i < keys.length; i++) {
            assertTrue(keys[i], preferences.getBoolean(keys[i], false));
            assertTrue(keys[i], boxes[i].isChecked());
        }

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With SCO on, unchecking the compatibility box turns SCO off.
        audio.setBluetoothScoOn(true);
        main.cbBluetoothCompat.performClick();
        assertFalse(audio.isBluetoothScoOn());
        main.cbVoice.performClick();
        main.cbSpeech.performClick();
        // Once voice and speech are off, confirm, respond and silence_group must be neither
        // checked nor enabled.
        for (CheckBox box : new CheckBox[] {main.cbConfirm, main.cbRespond, main.cbSilenceGroup})
            assertFalse(box.isChecked() || box.isEnabled());
        // The default of true means a false result proves the key was stored false, not missing.
        for (String key : new String[] {"voice", "confirm", "respond", "speech", "silence_group", "bluetooth_compatibility"})
            assertFalse(key, preferences.getBoolean(key, true));
    }

    @Test
    public void theHeaderSwitchesToTheExpandedLayout() {
        main.findViewById(R.id.header).performClick();
        assertTrue(main.isFinishing());
        // The header finishes this Main; the intent it started builds the next one, which finds
        // expanded stored and the picture button's parent 200 wide.
        startMain(shadowOf(main).getNextStartedActivity());
        assertTrue(preferences.getBoolean("expanded", false));
        assertEquals(200, ((View) main.fabImageButton.getParent()).getLayoutParams().width);
    }

    @Test
    public void backAsksBeforeClosing() {
        main.onBackPressed();
        assertEquals(main.getString(R.string.dialog_exit), dialogMessage());
        // The negative button closes the dialog and leaves Main running.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_n).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The positive button finishes Main.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMessageFromAListedContactStartsListening() {
        preferences.edit().putBoolean("voice", true).commit();
        // Rebuilt so the new Main starts with voice on.
        startMain(new Intent().putExtra("license", "ok"));
        main.findViewById(R.id.admin_list).performClick();
        // BlackWhiteList is built from the intent Main started, as the system would start it.
        BlackWhiteList list = Robolectric.buildActivity(BlackWhiteList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner spinner = list.findViewById(R.id.contactSpinner);
        spinner.setSelection(2);
        // Each selection is followed by idle so its posted work runs before the next one.
        idle();
        spinner.setSelection(1);
        idle();
        assertEquals(2, list.contactListLayout.getChildCount());
        assertEquals("José Luis", ((TextView) list.contactListLayout.getChildAt(0)).getText().toString());
        assertEquals("Marta", ((TextView) list.contactListLayout.getChildAt(1)).getText().toString());

        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The activity queue was drained first; a notification from a contact who is not listed,
        // followed by a pause and resume, starts nothing.
        NotificationHandler.handleNotification("Ana", "Hola");
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        // A listed contact's notification makes Main start the recognizer when it resumes.
        NotificationHandler.handleNotification("Marta", "Hola");
        controller.pause().resume();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        NotificationHandler.handleNotification("Marta", "Hola otra vez");
        // A notification that arrives before a Main is set up starts the recognizer in the new
        // Main as well.
        startMain(new Intent().putExtra("license", "ok"));
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void markedBluetoothDevicesOpenAndCloseTheApp() {
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:00:00:00:00:01");
        shadowOf(car).setName("Coche");
        BluetoothDevice helmet = ShadowBluetoothDevice.newInstance("00:00:00:00:00:02");
        shadowOf(helmet).setName("Casco");
        // Two bonded devices, so the list shows two boxes.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(car, helmet)));
        main.findViewById(R.id.admin_bluetoothList).performClick();
        BluetoothList list = Robolectric.buildActivity(BluetoothList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        LinearLayout devices = list.findViewById(R.id.deviceListLayout);
        assertEquals(2, devices.getChildCount());
        // Only the box labelled Coche is clicked, which stores {Coche=true} in bluetoothlist.
        for (int i = 0; i < devices.getChildCount(); i++)
            if (((android.widget.CheckBox) devices.getChildAt(i)).getText().equals("Coche"))
                devices.getChildAt(i).performClick();
        assertEquals("{Coche=true}", app.getSharedPreferences("bluetoothlist", Context.MODE_PRIVATE).getAll().toString());

        main.cbBluetoothInit.performClick();
        while (shadowOf(app).getNextStartedService() != null) ;
        // The queue was drained after the click, so the intent given to BluetoothReceiver is one
        // started while NotificationReceiver was created.
        Robolectric.buildService(NotificationReceiver.class).create();
        Robolectric.buildService(BluetoothReceiver.class, shadowOf(app).getNextStartedService()).create();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, helmet));
        idle();
        // A device that was not marked starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        idle();
        // Connecting the marked device opens License, not Main directly.
        assertEquals(License.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        idle();
        // Disconnecting it finishes the running Main.
        assertTrue(main.isFinishing());
    }

    @Test
    public void brightnessIsLoweredDuringASessionAndPutBack() {
        // The Main from setUp is destroyed before brightness is set, so only the new Main below is
        // live.
        controller.destroy();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        startMain(new Intent().putExtra("license", "ok"));
        AppState.setListening(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // While listening, the screen-on broadcast sets brightness to 0.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Screen off puts back 120, the value that was set before Main lowered it.
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // Each change to 30 here stands for a change made outside the app; pause, resume after two
        // seconds and destroy must each write 120 back, not keep 30.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 30);
        controller.pause();
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 30);
        controller.resume();
        WhatsAppFixture.idle(2);
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 30);
        controller.destroy();
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }
}
