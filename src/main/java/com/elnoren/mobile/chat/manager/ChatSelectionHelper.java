package com.elnoren.mobile.chat.manager;

import android.os.Bundle;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.ArrayList;

/**
 * Reads the result of the chat person picker (ChatPersonSelectActivity).
 */
public class ChatSelectionHelper {

    /** The picked people ("selectedItems"); null when the extras are null or hold none. */
    public static ArrayList<ContactPersonInfo> extractPersons(Bundle extras) {
        return extras == null ? null : extras.<ContactPersonInfo>getParcelableArrayList("selectedItems");
    }
}
