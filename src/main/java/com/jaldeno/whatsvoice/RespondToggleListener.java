/*
 * Saves the respond checkbox under "respond" on each click. Speech reads this at start to decide
 * whether to broadcast "profileEnabled" after reading an unread message.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

class RespondToggleListener implements View.OnClickListener {
    final Main main;

    RespondToggleListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        if( main.cbRespond.isChecked())
            main.preferencesEditor.putBoolean("respond", true);
        else
            main.preferencesEditor.putBoolean("respond", false);
        main.preferencesEditor.commit();
    }
}
