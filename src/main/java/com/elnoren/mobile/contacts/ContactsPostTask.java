package com.elnoren.mobile.contacts;

import android.os.AsyncTask;

import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsg;
import com.gartetor.util.FileDownloader;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * POSTs a contacts change (delete, quit, remove members...) and hands the server's TMsg answer to
 * the callback. Params: the URL, then optionally the form fields as a list of NameValuePair.
 */
public class ContactsPostTask extends AsyncTask<Object, Void, TMsg> {
    private TaskListener callback;

    public void setCallback(TaskListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TMsg doInBackground(Object... params) {
        String url = (String) params[0];
        // With no second param, the POST goes out with no form fields. A second param that is not
        // a List fails the cast on the background thread.
        List<NameValuePair> fields = params.length > 1 ? (List<NameValuePair>) params[1] : new ArrayList<NameValuePair>();
        String json = FileDownloader.post(url, fields);
        TMsg result = null;
        if (json != null) {
            try {
                result = new Gson().fromJson(json, TMsg.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null response and a body Gson cannot parse both end here. The callback never gets
        // null, only a TMsg with a fixed error message.
        if (result == null) {
            result = new TMsg();
            result.setErrorMsg("请求数据异常");
        }
        return result;
    }

    @Override
    protected void onPostExecute(TMsg result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
