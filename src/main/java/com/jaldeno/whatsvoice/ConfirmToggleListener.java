/*
 * Stores the confirm checkbox state under the "confirm" preference on each click, with a
 * synchronous commit, so the value is saved before the handler returns.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

class ConfirmToggleListener implements View.OnClickListener {
    final Main main;

    ConfirmToggleListener(Main main) {
        this.main=main;
    }

    @Override
    public void onClick(View v) {
        if(main.cbConfirm.isChecked())
            main.preferencesEditor.putBoolean("confirm", true);
        else
            main.preferencesEditor.putBoolean("confirm", false);
        main.preferencesEditor.commit();
    }
}
