/*
 * Fetches a JSON document from the URL in params[0] with OkHttp, reads its "channelList" array and
 * passes each element, parsed by Gson into an RssChannelInfo, to publishProgress. onPreExecute,
 * onProgressUpdate and onPostExecute each forward to the TaskListener given to the constructor,
 * when there is one. The Boolean result is false when the request or parsing fails or the array is
 * missing.
 */
package com.elnoren.mobile.rss;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the channel list from params[0] ({"channelList":[{uuid, channel, imgUrl}, ...]}) and
 * reports each channel as a progress update; the result tells whether the list was read.
 */
public class RssChannelTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {

    public RssChannelTask(TaskListener listener) {
        setListener(listener);
    }

    @Override
    protected void onPreExecute() {
        if (getListener() != null) {
            getListener().onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Request request = new Request.Builder().url(params[0]).build();
        // try-with-resources closes the response on every path, including the early false return.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONArray list = new JSONObject(response.body().string()).optJSONArray("channelList");
            if (list == null) {
                return false;
            }
            Gson gson = new Gson();
            // Cancelling stops the loop early, but the method still returns true for the channels
            // already sent.
            for (int i = 0; i < list.length() && !isCancelled(); i++) {
                publishProgress(gson.fromJson(list.getJSONObject(i).toString(), RssChannelInfo.class));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(RssChannelInfo... values) {
        if (getListener() != null) {
            // Each update carries one channel, so only values[0] is read.
            getListener().onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (getListener() != null) {
            getListener().onPostExecute(result);
        }
    }
}
