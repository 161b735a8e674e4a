/*
 * Dialog button handler that closes the dialog and then opens a Play Store details page for one
 * fixed package. The package id is passed in the link's query string.
 */
package com.jaldeno.whatsvoice;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

class GoogleAppClickListener implements View.OnClickListener {
    final Main main;
    final MaterialDialog dialog;

    GoogleAppClickListener(Main main, MaterialDialog dialog) {
        this.main=main;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox");
        main.startActivity(new Intent(Intent.ACTION_VIEW, url));
    }
}
