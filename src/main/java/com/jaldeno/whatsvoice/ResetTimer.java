/*
 * Countdown whose ticks do nothing. When it finishes, it clears the contact-found flag in both
 * AppState and Main and drops Main's timeoutTimer reference. It also shows the plain floating
 * button instead of the profile picture.
 */
package com.jaldeno.whatsvoice;

import android.os.CountDownTimer;
import android.view.View;

class ResetTimer extends CountDownTimer {
    final Main main;

    ResetTimer(Main main, long startTime,long interval) {
         super(startTime, interval);
        this.main=main;
    }
    @Override
    public void onFinish() {
        AppState.setContactFound(false);
        main.timeoutTimer = null;
        main.fabImageButton.setVisibility(View.INVISIBLE);
        main.fabButton.setVisibility(View.VISIBLE);
        main.contactFound=false;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        //Does nothing
    }
}
