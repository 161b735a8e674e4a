/*
 * Checks the start path. Under the stub checker License refuses, shows a toast and closes without
 * starting anything. Main built without the licence extra closes by itself, and with the extra it
 * stays open, shows the stored settings and opens the tutorial. Each test starts from
 * WhatsAppFixture.setUp.
 */
package com.jaldeno.whatsvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        WhatsAppFixture.setUp();
    }

    @Test
    public void licenceIsRefusedAndMainDoesNotOpenWithoutIt() {
        License license = Robolectric.setupActivity(License.class);
        // The stub calls dontAllow at once, so License is already finishing after setup and has
        // started no activity.
        assertTrue(license.isFinishing());
        assertNull(shadowOf(license).getNextStartedActivity());
        assertEquals(license.getString(R.string.error_check_lvl), ShadowToast.getTextOfLatestToast());

        // Only create() runs, and Main is already finishing there because the intent has no
        // licence extra.
        Main main = Robolectric.buildActivity(Main.class).create().get();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainOpensBehindTheLicenceWithItsSettingsAndTheTutorial() {
        Context context = RuntimeEnvironment.getApplication();
        // Three keys are stored true before Main is built; confirm and Bluetooth compatibility
        // stay unset and must show unchecked.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("voice", true).putBoolean("speech", true).putBoolean("keyguard", true).commit();

        Main main = Robolectric.buildActivity(Main.class, new Intent().putExtra("license", "ok")).setup().get();
        assertFalse(main.isFinishing());
        assertFalse(main.isAppForeground());
        assertTrue(main.cbVoice.isChecked());
        assertTrue(main.cbSpeech.isChecked());
        assertTrue(main.cbKeyguard.isChecked());
        assertFalse(main.cbConfirm.isChecked());
        assertFalse(main.cbBluetoothCompat.isChecked());

        // The shadow is taken before the click so this same dialog can later be asked whether it
        // was dismissed.
        ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.tutorial), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        assertTrue(dialog.hasBeenDismissed());
        // The tutorial's positive button opens the notification-listener settings screen.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }
}
