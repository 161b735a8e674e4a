/*
 * Opens the BlackWhiteList contact screen from Main when the view it is attached to is clicked.
 */
package com.jaldeno.whatsvoice;

import android.content.Intent;
import android.view.View;

class OpenBlackWhiteListListener implements View.OnClickListener {
    final Main main;

    OpenBlackWhiteListListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        main.startActivity(new Intent(main, BlackWhiteList.class));
    }
}
