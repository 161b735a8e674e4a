/*
 * Listens to status bar notifications and hands new messages from one hard-coded messaging package
 * to NotificationHandler.handleNotification. On creation it stores its context in AppState and
 * starts the BluetoothReceiver service. Each posted notification is checked against the "speech"
 * preference and its package name. Then either its title and text are handed on, or, when it
 * carries no text, the last sender and message that WhatsAppReader finds.
 */
package com.jaldeno.whatsvoice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/*
 This class is called whenever a notification is posted to the system.
 */
@SuppressLint("NewApi")
public class NotificationReceiver extends NotificationListenerService {

    private String tag= "NotificationReceiver";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(tag,"start");
        AppState.setContext(getBaseContext());
        Intent i = new Intent(getBaseContext(), BluetoothReceiver.class);
        startService(i);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(tag,"destroy");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; //The service is restarted if the OS kills it
    }
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Boolean speechEnabled;
        String packageName,title,text;
        Notification notification;
        Bundle extras;
        SharedPreferences sharedPreferences;

        notification = sbn.getNotification();
        if (notification != null) {
            extras = notification.extras;

            sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);
            // The preference is read on every notification, so toggling speech in Main takes
            // effect without restarting this service.
            speechEnabled = sharedPreferences.getBoolean("speech", false);

            if(speechEnabled) {
                packageName = String.valueOf(sbn.getPackageName());
                if (packageName.equalsIgnoreCase("com.whatsapp") ) {
                    // String.valueOf turns a missing title or text into the string "null", and the
                    // check below relies on that.
                    title = String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE));
                    text = String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT));

                    // Any text equal to "null" ignoring case, including a real message with that
                    // word, takes this fallback path.
                    if(text.toLowerCase().equals("null")){
                        //The notification has no text: use the last known message and sender instead
                        String message = WhatsAppReader.getLastMessageData();
                        String sender=WhatsAppReader.findLastContactName();

                        // If either the sender or the message comes back empty, nothing is handed
                        // on.
                        if (!sender.equals("") && !message.equals(""))
                            NotificationHandler.handleNotification(sender, message);
                    }else{
                        // Only a new message is handled.
                        if (NotificationHandler.isNewNotification(text,getBaseContext())){
                            NotificationHandler.handleNotification(title, text);//Processes the message
                        }
                    }
                }
            }
        }

    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
