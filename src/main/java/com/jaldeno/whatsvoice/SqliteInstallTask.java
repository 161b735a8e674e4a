/*
 * Runs the su probe off the main thread and writes "sqlite3" as true on success; a failed probe
 * writes nothing, so the probe runs again next time.
 */
package com.jaldeno.whatsvoice;

import android.content.Context;
import android.os.AsyncTask;

/*
* Checks that sqlite3 runs through su and records it, so the check is not repeated.
*/
class SqliteInstallTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any output counts as success, such as a version line; a denied su or a missing binary
        // prints nothing to stdout and gives false.
        return !AppState.runAsRoot("sqlite3 -version").trim().isEmpty();
    }
    @Override
    protected void onPostExecute(Boolean installed) {
        if (installed)
            AppState.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("sqlite3", true).commit();
    }
}
