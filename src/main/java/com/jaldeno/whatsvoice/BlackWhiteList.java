/*
 * Contact picker screen: the spinner offers the names WhatsAppReader currently holds, and
 * ContactSpinnerListener receives each choice. The names saved as keys in the "blackwhitelist"
 * preferences are listed below as plain text. NotificationHandler reads the same file with the
 * sender as key.
 */
package com.jaldeno.whatsvoice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Spinner;

import java.util.TreeSet;

/*
* The contact list: a message from a listed contact makes Main start listening.
*/
public class BlackWhiteList extends Activity {

    SharedPreferences.Editor blackWhiteListEditor;
    LinearLayout contactListLayout;
    private SharedPreferences blackWhiteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blackwhitelist);
        blackWhiteList = getSharedPreferences("blackwhitelist", MODE_PRIVATE);
        blackWhiteListEditor = blackWhiteList.edit();
        contactListLayout = findViewById(R.id.contactListLayout);

        Spinner contactSpinner = findViewById(R.id.contactSpinner);
        // Uses WhatsAppReader's list as it is at this moment; if contacts were never loaded, the
        // spinner is empty.
        contactSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, WhatsAppReader.getContactNames()));
        contactSpinner.setOnItemSelectedListener(new ContactSpinnerListener(this));
        populateContactList();
    }

    /* Lists the chosen contacts */
    final void populateContactList() {
        // Every key counts whatever its value, and the TreeSet sorts names alphabetically; the
        // method only adds views, so a second call lists each name twice.
        for (String name : new TreeSet<>(blackWhiteList.getAll().keySet())) {
            TextView contact = new TextView(this);
            contact.setText(name);
            contactListLayout.addView(contact);
        }
    }
}
