/*
 * Saves the speech checkbox under "speech" and enables or disables the silence group option to
 * match. NotificationReceiver checks this preference for each notification.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

class SpeechToggleListener implements View.OnClickListener {
    final Main main;

    SpeechToggleListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        if(main.cbSpeech.isChecked()) {
            main.preferencesEditor.putBoolean("speech", true);
            main.cbSilenceGroup.setEnabled(true);
        }
        else {
            main.preferencesEditor.putBoolean("speech", false);
            // Turning speech off also unchecks and disables silence group and stores it as false,
            // so it cannot stay on without speech.
            main.cbSilenceGroup.setChecked(false);
            main.cbSilenceGroup.setEnabled(false);
            main.preferencesEditor.putBoolean("silence_group", false);
        }
        main.preferencesEditor.commit();
    }
}
