/* Stand-in for the support library's action bar (obfuscated as a): b() hides the activity's action bar. */
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void b() {
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
