/*
 * Saves the silence group checkbox under "silence_group" on each click. SpeechToggleListener
 * forces this preference to false and disables the box whenever speech is turned off.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

class SilenceGroupToggleListener implements View.OnClickListener {
    final Main main;

    SilenceGroupToggleListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        if(main.cbSilenceGroup.isChecked())
            main.preferencesEditor.putBoolean("silence_group", true);
        else
            main.preferencesEditor.putBoolean("silence_group", false);
        main.preferencesEditor.commit();
    }
}
