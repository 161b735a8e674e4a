/*
 * Saves the turn screen checkbox under "turn_screen". Speech reads it at each start to decide
 * whether to wake the screen. The commit runs in both branches despite its indentation.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

class TurnScreenToggleListener implements View.OnClickListener {
    final Main main;

    TurnScreenToggleListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        if(main.cbTurnScreen.isChecked())
            main.preferencesEditor.putBoolean("turn_screen", true);
        else
            main.preferencesEditor.putBoolean("turn_screen", false);
            main.preferencesEditor.commit();
    }
}
