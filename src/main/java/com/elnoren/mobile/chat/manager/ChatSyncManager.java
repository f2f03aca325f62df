package com.elnoren.mobile.chat.manager;

/**
 * Remembers which note is being pushed to the server right now, so that list items can show an
 * "uploading" sign for it.
 */
public class ChatSyncManager {

    private static ChatSyncManager instance;

    private String syncingNoteCid;

    public static synchronized ChatSyncManager getInstance() {
        if (instance == null) {
            instance = new ChatSyncManager();
        }
        return instance;
    }

    public void onSyncStart(String cid) {
        syncingNoteCid = cid;
    }

    public void onSyncFinish(String cid) {
        syncingNoteCid = null;
    }

    /** message: why the push failed. */
    public void onSyncFailed(String message) {
        syncingNoteCid = null;
    }

    public String getSyncingNoteCid() {
        return syncingNoteCid;
    }
}
