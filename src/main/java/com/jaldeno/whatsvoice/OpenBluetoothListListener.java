/*
 * Opens the BluetoothList screen of paired devices from Main when the view it is attached to is
 * clicked.
 */
package com.jaldeno.whatsvoice;

import android.content.Intent;
import android.view.View;

class OpenBluetoothListListener implements View.OnClickListener {
    final Main main;

    OpenBluetoothListListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        main.startActivity(new Intent(main, BluetoothList.class));
    }
}
