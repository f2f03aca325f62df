/*
 * Syncs the signed-in user's notebooks with the server in the background, one run at a time across
 * all instances through the static running flag. syncAll first pages through the remote notebook
 * list changed since a per-account timestamp kept in preferences. It then merges each remote
 * notebook with the local one of the same cid and pushes local-only notebooks that carry pending
 * edits. The success field collects failures from every step, and the new timestamp is saved only
 * if nothing failed. finishTask reports to the listener and clears the flag.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.common.PrefsUtil;
import com.gartetor.common.JsonParser;
import com.gartetor.task.TaskListener;
import com.gartetor.util.FileDownloader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteSyncTask2 extends AsyncTask<Void, String, String> {
    private static final String LAST_UPDATE_KEY = "notebook_last_update_time";
    private static final AtomicBoolean running = new AtomicBoolean(false);
    private boolean started;
    /**
     * Read from preferences at the start of fetchNoteBooks and replaced by the server's value from
     * the last page. It is written back only at the end of syncNoteBooks, and only if success is
     * still true.
     */
    private long lastUpdateTime;
    /**
     * Starts true and is only ever set to false during a run, by a sign-out, a failed request or a
     * failed save. It decides whether lastUpdateTime is stored.
     */
    private boolean success = true;

    private Context context;
    private NoteBookDao noteBookDao;
    private TaskListener listener;

    public NoteSyncTask2(Context context) {
        this.context = context;
        noteBookDao = NoteBookDao.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null)
            listener.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        return syncAll(params);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        reportProgress(values);
    }

    @Override
    protected void onPostExecute(String result) {
        finishTask(result);
    }

    protected String syncAll(Void... params) {
        // A second task started while one is running returns "false" without touching the network.
        // Only the task that set the flag clears it, in finishTask, so it stays set until its
        // onPostExecute runs.
        if (!running.compareAndSet(false, true)) {
            return "false";
        }
        started = true;
        // 获取远程笔记本列表
        List<NoteBook> noteBooks = new ArrayList<NoteBook>();
        // A failed page still lets the remaining pages be merged, but the false return clears
        // success, so the timestamp is not advanced and the next run asks again from the old time.
        success = fetchNoteBooks(noteBooks) && success;
        // 同步本地、远程笔记数据
        syncNoteBooks(noteBooks);
        // Returns "true" whenever this task actually ran, even when success ended up false. Only a
        // skipped run yields "false".
        return "true";
    }

    private boolean isLoggedIn() {
        String uid = ApiUrls.getUid(context);
        // A uid of "guest" counts as signed out, the same as an empty one.
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    private void syncNoteBooks(List<NoteBook> remoteBooks) {
        List<NoteBook> localBooks = noteBookDao.getNoteBooks();
        if (remoteBooks != null) {
            for (NoteBook remoteBook : remoteBooks) {
                // The login is rechecked before each notebook, so signing out mid-run stops
                // further writes and blocks the timestamp save.
                if (!isLoggedIn()) {
                    success = false;
                    break;
                }
                boolean exist = false;
                if (localBooks != null) {
                    for (NoteBook localBook : localBooks) {
                        if (TextUtils.equals(localBook.getCid(), remoteBook.getCid())) {
                            mergeNoteBook(remoteBook, localBook);
                            // Removing the matched local book leaves only local-only books for the
                            // second loop. The break right after the removal keeps the for-each
                            // iterator from advancing over the changed list.
                            localBooks.remove(localBook);
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    mergeNoteBook(remoteBook, null);
                }
            }
        }
        // 同步多余的本地笔记本
        for (NoteBook noteBook : localBooks) {
            if (!isLoggedIn()) {
                success = false;
                break;
            }
            if (noteBook.getEditStatus() != 0) {
                syncNoteBook(noteBook);
            }
        }

        if (success) {
            // The key is suffixed with getPuid2 so each account keeps its own timestamp.
            PrefsUtil.put(context, LAST_UPDATE_KEY + LoginManager.getInstance(context).getPuid2(), lastUpdateTime);
        }
    }

    private void syncNoteBook(NoteBook noteBook) {
        String pcid = noteBook.getPcid();
        // An empty parent cid is sent as "0".
        if (TextUtils.isEmpty(pcid)) pcid = "0";

        // The boolean argument is true exactly when editStatus is 2.
        String url = ApiUrls.getUpdateNoteBookUrl(context, noteBook.getCid(), noteBook.getName(),
                pcid, noteBook.getOpenedState(), noteBook.getTop(), noteBook.getSort(), noteBook.getEditStatus() == 2,
                noteBook.getFriendsGroupIds(), noteBook.getCircleGroupIds(), noteBook.getVersion(), noteBook.getIntroduce(), noteBook.getUsersGroupId(), noteBook.getDeptIds());
        String result = FileDownloader.getString(url);
        if (TextUtils.isEmpty(result)) {
            success = false;
            return;
        }
        boolean error = true;
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("result", 0);
            // Only result 1 counts as accepted. Any other code, or a JSON parse error, leaves
            // error true and clears success.
            if (code == 1) {
                JSONObject data = json.optJSONObject("data");
                String action = data.optString("action");
                // No action means the server took the local copy. The returned version and
                // updateTime are stored, and editStatus 0 clears the pending-edit mark.
                if (TextUtils.isEmpty(action)) {
                    JSONObject nb = data.optJSONObject("notebook");
                    int version = nb.optInt("version");
                    long updateTime = nb.optLong("updateTime");
                    noteBook.setVersion(version);
                    noteBook.setUpdateTime(updateTime);
                    noteBook.setEditStatus(0);
                    noteBookDao.saveNoteBook(noteBook);
                } else if ("update".equals(action)) {
                    String nb = data.optString("notebook");
                    NoteBook noteBook_ = JsonParser.getInstance().fromJson(nb, NoteBook.class);
                    if (noteBook_ != null && !TextUtils.isEmpty(noteBook_.getCid())) {
                        noteBookDao.saveNoteBook(noteBook_);
                    }
                } else if ("delete".equals(action)) {
                    noteBookDao.deleteNoteBook(noteBook);
                }
                // Any accepted reply counts as success, including one with an action not handled
                // above.
                error = false;
            } else {
                json.optString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        success = success && !error;
    }

    private void mergeNoteBook(NoteBook remoteBook, NoteBook localBook) {
        if (remoteBook == null) {
            return;
        }
        // The order decides the outcome. A remote deletion always wins, a notebook missing locally
        // is inserted, and otherwise the editStatus of the local copy picks between taking the
        // remote copy and pushing the local one.
        if (remoteBook.getDeleted() == 1) {
            if (localBook != null) {//已被删除
                noteBookDao.deleteNoteBook(localBook);
            }
            return;
        }
        if (localBook == null) {
            boolean result = noteBookDao.saveNoteBook(remoteBook);
            success = success && result;
            return;
        }
        if (localBook.getEditStatus() == 0) {
            // With no local edits the remote copy is taken only if newer. For example, local
            // version 3 and remote version 5 overwrite the local row, while remote version 3
            // leaves it alone.
            if (remoteBook.getVersion() > localBook.getVersion()) {
                remoteBook.setCid(localBook.getCid());
                boolean result = noteBookDao.saveNoteBook(remoteBook);
                success = success && result;
            }
        } else {
            // Local edits take precedence, so the remote copy is ignored and the local one is
            // pushed.
            syncNoteBook(localBook);
        }
    }

    private boolean fetchNoteBooks(List<NoteBook> outputList) {
        outputList.clear();
        // With page 0 and maxPage 1 at least one request is made. page is incremented before each
        // request, so requests start at page 1. maxPage then follows the server's pageCount: a
        // count of 3 fetches pages 1, 2 and 3, and a count of 0 ends the loop after page 1.
        int page = 0;
        int maxPage = 1;
        boolean success = true;
        // When no timestamp has been stored for this account, 0 is sent.
        lastUpdateTime = (Long) PrefsUtil.get(context, LAST_UPDATE_KEY + LoginManager.getInstance(context).getPuid2(), 0L);
        with:
        while (page < maxPage) {
            if (!isLoggedIn()) {
                // A sign-out clears both the field (this.success) and the local success that this
                // method returns.
                this.success = false;
                success = false;
                break;
            }

            page++;
            // Pages are requested 20 items at a time.
            String url = ApiUrls.getNoteBookListUrl(context, "" + lastUpdateTime, "" + page, "20");
            String result = FileDownloader.getString(url);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("result", 0);
                    if (code != 0) {
                        Type type = buildParameterizedType(TNoteListData.class, NoteBook.class);
                        TNoteListData<NoteBook> data = (TNoteListData<NoteBook>) JsonParser.getInstance().fromJson(json.optString("data"), type);
                        if (data != null) {
                            List<NoteBook> list = data.getList();
                            if (list != null) {
                                outputList.addAll(list);
                            }
                            maxPage = data.getPageCount();
                            // The new timestamp is taken only from the page that matches
                            // pageCount. If a later page fails, the new value is still held in the
                            // field but is not persisted.
                            if (page == maxPage) {
                                lastUpdateTime = data.getLastUpdateTime();
                            }
                            // A parsed page jumps to the next iteration and skips the failure
                            // assignment below. Every other path, whether an empty body, code 0,
                            // null data or a parse error, falls through to it while the loop moves
                            // on to the next page.
                            continue with;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            success = false;
        }
        return success;
    }

    /**
     * Builds the type TNoteListData<NoteBook> at runtime so JsonParser can deserialize the generic
     * page wrapper with NoteBook elements. A null owner type marks a top-level class.
     */
    static ParameterizedType buildParameterizedType(final Class<?> rawType, final Type... typeArguments) {
        ParameterizedType parameterizedType = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
        return parameterizedType;
    }

    protected void reportProgress(String... values) {
        if (isCancelled()) {
            return;
        }
        // Only the first progress value reaches the listener.
        if (listener != null) listener.onUpdateProgress(values[0]);
    }

    protected void finishTask(String result) {
        // Clearing the flag (only by the task that set it) and dropping the listener after the
        // callback lets a new sync start and releases the listener.
        super.onPostExecute(result);
        if (listener != null) listener.onPostExecute(result);
        if (started) running.set(false);
        listener = null;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running.get();
    }
}
