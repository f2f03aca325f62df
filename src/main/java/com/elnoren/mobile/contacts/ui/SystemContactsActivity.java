/*
 * Reads every phone number from the address book, lists it as a check-box row, pre-checks rows
 * whose numbers match the people passed in, and returns the checked rows on confirm. The persons
 * list is filled before the adapter is built, in the same order, so list position i is always
 * persons index i for both the pre-check and the result.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.ArrayList;

/**
 * Picks people from the phone's address book. The picks come back as "selectedItems": people of
 * type 4 (not users yet) with a name and a phone number. People passed in "selectedItems" start
 * checked when their number is in the book.
 */
public class SystemContactsActivity extends AppBaseActivity {

    /**
     * One entry per phone number, so someone with two numbers gives two rows.
     */
    private final ArrayList<ContactPersonInfo> persons = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        ((TextView) findViewById(R.id.pick_title)).setText(R.string.contacts_phone_title);
        listView = findViewById(R.id.pick_list);
        findViewById(R.id.pick_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        // Must run before the adapter is set: rows and pre-checks are built from persons.
        loadPhoneContacts();
        ArrayList<String> names = new ArrayList<>();
        for (ContactPersonInfo person : persons) {
            names.add(person.getName() + "  " + person.getPhone());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Passed numbers are compared as given with the stripped numbers below, so they match only
        // in the same form without spaces or hyphens.
        ArrayList<ContactPersonInfo> selected = getIntent().getParcelableArrayListExtra("selectedItems");
        if (selected != null) {
            // Each row is checked against every passed person; several rows with the same number
            // are all checked.
            for (int i = 0; i < persons.size(); i++) {
                for (ContactPersonInfo s : selected) {
                    if (persons.get(i).getPhone().equals(s.getPhone())) {
                        listView.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    private void loadPhoneContacts() {
        // Sorted by display name; only the name (column 0) and number (column 1) are read.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // A null cursor leaves persons empty, so the page shows no rows.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String phone = cursor.getString(1);
                // Rows with no number are skipped.
                if (phone == null) {
                    continue;
                }
                ContactPersonInfo person = new ContactPersonInfo();
                person.setName(cursor.getString(0));
                // Spaces and hyphens are removed: "555-01 23" becomes "5550123".
                person.setPhone(phone.replaceAll("[\\s-]", ""));
                person.setType(4);
                persons.add(person);
            }
        } finally {
            // Closed in finally so the cursor is released even when a row fails.
            cursor.close();
        }
    }

    /**
     * Only checked rows are returned, in address book order; none checked returns an empty list
     * with RESULT_OK.
     */
    private void returnSelection() {
        ArrayList<ContactPersonInfo> selected = new ArrayList<>();
        for (int i = 0; i < persons.size(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(persons.get(i));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
