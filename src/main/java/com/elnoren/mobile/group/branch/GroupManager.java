/*
 * Process-wide cache of the user's joined groups. loadGroups either answers at once from the cache
 * or fetches the list on an AsyncTask. It replaces the whole list only when the reply parses with
 * result 1 and data; a failure leaves the old list and the loaded flag as they were. Reads share
 * the lock with that update, and getGroups hands out a copy, so callers cannot change the cache.
 * clear resets it, so the next CACHE load fetches again.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.gartetor.common.JsonParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the user has joined, loaded from the server ("myGroups") and kept for the session.
 */
public class GroupManager {

    public enum LoadMode {
        /** Use the groups already loaded, if any. */
        CACHE,
        /** Always load them again. */
        REFRESH
    }

    public interface LoadCallback {
        default void onStart() {
        }

        /**
         * The default forwards to onGroupsLoaded, so an implementer overrides one or the other.
         * Overriding onComplete without calling the default means onGroupsLoaded never runs.
         */
        default void onComplete(boolean success, String msg) {
            onGroupsLoaded(success, msg);
        }

        /** The load ended (NoteEditFragment's name for onComplete). */
        default void onGroupsLoaded(boolean success, String msg) {
        }

        /** A load that did not run to its end; no load here is cancelled. */
        default void onGroupsLoadCancelled() {
        }
    }

    private static GroupManager instance;

    private final List<Group> groups = new ArrayList<>();
    private boolean loaded;

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls still get
     * the same object.
     */
    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    public synchronized List<Group> getGroups() {
        return new ArrayList<>(groups);
    }

    /**
     * Linear scan that returns the first group whose id equals id. A null id, or a group with a
     * null id, never matches, so the result is null.
     */
    public synchronized Group getGroup(String id) {
        for (Group group : groups) {
            if (group.getId() != null && group.getId().equals(id)) {
                return group;
            }
        }
        return null;
    }

    public boolean isJoined(String id) {
        return getGroup(id) != null;
    }

    public synchronized void removeGroup(Context context, Group group) {
        groups.remove(getGroup(group.getId()));
    }

    /** Forgets the groups, e.g. on logout. */
    public synchronized void clear() {
        groups.clear();
        loaded = false;
    }

    public void loadGroups(Context context, LoadMode mode) {
        loadGroups(context, mode, null);
    }

    public void loadGroups(Context context, LoadCallback callback) {
        loadGroups(context, LoadMode.CACHE, callback);
    }

    /**
     * The lock covers only the cache check. loaded turns true only after a successful load, so
     * CACHE calls made before then each start their own request, and whichever reply finishes last
     * sets the list.
     */
    private void loadGroups(Context context, LoadMode mode, final LoadCallback callback) {
        synchronized (this) {
            if (mode == LoadMode.CACHE && loaded) {
                if (callback != null) {
                    // On a cache hit the callback runs at once on the calling thread, before
                    // loadGroups returns, and onStart is skipped.
                    callback.onComplete(true, null);
                }
                return;
            }
        }
        final String url = ApiUrls.buildUrl("myGroups", "uid", ApiUrls.getUid(context));
        new AsyncTask<Void, Void, TDataList<Group>>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected TDataList<Group> doInBackground(Void... params) {
                // Runs off the main thread. A null body skips parsing and counts as a failure
                // below.
                String json = FileDownloader.getString(url);
                if (json == null) {
                    return null;
                }
                return JsonParser.getInstance().fromJson(json, new TypeToken<TDataList<Group>>() {
                }.getType());
            }

            @Override
            protected void onPostExecute(TDataList<Group> result) {
                // Example: result 1 with data whose list is null counts as success and empties the
                // cache; result 0 keeps the old groups.
                boolean success = result != null && result.getResult() == 1 && result.getData() != null;
                if (success) {
                    synchronized (GroupManager.this) {
                        groups.clear();
                        if (result.getData().getList() != null) {
                            groups.addAll(result.getData().getList());
                        }
                        loaded = true;
                    }
                }
                if (callback != null) {
                    // When a reply was parsed, its message is passed on success and on failure
                    // alike; with no reply the message is null.
                    callback.onComplete(success, result != null ? result.getMsg() : null);
                }
            }
        }.execute();
    }
}
