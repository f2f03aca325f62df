/*
 * Loads a JSON list from a URL on a background thread and converts the "data" field into a
 * TListData whose element type is the dataClass given at construction. loadList sends a GET when
 * no name-value pairs were supplied and a POST otherwise. It then checks the response through
 * CourseApi.checkError and the "result" flag before parsing. Each failure path returns a TListData
 * with result false and a message instead of throwing.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.os.Bundle;
import androidx.loader.content.AsyncTaskLoader;

import com.elnoren.fanya.common.api.CourseApi;
import com.gartetor.util.StringUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.TListData;
import com.gartetor.common.JsonParser;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ListDataLoader<T> extends AsyncTaskLoader {
    private Context context;
    private String url;
    private List<NameValuePair> nameValuePairs;
    private Class dataClass;
    private boolean useCache;
    private CourseApi.CourseCallback callback;
    private boolean secureRequest;

    /**
     * Expects the Bundle to carry "url" and, optionally, a serializable "nameValuePairs" list.
     * This constructor keeps the callback passed to checkError, while the other constructor leaves
     * it null.
     */
    public ListDataLoader(Context context, Bundle args, Class dataClass, boolean useCache, CourseApi.CourseCallback callback) {
        super(context);
        this.context = context;
        this.url = args.getString("url");
        this.nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.dataClass = dataClass;
        this.useCache = useCache;
        this.callback = callback;
    }

    public ListDataLoader(Context context, Bundle args, Class dataClass, boolean useCache, boolean secureRequest) {
        super(context);
        this.context = context;
        this.url = args.getString("url");
        this.nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.dataClass = dataClass;
        this.useCache = useCache;
        this.secureRequest = secureRequest;
    }

    @Override
    public Object loadInBackground() {
        return loadList();
    }

    public TListData<T> loadList() {
        TListData<T> result = new TListData<T>();
        String data = null;
        String msg;
        try {
            if (StringUtils2.isEmpty(url)) {
                msg = context.getString(R.string.exception_url_is_empty);
                return errorResult(context, null, msg);
            }


            data = nameValuePairs == null ? FileDownloader.getString(url) : FileDownloader.post(
                    url, nameValuePairs);
            if (StringUtils2.isEmpty(data)) {
                msg = context.getString(R.string.exception_data_is_empty);
                return errorResult(context, null, msg);
            }

            JSONObject json = new JSONObject(data);
            // When checkError reports an error, the returned TListData has result false and no
            // message of its own.
            if (CourseApi.checkError(json, context, true, callback)) {
                result.setResult(false);
            } else {
                // A missing "result" field counts as 0, so the server's "errorMsg" becomes the
                // message.
                if (json.optInt("result", 0) == 0) {
                    return errorResult(context, null, json.optString("errorMsg"));
                }
                // Builds the runtime type TListData<X> for dataClass X, so the parser receives the
                // element class despite type erasure.
                ParameterizedType type = newParameterizedType(TListData.class, dataClass);
                result = (TListData<T>) JsonParser.getInstance().fromJson(json.optString("data"), type);
                result.setResult(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions, including JSON parse failures, get a message derived from the exception
            // by ActivityUtils rather than the raw error text.
            result = errorResult(context, e, null);
        }

        return result;
    }

    private TListData<T> errorResult(Context context, Exception e, String msg) {
        TListData<T> result = new TListData<T>();
        result.setResult(false);
        if (e != null) {
            result.setMsg(ActivityUtils.getErrorMessage(context, e));
        } else {
            result.setMsg(msg);
        }

        return result;
    }

    @Override
    protected void onStartLoading() {
        // Each start forces a new background load, so every start of the loader re-runs the
        // request.
        forceLoad();
    }

    static ParameterizedType newParameterizedType(final Class<?> aType,
                                                         final Type... parameterTypes) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return parameterTypes;
            }

            @Override
            public Type getRawType() {
                return aType;
            }

            @Override
            public Type getOwnerType() {
                // A null owner type marks the raw type as a top-level class.
                return null;
            }
        };
    }

}
