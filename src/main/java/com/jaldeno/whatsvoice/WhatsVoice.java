package com.jaldeno.whatsvoice;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;

/*
* This Service controls the opening and closing of the speech sessions. It can also disable the keyguard.
*/
public class WhatsVoice extends Service {

    private String tag = "WhatsVoice";
    private Boolean keyguardEnabled = false;
    private KeyguardManager.KeyguardLock keyguardLock;
    private KeyguardManager keyguardManager;
    private CountDownTimer speechTimer;
    CountDownTimer serviceTimer;

    final void maybeStartSpeech(){
        // autoStart is true while a call rings or is active (see CallStateListener), so no session
        // starts during a call.
        if (!isSpeechServiceRunning() && !AppState.isListening() && AppState.hasUnreadMessage(getBaseContext()) && !AppState.isAutoStart() && ! AppState.isListening()){
            // Starts a session only if nothing is speaking or listening and there are unread messages
            beginSpeechSession();
        }
    }
    final void startTimer(){
        // Kept in a field so that onDestroy can cancel it. A second onStart cancels the previous one.
        if (speechTimer != null)
            speechTimer.cancel();
        speechTimer = new WhatsVoiceStartTimer(this, 1000, 1000);
        speechTimer.start();
    }
    /*
    Returns true if Speech service is running, false otherwise
     */
    private boolean isSpeechServiceRunning() {
        ActivityManager manager;
        Boolean found = false;

        manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Matches on the full class name of Speech.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (Speech.class.getName().equals(service.service.getClassName())) {
                found=true;
                break;
            }
        return  found;
    }
    /*
    Begins speech session: marks it as listening, enables Bluetooth SCO and starts the session timer.
    */
    private void beginSpeechSession() {
        // Listening is set before the timer starts, so maybeStartSpeech cannot begin a second
        // session in the meantime.
        AppState.setListening(true);
        AppState.enableBluetoothSco(getBaseContext());
        serviceTimer =new WhatsVoiceServiceTimer(this, 2000, 1000);
        serviceTimer.start();
    }

    private void disableKeyguard() {
        //Control the keyguard and allow to disable it.
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    @Override
    public void onDestroy() {
        // Re-enabled only when onStart disabled it because the keyguard preference was on.
        if (keyguardEnabled)
            keyguardLock.reenableKeyguard();
        speechTimer.cancel();
        if (serviceTimer!=null)
            serviceTimer.cancel();
        // Stopping this service also ends any running Speech session.
        stopService(new Intent(getBaseContext(), Speech.class));
        super.onDestroy();
    }
    @Override
    public void onStart(Intent intent, int startId) {
        startTimer();

        SharedPreferences settings = getSharedPreferences("preferences", MODE_PRIVATE);
        // Read on each start. KeyguardToggleListener restarts this service so the value is read
        // again.
        keyguardEnabled = settings.getBoolean("keyguard", false);

        if (keyguardEnabled)
            disableKeyguard();
    }

}
