/*
 * Exit button handler for a MaterialDialog. It closes that dialog and ends the Main activity, with
 * no confirmation step and no other cleanup of its own.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

class ExitClickListener implements View.OnClickListener {
    final Main main;
    final MaterialDialog dialog;

    ExitClickListener(Main main, MaterialDialog dialog) {
        this.main=main;
        this.dialog=dialog;
    }
    @Override
    public void onClick(View v) {
        // The dialog is dismissed before Main finishes.
        dialog.dismiss();
        main.finish();
    }
}
