/*
 * When the countdown ends, writes Main's originalBrightness back to the system brightness setting.
 * Ticks do nothing, so only the total time given to the constructor matters.
 */
package com.jaldeno.whatsvoice;

import android.os.CountDownTimer;

class BrightnessRestoreTimer extends CountDownTimer {
    final Main main;

    BrightnessRestoreTimer(Main main, long startTime, long interval) {
        super(startTime, interval);
        this.main=main;
    }
    @Override
    public void onFinish() {
        android.provider.Settings.System.putInt(main.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, main.originalBrightness);
    }
    @Override
    public void onTick(long millisUntilFinished) {
        //Does nothing
    }
}
