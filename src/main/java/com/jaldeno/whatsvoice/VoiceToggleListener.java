/*
 * Saves the voice checkbox under "voice" and makes the confirm and respond options depend on it:
 * both are enabled while voice is on.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

class VoiceToggleListener implements View.OnClickListener {
    final Main main;

    VoiceToggleListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        if(main.cbVoice.isChecked()) {
            main.preferencesEditor.putBoolean("voice", true);
            main.cbConfirm.setEnabled(true);
            main.cbRespond.setEnabled(true);
        }
        else{
            main.preferencesEditor.putBoolean("voice", false);
            // Turning voice off unchecks and disables confirm and respond and stores both as false
            // in the same commit. So neither can remain active without voice.
            main.cbConfirm.setChecked(false);
            main.cbConfirm.setEnabled(false);
            main.cbRespond.setChecked(false);
            main.cbRespond.setEnabled(false);
            main.preferencesEditor.putBoolean("confirm", false);
            main.preferencesEditor.putBoolean("respond",false);
        }
        main.preferencesEditor.commit();
    }
}
