/*
 * Stores the cbBluetoothInit state as "bluetooth_initialize". BluetoothReceiver reads this value
 * to decide whether a marked device connecting opens the app.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

class BluetoothInitializeToggleListener implements View.OnClickListener {
    final Main main;

    BluetoothInitializeToggleListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        main.preferencesEditor.putBoolean("bluetooth_initialize", main.cbBluetoothInit.isChecked());
        main.preferencesEditor.commit();
    }
}
