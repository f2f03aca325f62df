package com.elnoren.mobile.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.gartetor.common.JsonParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches what the local contacts lack for a list of people: their flower counts (load, for the
 * people or puids set) and the details of people stored without them (loadPending).
 */
public class ContactCacheManager {

    private final Context context;
    private final List<String> puids = new ArrayList<>();
    private List<ContactPersonInfo> pendingList = new ArrayList<>();

    public ContactCacheManager(Context context) {
        this.context = context;
    }

    /**
     * Replaces the puids rather than adding to them.
     */
    public void setPersons(List<ContactPersonInfo> persons) {
        puids.clear();
        for (ContactPersonInfo person : persons) {
            puids.add(person.getPuid());
        }
    }

    public void setPuids(List<String> puids) {
        this.puids.clear();
        // Copies the given list, so the caller changing it later has no effect here.
        this.puids.addAll(puids);
    }

    /** Loads the flower counts of the people set; the listener gets a TDataList of FriendFlowerData. */
    public void load(TaskListener listener) {
        // With no puids set, the request carries an empty "puids".
        String url = ApiUrls.buildUrl("getFriendFlowers", "uid", ApiUrls.getUid(context),
                "puids", TextUtils.join(",", puids));
        request(url, new TypeToken<TDataList<FriendFlowerData>>() {
        }.getType(), listener);
    }

    /** The people with no name or no picture yet. */
    public List<ContactPersonInfo> findIncomplete(List<ContactPersonInfo> persons) {
        List<ContactPersonInfo> list = new ArrayList<>();
        for (ContactPersonInfo person : persons) {
            if (TextUtils.isEmpty(person.getName()) || TextUtils.isEmpty(person.getPic())) {
                list.add(person);
            }
        }
        return list;
    }

    public void setPendingList(List<ContactPersonInfo> pendingList) {
        // Keeps the caller's list itself, so changes made to it before loadPending are sent.
        this.pendingList = pendingList;
    }

    /** Loads the details of the pending people; the listener gets a TDataList of ContactPersonInfo. */
    public void loadPending(TaskListener listener) {
        List<String> uids = new ArrayList<>();
        for (ContactPersonInfo person : pendingList) {
            uids.add(person.getUid());
        }
        String url = ApiUrls.buildUrl("getUsersInfo", "uid", ApiUrls.getUid(context),
                "uids", TextUtils.join(",", uids));
        request(url, new TypeToken<TDataList<ContactPersonInfo>>() {
        }.getType(), listener);
    }

    /** Copies name, picture, phone and email of the loaded people into the matching targets. */
    public void mergeInfo(List<ContactPersonInfo> targets, List<ContactPersonInfo> loaded) {
        for (ContactPersonInfo target : targets) {
            for (ContactPersonInfo info : loaded) {
                // The first loaded entry with the same uid wins, and its null fields overwrite the
                // target's. Targets with no match keep their values.
                if (TextUtils.equals(target.getUid(), info.getUid())) {
                    target.setName(info.getName());
                    target.setPic(info.getPic());
                    target.setPhone(info.getPhone());
                    target.setEmail(info.getEmail());
                    break;
                }
            }
        }
    }

    private void request(final String url, final Type type, TaskListener listener) {
        MyAsyncTask<Void, Void, Object> task = new MyAsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                // The listener is optional; the request runs without one.
                if (getListener() != null) {
                    getListener().onPreExecute();
                }
            }

            @Override
            protected Object doInBackground(Void... params) {
                String body = FileDownloader.getString(url);
                // A failed download hands null to the listener.
                return body == null ? null : JsonParser.getInstance().fromJson(body, type);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (getListener() != null) {
                    getListener().onPostExecute(result);
                }
            }
        };
        task.setListener(listener);
        task.startTask();
    }
}
