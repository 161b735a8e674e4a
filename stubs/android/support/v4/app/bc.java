/* Stand-in for the support library's big-text notification style (obfuscated as bc): hands on to android.app.Notification.BigTextStyle. */
package android.support.v4.app;

import android.app.Notification;

public class bc {
    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    public bc a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
