package com.jaldeno.whatsvoice;

import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Click handler that only dismisses the MaterialDialog it was built with. It changes no
 * preferences or other state of Main.
 */
class DialogDismissClickListener implements View.OnClickListener {
    final Main main;
    final MaterialDialog dialog;

    DialogDismissClickListener(Main main, MaterialDialog dialog) {
        this.main=main;
        this.dialog=dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
