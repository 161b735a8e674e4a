/*
 * Flips the stored "expanded" preference against Main's current layout flag, then restarts Main so
 * the other layout appears.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

class ExpandToggleListener implements View.OnClickListener {
    final Main main;

    ExpandToggleListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        // Main reads "expanded" when it starts again and shows main_expanded or main
        main.preferencesEditor.putBoolean("expanded", !main.expandedLayout);
        // commit writes synchronously, so the new value is saved before restartActivity recreates
        // Main.
        main.preferencesEditor.commit();
        main.restartActivity();
    }
}
