/*
 * Starts the licence check in onCreate and waits for the checker to call back. allow opens Main
 * with the extra "license" set to "ok" and finishes. dontAllow shows an error toast and finishes
 * without opening Main.
 */
package com.jaldeno.whatsvoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/*
* Launcher activity: asks the licence server and opens Main only on an allowed answer.
*/
public class License extends Activity implements LicenseCheckerCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LicenseChecker(this).checkAccess(this);
    }
    @Override
    public void allow(int reason) {
        Intent intent = new Intent(this, Main.class);
        // The tests build Main with this same extra.
        intent.putExtra("license", "ok");
        startActivity(intent);
        finish();
    }
    @Override
    public void dontAllow(int reason) {
        Toast.makeText(getBaseContext(), getString(R.string.error_check_lvl), Toast.LENGTH_LONG).show();
        finish();
    }
}
