/*
 * Uploads a list of local files one at a time to the small-file endpoint on a background thread
 * and returns parsed descriptions of the accepted files. uploadFiles walks the path list and posts
 * each existing file with postMultipart. It turns each successful JSON reply into a ThirdCloudData
 * through parseUploadResponse and publishes a per-file progress pair. The Result always ends with
 * status 1 and the list as data, so a caller sees which files failed only by what is absent. The
 * listener gets start, progress and finish calls on the UI thread; cancelling shuts down the
 * latest HTTP client and drops the listener.
 */
package com.elnoren.mobile.clouddisk;

import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.JsonMapper;
import com.gartetor.loader.Result;
import com.gartetor.util.FileDownloader;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONObject;

public class SmallFileUploadTask extends AsyncTask<String, Integer, Result> {
    /**
     * Stored as given and read only in the background; paths that don't exist on disk are skipped.
     */
    private List<String> filePaths;
    private UploadListener listener;
    /**
     * Holds the client of the current post, so onCancelled can shut down the one in use.
     */
    private DefaultHttpClient httpClient;

    public SmallFileUploadTask(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onUploadStart();
        }
    }

    @Override
    protected Result doInBackground(String... strings) {
        return uploadFiles(strings);
    }

    /**
     * An exception from any file stops the loop; files already parsed stay in the list, and the
     * status is still 1.
     */
    protected Result uploadFiles(String[] strings) {
        Result rlt = new Result();
        rlt.setStatus(0);
        int size;
        List<ThirdCloudData> fileCloudInfoList = new ArrayList<>();
        try {
            size = filePaths.size();
            File file;
            for (int i = 0; i < size; i++) {
                file = new File(filePaths.get(i));
                // Missing files are skipped, with no upload and no progress report.
                if(file.exists()){
                    // A fresh entity is built for each file, so parts never carry over between
                    // posts.
                    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null , Charset.forName("UTF-8"));
                    String url = ApiUrls.getSmallFileUploadUrl();
                    FileBody fileBody = new FileBody(file);
                    multipartEntity.addPart("qqfile", fileBody);
                    multipartEntity.addPart("bucketName", new StringBody("smallfiles", Charset.forName("UTF-8")));
                    multipartEntity.addPart("source", new StringBody("SOOC", Charset.forName("UTF-8")));
                    String s = postMultipart(url, multipartEntity);
                    ThirdCloudData data = parseUploadResponse(file, s);
                    if (data != null) {
                        fileCloudInfoList.add(data);
                    }
                    if (i < size) {
                        // i is zero-based, so three files report 0/3, 1/3 and 2/3; the last report
                        // is one short of size.
                        publishProgress(i, size);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rlt.setStatus(1);
        rlt.setData(fileCloudInfoList);
        return rlt;
    }

    /**
     * Returns null when s is null or not JSON (the exception is swallowed) or when its succ flag
     * is false. Otherwise it maps the whole reply onto ThirdCloudData through JsonMapper and sets
     * its size from the local file length.
     */
    private ThirdCloudData parseUploadResponse(File file, String s) {
        ThirdCloudData data = null;
        try {
            JSONObject object = new JSONObject(s);
            boolean result = object.optBoolean("succ");
            if (result) {
                data = new ThirdCloudData();
                data = JsonMapper.fromJson(s, ThirdCloudData.class);
                data.setSize(file.length());
            }
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Sends the web view cookies for url and follows redirects, saving cookies for each hop.
     * Returns the body only on HTTP 200 and null otherwise. The request is always aborted and its
     * connection manager shut down.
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
            // One-element array so the redirect handler can replace the current URL from inside
            // the anonymous class.
            final String[] urlHolder = new String[]{url};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    FileDownloader.saveCookies(urlHolder[0], response);
                    URI uri = super.getLocationURI(response, context);
                    urlHolder[0] = uri.toString();
                    return uri;
                }
            });
            response = httpClient.execute(httpPost);
            // A non-200 reply is logged and yields null, which parseUploadResponse turns into a
            // skipped file.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                FileDownloader.saveCookies(urlHolder[0], response);
                result = EntityUtils.toString(response.getEntity());
            } else {
                Logger.d(EntityUtils.toString(response.getEntity()));
            }
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } finally {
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
     * values holds the zero-based file index and the file count from uploadFiles.
     */
    protected void notifyProgress(Integer... values) {
        int uploadedNum = values[0];
        int totalNum = values[1];
        if (listener != null) {
            listener.onUploadProgress(uploadedNum, totalNum);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        notifyResult(result);
    }

    protected void notifyResult(Result result) {
        if (listener != null) {
            listener.onUploadFinished(result);
        }
    }

    /**
     * Shutting down the current client's connection manager releases its connections; clearing the
     * listener keeps later callbacks from reaching the caller.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (httpClient != null) {
            ClientConnectionManager mgr = httpClient.getConnectionManager();
            mgr.shutdown();
        }
        if (listener != null) {
            listener = null;
        }
        cancel(true);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public interface UploadListener {
        void onUploadStart();

        void onUploadProgress(int uploadedNum, int totalNum);

        void onUploadFinished(Result result);
    }
}
