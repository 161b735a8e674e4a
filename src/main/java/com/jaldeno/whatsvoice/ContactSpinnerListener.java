/*
 * Adds the contact picked in the spinner to the black/white list preferences, then rebuilds the
 * visible contact list.
 */
package com.jaldeno.whatsvoice;

import android.util.Log;
import android.view.View;

import com.rey.material.widget.Spinner;

class ContactSpinnerListener implements Spinner.OnItemSelectedListener {
    final BlackWhiteList blackWhiteList;

    ContactSpinnerListener(final BlackWhiteList blackWhiteList) {
        this.blackWhiteList=blackWhiteList;
    }

    @Override
    public void onItemSelected(Spinner parent, View view, int position, long id) {
        // The position indexes WhatsAppReader.getContactNames() directly, so the spinner items
        // must follow that list's order. Picking the same contact twice just rewrites the same key
        // with true.
        if(position>0) {//Skips the first entry
            Log.v("CONTACT", WhatsAppReader.getContactNames().get(position));
            blackWhiteList.blackWhiteListEditor.putBoolean(WhatsAppReader.getContactNames().get(position), true);
            blackWhiteList.blackWhiteListEditor.commit();
            // Existing rows are removed before populateContactList runs, and only when the layout
            // exists.
            if (blackWhiteList.contactListLayout != null)
                blackWhiteList.contactListLayout.removeAllViews();
            blackWhiteList.populateContactList();//refreshes the contact list
        }
    }
}
