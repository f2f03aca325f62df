/*
 * Fetches a URL and decodes the body into a TMsgList whose items have the given class, turning
 * every failure into a TMsgList with result 0 and an error message. It never returns null, so
 * callers such as the repository and the load task call getResult on it directly.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;

import com.elnoren.core.util.StringUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.helper.ResponseDecoder;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;

import org.apache.http.HttpEntity;

public class ListRequester<T> {
    private Context context;

    public ListRequester(Context context) {
        this.context = context;
    }

    /**
     * clazz is not checked against T; the caller must pass the class that matches the list's type
     * parameter.
     */
    public TMsgList<T> request(final String url, final Class clazz) {
        TMsgList<T> res = null;
        if (StringUtils.isEmpty(url)) {
            res = createErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
        } else {
            try {
                res = (TMsgList<T>) FileDownloader.request(url, false, new FileDownloader.ResponseHandler() {
                    @Override
                    public Object handleResponse(int respCode, HttpEntity respEntity) {
                        return parseResponse(respCode, respEntity);
                    }

                    public TMsgList<T> parseResponse(int respCode, HttpEntity respEntity) {
                        TMsgList<T> res = null;
                        if (respCode == 1) {
                            res = ResponseDecoder.parse(respEntity, TMsgList.class, clazz);
                        }
                        return res;
                    }
                });
                // A response code other than 1 and a decode that yields null both end here with
                // the JSON syntax message.
                if (res == null) {
                    res = createErrorResult(context, null, context.getString(R.string.exception_json_syntax));
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = createErrorResult(context, e, null);
            }
        }
        return res;
    }


    private TMsgList<T> createErrorResult(Context context, Exception e, String msg) {
        TMsgList<T> result = new TMsgList<T>();
        result.setResult(0);
        if (e != null) {
            // When an exception is given, the message comes from ActivityUtils and msg is ignored.
            result.setErrorMsg(ActivityUtils.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(msg);
        }
        return result;
    }
}
