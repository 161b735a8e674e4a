/*
 * Runs once per incoming WhatsApp message. isNewNotification checks whether the text repeats the
 * newest stored message. handleNotification drops silenced group messages, flags whitelisted
 * senders in AppState and inserts the row with read=0, which AppState.hasUnreadMessage then finds.
 * Both methods open and close their own connection on each call.
 */
package com.jaldeno.whatsvoice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
* Stores the received WhatsApp messages unread, for Speech to read them aloud.
*/
class NotificationHandler {

    static void handleNotification(String user, String message) {
        // Requires AppState.setContext to have run first.
        Context context = AppState.getContext();
        // A group message's sender holds "@" ("Ana @ Group")
        if (user.contains("@") && context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("silence_group", false))
            return;
        // Only ever sets the flag, never clears it, and the message is stored whether or not the
        // sender is listed.
        if (context.getSharedPreferences("blackwhitelist", Context.MODE_PRIVATE).getBoolean(user, false))
            AppState.setWhitelisted(true);

        SQLiteDatabase db = new NotificationDbHelper(context, "notification", null, 1).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user", user);
        cv.put("message", message);
        cv.put("read", 0);
        db.insert("notification", null, cv);
        db.close();
    }

    /* True when the notification is to be handled: WhatsApp posts the last message again on update */
    static boolean isNewNotification(String text, Context context) {
        SQLiteDatabase db = new NotificationDbHelper(context, "notification", null, 1).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT message FROM notification ORDER BY id DESC LIMIT 1", null);
        try {
            // Compares only with the newest row: "Hola" then "Hola" gives false for the second,
            // but "Hola", "Bye", "Hola" gives true all three times; an empty table gives true.
            return !(c.moveToFirst() && text.equals(c.getString(0)));
        } finally {
            c.close();
            db.close();
        }
    }
}
