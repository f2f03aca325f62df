/*
 * Runs a multipart group-create request on a background thread and reports the outcome through a
 * TaskCallback. doInBackground builds the form, posts it, and maps the JSON reply into a Response
 * holding the new Group. The callback gets that Response on the main thread, or null if the task
 * was cancelled.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.JsonMapper;
import com.elnoren.mobile.group.Response;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.FileDownloader;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Creates a group: posts to the create URL (params[0]) the avatar file (params[1], may be null)
 * and the role, teacher and student id lists (params[2..4]). The callback gets a Response with
 * the new Group.
 */
public class GroupCreateTask extends AsyncTask<String, Void, Response<Group>> {

    private TaskCallback taskCallback;

    public GroupCreateTask(Context context) {
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    @Override
    protected void onPreExecute() {
        if (taskCallback != null) {
            taskCallback.onPreExecute();
        }
    }

    @Override
    protected Response<Group> doInBackground(String... params) {
        Response<Group> response = new Response<>();
        try {
            Charset utf8 = Charset.forName("UTF-8");
            MultipartEntity entity = new MultipartEntity();
            // An empty or null path sends no file part at all.
            if (!TextUtils.isEmpty(params[1])) {
                entity.addPart("file", new FileBody(new File(params[1])));
            }
            entity.addPart("roleids", new StringBody(params[2], utf8));
            entity.addPart("teacherids", new StringBody(params[3], utf8));
            entity.addPart("stuids", new StringBody(params[4], utf8));
            // A blocking call, which is allowed here because doInBackground runs off the main
            // thread.
            String json = FileDownloader.post(params[0], entity);
            // An empty body returns early, with only the message set.
            if (TextUtils.isEmpty(json)) {
                response.setMsg("数据为空");
                return response;
            }
            JSONObject object = new JSONObject(json);
            // Success only when "result" is 1; a missing key reads as 0 and counts as failure.
            response.setResult(object.optInt("result") == 1);
            // Takes "msg", falling back to "errorMsg", and to an empty string when neither key
            // exists.
            response.setMsg(object.optString("msg", object.optString("errorMsg")));
            JSONObject data = object.optJSONObject("data");
            // Data is mapped only on success, so a failed reply leaves it unset.
            if (response.isResult() && data != null) {
                response.setData(JsonMapper.fromJson(data.toString(), Group.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from a missing file to malformed JSON, ends here as a failed Response
            // with a fixed message.
            response.setResult(false);
            response.setMsg("请求数据异常");
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response<Group> result) {
        if (taskCallback != null) {
            taskCallback.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (taskCallback != null) {
            // Callbacks receive null here, so their onPostExecute must handle a null result.
            taskCallback.onPostExecute(null);
        }
    }
}
