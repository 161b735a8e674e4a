package com.jaldeno.whatsvoice;

import android.view.View;

import b.a.a.a_2;

class DialogCancelClickListener implements View.OnClickListener {
    final Main main;
    final a_2 dialog;

    DialogCancelClickListener(Main main, a_2 dialog) {
         this.main=main;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        // Same body as DialogDismissClickListener and DialogCloseClickListener.
        dialog.b();
    }
}
