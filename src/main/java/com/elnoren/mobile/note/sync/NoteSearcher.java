/*
 * Offers local search over notebooks and notes and starts background sync, delete, fetch and
 * lookup tasks for the note screens. It is a lazily created singleton that holds the two DAOs. The
 * search methods filter DAO lists in place on the calling thread. The task methods run on one
 * shared executor and forward results to optional listeners or callbacks, posting EventBus events
 * so other screens can refresh.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.event.NoteBookChangedEvent;
import com.elnoren.mobile.note.event.NoteChangedEvent;
import com.elnoren.mobile.note.event.NoteRefreshEvent;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;

import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

public class NoteSearcher extends BaseManager {
    /**
     * Created on first getInstance call and reused for every later call.
     */
    private static NoteSearcher instance;
    /**
     * Shared by every task this class starts, so sync, commit and lookup work all queue on the
     * same executor.
     */
    private static Executor executor = ExecutorProvider.getExecutor();

    private NoteBookDao noteBookDao;
    private NoteDao noteDao;

    private NoteSearcher(Context context) {
        super(context);
        noteBookDao = NoteBookDao.getInstance(context);
        noteDao = NoteDao.getInstance(context);
    }

    public static NoteSearcher getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the Activity or
            // Fragment that first asked for it.
            instance = new NoteSearcher(context.getApplicationContext());
        }
        return instance;
    }

    public List<NoteBook> searchNoteBooks(String searchKey) {
        String owner = null;
        // A null owner is passed through to the DAO unchanged.
        List<NoteBook> noteBooks = noteBookDao.getNoteBooks(owner);
        if (noteBooks == null) {
            return null;
        }

        // Walks backwards so a removal only shifts entries already checked. Removing index 1 of
        // three leaves index 0 still to visit.
        for (int i = noteBooks.size() - 1; i >= 0; i--) {
            NoteBook nb = noteBooks.get(i);
            // The match is case-sensitive. A notebook with an empty or null name is always
            // dropped.
            if (TextUtils.isEmpty(nb.getName()) || !nb.getName().contains(searchKey)) {
                noteBooks.remove(i);
            }
        }
        return noteBooks;
    }

    public List<Note> searchNotes(String searchKey) {
        // The DAO is already given the key, and the loop below narrows its result further by title
        // or text.
        List<Note> notes = noteDao.getNotes(searchKey);
        if (notes == null) {
            return null;
        }

        // keep a note if its title or its plain-text content contains the key
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note note = notes.get(i);
            boolean containTitle = !TextUtils.isEmpty(note.getTitle()) && note.getTitle().contains(searchKey);
            if (!containTitle) {
                // The note content is parsed only when the title misses. getTxtContentText turns
                // the stored content into the plain text that is matched.
                ContentItems contentItems = new ContentItems(context);
                contentItems.setContentText(note.getContent());
                String noteText = contentItems.getTxtContentText();

                boolean containText = !TextUtils.isEmpty(noteText) && noteText.contains(searchKey);
                if (!containText) {
                    notes.remove(i);
                }
            }
        }
        return notes;
    }

    public void syncNotes() {
        // This NoteSyncTask is the one in the note package, not the sync-package class that
        // deleteNote uses.
        com.elnoren.mobile.note.NoteSyncTask st = new com.elnoren.mobile.note.NoteSyncTask(context);
        st.executeOnExecutor(executor);
    }

    /**
     * Pushes the locally edited notes (the one with cid among them) through a full sync. The
     * callback and a NoteRefreshEvent tagged cid get a TData with result 1 when the sync succeeded.
     */
    public void commitNote(final String cid, final TaskCallback callback) {
        com.elnoren.mobile.note.NoteSyncTask st = new com.elnoren.mobile.note.NoteSyncTask(context) {
            @Override
            protected void showResult(String result) {
                // Calling super first keeps the base task's own result handling before the event
                // and callback fire.
                super.showResult(result);
                TData<String> tdata = new TData<>();
                // Only the exact string "true" counts as success. Null or any other text gives
                // result 0.
                tdata.setResult(TextUtils.equals("true", result) ? 1 : 0);
                // The event is posted before the callback, so event subscribers see the outcome
                // first.
                EventBus.getDefault().post(new NoteRefreshEvent(cid, tdata));
                if (callback != null) {
                    callback.onPostExecute(tdata);
                }
            }
        };
        st.executeOnExecutor(executor);
    }

    public void deleteNote(final String nid, final TaskListener listener) {
        NoteSyncTask syncTask = new NoteSyncTask(context);
        syncTask.setTaskListener(new TaskListener() {
            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                // A null result is forwarded to the listener without posting any event.
                if (result == null) {
                    if (listener != null) {
                        listener.onPostExecute(result);
                    }
                    return;
                }

                // Any non-null result is assumed to be a TData, and the cast fails otherwise.
                TData tdata = (TData) result;
                // Notebook and note change events go out only on success, while the refresh event
                // below is posted for any non-null outcome.
                if (tdata.getResult() == 1) {
                    NoteBookChangedEvent noteBookChangedEvent = new NoteBookChangedEvent();
                    noteBookChangedEvent.setNoteCid(nid);
                    EventBus.getDefault().post(noteBookChangedEvent);

                    NoteChangedEvent noteChangedEvent = new NoteChangedEvent();
                    noteChangedEvent.setId(nid);
                    EventBus.getDefault().post(noteChangedEvent);
                }

                EventBus.getDefault().post(new NoteRefreshEvent(nid, tdata));

                if (listener != null) {
                    // The caller hears the result only after all events have been posted.
                    listener.onPostExecute(result);
                }
            }

            @Override
            public void onUpdateProgress(Object result) {
                if (listener != null) {
                    listener.onUpdateProgress(result);
                }
            }
        });

        // The task receives the note id as its single parameter.
        String[] params = new String[] {nid};
        syncTask.startTask(params);
    }

    public void fetchNote(final String nbId, final TaskListener listener) {
        NoteBookSyncTask syncTask = new NoteBookSyncTask(context);
        syncTask.setTaskListener(new TaskListener() {
            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onPostExecute(result);
                }
            }

            @Override
            public void onUpdateProgress(Object result) {
                if (listener != null) {
                    listener.onUpdateProgress(result);
                }
            }
        });

        // The task receives the notebook id as its single parameter.
        String[] params = new String[] {nbId};
        syncTask.startTask(params);
    }

    /**
     * Uploads the notebook of that cid (NoteEditFragment's save), as fetchNote does.
     */
    public void syncNoteBook(String nbId, TaskListener listener) {
        fetchNote(nbId, listener);
    }

    /**
     * Looks up the stored note of that cid in the background and hands it (or null) to the
     * listener. The store is what searchNotes reads, so a note saved there is found by it.
     */
    public void search(final String cid, final TaskListener listener) {
        new AsyncTask<Void, Void, Note>() {
            @Override
            protected Note doInBackground(Void... params) {
                // Runs on the shared executor, off the main thread.
                return noteDao.getNote(cid);
            }

            @Override
            protected void onPostExecute(Note note) {
                // AsyncTask delivers this on the main thread, so the listener may touch views.
                if (listener != null) {
                    listener.onPostExecute(note);
                }
            }
        }.executeOnExecutor(executor);
    }
}
