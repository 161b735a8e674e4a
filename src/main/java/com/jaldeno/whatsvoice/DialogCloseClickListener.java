package com.jaldeno.whatsvoice;

import android.view.View;

import b.a.a.a_2;

/**
 * Its onClick matches DialogDismissClickListener and DialogCancelClickListener exactly.
 */
class DialogCloseClickListener implements View.OnClickListener {
    final Main main;
    final a_2 dialog;

    DialogCloseClickListener(Main main, a_2 dialog) {
        this.main=main;
        this.dialog=dialog;
    }
    /*
    * Called when the button is pressed. It dismisses the dialog.
    */
    @Override
    public void onClick(View view) {
        dialog.b();
    }
}
