/*
 * Counts how many notes need syncing: it starts from the notes NoteDao returns as local and adds
 * remote changes that the local database does not already hold at an equal or newer version. Pages
 * of the note list API are fetched 500 at a time from the last update time stored for the current
 * user, and the page count in each reply sets how many pages are read. When the local and remote
 * totals differ by more than 99 it returns 100 at once. Registered TaskListeners get the start,
 * progress and final count on the UI thread and are cleared after the finish.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.common.PrefsUtil;
import com.gartetor.common.JsonParser;
import com.gartetor.task.TaskListener;
import com.gartetor.util.FileDownloader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NoteListSyncTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * The user's puid is appended to this key so each account keeps its own timestamp, which
     * defaults to 0.
     */
    private static final String LAST_UPDATE_KEY = "note_last_update_time";
    
    private Context context;
    private NoteDao noteDao;

    private List<TaskListener> listeners = new ArrayList<TaskListener>();

    public NoteListSyncTask(Context ctx) {
        this.context = ctx;
        noteDao = NoteDao.getInstance(ctx);
    }

    @Override
    protected void onPreExecute() {
        for (TaskListener taskListener : listeners) {
            if (taskListener != null)
                taskListener.onPreExecute();
        }
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        return syncInBackground(params);
    }

    protected Integer syncInBackground(Void... params) {
        return syncNotes();
    }

    /**
     * total starts at 1 and is replaced by each page's pageCount, so a reply reporting 3 pages
     * makes the loop go on to pages 2 and 3; an empty reply, a result of 0 or a null payload skips
     * the page and leaves total unchanged.
     */
    private int syncNotes() {
        List<Note> localNotes = noteDao.getLocalNotes();
        int localOnlineNotesCount = noteDao.getNoteCount();
        int allChangedNoteCount = localNotes.size();
        int start = 1;
        int total = 1;
        long lastUpdateTime = (Long) PrefsUtil.get(context, LAST_UPDATE_KEY + LoginManager.getInstance(context).getPuid2(), 0L);
        for (int i = 0; i < total; i++) {
            String resultUrl = ApiUrls.getNoteListUrl(context, "" + lastUpdateTime, "" + (start + i), "500");
            try {
                String resultStr = FileDownloader.getString(resultUrl);
                if (TextUtils.isEmpty(resultStr)) {
                    continue;
                }
                JSONObject jsonObj = new JSONObject(resultStr);
                int result = jsonObj.optInt("result", 0);
                if (result == 0) {
                    continue;
                }
                ParameterizedType vt = createParameterizedType(TNoteListData.class, NoteVersion.class);
                TNoteListData data = (TNoteListData) JsonParser.getInstance().fromJson(jsonObj.optString("data"), vt);
                if (data == null) {
                    continue;
                }
                List<NoteVersion> newVersions = data.getList();
                if (newVersions != null) {
                    if (i == 0) {
                        int remoteCount = data.getRealCount();
                        // Checked on the first page only; for example 40 stored notes plus 5 local
                        // ones against 200 remote gives -155, so 100 is returned without reading
                        // further pages.
                        int absDiff = localOnlineNotesCount + localNotes.size() - remoteCount;
                        if (absDiff > 99 || absDiff < -99) {
                            return 100;
                        }
                    }
                    allChangedNoteCount += filterNewNotes(newVersions, localNotes);
                }
                total = data.getPageCount();
                // The timestamp is taken from the last page only and is held in this local
                // variable.
                if (i == total - 1) {
                    lastUpdateTime = data.getLastUpdateTime();
                }
            } catch (Exception e) {
                // Any exception for a page is printed and the loop moves on to the next page.
                e.printStackTrace();
            }
        }

        return allChangedNoteCount;
    }

    /** 区分无效笔记和需要新增或更新的笔记 **/
    private int filterNewNotes(List<NoteVersion> remoteVersions, List<Note> localNotes) {
        // Removes from remoteVersions, in place, entries that match a local note, deleted entries
        // unknown locally and entries no newer than the stored copy, then returns how many cids
        // are left.
        List<String> newNoteCids = new ArrayList<String>();
        int size = remoteVersions.size();
        for (int i = 0; i < size; i++) {
            NoteVersion version = remoteVersions.get(i);
            boolean isLocaled = false;
            Iterator<Note> localIterator = localNotes.iterator();
            while (localIterator.hasNext()) {
                Note note = localIterator.next();
                if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
                    // 本地已有该笔记则不更新
                    remoteVersions.remove(version);
                    --size;
                    // Stepping i and size back after a removal stops the next element from being
                    // skipped; for a remote list [A, B] where A is local, i goes to -1, and the
                    // loop's increment brings it back to 0, where it checks B.
                    --i;
                    isLocaled = true;
                    break;
                }
            }
            if (isLocaled) {
                continue;
            }
            // A deleted flag of 1 counts only when the note exists in the database, because only
            // then is there a local copy to delete.
            if (version.getDeleted() == 1) {
                Note note = noteDao.getNote(version.getNoteCid());
                if (note == null) {
                    // 删除了的笔记需要看是否是本地存在的
                    remoteVersions.remove(version);
                    --size;
                    --i;
                } else {
                    // 本地已存在笔记执行删除操作
                    newNoteCids.add(version.getNoteCid());
                }
            } else {
                newNoteCids.add(version.getNoteCid());
            }
        }
        // Loads the stored copies of the candidate cids to compare their versions.
        List<Note> changedNotes = noteDao.getNotesByCids(newNoteCids);
        if (!changedNotes.isEmpty()) {
            size = remoteVersions.size();
            for (int i = 0; i < size; i++) {
                NoteVersion version = remoteVersions.get(i);
                Iterator<Note> localNoteIterator = changedNotes.iterator();
                while (localNoteIterator.hasNext()) {
                    Note note = localNoteIterator.next();
                    if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
                        // For example a remote version 3 against stored version 3 is dropped,
                        // while a remote version 4 stays counted.
                        if (version.getVersion() <= note.getVersion()) {
                            remoteVersions.remove(version);
                            newNoteCids.remove(version.getNoteCid());
                            --size;
                            --i;
                        }
                        break;
                    }
                }
            }
        }

        return newNoteCids.size();
    }

    /**
     * Builds a runtime generic type such as TNoteListData<NoteVersion> so JsonParser can fill the
     * typed list; the owner type is null, as for a top-level class.
     */
    static ParameterizedType createParameterizedType(final Class<?> klass, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getRawType() {
                return klass;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

        };
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }

    /**
     * Forwards only the first progress value, and nothing once the task is cancelled.
     */
    protected void notifyProgress(Integer... values) {
        if (isCancelled()) {
            return;
        }
        for (TaskListener taskListener : listeners) {
            if (taskListener != null) {
                taskListener.onUpdateProgress(values[0]);
            }
        }
    }
    @Override
    protected void onPostExecute(Integer result) {
        notifyFinished(result);
    }

    /**
     * Every listener gets the count, then the list is emptied so no listener stays referenced
     * after the finish.
     */
    protected void notifyFinished(Integer result) {
        super.onPostExecute(result);
        for (TaskListener taskListener : listeners) {
            if (taskListener != null) {
                taskListener.onPostExecute(result);
            }
        }
        listeners.clear();
    }

    /**
     * Null listeners are ignored; a listener added after execute() misses onPreExecute.
     */
    public void addListener(TaskListener listener) {
        if (listener == null)
            return;
        listeners.add(listener);
    }

}
