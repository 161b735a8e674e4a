/* Stand-in for the Google Play licensing library's answer callback. */
package com.google.android.vending.licensing;

/**
 * Lacks the library's applicationError(int) callback.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);
}
