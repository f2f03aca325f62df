package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.ArrayList;

/**
 * Hands a selection of people from a picker back to the screen that opened it, for lists too big
 * to travel in an Intent.
 */
public class ContactSelectionHolder {

    private static ArrayList<ContactPersonInfo> selectedPersons;

    public static synchronized void setSelectedPersons(ArrayList<ContactPersonInfo> persons) {
        selectedPersons = persons;
    }

    /** Keeps at most the first limit people of the list. */
    public static synchronized void setSelectedPersons(ArrayList<ContactPersonInfo> persons, int limit) {
        if (persons != null && persons.size() > limit) {
            persons = new ArrayList<>(persons.subList(0, limit));
        }
        selectedPersons = persons;
    }

    /** The held selection; with clear set it is handed over and no longer held. */
    public static synchronized ArrayList<ContactPersonInfo> getSelectedPersons(boolean clear) {
        ArrayList<ContactPersonInfo> persons = selectedPersons;
        if (clear) {
            selectedPersons = null;
        }
        return persons;
    }
}
