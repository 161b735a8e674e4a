/*
 * When the countdown ends, starts the Speech service from the WhatsVoice service. Ticks are
 * ignored, so only the delay passed in matters.
 */
package com.jaldeno.whatsvoice;

import android.content.Intent;
import android.os.CountDownTimer;

class WhatsVoiceServiceTimer extends CountDownTimer {
    final WhatsVoice whatsVoice;

    WhatsVoiceServiceTimer(WhatsVoice whatsVoice, long startTime, long interval) {
        super(startTime, interval);
        this.whatsVoice=whatsVoice;
    }
    @Override
    public void onFinish() {
        whatsVoice.startService(new Intent(whatsVoice.getBaseContext(), Speech.class));
    }
    @Override
    public void onTick(long millisUntilFinished) {
        //Does nothing
    }
}
