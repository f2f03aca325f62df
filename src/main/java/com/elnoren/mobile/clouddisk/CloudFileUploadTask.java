/*
 * Uploads one local file into a cloud-disk folder on a background thread and reports start, byte
 * progress and the final Result to an optional UploadCallback on the UI thread. executeUpload
 * first fetches a token, then posts the file's metadata and checksum to a check URL. Only when
 * that reply carries code -1 does it post the file itself through postMultipart. One
 * ProgressMultipartEntity, wired to UploadProgressListener, is built up across both posts, so
 * progress is published as bytes sent against the file length. The callback must be set before
 * execute for onStart to fire.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.ProgressMultipartEntity;
import com.gartetor.loader.Result;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileUploadTask extends AsyncTask<String, Integer, Result> {
    /**
     * Supplies the size, name, checksum and upload part; progress is measured against its length
     * at each report.
     */
    private File file;
    /**
     * Optional; each notify path checks it for null, and onCancelled clears it.
     */
    private UploadCallback callback;
    /**
     * Replaced by a fresh client on each postMultipart call.
     */
    private DefaultHttpClient httpClient;
    private String folderId;
    private Context context;
    private UserInfo userInfo;

    public CloudFileUploadTask(File file, String folderId, Context ctx) {
        this.file = file;
        this.folderId = folderId;
        this.context = ctx;
        // The current user is captured once, at construction; its puid is sent with both posts. If
        // it is null, the NullPointerException at getPuid is caught in executeUpload, leaving
        // status 0.
        userInfo = LoginManager.getInstance(ctx).getCurrentUser();
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Result doInBackground(String... strings) {
        return executeUpload(strings);
    }

    /**
     * Returns status 1 only when the upload post returns a 200 body, or when a check reply other
     * than code -1 has a true result flag. Any exception, a failed token call or a token reply
     * with result false leaves status 0; only the empty token reply sets a message.
     */
    protected Result executeUpload(String[] strings) {
        Result rlt = new Result();
        rlt.setStatus(0);
        ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                Charset.forName("UTF-8"), new UploadProgressListener());
        try {
            // Computed before any network call; on read failure it is the empty string and is
            // still sent as the crc field.
            String crc = readFileContent();
            String getTokenUrl = ApiUrls.getCloudDiskTokenUrl();
            String getTokenResultStr = FileDownloader.getString(getTokenUrl);
            // An empty token reply stops here with a message; a non-empty one with result false
            // skips the tokenSucc branch and returns status 0 with no message.
            if (StringUtils2.isEmpty(getTokenResultStr)) {
                rlt.setMessage("token验证出错");
                return rlt;
            }
            try {
                JSONObject tokenObj = new JSONObject(getTokenResultStr);
                boolean tokenSucc = tokenObj.optBoolean("result");
                // optString yields an empty string if the key is missing.
                String token = tokenObj.optString("_token");
                if (tokenSucc) {
                    String check = ApiUrls.getCloudDiskCheckUrl();
                    multipartEntity.addPart("puid", new StringBody(userInfo.getPuid(), Charset.forName("UTF-8")));
                    multipartEntity.addPart("type", new StringBody("SAREP_PUBLIC", Charset.forName("UTF-8")));
                    multipartEntity.addPart("fs", new StringBody("" + file.length(), Charset.forName("UTF-8")));
                    multipartEntity.addPart("name", new StringBody(file.getName(), Charset.forName("UTF-8")));
                    multipartEntity.addPart("date", new StringBody("" + System.currentTimeMillis(), Charset.forName("UTF-8")));
                    multipartEntity.addPart("crc", new StringBody(crc, Charset.forName("UTF-8")));
                    multipartEntity.addPart("fldid", new StringBody(folderId, Charset.forName("UTF-8")));
                    multipartEntity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                    // The check post goes through FileDownloader rather than postMultipart, using
                    // the same entity that later carries the file.
                    String checkResultStr = FileDownloader.post(check, multipartEntity);
                    JSONObject checkObj = new JSONObject(checkResultStr);
                    int code = checkObj.optInt("code");
                    // Only code -1 leads on to the file upload. Any other code, including a
                    // missing one that optInt reads as 0, ends with the check reply as raw data
                    // and its result flag as status.
                    if (code == -1) {
                        String url = ApiUrls.getCloudDiskUploadUrl();
                        FileBody fileBody = new FileBody(file);
                        // The file part is added to the entity that already holds the metadata
                        // fields, so the upload post sends those too.
                        multipartEntity.addPart("file", fileBody);
                        multipartEntity.addPart("fldid", new StringBody(folderId, Charset.forName("UTF-8")));
                        multipartEntity.addPart("puid", new StringBody(userInfo.getPuid(), Charset.forName("UTF-8")));
                        multipartEntity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                        String s = postMultipart(url, multipartEntity);
                        // Status 1 is set only when postMultipart returns a body; a non-200 reply
                        // yields null and leaves status 0.
                        if (s != null) {
                            rlt.setStatus(1);
                        }
                        // Raw data is set even when s is null.
                        rlt.setRawData(s);
                    } else {
                        boolean ret = checkObj.optBoolean("result");
                        if (ret) {
                            rlt.setStatus(1);
                            rlt.setRawData(checkResultStr);
                        } else {
                            rlt.setStatus(0);
                            rlt.setRawData(checkResultStr);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rlt;
    }

    /**
     * Posts the entity with the cookies the web view's CookieManager holds for url, and returns
     * the body only on HTTP 200; any other status logs the body and returns null. The redirect
     * handler saves cookies for each hop and tracks the current URL, so the final response's
     * cookies are stored against the last location. The finally block aborts the request and shuts
     * down the connection manager, so each call owns its own connections.
     */
    private String postMultipart(String url, MultipartEntity multipartEntity) throws Exception {
        String result = null;
        HttpResponse response = null;
        httpClient = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost(url);
        try {
            httpPost.setEntity(multipartEntity);
            HttpParams httpParam = httpClient.getParams();
            httpParam.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, Charset.forName("UTF-8"));
            HttpProtocolParams.setUserAgent(httpParam, FileDownloader.USER_AGENT);
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie(url);
            httpPost.addHeader("Cookie", cookieStr);
            // An array lets the anonymous handler update the current URL, since captured locals
            // must be effectively final.
            final String[] urlHolder = new String[]{url};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    // Cookies are saved under the URL that produced the redirect before moving on
                    // to the new location.
                    FileDownloader.saveCookies(urlHolder[0], response);
                    URI uri = super.getLocationURI(response, context);
                    urlHolder[0] = uri.toString();
                    return uri;
                }
            });
            response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                FileDownloader.saveCookies(urlHolder[0], response);
                result = EntityUtils.toString(response.getEntity());
            } else {
                Logger.d(EntityUtils.toString(response.getEntity()));
            }
            // Releases the entity's stream; response is non-null here because execute returned.
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } finally {
            // Aborting releases the connection on every path, including when execute throws.
            if (!httpPost.isAborted()) {
                httpPost.abort();
            }
            ClientConnectionManager mgr = httpClient.getConnectionManager();
            if (mgr != null) {
                mgr.shutdown();
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }

    /**
     * values holds bytes sent and file length, in that order, as published by
     * UploadProgressListener.
     */
    protected void notifyProgress(Integer... values) {
        int uploadedNum = values[0];
        int totalNum = values[1];
        if (callback != null) {
            callback.onProgress(uploadedNum, totalNum);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        notifyResult(result);
    }

    protected void notifyResult(Result result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Returns the StreamUtils.getCrc value for the file, or the empty string if opening or reading
     * fails or the value is empty.
     */
    private String readFileContent() {
        String fileContent = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileContent = StreamUtils.getCrc(fileInputStream);
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils2.isEmpty(fileContent)) {
            return "";
        }
        return fileContent;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Dropping the callback means no later progress or result reaches the caller.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback = null;
        }
        cancel(true);
    }

    public interface UploadCallback {
        void onStart();

        void onProgress(int uploadedNum, int totalNum);

        void onResult(Result result);
    }

    /**
     * Receives byte counts from ProgressMultipartEntity during the posts that carry it.
     */
    private class UploadProgressListener implements ProgressMultipartEntity.ProgressListener {

        @Override
        public void transferred(long num) {
            long fileSize = file.length();
            // Clamps over-counts: for a 5000-byte file, a report of 5200 is published as 5000 of
            // 5000.
            if (num >= fileSize) {
                num = fileSize;
            }
            if (num <= fileSize) {
                // publishProgress forwards the pair to onProgressUpdate on the UI thread.
                publishProgress((int) num, (int) fileSize);
            }
        }
    }
}
