/*
 * When the countdown ends, calls Speech.startTimer. Ticks are ignored, so only the total delay
 * passed in matters.
 */
package com.jaldeno.whatsvoice;

import android.os.CountDownTimer;

class SpeechRestartTimer extends CountDownTimer {
    final Speech speech;

    SpeechRestartTimer(Speech speech, long startTime, long interval) {
        super(startTime, interval);
        this.speech=speech;
    }
    @Override
    public void onFinish() {
        speech.startTimer();
    }
    @Override
    public void onTick(long millisUntilFinished) {
        //Does nothing
    }
}
