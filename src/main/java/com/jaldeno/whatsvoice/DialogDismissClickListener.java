package com.jaldeno.whatsvoice;

import android.view.View;

import b.a.a.a_2;

class DialogDismissClickListener implements View.OnClickListener {
    final Main main;
    final a_2 dialog;

    DialogDismissClickListener(Main main, a_2 dialog) {
        this.main=main;
        this.dialog=dialog;
    }
    @Override
    public void onClick(View v) {
        // Same body as DialogCloseClickListener and DialogCancelClickListener.
        dialog.b();
    }
}
