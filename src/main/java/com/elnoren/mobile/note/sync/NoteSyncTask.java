package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.dao.NoteDao;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs one note (params[0] is its cid) as the local store has it: a note still stored is committed
 * through NoteSearcher.commitNote; one gone from the store is deleted on the server and, once the
 * server agrees, from the local store. The result is a TData with result 1 on success; null when no
 * user is signed in.
 */
public class NoteSyncTask extends MyAsyncTask<String, String, TData<String>> {

    private final Context ctx;

    public NoteSyncTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void startTask(String... params) {
        if (NoteDao.getInstance(ctx).getNote(params[0]) != null) {
            onPreExecute();
            NoteSearcher.getInstance(ctx).commitNote(params[0], new TaskCallback() {
                @Override
                @SuppressWarnings("unchecked")
                public void onPostExecute(Object result) {
                    NoteSyncTask.this.onPostExecute((TData<String>) result);
                }
            });
        } else {
            super.startTask(params);
        }
    }

    @Override
    protected void onPreExecute() {
        TaskListener listener = getListener();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TData<String> doInBackground(String... params) {
        String puid = ApiUrls.getPuid(ctx);
        if (TextUtils.isEmpty(puid) || "guest".equals(puid)) {
            return null;
        }
        String cid = params[0];
        String url = ApiUrls.getNoteCommitUrl() + ActivityUtils.buildQuery(
                new String[]{"puid", "cid", "delete"}, new Object[]{puid, cid, "1"});
        TData<String> data = new TData<>();
        data.setData(cid);
        data.setResult(0);
        String resultStr = FileDownloader.getString(url);
        if (TextUtils.isEmpty(resultStr)) {
            return data;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultStr);
            if (jsonObj.optInt("result", 0) == 1) {
                NoteDao.getInstance(ctx).deleteNote(cid);
                data.setResult(1);
            } else {
                data.setErrorMsg(jsonObj.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(TData<String> result) {
        super.onPostExecute(result);
        TaskListener listener = getListener();
        if (listener != null) {
            listener.onPostExecute(result);
        }
        setTaskListener(null);
    }
}
