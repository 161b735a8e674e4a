/*
 * Built with the Main whose content resolver and saved originalBrightness it uses, and does all
 * its work in onReceive for each broadcast it is registered for.
 */
package com.jaldeno.whatsvoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/*
* Lowers the screen brightness when the screen comes on during a voice session, and puts Main's
* original brightness back when it goes off.
*/
class ScreenReceiver extends BroadcastReceiver {
    final Main main;

    ScreenReceiver(Main main) {
        this.main=main;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // Dimming requires the listening flag, while restoring below does not.
            if (AppState.isListening())
                Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        } else {
            // Every action other than SCREEN_ON restores the brightness, so registering this
            // receiver for more actions would restore on those too.
            Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, main.originalBrightness);
        }
    }
}
