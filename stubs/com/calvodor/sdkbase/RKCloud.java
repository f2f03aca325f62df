// Stands in for the call/meeting SDK's base (RKCloud): the signed-in SDK account, its API host and
// its HTTP requests, and the room server telling the media engine of removed or muted members.
// The host is the app's host setting (system property elnoren.host), so the requests reach the
// server stand-in; each request is a form POST answered on a worker thread.
package com.calvodor.sdkbase;

import android.content.Context;

import com.rongke.jni.RongKeJNI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class RKCloud {
    /** Told of the SDK's pushed messages on one channel. */
    public interface MessageCallBack {
        void onMessageReceive(ArrayList<String> messages);
    }

    private static Context context;
    private static String userName;
    private static String pwd;

    /** Signs the SDK in as userName; the SDK's calls work from then on. */
    public static void init(Context context, String userName, String pwd) {
        RKCloud.context = context.getApplicationContext();
        RKCloud.userName = userName;
        RKCloud.pwd = pwd;
    }

    public static boolean isSDKInitSuccess() {
        return context != null && userName != null && userName.length() > 0;
    }

    public static Context getContext() {
        return context;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUid() {
        return userName;
    }

    public static String getPwd() {
        return pwd;
    }

    public static String getAPIHost() {
        return System.getProperty("elnoren.host", "http://rkcloud.example");
    }

    /** 1 = wifi, 2 = mobile: this machine is on a wired or wifi network. */
    public static int getCurNetworkType() {
        return 1;
    }

    public static void setMessageCallBack(int channel, MessageCallBack callBack) {
    }

    /**
     * POSTs the request's params to host + path on a worker thread and hands the callback the
     * answer: code 0 and the body, or the answer's "code" when it names one; a failed connection
     * or an HTTP error gives its status (1 with no connection). A cancelled request answers nothing.
     */
    public static void multiVoiceRequest(final Request request) {
        new Thread("rkcloud-request") {
            @Override
            public void run() {
                Result result = send(request);
                if (result.getResultCode() == 0) {
                    tellRoom(request);
                }
                if (!request.isCancelled() && request.mHttpCallback != null) {
                    request.mHttpCallback.onThreadResponse(result);
                }
            }
        }.start();
    }

    /** A member removed or muted by the server: the media server tells the room (engine event 4). */
    private static void tellRoom(Request request) {
        Map<String, String> p = request.params;
        if (request.path.endsWith("/kickMember.do") && "1".equals(p.get("kickstate"))) {
            RongKeJNI.getInstance().memberState(p.get("uname"), 2);
        } else if (request.path.endsWith("/muteMemberMedia.do")) {
            boolean mute = "1".equals(p.get("mutestate"));
            int state = "1".equals(p.get("mediatype")) ? (mute ? 5 : 6) : (mute ? 4 : 3);
            RongKeJNI.getInstance().memberState(p.get("uname"), state);
        }
    }

    private static Result send(Request request) {
        try {
            StringBuilder form = new StringBuilder();
            if (request.params != null) {
                for (Map.Entry<String, String> e : request.params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(request.host + request.path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            if (status != 200) {
                return new Result(status, null);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
            String json = body.toString("UTF-8");
            return new Result(new JSONObject(json).optInt("code", 0), json);
        } catch (Exception e) {
            RKCloudLog.w("RKCloud", "request " + request.path + " failed: " + e);
            return new Result(1, null);
        }
    }
}
