package com.elnoren.mobile.contacts;

/**
 * The contacts loaded for the logged-in user; {@link #current} is dropped on logout.
 */
public class ContactsCache {

    /**
     * A single shared static slot, null until set. Whoever logs out must set it back to null.
     */
    public static ContactsCache current;
}
