/*
 * Resolves a playable URL for an AttVideo off the UI thread and hands a Result to a
 * PlayUrlListener. A video with a resid gets a token and then the play-info URL, which prefers hd
 * over sd. A video with only objectId2 is checked through the conversion-status URL instead.
 * Status 1 means data holds a URL; status 0 means not playable, with a message.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.Result;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayUrlTask extends AsyncTask<String, Object, Result>{

    private Context context;
    private AttVideo video;
    private UserInfo userInfo;
    private PlayUrlListener listener;

    /**
     * The current user is captured here, so its puid is used even if the login changes before
     * execute.
     */
    public VideoPlayUrlTask(Context context, AttVideo video) {
        this.video = video;
        this.context = context;
        userInfo = LoginManager.getInstance(context).getCurrentUser();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work, so the listener must be set before
        // execute or onStart is missed.
        if (listener != null) listener.onStart();
    }
    
    @Override
    protected Result doInBackground(String... params) {
        return loadPlayUrl(params);
    }

    /**
     * Starts from status 0 with the retry message, so an early return, a false token result or an
     * exception returns that default unless a parser already changed it. A null video, or one with
     * neither resid nor objectId2, also gets the default.
     */
    protected Result loadPlayUrl(String... params) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("暂时无法播放，请稍后再试….");

        try {
            if (video != null) {
                String resid = video.getResid();
                if (StringUtils2.isEmpty(resid)) {
                    if (!StringUtils2.isEmpty(video.getObjectId2())) {
                        String u = ApiUrls.getVideoConvertStatusUrl(video.getObjectId2());
                        String str = FileDownloader.getString(u);
                        result = parseConvertResult(result, str);
                    } else {
                        result.setStatus(0);
                        result.setMessage("暂时无法播放，请稍后再试….");
                    }
                } else {
                    //查询是否已存在视频地址
                    String queryTokenUrl = ApiUrls.getTokenUrl();
                    String queryTokenStr = FileDownloader.getString(queryTokenUrl);
                    // An empty token reply or an empty _token returns the default result without
                    // requesting the play URL.
                    if (StringUtils2.isEmpty(queryTokenStr)) {
                        return result;
                    }
                    JSONObject queryTokenJson = new JSONObject(queryTokenStr);
                    boolean queryTokenResult1 = queryTokenJson.optBoolean("result");
                    if(queryTokenResult1){
                        String token = queryTokenJson.optString("_token");
                        if (StringUtils2.isEmpty(token)) {
                            return result;
                        }

                        String u = ApiUrls.getVideoPlayUrl(userInfo.getPuid(), resid, token);
                        String str = FileDownloader.getString(u);
                        result = parseVideoResult(result, str);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private Result parseVideoResult(Result result, String str)
            throws JSONException {
        JSONObject json = new JSONObject(str);
        boolean r = json.optBoolean("result");
        // data.hd wins when non-empty, else data.sd. With neither, status stays 0 and the default
        // message is kept. A false result replaces the message with the server's msg, which may be
        // empty. A missing data object leaves obj null and throws, ending in the catch in
        // loadPlayUrl.
        if (r) {
            JSONObject obj = json.optJSONObject("data");
            String hd = obj.optString("hd");
            if (StringUtils2.isEmpty(hd)) {
                String sd = obj.optString("sd");
                if (StringUtils2.isEmpty(sd)) {
                    result.setStatus(0);
                } else {
                    result.setStatus(1);
                    result.setData(sd);
                }
            } else {
                result.setStatus(1);
                result.setData(hd);
            }
        } else {
            result.setMessage(json.optString("msg"));
        }
        return result;
    }

    private Result parseConvertResult(Result result, String str)
            throws JSONException {
        // An empty reply leaves result untouched. For "success", httphd is used when not blank,
        // else http: {"status":"success","http":"u1","httphd":""} gives status 1 with data "u1",
        // and both empty gives status 0.
        if (!StringUtils2.isEmpty(str)) {
            JSONObject json = new JSONObject(str);
            String resstatus = json.optString("status");

            if(resstatus.equals("success")){
                String http = "";
                String hd = "";
                http += json.optString("http", "");
                hd += json.optString("httphd", "");

                boolean ishd = false;
                if(!StringUtils2.isBlank(hd)) ishd = true;
                String newUrl = ishd ? hd : http;
                if (StringUtils2.isEmpty(newUrl)) {
                    result.setStatus(0);
                    result.setMessage("暂时无法播放，请稍后再试…");
                } else {
                    result.setStatus(1);
                    result.setData(newUrl);
                }

            }else if(StringUtils2.isEqual("converting", resstatus) || StringUtils2.isEqual("waiting", resstatus)){ //正在视频转换中
                // Keeps status 0 but puts the status word in data, so a caller can tell a pending
                // conversion from a failure.
                result.setStatus(0);
                result.setData(resstatus);
                result.setMessage("正在处理，请稍后..");
            }else{
                // Any other status, including a missing one read as "", gets the retry message.
                result.setStatus(0);
                result.setMessage("暂时无法播放，请稍后再试….");
            }
        }

        return result;
    }

    protected void deliverResult(Result result) {

        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    /**
     * Runs on the UI thread. If the task is cancelled, AsyncTask calls onCancelled instead, so the
     * listener gets no result.
     */
    @Override
    protected void onPostExecute(Result result) {
        deliverResult(result);
    }

    public void setListener(PlayUrlListener listener){
        this.listener = listener;
    }

    public interface PlayUrlListener{
        public void onStart();
        public void onProgress(int total, int current);
        public void onResult(Result result);
    }
}
