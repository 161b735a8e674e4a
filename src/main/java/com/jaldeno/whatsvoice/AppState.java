/*
 * Process-wide static flags and strings that the activity, the services and the listeners read and
 * write, plus helpers they share: Bluetooth SCO routing, shell commands run through su, a
 * connectivity check and an unread-row check on the notification table. Nothing here saves the
 * fields, so each process start goes back to the defaults below. setContext must run before
 * disableBluetoothSco and before any caller that uses getContext(), such as NotificationHandler
 * and SqliteInstallTask.
 */
package com.jaldeno.whatsvoice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/*
* State shared by the activity and the services.
*/
class AppState {

    /**
     * Null until setContext is called, and disableBluetoothSco uses it instead of taking a
     * parameter.
     */
    private static Context context;
    private static boolean speechEnabled = false;
    private static boolean whitelisted = false;
    private static boolean paused = false;
    private static boolean listening = false;
    private static boolean contactFound = false;
    private static boolean autoStart = false;
    private static boolean licensed = false;
    private static boolean rootChecked = false;
    /**
     * Starts as the four-letter text "null", not a null reference, so equals calls on it cannot
     * throw before a sender is stored.
     */
    private static String lastSender = "null";
    private static String currentContact = "";
    private static String currentGroup = "";

    static Context getContext() { return context; }
    static void setContext(Context value) { context = value; }
    static void setSpeechEnabled(boolean value) { speechEnabled = value; }
    static boolean isWhitelisted() { return whitelisted; }
    static void setWhitelisted(boolean value) { whitelisted = value; }
    static boolean isPaused() { return paused; }
    static void setPaused(boolean value) { paused = value; }
    static boolean isListening() { return listening; }
    static void setListening(boolean value) { listening = value; }
    static boolean isContactFound() { return contactFound; }
    static void setContactFound(boolean value) { contactFound = value; }
    static boolean isAutoStart() { return autoStart; }
    static void setAutoStart(boolean value) { autoStart = value; }
    static void setLicensed(boolean value) { licensed = value; }
    static void setRootChecked(boolean value) { rootChecked = value; }
    static String getLastSender() { return lastSender; }
    static void setLastSender(String value) { lastSender = value; }
    static String getCurrentContact() { return currentContact; }
    static void setCurrentContact(String value) { currentContact = value; }
    static void setCurrentGroup(String value) { currentGroup = value; }

    /* Starts Bluetooth SCO only while "bluetooth_compatibility" is on */
    static void enableBluetoothSco(Context context) {
        // The preference is read on every call, so a change applies from the next call on; when
        // the preference is off or was never set, audio routing is left alone.
        if (context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("bluetooth_compatibility", false)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // startBluetoothSco opens the SCO link, and setBluetoothScoOn then sends audio over
            // it.
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }

    /**
     * Runs whatever the preference says, through the static context, so AppState.setContext must
     * already have run.
     */
    static void disableBluetoothSco() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

    /* Runs a command through su and returns what it printed, "" when su can't be run */
    static String runAsRoot(String command) {
        try {
            // The command goes to the root shell on stdin rather than as an argument, so the shell
            // parses it; the trailing exit ends the shell after it.
            Process process = Runtime.getRuntime().exec("su");
            OutputStream stdin = process.getOutputStream();
            stdin.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            // Closing stdin tells the shell no more input is coming, so it cannot sit waiting for
            // more while its output is read below.
            stdin.close();
            InputStream stdout = process.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Only stdout is collected until the shell closes it, so error text from su, the
            // command or sqlite3 never reaches the result.
            for (int n = stdout.read(buffer); n != -1; n = stdout.read(buffer)) {
                output.write(buffer, 0, n);
            }
            // The exit code is ignored, so a failing command returns whatever it printed to
            // stdout, often "".
            process.waitFor();
            return output.toString("UTF-8");
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // Callers treat "" as failure: hasRootAccess returns false and SqliteInstallTask
            // records nothing.
            return "";
        }
    }

    static boolean hasRootAccess() {
        // A granted shell prints something like "uid=0(root) gid=0(root)", which matches; a denied
        // su prints nothing to stdout and gives false.
        return runAsRoot("id").contains("uid=0");
    }

    static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    static boolean hasUnreadMessage(Context context) {
        // Each call opens its own helper and connection and closes them in finally; the name
        // "notification" and version 1 must match what NotificationHandler uses, or a different
        // file is read.
        SQLiteDatabase db = new NotificationDbHelper(context, "notification", null, 1).getReadableDatabase();
        // Only existence matters, so LIMIT 1 is enough: moveToFirst is true exactly when at least
        // one row has read=0.
        Cursor c = db.rawQuery("SELECT id FROM notification WHERE read=0 LIMIT 1", null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
            db.close();
        }
    }
}
