/*
 * Opens a recently used resource described by the page and echoes the request back with the open
 * status. The message is parsed into a Resource and opened against the application context. The
 * original JSON, with a status field added, is then sent through sendResponse.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_RES_RECENTLY")
public class RecentlyResExecutor extends BaseProtocol {

    private Context appContext;

    public RecentlyResExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        appContext = activity.getApplicationContext();
    }

    @Override
    public void execute(String resInfo) {
        if (StringUtils2.isBlank(resInfo)){
            return;
        }
        try {
            JSONObject object = new JSONObject(resInfo);
            Resource resource = ResourceParser.fromJson(object);
            // When the parser yields null, nothing is sent, so the page gets no reply.
            if (resource != null){
                int status = ResourceOpener.openSupportedResource(appContext, resource);
                // Re-reads resInfo so the reply carries the request's own fields plus the status;
                // for example {"key":"a"} becomes {"key":"a","status":s}.
                object = new JSONObject(resInfo);
                object.put("status",status);
                String responseInfo = object.toString();
                sendResponse(responseInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
