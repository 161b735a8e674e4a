/*
 * Loops with no end: each finish calls WhatsVoice.maybeStartSpeech and starts the same countdown
 * again, so the polling stops only if something cancels this timer.
 */
package com.jaldeno.whatsvoice;

import android.os.CountDownTimer;

class WhatsVoiceStartTimer extends CountDownTimer {
    final WhatsVoice whatsVoice;

    WhatsVoiceStartTimer(WhatsVoice whatsVoice, long startTime, long interval) {
        super(startTime, interval);
        this.whatsVoice=whatsVoice;
    }
    @Override
    public void onFinish() {
        // Checks every second whether a speech session can begin
        whatsVoice.maybeStartSpeech();
        start();
    }
    @Override
    public void onTick(long millisUntilFinished) {
        //Does nothing
    }
}
