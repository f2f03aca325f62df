package com.elnoren.mobile.note;

import android.content.Context;
import android.content.SharedPreferences;

import android.os.AsyncTask;

import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.sync.NoteListSyncTask;
import com.elnoren.mobile.note.sync.NoteSearcher;
import com.elnoren.mobile.note.sync.NoteSyncTask2;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;

import java.util.HashSet;
import java.util.Set;

/**
 * Queues note cids for the next sync, one persisted set per task type (e.g. "type_commit_note"
 * for notes whose local change, such as a deletion, must be pushed to the server).
 */
public class NoteSyncManager {
    /**
     * One instance per process, created on first use and kept for the rest of it.
     */
    private static NoteSyncManager instance;
    private final SharedPreferences prefs;
    private final Context context;

    private NoteSyncManager(Context context) {
        // Keeps the application context, because a singleton holding an Activity would keep that
        // Activity alive.
        this.context = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences("note_sync_queue", Context.MODE_PRIVATE);
    }

    public static synchronized NoteSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncManager(context);
        }
        return instance;
    }

    /**
     * Synchronized because each call reads, changes and rewrites the whole set, so two calls at
     * once could lose a cid.
     */
    public synchronized void addTask(String type, String cid) {
        // Copies the stored set before changing it, because SharedPreferences does not support
        // editing the set it returns.
        Set<String> cids = new HashSet<>(prefs.getStringSet(type, new HashSet<String>()));
        cids.add(cid);
        prefs.edit().putStringSet(type, cids).apply();
        // A queued note that is gone from the local store was deleted there (the feed's delete):
        // the deletion goes to the server now and leaves the queue once the server took it.
        if (NoteSyncTask.COMMIT_NOTE_TYPE.equals(type) && NoteDao.getInstance(context).getNote(cid) == null) {
            final String deleted = cid;
            NoteSearcher.getInstance(context).deleteNote(cid, new TaskListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    // Only a TData with result 1 counts as accepted by the server. Any other
                    // answer leaves the cid queued for the next sync.
                    if (result instanceof TData && ((TData) result).getResult() == 1) {
                        remove(NoteSyncTask.COMMIT_NOTE_TYPE, deleted);
                    }
                }

                @Override
                public void onUpdateProgress(Object progress) {
                }
            });
        }
    }

    /** Takes the cid out of the queue of that type (e.g. the note was deleted before syncing). */
    public synchronized void remove(String type, String cid) {
        Set<String> cids = new HashSet<>(prefs.getStringSet(type, new HashSet<String>()));
        cids.remove(cid);
        prefs.edit().putStringSet(type, cids).apply();
    }

    /**
     * Counts the notes out of step with the server in the background; the listener gets an
     * Integer (100 for "many").
     */
    public void countUnsyncedNotes(TaskListener listener) {
        // A new task for every call, because an AsyncTask can run only once.
        NoteListSyncTask task = new NoteListSyncTask(context);
        task.addListener(listener);
        // Uses the thread pool so the count does not wait behind tasks on the default serial
        // executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Runs a full sync with the server: the notebooks first (NoteSyncTask2), then the notes. */
    public void syncNotes() {
        NoteSyncTask2 noteBookSync = new NoteSyncTask2(context);
        noteBookSync.setListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // Runs after the notebook task finishes, whatever its result, so the notes sync
                // only once the notebooks are done.
                NoteSearcher.getInstance(context).syncNotes();
            }
        });
        noteBookSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
