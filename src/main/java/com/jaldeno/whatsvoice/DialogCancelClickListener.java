/*
 * Click handler that only dismisses the MaterialDialog it was built with. It leaves Main and all
 * other state untouched.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

class DialogCancelClickListener implements View.OnClickListener {
    final Main main;
    final MaterialDialog dialog;

    DialogCancelClickListener(Main main, MaterialDialog dialog) {
         this.main=main;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
