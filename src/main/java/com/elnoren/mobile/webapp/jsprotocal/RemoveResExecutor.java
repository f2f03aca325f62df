/*
 * Deletes a resource at the page's request through ResourceDeleter and reports the outcome. Rapid
 * repeat calls and blank input are ignored. Errors are shown as a message, and a result is
 * answered with the request's key and cataid plus status 1 or 0.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.resource.ResourceDeleter;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_REMOVE_RES")
public class RemoveResExecutor extends BaseProtocol {

    public RemoveResExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String resInfo) {
        // This check comes before anything else, so a rapid second request is dropped even if it
        // carries different data.
        if (CommonUtils.isFastClick()){
            return;
        }
        if (StringUtils2.isBlank(resInfo)) {
            return;
        }
        ResourceDeleter.delete(getActivity(), resInfo, new ResourceDeleter.DeleteCallback() {
            @Override
            public void onError(String resInfo, String text2Show) {
                // Only the message is shown; the page receives no response on this path.
                webClient.showMessage(text2Show);
            }

            @Override
            public void onResult(String resInfo, Result result) {
                // A result that arrives after the page or activity has gone away is dropped, and
                // the loading indicator is not hidden.
                if (webClient == null || getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                webClient.hideLoading();
                try {
                    JSONObject object = new JSONObject(resInfo);
                    String cataid = object.optString("cataid");
                    String key = object.optString("key");
                    // Any deleter status other than 1 is reported as 0, as in {"key":"k",
                    // "cataid":"c", "status":0}.
                    if (result.getStatus() == 1) {
                        sendResponse(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", key, cataid, 1));
                    } else {
                        sendResponse(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", key, cataid, 0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
