/*
 * Fetches a URL as a string and reads it as a JSON envelope. A nonzero "result" marks success and
 * its "msg" string is decoded into T; otherwise "errorMsg" becomes the message. It never throws:
 * every failure is caught and recorded as a message on the returned Response.
 */
package com.elnoren.mobile.contacts;

import android.text.TextUtils;

import com.elnoren.mobile.group.JsonMapper;
import com.elnoren.mobile.group.Response;
import com.gartetor.util.FileDownloader;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser<T> {
    public Response<T> fetchResponse(String url, Class<T> clazz) {
        Response<T> response = new Response<T>();
        try {
            if (TextUtils.isEmpty(url)) {
                response.setMsg("url为空");
                return response;
            }
            //string
            String responseString = FileDownloader.getString(url);
            if (TextUtils.isEmpty(responseString)) {
                response.setMsg("数据为空");
                return response;
            }
            //json object
            JSONObject jsonObject = new JSONObject(responseString);
            // A missing result field counts as 0, so the envelope is read as a failure.
            int result = jsonObject.optInt("result", 0);
            boolean btrue = (result != 0);
            response.setResult(btrue);
            if (btrue) {
                String msg = jsonObject.optString("msg");
                response.setData(parseData(msg, clazz));
            } else {
                // getString throws when errorMsg is absent; the catch then records the generic
                // data error instead.
                String err = jsonObject.getString("errorMsg");
                response.setMsg(err);
            }
        } catch (Exception e) {
            if (e instanceof SocketTimeoutException) {
                response.setMsg("服务响应超时");
            } else if (e instanceof ConnectTimeoutException) {
                response.setMsg("服务请求超时");
            } else {
                response.setMsg("请求数据异常");
            }
            e.printStackTrace();
        }
        return response;
    }

    private T parseData(String msg, Class<T> clazz) {
        T result = null;
        // An empty msg or a JSONException leaves the data null, while the response still reports
        // success.
        if (!TextUtils.isEmpty(msg)) {
            try {
                result = JsonMapper.fromJson(msg, clazz);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
