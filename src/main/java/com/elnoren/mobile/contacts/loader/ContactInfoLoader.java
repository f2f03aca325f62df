/*
 * Caches a follow relation per puid as a two-bit number and fetches the missing ones from the
 * server. loadUserInfo picks the people who have a puid not yet in the cache. A background task
 * then asks the server for each one's follow state and writes it through updateRelation into the
 * shared map, which getRelation reads from any thread. Starting a load cancels the previous one,
 * so at most one task is held at a time, and the listener receives the whole map when the task
 * ends.
 */
package com.elnoren.mobile.contacts.loader;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.FileDownloader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the follow relation between the user and other people and keeps it by puid:
 * 0 none, 1 they follow the user, 2 the user follows them, 3 both.
 */
public class ContactInfoLoader {

    private static ContactInfoLoader instance;

    private final Context context;
    /**
     * A concurrent map because the background task writes to it while the UI thread reads it
     * through getRelation.
     */
    private final Map<String, Integer> relations = new ConcurrentHashMap<>();
    private MyAsyncTask<Void, Void, Object> task;

    public static synchronized ContactInfoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ContactInfoLoader(context.getApplicationContext());
        }
        return instance;
    }

    public ContactInfoLoader(Context context) {
        this.context = context;
    }

    /** The relation with this person, 0 until it was loaded. */
    public int getRelation(String puid) {
        // The null check matters because ConcurrentHashMap.get throws on a null key.
        Integer relation = puid == null ? null : relations.get(puid);
        return relation == null ? 0 : relation;
    }

    public void updateRelation(String uid, String puid, boolean following, boolean followed) {
        if (puid != null) {
            // following sets 2 and followed sets 1: true and false store 2, and both true store 3.
            // The uid argument is not used.
            relations.put(puid, (following ? 2 : 0) + (followed ? 1 : 0));
        }
    }

    public void loadPersonInfo(List<ContactPersonInfo> persons, TaskListener listener) {
        loadUserInfo(persons, listener);
    }

    /** Loads the relations of the people not known yet; the listener runs when all are done. */
    public void loadUserInfo(List<ContactPersonInfo> persons, TaskListener listener) {
        // A new request replaces any running one instead of waiting behind it.
        cancel();
        final List<ContactPersonInfo> pending = new ArrayList<>();
        for (ContactPersonInfo person : persons) {
            // Only puids missing from the map are fetched. A person whose request failed gets no
            // entry and is fetched again on the next call, while a stored 0 is not fetched again.
            if (!TextUtils.isEmpty(person.getPuid()) && !relations.containsKey(person.getPuid())) {
                pending.add(person);
            }
        }
        task = new MyAsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                for (ContactPersonInfo person : pending) {
                    // Checked before each request, so a cancelled task stops between people; a
                    // request already under way is not cut short here.
                    if (isCancelled()) {
                        return null;
                    }
                    String body = FileDownloader.getString(ApiUrls.getFollowStateUrl(person.getUid(), person.getPuid()));
                    if (body == null) {
                        // A null body skips only this person, and the loop goes on with the rest.
                        continue;
                    }
                    try {
                        JSONObject json = new JSONObject(body);
                        JSONObject data = json.optJSONObject("data");
                        // The relation is stored only when result is 1 and there is a data object;
                        // a flag missing from data reads as false.
                        if (json.optInt("result") == 1 && data != null) {
                            updateRelation(person.getUid(), person.getPuid(),
                                    data.optBoolean("isFollower"), data.optBoolean("isFollowed"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The live shared map is handed on, not a snapshot of it.
                return relations;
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

    public void cancel() {
        if (task != null) {
            // Set to null after cancelling so that a second cancel call does nothing.
            task.cancel(true);
            task = null;
        }
    }
}
