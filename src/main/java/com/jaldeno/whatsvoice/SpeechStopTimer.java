/*
 * Ends the Speech service once TextToSpeech is silent, and runs its own countdown again while
 * speech goes on. Speech is checked only at each finish, never on ticks.
 */
package com.jaldeno.whatsvoice;

import android.os.CountDownTimer;

class SpeechStopTimer extends CountDownTimer {
    final Speech speech;

    SpeechStopTimer(Speech speech, long startTime, long interval) {
        super(startTime, interval);
        this.speech=speech;
    }
    @Override
    public void onFinish() {
        // While TextToSpeech still speaks, checks again; else the session ends
        if (speech.tts.isSpeaking())
            start();
        else
            speech.stopSelf();
    }
    @Override
    public void onTick(long millisUntilFinished) {
        //Does nothing
    }
}
