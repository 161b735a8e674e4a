/*
 * Handles broadcasts sent back to the Main screen, acting on the "data" extra. "confirm" starts
 * voice recognition for a reply confirmation, "profileEnabled" shows the current contact's profile
 * picture on the floating button, and "finishApp" closes Main. Speech.onDestroy sends "confirm"
 * after a paused session and "profileEnabled" after reading an unread message.
 */
package com.jaldeno.whatsvoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import java.io.File;

class MainBroadcastReceiver extends BroadcastReceiver {
    final Main main;

    MainBroadcastReceiver(final Main main) {
        this.main=main;
    }
    @Override
    public void onReceive(final Context context, Intent intent) {
        Bitmap src,dest;
        File image;
        BitmapDrawable background;
        Bundle extras;
        String data,contact;

        extras = intent.getExtras();
        // A missing extra becomes the string "null", which matches none of the three commands, so
        // nothing happens.
        data = extras.getString("data", "null");
        if (data.equals("confirm"))
            if(!main.speechActive) {
                main.speechActive = true;
                main.showToast(main.getString(R.string.processing));
                main.startRecognition(main.getString(R.string.voice_recognition_confirm));
            }
        if (data.equals("profileEnabled"))
            if (main.expandedLayout) {
                // A current contact containing "@" is treated as a group: the text after the first
                // "@" goes to findGroupName, and "@g.us" is stripped from the result. Otherwise
                // the name is mapped to a number and the number to a JID. For example, "a@b" looks
                // up group "b". The resulting id names the picture file.
                contact = AppState.getCurrentContact().contains("@") ? WhatsAppReader.findGroupName(AppState.getCurrentContact().split("@")[1]).replace("@g.us", "") :
                        WhatsAppReader.findContactJid(WhatsAppReader.findContactNumber(AppState.getCurrentContact()));
                image = new File("/sdcard/WhatsApp/Profile Pictures/" + contact + ".jpg");
                // If no picture file exists for that id, the plain button stays shown. If one
                // exists, it is cropped to a circle and replaces the plain button, and
                // startTimeout is called. ResetTimer.onFinish later swaps the two buttons back.
                if (image.exists()) {
                    src = BitmapFactory.decodeFile("/sdcard/WhatsApp/Profile Pictures/" + contact + ".jpg");
                    dest = Main.circleCrop(src);
                    background = new BitmapDrawable(main.getResources(), dest);
                    //noinspection deprecation
                    main.fabImageButton.setBackgroundDrawable(background);
                    main.fabButton.setVisibility(View.INVISIBLE);
                    main.fabImageButton.setVisibility(View.VISIBLE);
                    main.startTimeout();
                }else{
                    main.fabImageButton.setVisibility(View.INVISIBLE);
                    main.fabButton.setVisibility(View.VISIBLE);
                }
            }
        if (data.equals("finishApp"))
            main.finish();
    }
}
