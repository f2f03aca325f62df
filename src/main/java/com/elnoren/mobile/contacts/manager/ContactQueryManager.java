package com.elnoren.mobile.contacts.manager;

import android.content.Context;

import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;

/**
 * Finds people by uid among the stored contacts.
 */
public class ContactQueryManager {

    public interface OnContactQueryListener {
        void onQueryResult(ContactPersonInfo personInfo);
    }

    private static ContactQueryManager instance;

    private final Context context;

    private ContactQueryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactQueryManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactQueryManager(context);
        }
        return instance;
    }

    /** Answers at once: the stored person, or one without a name when the uid is not stored. */
    public void query(String uid, OnContactQueryListener listener) {
        ContactPersonInfo person = ContactManager.getInstance(context).getContact(uid);
        listener.onQueryResult(person != null ? person : new ContactPersonInfo());
    }
}
