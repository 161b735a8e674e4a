/*
 * Dialog button handler that closes the dialog and then asks the system to open a fixed forum web
 * page in whichever app handles viewing that link.
 */
package com.jaldeno.whatsvoice;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

class ForumClickListener implements View.OnClickListener {
    final Main main;
    final MaterialDialog dialog;

    ForumClickListener(Main main, MaterialDialog dialog) {
        this.main=main;
        this.dialog=dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // If starting the view activity throws, for example because no app can open the link, the
        // exception is caught and nothing more happens.
        try {
            Uri url = Uri.parse("http://www.htcmania.com/foro.php");
            main.startActivity(new Intent(Intent.ACTION_VIEW, url));
        } catch (Exception ex) {
        }
    }
}
