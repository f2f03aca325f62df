/*
 * Uploads an audio file to a speech-recognition endpoint and parses the JSON reply into a TData
 * holding a VoiceToTextResult. recognize is the blocking HTTP call. recognizeAsync wraps it in an
 * AsyncTask on a shared executor and reports the start and the result to a TaskListener on the
 * main thread. One lazily created instance holds the application context.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.pref.ProgressMultipartEntity2;
import com.gartetor.common.JsonParser;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.FileDownloader;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class VoiceToTextClient extends BaseManager {
    private static VoiceToTextClient instance;

    /**
     * A shared executor lets recognition tasks run beside other AsyncTasks instead of waiting in
     * the default serial queue.
     */
    private static Executor executor = ExecutorProvider.getExecutor();

    protected VoiceToTextClient(Context context) {
        super(context);
    }

    /**
     * Created on the first call using the application context; later calls ignore the context they
     * pass in.
     */
    public static VoiceToTextClient getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceToTextClient(context.getApplicationContext());
        }
        return instance;
    }

    public void recognizeAsync(
            final String userId,
            final String sessionKey,
            final File audioFile,
            final int sampleRate,
            final String audioFormat,
            final TaskListener listener) {
        AsyncTask<Void, Void, TData<VoiceToTextResult>> task = new AsyncTask<Void, Void, TData<VoiceToTextResult>>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            protected TData<VoiceToTextResult> doInBackground(Void... params) {
                return doRecognize(params);
            }

            @Override
            protected void onPostExecute(TData<VoiceToTextResult> result) {
                onRecognized(result);
            }

            protected TData<VoiceToTextResult> doRecognize(Void... params) {
                return recognize(userId, sessionKey, audioFile, sampleRate, audioFormat);
            }

            protected void onRecognized(TData<VoiceToTextResult> result) {
                if (listener != null) {
                    listener.onPostExecute(result);
                }
            }
        };
        // executeOnExecutor runs onPreExecute at once on the calling thread, so the listener's
        // onPreExecute fires before this method returns.
        task.executeOnExecutor(executor, new Void[0]);
    }

    /**
     * Blocks on network I/O, so call it off the main thread; recognizeAsync does this.
     */
    public TData<VoiceToTextResult> recognize(String userId, String sessionKey, File audioFile, int sampleRate, String audioFormat) {
        String requestUrl = ApiUrls.getVoiceToTextUrl(context, userId, sessionKey, sampleRate, audioFormat);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        // Allows 40 s to connect and 30 s of silence while reading.
        HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);

        HttpContext httpContext = new BasicHttpContext();
        final HttpPost httpPost = new HttpPost(requestUrl);
        FileDownloader.addHeaders(httpPost);
        // Sends the cookies the web view's cookie manager holds for this URL, so the request
        // carries the same session.
        String cookie = CookieManager.getInstance().getCookie(requestUrl);
        httpPost.addHeader("Cookie", cookie);
        httpPost.addHeader("User-agent", FileDownloader.USER_AGENT);

        // A null audioFile sends the POST with no body.
        if (audioFile != null) {
            ProgressMultipartEntity2 httpEntity = new ProgressMultipartEntity2(new ProgressMultipartEntity2.ProgressListener() {
                @Override
                public void onProgress(long progress) {
                }
            });
            // The audio is sent as a multipart part named "files"; the upload progress callback is
            // ignored.
            httpEntity.addPart("files", new FileBody(audioFile));

            httpPost.setEntity(httpEntity);
        }

        TData<VoiceToTextResult> recognizeResult = null;
        HttpResponse response = null;

        try {
            response = httpClient.execute(httpPost, httpContext);
            // Any status other than 200 skips parsing and falls through to the fallback result
            // below.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String text = EntityUtils.toString(response.getEntity());
                Type type = new TypeToken<TData<VoiceToTextResult>>() {
                }.getType();
                recognizeResult = (TData<VoiceToTextResult>) JsonParser.getInstance().fromJson(text, type);
                VoiceToTextResult ttsResult = recognizeResult != null ? recognizeResult.getData() : null;
                if (ttsResult != null) {
                    String result = ttsResult.getResult();
                    // Strips one trailing fullwidth comma (U+FF0C) from the recognized text.
                    // Example: "hello，" becomes "hello".
                    if (!TextUtils.isEmpty(result) && result.endsWith("\uFF0C")) {
                        ttsResult.setResult(result.substring(0, result.length() - 1));
                    }
                }
                if (recognizeResult != null) {
                    return recognizeResult;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A non-200 reply, an IOException, or a body that parses to null all yield this
        // placeholder with result 0, never null.
        recognizeResult = new TData<VoiceToTextResult>();
        recognizeResult.setResult(0);
        return recognizeResult;
    }
}
