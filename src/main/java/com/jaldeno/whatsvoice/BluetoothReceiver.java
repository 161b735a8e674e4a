/*
 * Registers the receiver for ACL connect and disconnect broadcasts when the service is created and
 * removes it when the service is destroyed, so events are seen only while the service runs. Each
 * event is first filtered by the device's name in "bluetoothlist". A connect opens License, which
 * checks the licence before opening Main, and a disconnect sends an ACTION_MAIN broadcast whose
 * "data" extra is "finishApp".
 */
package com.jaldeno.whatsvoice;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/*
* Listens for Bluetooth connections: a marked device connecting starts the app (with
* "bluetooth_initialize" on), and disconnecting closes it.
*/
public class BluetoothReceiver extends Service {

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Unmarked devices are dropped before the action is examined.
            if (!getSharedPreferences("bluetoothlist", MODE_PRIVATE).getBoolean(device.getName(), false))
                return;
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                // The activity is started from a service context, so FLAG_ACTIVITY_NEW_TASK is
                // required.
                if (getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("bluetooth_initialize", false))
                    startActivity(new Intent(getBaseContext(), License.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // Every action other than ACL_CONNECTED lands here, and the filter admits only
                // ACL_DISCONNECTED besides it; the broadcast is implicit, so whichever receiver
                // matches it decides how the app finishes.
                Intent finishIntent = new Intent(Intent.ACTION_MAIN);
                finishIntent.putExtra("data", "finishApp");
                sendBroadcast(finishIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Paired with unregisterReceiver in onDestroy; registering the same receiver anywhere else
        // would break that pairing.
        registerReceiver(connectionReceiver, filter);
    }
    @Override
    public void onDestroy() {
        unregisterReceiver(connectionReceiver);
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so binding returns null.
        return null;
    }
}
