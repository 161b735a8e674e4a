/*
 * Passes the click straight to Main.startListening; SecondActionClickListener inherits this
 * behaviour unchanged.
 */
package com.jaldeno.whatsvoice;

import android.view.View;

/*
* The microphone button: starts listening.
*/
class FirstActionClickListener implements View.OnClickListener {
    final Main main;

    FirstActionClickListener(Main main) {
        this.main=main;
    }
    @Override
    public void onClick(View v) {
        main.startListening();
    }
}
