package com.jaldeno.whatsvoice;

import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Its onClick matches DialogDismissClickListener and DialogCancelClickListener exactly.
 */
class DialogCloseClickListener implements View.OnClickListener {
    final Main main;
    final MaterialDialog dialog;

    DialogCloseClickListener(Main main, MaterialDialog dialog) {
        this.main=main;
        this.dialog=dialog;
    }
    /*
    * Called when the button is pressed. It dismisses the dialog.
    */
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
