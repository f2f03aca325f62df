/*
 * Pushes one locally stored notebook, named by its cid, to the notebook save API and applies the
 * server's reply to NoteBookDao, then reports a TData result to a TaskListener. The reply's action
 * decides the local outcome: confirm the local copy with the server's version, replace it with the
 * server's copy, or delete it. The listener receives onPreExecute and onPostExecute on the UI
 * thread and is dropped after the result is delivered.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.gartetor.common.JsonParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.FileDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookSyncTask extends MyAsyncTask<String, String, TData<String>> {

    private TaskListener listener;
    private Context ctx;
    private NoteBookDao noteBookDao;

    public NoteBookSyncTask(Context ctx) {
        this.ctx = ctx;
        noteBookDao = NoteBookDao.getInstance(ctx);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    /**
     * Treats an empty user id or the literal "guest" as not logged in.
     */
    private boolean isLoggedIn() {
        String puid = ApiUrls.getUserId(ctx);
        return !TextUtils.isEmpty(puid) && !"guest".equals(puid);
    }

    @Override
    protected TData<String> doInBackground(String... params) {
        return updateNoteBook(params);
    }

    /**
     * params[0] must be the notebook cid; being logged out, an unknown cid or an empty response
     * each returns null instead of a TData, and the listener receives that null.
     */
    protected TData<String> updateNoteBook(String... params) {
        if (!isLoggedIn()) {
            return null;
        }
        String noteBookCid = params[0];
        NoteBook noteBook = noteBookDao.getNoteBook(noteBookCid);
        if (noteBook == null) {
            return null;
        }
        boolean syncSuccess = false;
        String errorMsg = null;
        String pcid = noteBook.getPcid();
        // A notebook without a parent id is sent with parent "0".
        if (TextUtils.isEmpty(pcid)) {
            pcid = "0";
        }
        // An edit status of 2 is passed as a boolean flag, together with the notebook's groups,
        // version and department ids.
        String resultStr = FileDownloader.getString(ApiUrls.getNoteBookSaveUrl(ctx, noteBook.getCid(), noteBook
                .getName(), pcid, noteBook.getOpenedState(), noteBook.getTop(), noteBook.getSort(),
                noteBook.getEditStatus() == 2, noteBook.getFriendsGroupIds(), noteBook.getCircleGroupIds(),
                noteBook.getVersion(), noteBook.getIntroduce(), noteBook.getUsersGroupId(), noteBook.getDeptIds()));
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }

        try {
            JSONObject jsonObj = new JSONObject(resultStr);
            int result = jsonObj.optInt("result", 0);
            if (result == 1) {
                JSONObject data = jsonObj.optJSONObject("data");
                String action = data.optString("action");
                // No action means the server accepted the local copy, so its version and update
                // time are copied back and editStatus 0 marks it as synced.
                if (TextUtils.isEmpty(action)) {
                    JSONObject noteBookData = data.optJSONObject("notebook");
                    int version = noteBookData.optInt("version");
                    long updateTime = noteBookData.optLong("updateTime");
                    noteBook.setVersion(version);
                    noteBook.setUpdateTime(updateTime);
                    noteBook.setEditStatus(0);
                    noteBookDao.saveNoteBook(noteBook);
                } else if ("update".equals(action)) {
                    // The server copy replaces the stored one only when it parses and has a
                    // non-empty cid.
                    String noteBookData = data.optString("notebook");
                    NoteBook remoteNoteBook = JsonParser.getInstance().fromJson(noteBookData, NoteBook.class);
                    if (remoteNoteBook != null && !TextUtils.isEmpty(remoteNoteBook.getCid())) {
                        noteBookDao.saveNoteBook(remoteNoteBook);
                    }
                } else if ("delete".equals(action)) {
                	noteBookDao.deleteNoteBook(noteBook);
                }
                // Any result of 1 counts as success, including an action string this code does not
                // recognise.
                syncSuccess = true;
            } else {
                // The server's errorMsg is kept for failures; a JSON parse error leaves it null
                // with result 0.
                errorMsg = jsonObj.optString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TData<String> data = new TData<String>();
        if (syncSuccess) {
            data.setResult(1);
        } else {
            data.setResult(0);
            data.setErrorMsg(errorMsg);
        }
        return data;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        notifyProgress(values);
    }

    protected void notifyProgress(String... values) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(TData<String> result) {
        // The listener is cleared after one delivery so this task reports its result only once.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        listener = null;
    }

    @Override
    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }
}
