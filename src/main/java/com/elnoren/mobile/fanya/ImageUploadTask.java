/*
 * Uploads a list of local image files in the background and reports the outcome to an
 * UploadListener on the UI thread. For each path, uploadFiles fetches an upload token and asks the
 * server whether a file with the same digest already exists; otherwise it posts the file as
 * multipart data through postMultipart. Each accepted response becomes a JSON entry in
 * appendUploadResult, which also reads pixel size through readImageSize. onPreExecute signals the
 * start, doInBackground runs uploadFiles, and onPostExecute passes the Result to notifyResult, so
 * the listener must be set before execute to receive the start callback.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.elnoren.mobile.clouddisk.StreamUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.Result;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片上传任务
 */
public class ImageUploadTask extends AsyncTask {

    private Context context;
    private List<String> filePaths;
    /**
     * Replaced by a new client on each postMultipart call and shut down in that call's finally
     * block.
     */
    private DefaultHttpClient httpClient;
    public UploadListener listener;

    public ImageUploadTask(Context context, List<String> paths) {
        this.context = context;
        this.filePaths = paths;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onUploadStart();
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Result) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The execute arguments are not passed on; uploadFiles reads only filePaths.
        return uploadFiles();
    }


    protected Result uploadFiles(String... params) {
        // Cancellation is checked only once, before the first file; once a task is cancelled,
        // AsyncTask calls onCancelled instead of onPostExecute.
        if (isCancelled()) return null;
        Result result = new Result();
        JSONArray array = new JSONArray();
        try {

            UserInfo userInfo = LoginManager.getInstance(context).getCurrentUser();
            String puid = userInfo.getPuid();

            // Status starts at 0, so an exception anywhere in the loop, including a missing
            // current user, returns a failed Result without data and discards entries already
            // collected.
            result.setStatus(0);

            for (String filePath : filePaths) {

                File file = new File(filePath);

                MultipartEntity multipartEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null,
                        Charset.forName("UTF-8"));

                // A fresh token is requested for every file; an empty or failed token response
                // skips just that file.
                String signUrl = ApiUrls.getUploadTokenUrl();
                String signResult = FileDownloader.getString(signUrl);
                if (StringUtils2.isEmpty(signResult)) {
                    continue;
                }

                JSONObject signJSON = new JSONObject(signResult);
                if (!signJSON.optBoolean("result")) {
                    continue;
                }
                String _token = signJSON.optString("_token");

                // The check request sends the digest from readFileContent, so a file already on
                // the server is not uploaded again; its check response is appended as if it were
                // an upload response.
                String content = readFileContent(file);
                String checkUrl = ApiUrls.getCheckFileUrl(userInfo.getPuid(), content, _token);
                String checkResult = FileDownloader.getString(checkUrl);
                JSONObject checkJSON;
                try {
                    checkJSON = new JSONObject(checkResult);
                } catch (Exception e) {
                    continue;
                }
                if (!checkJSON.optBoolean("result")) continue;
                if (checkJSON.optBoolean("exist")) {
                    appendUploadResult(array, checkResult, file);
                    continue;
                }

                String uploadUrl = ApiUrls.getUploadUrl();
                multipartEntity.addPart("puid", new StringBody(puid, Charset.forName("UTF-8")));
                multipartEntity.addPart("file", new FileBody(file));
                multipartEntity.addPart("_token", new StringBody(_token, Charset.forName("UTF-8")));

                String resString = postMultipart(uploadUrl, multipartEntity);
                appendUploadResult(array, resString, file);
            }

            // Succeeds if at least one file produced an entry. The data is the JSON array text,
            // one object per accepted file in input order, with skipped files simply absent.
            if (array.length() > 0) {
                result.setStatus(1);
                result.setData(array.toString());
            } else
                result.setStatus(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String postMultipart(String url, MultipartEntity multipartEntity) throws Exception {
        httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        String responseString;

        try {
            httpPost.setEntity(multipartEntity);

            HttpParams httpParams = httpClient.getParams();

            httpParams.setParameter("http.protocol.content-charset", Charset.forName("UTF-8"));
            HttpProtocolParams.setUserAgent(httpParams, FileDownloader.USER_AGENT);

            httpPost.addHeader("Cookie", CookieManager.getInstance().getCookie(url));

            final String[] currentUrl = new String[]{url};
            // The redirect handler saves cookies for each hop against the URL that produced it and
            // tracks the latest location. The final 200 response's cookies are then stored under
            // the URL that actually served it.
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    FileDownloader.saveCookies(currentUrl[0], response);
                    URI locationURI = super.getLocationURI(response, context);
                    currentUrl[0] = locationURI.toString();
                    return locationURI;
                }
            });

            responseString = null;
            HttpResponse response = httpClient.execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();
            // Any non-200 status logs the body and leaves responseString null, so
            // appendUploadResult adds nothing for that file.
            if (statusCode == 200) {
                FileDownloader.saveCookies(currentUrl[0], response);
                responseString = EntityUtils.toString(response.getEntity());
            } else {
                Logger.d(EntityUtils.toString(response.getEntity()));
            }

            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } finally {
            // Aborting the request and shutting down the connection manager release the connection
            // whether or not execute threw.
            if (!httpPost.isAborted()) {
                httpPost.abort();
            }
            ClientConnectionManager manager = httpClient.getConnectionManager();
            if (manager != null)
                manager.shutdown();
        }
        return responseString;
    }

    private String readFileContent(File file) {
        String content = "";

        try {
            FileInputStream fis = new FileInputStream(file);
            // Returns the stream digest computed by StreamUtils.getMd5, or an empty string if
            // reading fails or the digest is empty.
            content = StreamUtils.getMd5(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtils2.isEmpty(content))
            content = "";

        return content;
    }

    private void appendUploadResult(JSONArray array, String result, File file) {

        try {
            // Nothing is appended for an empty response, for a response whose "result" is false,
            // or for one that fails to parse, since the catch swallows the error.
            if (StringUtils2.isEmpty(result))
                return;

            JSONObject object = new JSONObject(result);
            if (object.optBoolean("result")) {
                long[] size = readImageSize(file);
                String objectId = object.optString("objectId");
                String resid = object.optString("resid");

                JSONObject item = new JSONObject();
                item.put("objectid", objectId);
                item.put("resid", resid);
                item.put("width", size[0]);
                item.put("height", size[1]);
                // size is the file length in bytes, while width and height are pixels from
                // readImageSize.
                item.put("size", file.length());

                array.put(item);
            }
        } catch (Exception e) {
        }
    }

    private long[] readImageSize(File file) {
        BitmapFactory.Options options;
        long[] size = new long[2];

        if (file == null || !file.exists())
            return size;

        options = new BitmapFactory.Options();
        // Bounds-only decoding reads the image header without allocating pixels. If decoding
        // fails, outWidth and outHeight are -1; a missing file returns {0, 0}.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }

    protected void notifyResult(Result result) {
        // Called from onPostExecute on the UI thread, so the listener callback also runs there.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onUploadFinished(result);
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public interface UploadListener {
        void onUploadStart();

        void onUploadProgress(int progress, int max);

        void onUploadFinished(Result result);
    }

}
