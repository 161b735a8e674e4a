package com.jaldeno.whatsvoice;

import android.view.View;

import b.a.a.a_2;

class ExitClickListener implements View.OnClickListener {
    final Main main;
    final a_2 dialog;

    ExitClickListener(Main main, a_2 dialog) {
        this.main=main;
        this.dialog=dialog;
    }
    @Override
    public void onClick(View v) {
        // b runs on the dialog before Main finishes.
        dialog.b();
        main.finish();
    }
}
