package com.elnoren.mobile.contacts.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.gartetor.loader.TDataParser;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Looks people up by uid on the server and keeps them in the local contacts store, so that
 * ContactManager.getContact finds them afterwards; query finds one among the stored contacts.
 */
public class ContactQueryManager {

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

    /**
     * Fetches the people with these uids and stores them; the listener gets the list of people
     * found (empty when none), or null when the request failed.
     */
    public void queryContacts(final List<String> uids, final TaskListener listener) {
        new AsyncTask<Void, Void, List<ContactPersonInfo>>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            protected List<ContactPersonInfo> doInBackground(Void... voids) {
                return fetch(uids);
            }

            @Override
            protected void onPostExecute(List<ContactPersonInfo> persons) {
                if (listener != null) {
                    listener.onPostExecute(persons);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /** Answers at once: the stored person, or one without a name when the uid is not stored. */
    public void query(String uid, OnContactQueryListener listener) {
        ContactPersonInfo person = ContactManager.getInstance(context).getContact(uid);
        listener.onQueryResult(person != null ? person : new ContactPersonInfo());
    }

    private List<ContactPersonInfo> fetch(List<String> uids) {
        String url = ApiUrls.buildUrl("contactsByUids", "puid", ApiUrls.getPuid(context), "uids", TextUtils.join(",", uids));
        TDataList<ContactPersonInfo> result = TDataParser.parseDataList(FileDownloader.getString(url), ContactPersonInfo.class);
        if (result.getResult() != 1) {
            return null;
        }
        List<ContactPersonInfo> persons = new ArrayList<>();
        if (result.getData() != null && result.getData().getList() != null) {
            persons.addAll(result.getData().getList());
        }
        ContactManager manager = ContactManager.getInstance(context);
        for (ContactPersonInfo person : persons) {
            manager.savePersons(Collections.singletonList(person), "query", person.getUid());
        }
        return persons;
    }

    public interface OnContactQueryListener {
        void onQueryResult(ContactPersonInfo personInfo);
    }
}
