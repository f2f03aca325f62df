/*
 * Singleton that sends screen-cast commands for the app: closing a live screen, turning PPT pages,
 * uploading a PPT, casting URLs, changing cast type, sliding and pushing URLs. A cached state
 * gates most senders, and only the value 1 lets them send. That state is set from
 * fetchScreenState's reply or by setState, and -1 means not yet known. Requests go out on plain
 * threads, on DataLoadThread or on a LoaderManager loader with one fixed id. Only uploadPptFile
 * and fetchScreenState hand a Result back through a ScreenCastCallback.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ToastUtils2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenCastManager {
    /**
     * One loader id for every URL cast. Destroying it before initLoader makes the manager build a
     * new loader with the new entity instead of reusing a finished one.
     */
    private static int LOADER_ID = 30566;
    private static ScreenCastManager instance;
    /**
     * Main-looper handler, created lazily by uploadPptFile and fetchScreenState; fetchScreenState
     * is the one that posts through it.
     */
    private static Handler mainHandler;
    /**
     * -1 until fetched or set; only 1 enables the gated senders.
     */
    private int state = -1;
    private ScreenCastCallback callback;

    /**
     * Created on first use; the second null check runs under the class lock so two threads that
     * both saw null do not each create one.
     */
    public static ScreenCastManager getInstance() {
        if (instance == null) {
            synchronized (ScreenCastManager.class) {
                if (instance == null) {
                    instance = new ScreenCastManager();
                }
            }
        }
        return instance;
    }


    public void closeLiveScreen(Context context) {
        // Both tests together reduce to state == 1, so nothing is sent while the state is -1, 0 or
        // anything else.
        if (state != -1 && state == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String sendUrl = ApiUrls.getScreenCommandUrl();
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        JSONObject obj = new JSONObject();
                        // Builds the form field data={"cmd":"colsePPTLiveScreen"}; the command
                        // name is sent exactly as written.
                        obj.put("cmd", "colsePPTLiveScreen");
                        params.add(new BasicNameValuePair("data", obj.toString()));
                        // The reply is ignored, and any failure is only printed.
                        FileDownloader.post(sendUrl, params);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void sendPageRequest(Context context, final String objectid, final String toenc, final int pageIndex) {
        if (state != -1 && state == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A GET on the page URL built from objectid, toenc and pageIndex; the body
                        // is discarded.
                        String url = ApiUrls.getPptPageUrl(objectid, toenc, pageIndex);
                        FileDownloader.getString(url);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Not gated by state: the upload runs whenever it is called.
     */
    public void uploadPptFile(Context context, final CloudDiskFile1 file, final ScreenCastCallback back) {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sendUrl = ApiUrls.getPptUploadUrl();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    JSONObject pptData = new JSONObject();
                    pptData.put("objectId", file.getObjectId());
                    pptData.put("size", file.getSize());
                    String name = file.getName();
                    pptData.put("name", name);
                    String suffix = file.getSuffix();
                    // With no suffix, it falls back to the text after the last dot: "deck.pptx"
                    // gives "pptx". A name without a dot gives index -1 + 1 = 0, so the whole name
                    // is sent.
                    pptData.put("suffix", StringUtils2.isBlank(suffix) ? name.substring(name.lastIndexOf(".") + 1, name.length()) : suffix);
                    // resid is included only when non-blank.
                    if (!StringUtils2.isBlank(file.getResid())) {
                        pptData.put("resid", file.getResid());
                    }
                    params.add(new BasicNameValuePair("pptData", pptData.toString()));
                    String content = FileDownloader.post(sendUrl, params);
                    // An empty reply returns without calling back, so the caller hears nothing in
                    // that case.
                    if (StringUtils2.isEmpty(content)) {
                        return;
                    }
                    Result result = new Result();
                    result.setRawData(content);
                    // The callback runs on this worker thread, not through mainHandler, and the
                    // Result carries only the raw reply text.
                    if (back != null)
                        back.onResult(result);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void castToScreen(Context context, final String json) {
        if (state != -1 && state == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (StringUtils2.isEmpty(json))
                            return;
                        JSONObject obj2 = new JSONObject(json);
                        // A missing or 0 toScreen flag stops here. Otherwise toScreenUrl, empty if
                        // absent, is sent.
                        int toScreen = obj2.optInt("toScreen", 0);
                        String url = obj2.optString("toScreenUrl");
                        if (toScreen == 0)
                            return;
                        String sendUrl = ApiUrls.getScreenCommandUrl();
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        JSONObject obj = new JSONObject();
                        JSONObject content = new JSONObject();
                        // Sends data={"cmd":"toScreen","content":{"opt":1,"url":...}} to the
                        // screen command URL; the reply is ignored.
                        obj.put("cmd", "toScreen");
                        content.put("opt", 1);
                        content.put("url", url);
                        obj.put("content", content);
                        params.add(new BasicNameValuePair("data", obj.toString()));
                        FileDownloader.post(sendUrl, params);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Not gated by state. This is how the state becomes 1, so callers run it before the other cast
     * methods can send.
     */
    public void fetchScreenState(Context context, String msg, final ScreenCastCallback callback) {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());

        ToastUtils2.showToast(context, msg);

        String apiUrl = FanyaUrls.getScreenStateUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        DataLoadThread thread = new DataLoadThread(context.getApplicationContext(), 0, args);
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context arg0, boolean arg1, int arg2, final Result result) {
                // Stays -1 unless the reply parses. {"result":1,"data":1} sets status 1 and data
                // 1, while {"result":0} sets status 0. A blank reply or a parse error leaves the
                // status as the Result had it.
                int resultCode = -1;
                try {
                    if (!StringUtils2.isBlank(result.getRawData())) {
                        JSONObject jsonObject = new JSONObject(result.getRawData());
                        int ret = jsonObject.optInt("result");
                        if (ret == 1) {
                            resultCode = jsonObject.optInt("data");
                            result.setStatus(1);
                            result.setData(resultCode);
                        } else {
                            result.setStatus(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int resolvedState = resultCode;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When ActivityUtils reports the context as finishing, the callback gets
                        // the parsed Result, the cached state is left alone, and status 0 is set
                        // only after the callback returns.
                        if (ActivityUtils.isFinishing(context)) {
                            if (callback != null)
                                callback.onResult(result);
                            result.setStatus(0);
                            return;
                        }
                        // Only a status-1 reply replaces the cached state. Data is then
                        // overwritten with the cached state, so after a failed fetch the caller
                        // sees the previous value, -1 if none was ever set.
                        if (result.getStatus() == 1)
                            state = resolvedState;
                        result.setData(state);
                        if (callback != null)
                            callback.onResult(result);
                    }
                });
            }
        });
        thread.start();
    }

    public void castUrl(Context context, String url, LoaderManager loaderManager, int type) {
        castUrlWithOption(context, url, loaderManager, type, false);
    }

    /**
     * Gated by state 1 and a non-empty URL. Type 2 is sent only for URLs whose host contains one
     * of two fixed host names; other types send any URL.
     */
    public void castUrlWithOption(Context context, String url, LoaderManager loaderManager, int type, boolean corrent) {
        if (StringUtils2.isEmpty(url))
            return;
        if (state != -1 && state == 1) {
            if (type == 2) {
                try {
                    Uri u = Uri.parse(url);

                    String host = u.getHost();
                    if (host.contains("m.study-portal.example") || host.contains("special.topic-site.example")) {
                        // Destroying first clears a previous cast still holding LOADER_ID, so
                        // initLoader starts a new request with this entity.
                        loaderManager.destroyLoader(LOADER_ID);
                        MultipartEntity entity = new MultipartEntity();
                        entity.addPart("jsonData",
                                new StringBody(buildCastJson(url, type, corrent),
                                        Charset.forName("UTF-8")));

                        Bundle args = new Bundle();
                        args.putString("apiUrl", ApiUrls.getScreenCastUrl());
                        loaderManager.initLoader(LOADER_ID, args,
                                new ScreenLoaderCallbacks(context.getApplicationContext(),
                                        entity, loaderManager));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                loaderManager.destroyLoader(LOADER_ID);
                try {
                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("jsonData",
                            new StringBody(buildCastJson(url, type, corrent),
                                    Charset.forName("UTF-8")));

                    Bundle args = new Bundle();
                    args.putString("apiUrl", ApiUrls.getScreenCastUrl());
                    loaderManager.initLoader(LOADER_ID, args,
                            new ScreenLoaderCallbacks(context,
                                    entity, loaderManager));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the jsonData body: type, opt 1 and a Gson JsonArray under "urls" holding the single
     * URL. For type 2 the URL gets "#fromStudyAppToScreen" appended, and openInCorrent is 1 when
     * corrent is true. An empty URL leaves "urls" out.
     */
    private static String buildCastJson(String url, int type, boolean corrent) {
        final JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("opt", 1);
            com.google.gson.JsonArray urls = new com.google.gson.JsonArray();
            if (!StringUtils2.isEmpty(url)) {
                if (type == 2) {
                    url += "#fromStudyAppToScreen";
                    if (corrent) {
                        json.put("openInCorrent", 1);
                    }
                }
                urls.add(url);
                json.put("urls", urls);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Sends {"type":type,"opt":0} on a DataLoadThread with the multipart entity. Nothing reads the
     * result.
     */
    public void castType(Context context, int type) {
        if (state == -1 || state != 1)
            return;

        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("jsonData",
                    new StringBody(buildTypeJson(type, 0),
                            Charset.forName("UTF-8")));

            String apiUrl = ApiUrls.getScreenCastUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", apiUrl);
            new DataLoadThread(context.getApplicationContext(), 0, args, entity).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message as castType, but only for type 2 and only when a non-blank URL's host contains
     * one of the two fixed host names.
     */
    public void castTypeForUrl(Context context, int type, String url) {
        if (state == -1 || state != 1)
            return;
        if (type != 2)
            return;
        try {
            if (StringUtils2.isBlank(url))
                return;
            Uri u = Uri.parse(url);
            String host = u.getHost();
            if (host.contains("m.study-portal.example") || host.contains("special.topic-site.example")) {
                MultipartEntity entity = new MultipartEntity();
                entity.addPart("jsonData",
                        new StringBody(buildTypeJson(type, 0),
                                Charset.forName("UTF-8")));

                String apiUrl = ApiUrls.getScreenCastUrl();
                Bundle args = new Bundle();
                args.putString("apiUrl", apiUrl);
                new DataLoadThread(context.getApplicationContext(), 0, args, entity).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated by a non-empty resId and state 1; the slide number is passed into the URL builder as a
     * string.
     */
    public void slideTo(Context context, String resId, int slide, int type) {
        if (StringUtils2.isEmpty(resId))
            return;
        if (state == -1 || state != 1)
            return;

        String apiUrl = ApiUrls.getSlideUrl(resId, slide + "", type);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        DataLoadThread thread = new DataLoadThread(context, 0, args);
        thread.start();
    }

    /**
     * Gated by a non-empty URL and state 1; url and duration go into the push URL builder, and the
     * reply is not read.
     */
    public void pushUrl(Context context, String url, int duration) {
        if (StringUtils2.isEmpty(url))
            return;
        if (state == -1 || state != 1)
            return;

        String apiUrl = ApiUrls.getPushUrl(url, duration);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        new DataLoadThread(context.getApplicationContext(), 0, args).start();
    }

    /**
     * With type 3 and options 0 this returns {"type":3,"opt":0}.
     */
    private static String buildTypeJson(int type, int options) {
        final JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("opt", options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public int getState() {
        return state;
    }

    /**
     * Overrides the cached state directly; setting 1 opens every gated sender without a fetch.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * fetchScreenState reports through its own parameter, not through this field.
     */
    public void setCallback(ScreenCastCallback callback) {
        this.callback = callback;
    }

    public interface ScreenCastCallback {
        public void onResult(Result result);
    }

    /**
     * Loader callbacks for URL casts. They build a DataLoader from the args' apiUrl and the
     * multipart entity, ignore the result, and destroy the loader as soon as it finishes so
     * LOADER_ID is free for the next cast.
     */
    private static class ScreenLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private Context context;
        private MultipartEntity entity;
        private LoaderManager loaderManager;
        /**
         * Empty background listener: the DataLoader is given a listener that does nothing.
         */
        private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, int loaderId, Result result) {
            }
        };

        public ScreenLoaderCallbacks(Context context, MultipartEntity entity, LoaderManager manager) {
            this.context = context;
            this.entity = entity;
            this.loaderManager = manager;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader = new DataLoader(context, args, entity);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            Result result = (Result) data; //返回结果
            handleResult((Loader<Result>) loader, result);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
        }

        public void handleResult(@NonNull Loader<Result> loader, Result result) {
            // Destroying by the loader's own id, which is LOADER_ID here, ends the cycle started
            // in castUrlWithOption.
            loaderManager.destroyLoader(loader.getId());
        }
    }
}
