/*
 * Creates the notification table the first time the database file is opened. Every caller in the
 * code shown passes name "notification" and version 1.
 */
package com.jaldeno.whatsvoice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
* Opens the database of received messages: table notification(id, user, message, read).
*/
class NotificationDbHelper extends SQLiteOpenHelper {

    NotificationDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids grow in insertion order, which isNewNotification relies on to find the
        // newest row; read is 0 while a message is unread.
        db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, message TEXT, read INTEGER)");
    }
    /**
     * Left empty, so raising the version keeps the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
