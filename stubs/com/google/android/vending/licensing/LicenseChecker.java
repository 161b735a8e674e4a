/* Stand-in for the Google Play licensing library's checker: no licence server is here, so every
 * check is refused. */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public static final int NOT_LICENSED = 0x0231;

    /**
     * Ignores context; the library's constructor also takes a Policy and a public key.
     */
    public LicenseChecker(Context context) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
