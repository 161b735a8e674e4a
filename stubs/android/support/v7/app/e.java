/* Stand-in for the support library's activity (obfuscated as e): a plain Activity whose f() gives its action bar. */
package android.support.v7.app;

import android.app.Activity;

public class e extends Activity {

    public a f() {
        return new a(getActionBar());
    }
}
