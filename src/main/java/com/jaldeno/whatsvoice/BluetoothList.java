/*
 * Builds one checkbox per paired device, checked from the "bluetoothlist" value keyed by the
 * device's name, and writes every toggle back under that name. BluetoothReceiver looks devices up
 * in the same file by name.
 */
package com.jaldeno.whatsvoice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/*
* Lists the paired Bluetooth devices; the marked ones are stored in "bluetoothlist".
*/
public class BluetoothList extends Activity implements CompoundButton.OnCheckedChangeListener {

    private SharedPreferences bluetoothList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoothlist);
        bluetoothList = getSharedPreferences("bluetoothlist", MODE_PRIVATE);
        LinearLayout deviceListLayout = findViewById(R.id.deviceListLayout);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, which leaves the list
        // empty.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                CheckBox deviceBox = new CheckBox(this);
                deviceBox.setText(device.getName());
                // Entries are keyed by device name, so two paired devices with the same name share
                // one entry.
                deviceBox.setChecked(bluetoothList.getBoolean(device.getName(), false));
                deviceBox.setOnCheckedChangeListener(this);
                deviceListLayout.addView(deviceBox);
            }
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton deviceBox, boolean isChecked) {
        // The key is the box's label, which onCreate set to the device name.
        bluetoothList.edit().putBoolean(deviceBox.getText().toString(), isChecked).commit();
    }
}
