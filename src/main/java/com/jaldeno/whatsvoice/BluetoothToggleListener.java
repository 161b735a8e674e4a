/*
 * Saves the Bluetooth compatibility checkbox to the shared preferences on each click. Turning it
 * on also shows a suggestion dialog, and turning it off shuts Bluetooth SCO right away.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

class BluetoothToggleListener implements View.OnClickListener {
    final Main main;

    BluetoothToggleListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        if(main.cbBluetoothCompat.isChecked()) {
            main.preferencesEditor.putBoolean("bluetooth_compatibility", true);
            main.showDialog(main.getString(R.string.suggestion_title),main.getString(R.string.suggestion_bluetooth));
        }
        else {
            main.preferencesEditor.putBoolean("bluetooth_compatibility", false);
            // SCO is shut down right away, so a link that is already open does not outlive the
            // setting.
            AppState.disableBluetoothSco();
        }
        main.preferencesEditor.commit();
    }
}
