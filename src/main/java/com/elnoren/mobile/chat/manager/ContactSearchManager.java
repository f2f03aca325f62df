/*
 * Searches contacts by a keyword. When a cached contact list exists and a non-empty key is given,
 * it filters that list in memory. Otherwise it runs ContactsLoadTask, stores any List result as
 * the new cache and forwards the task's callbacks to the caller's listener. The cache is static,
 * so every instance shares it, and the first search always loads.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsLoadTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchManager extends BaseManager {
    /**
     * Shared cache that starts empty and is replaced whenever the load task returns a List; while
     * it is empty, every search takes the load path.
     */
    private static List<ContactPersonInfo> contacts = new ArrayList<ContactPersonInfo>();

    public ContactSearchManager(Context c) {
        super(c);
    }
    
    /**
     * A null key fails the TextUtils.isEmpty check, so this overload always runs the load task and
     * refreshes the cache.
     */
    public void search(final TaskListener listener) {
        search(null, listener);
    }

    public void search(String key, final TaskListener listener) {
        // Filtering needs both a loaded cache and a non-empty key. For example, key "ann" with a
        // loaded cache filters in memory, while key "" reloads through the task.
        if (!contacts.isEmpty() && !TextUtils.isEmpty(key)) {
            List<ContactPersonInfo> results = new ArrayList<ContactPersonInfo>();
            for (int i = 0; i < contacts.size(); i++) {
                ContactPersonInfo contact = contacts.get(i);
                if (matchesContact(contact, key)) {
                    results.add(contact);
                }
            }
            // This path calls only onPostExecute, on the caller's thread, with a new list that may
            // be empty; onPreExecute is not called.
            if (listener != null) {
                listener.onPostExecute(results);
            }
        } else {
            ContactsLoadTask task = new ContactsLoadTask(context);
            task.setListener(new TaskCallback() {
                @Override
                public void onPreExecute() {
                    if (listener != null) {
                        listener.onPreExecute();
                    }
                }
                
                @Override
                public void onPostExecute(Object result) {
                    // A result that is not a List leaves the old cache in place but is still
                    // passed to the listener.
                    if (result instanceof List) {
                        contacts = (List<ContactPersonInfo>) result;
                    }
                    if (listener != null) {
                        listener.onPostExecute(result);
                    }
                }
            });
            task.startTask(key);
        }

    }
    
    /**
     * A contact matches when any of the four fields contains the key; the checks stop at the first
     * field that matches.
     */
    private boolean matchesContact(ContactPersonInfo contact, String key) {
        return containsIgnoreCase(contact.getName(), key)
                || containsIgnoreCase(contact.getPhone(), key) || containsIgnoreCase(contact.getEmail(), key)
                || containsIgnoreCase(contact.getShowDesc(), key);
    }
    
    private boolean containsIgnoreCase(String text, String keyword) {
        // Null or blank fields never match, so a contact with missing data is simply skipped for
        // that field.
        if (StringUtil.isBlank(text)) {
            return false;
        }
        // Both sides are lowercased in the default locale, so "Anna" matches the key "AN" because
        // "anna" contains "an".
        return text.toLowerCase().contains(keyword.toLowerCase());
    }
}
