package com.elnoren.mobile.chat.ui;

import android.content.Context;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ui.ContactAdapter;

import java.util.List;

/**
 * The members who have not read a group message, as a contact list to choose whom to remind.
 */
public class ReadTimeFriendAdapter extends ContactAdapter {

    /**
     * Adds nothing to ContactAdapter, so rows show exactly as in a contact list.
     */
    public ReadTimeFriendAdapter(Context context, List<ContactPersonInfo> items) {
        super(context, items);
    }
}
