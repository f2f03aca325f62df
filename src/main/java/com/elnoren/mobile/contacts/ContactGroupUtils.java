package com.elnoren.mobile.contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupUtils {

    /** All persons of the groups in order, in a new list the caller may add to. */
    public static List<ContactPersonInfo> collectPersons(List<ContactPersonGroup> groups) {
        List<ContactPersonInfo> persons = new ArrayList<>();
        // null groups give an empty list.
        if (groups != null) {
            for (ContactPersonGroup group : groups) {
                persons.addAll(group.getPersonList());
            }
        }
        return persons;
    }
}
