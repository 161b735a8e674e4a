/*
 * When the countdown ends, starts the Speech service from Main. Ticks are ignored, so the delay
 * passed in is the only thing that changes.
 */
package com.jaldeno.whatsvoice;

import android.content.Intent;
import android.os.CountDownTimer;

class StartSpeechTimer extends CountDownTimer {
    final Main main;

    StartSpeechTimer(Main main, long startTime, long interval) {
        super(startTime, interval);
        this.main=main;
    }
    @Override
    public void onFinish() {
        // Speech speaks AppState.getLastSender()
        main.startService(new Intent(main.getBaseContext(), Speech.class));
    }
    @Override
    public void onTick(long millisUntilFinished) {
        //Does nothing
    }
}
