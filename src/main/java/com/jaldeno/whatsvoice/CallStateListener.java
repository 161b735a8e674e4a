/*
 * Mirrors the phone's call state into the AppState auto-start flag: the flag is true while a call
 * is ringing or off hook, and false when the phone is idle.
 */
package com.jaldeno.whatsvoice;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
    final Main main;

    CallStateListener(Main main) {
        this.main=main;
    }
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // WhatsVoice.maybeStartSpeech does not begin a session while this flag is true, so a
        // ringing or active call keeps new speech sessions from starting.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE://Not in call
                AppState.setAutoStart(false);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://A call is dialing, active or on hold
                AppState.setAutoStart(true);
                break;
            case TelephonyManager.CALL_STATE_RINGING://A call is incoming
                AppState.setAutoStart(true);
                break;
            default:
                break;
        }
    }
}
