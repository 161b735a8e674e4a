/*
 * Saves the keyguard checkbox under the "keyguard" preference and then starts the WhatsVoice
 * service again.
 */
package com.jaldeno.whatsvoice;

import android.content.Intent;
import android.view.View;

class KeyguardToggleListener implements View.OnClickListener {
    final Main main;

    KeyguardToggleListener(Main main) {
        this.main= main;
    }
    @Override
    public void onClick(View v) {
        if(main.cbKeyguard.isChecked())
            main.preferencesEditor.putBoolean("keyguard", true);
        else
            main.preferencesEditor.putBoolean("keyguard", false);
        main.preferencesEditor.commit();
        // Starting WhatsVoice runs its onStart, which rereads "keyguard" and disables the keyguard
        // if it is now true. That is why the commit must come first.
        main.startService(new Intent(main.getBaseContext(), WhatsVoice.class));
    }
}
