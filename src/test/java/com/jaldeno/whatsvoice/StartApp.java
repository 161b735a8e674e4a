/*
 * Prints results instead of asserting, so only an exception, such as no dialog having been shown,
 * makes it fail.
 */
package com.jaldeno.whatsvoice;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* The README's start example (mvn -B -q test -Dtest=StartApp): does the phone launcher's part. It
 * starts License and prints what shows, then starts Main behind the licence check, with the extra
 * that License gives on an allowed answer, and prints the dialog and the settings on the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Under the stub checker License is refused, so StartTest expects the error_check_lvl
        // toast and "(closed)".
        License license = Robolectric.setupActivity(License.class);
        System.out.println("License: " + ShadowToast.getTextOfLatestToast() + (license.isFinishing() ? " (closed)" : ""));

        Main main = Robolectric.buildActivity(Main.class, new Intent().putExtra("license", "ok")).setup().get();
        // This is whatever dialog Main showed last; with no tutorial preference stored, StartTest
        // finds it to be the tutorial.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.title)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.message)).getText());
        // The same ten boxes SettingsTest checks, each printed with its checked state and whether
        // it is enabled.
        for (CheckBox setting : new CheckBox[] {main.cbVoice, main.cbConfirm, main.cbRespond, main.cbSpeech, main.cbSilenceGroup,
                main.cbKeyguard, main.cbTurnScreen, main.cbBluetoothCompat, main.cbBluetoothInit, main.cbOkGoogle})
            System.out.println((setting.isChecked() ? "[x] " : "[ ] ") + setting.getText() + (setting.isEnabled() ? "" : " (disabled)"));
    }
}
