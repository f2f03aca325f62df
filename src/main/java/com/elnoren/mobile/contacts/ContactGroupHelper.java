package com.elnoren.mobile.contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Splits a contact list into ContactPersonGroups for the expandable list.
 */
public class ContactGroupHelper {
    private static ContactGroupHelper instance;

    public static synchronized ContactGroupHelper getInstance() {
        if (instance == null) {
            instance = new ContactGroupHelper();
        }
        return instance;
    }

    /**
     * With byLetter, one group per first pinyin letter, A to Z, then "#" for names that start with
     * anything else; persons in a group are ordered by full pinyin. Without it, one group with an
     * empty heading keeps the given order.
     */
    public List<ContactPersonGroup> group(List<ContactPersonInfo> persons, boolean byLetter) {
        List<ContactPersonGroup> groups = new ArrayList<>();
        if (persons == null) {
            return groups;
        }
        if (!byLetter) {
            ContactPersonGroup group = new ContactPersonGroup("");
            // The group holds the same person objects, not copies.
            group.getPersonList().addAll(persons);
            groups.add(group);
            return groups;
        }
        // Sorts a copy so the caller's list keeps its order.
        List<ContactPersonInfo> sorted = new ArrayList<>(persons);
        Collections.sort(sorted, new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo a, ContactPersonInfo b) {
                // "#" sorts after "Z".
                int c = headOf(a).replace('#', '~').compareTo(headOf(b).replace('#', '~'));
                // Ties within a letter are ordered by upper-cased full pinyin, or the name when
                // there is none.
                return c != 0 ? c : pinyinOf(a).compareTo(pinyinOf(b));
            }
        });
        ContactPersonGroup current = null;
        for (ContactPersonInfo person : sorted) {
            String head = headOf(person);
            // A new group starts whenever the head changes; the sort above keeps equal heads
            // adjacent.
            if (current == null || !current.getHeadPinyin().equals(head)) {
                current = new ContactPersonGroup(head);
                groups.add(current);
            }
            current.getPersonList().add(person);
        }
        return groups;
    }

    private static String pinyinOf(ContactPersonInfo person) {
        String pinyin = person.getFullpinyin();
        if (pinyin == null || pinyin.isEmpty()) {
            pinyin = person.getName();
        }
        // Upper-casing puts "zhang" and "Zhang" both under "Z". A name starting with a digit, such
        // as "3li", goes to "#".
        return pinyin == null ? "" : pinyin.toUpperCase();
    }

    /** "A".."Z", or "#" for anything else. */
    private static String headOf(ContactPersonInfo person) {
        String pinyin = pinyinOf(person);
        char c = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
