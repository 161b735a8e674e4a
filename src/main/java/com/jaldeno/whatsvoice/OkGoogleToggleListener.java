/*
 * Stores the state of Main's cbOkGoogle checkbox under the "okgoogle" preference on each click.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

class OkGoogleToggleListener implements View.OnClickListener {
    final Main main;

    OkGoogleToggleListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        main.preferencesEditor.putBoolean("okgoogle", main.cbOkGoogle.isChecked());
        main.preferencesEditor.commit();
    }
}
