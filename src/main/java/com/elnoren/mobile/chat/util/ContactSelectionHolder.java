package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.ArrayList;

/**
 * Hands a selection of people from a picker back to the screen that opened it, for lists too big
 * to travel in an Intent.
 */
public class ContactSelectionHolder {

    /**
     * One selection is held at a time. Setting a new one replaces any not yet taken, and the list
     * is held as given.
     */
    private static ArrayList<ContactPersonInfo> selectedPersons;

    public static synchronized void setSelectedPersons(ArrayList<ContactPersonInfo> persons) {
        selectedPersons = persons;
    }

    /** Keeps at most the first limit people of the list. */
    public static synchronized void setSelectedPersons(ArrayList<ContactPersonInfo> persons, int limit) {
        // Only a longer list is copied: 12 people with limit 10 keep a new list of the first 10. A
        // list at or under the limit is held as it is, and a limit of 0 leaves an empty list.
        if (persons != null && persons.size() > limit) {
            persons = new ArrayList<>(persons.subList(0, limit));
        }
        selectedPersons = persons;
    }

    /**
     * This and the setters and getters below are other names for setSelectedPersons and
     * getSelectedPersons.
     */
    public static void setPersons(ArrayList<ContactPersonInfo> persons) {
        setSelectedPersons(persons);
    }

    public static void savePersons(ArrayList<ContactPersonInfo> persons) {
        setSelectedPersons(persons);
    }

    public static void setSelectedList(ArrayList<ContactPersonInfo> persons) {
        setSelectedPersons(persons);
    }

    public static void savePersonsLimited(ArrayList<ContactPersonInfo> persons, int limit) {
        setSelectedPersons(persons, limit);
    }

    public static ArrayList<ContactPersonInfo> getPersons(boolean clear) {
        return getSelectedPersons(clear);
    }

    public static ArrayList<ContactPersonInfo> takePersons(boolean clear) {
        return getSelectedPersons(clear);
    }

    public static ArrayList<ContactPersonInfo> getSelectedList(boolean clear) {
        return getSelectedPersons(clear);
    }

    /** The held selection; with clear set it is handed over and no longer held. */
    public static synchronized ArrayList<ContactPersonInfo> getSelectedPersons(boolean clear) {
        ArrayList<ContactPersonInfo> persons = selectedPersons;
        // Without clear, later calls get the same list again. Null is returned when nothing was
        // set or the selection was already taken.
        if (clear) {
            selectedPersons = null;
        }
        return persons;
    }
}
