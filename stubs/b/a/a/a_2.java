/* Stand-in for the material dialog library's dialog (obfuscated, here a_2): an android.app.Dialog whose b() dismisses it. */
package b.a.a;

import android.app.Dialog;
import android.content.Context;

public class a_2 extends Dialog {

    public a_2(Context context) {
        super(context);
    }

    public void b() {
        dismiss();
    }
}
