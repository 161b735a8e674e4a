/*
 * Dialog button handler that closes the dialog and opens the system settings screen where the user
 * grants the app access to notifications.
 */
package com.jaldeno.whatsvoice;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

class SettingsClickListener implements View.OnClickListener {
    final Main main;
    final MaterialDialog dialog;

    SettingsClickListener(Main main, MaterialDialog dialog) {
        this.main=main;
         this.dialog=dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Notification listener services need API 18 (JELLY_BEAN_MR2), so older devices go to
        // accessibility settings. Newer devices go to the notification listener screen, where
        // NotificationReceiver can be enabled.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            main.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
        else
            main.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }
}
