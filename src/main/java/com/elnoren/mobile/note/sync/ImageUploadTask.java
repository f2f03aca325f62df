/*
 * Uploads one note image to the image upload URL as a multipart POST, reports transfer progress to
 * an UploadListener and stores the image records the server returns. Control runs onPreExecute,
 * then doInBackground into uploadNoteImage, which either sends the file unchanged or first
 * decodes, downscales, rotates and re-encodes it in memory through buildFileBody. Bytes written by
 * ProgressMultipartEntity2 reach UploadProgressCallback, which calls publishProgress, and
 * notifyProgress passes a change to the listener only when the whole percentage moves. The result
 * is a TData whose result code is 1 on success, 0 on failure and 2 when the file exists but could
 * not be re-encoded.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteImageWrapper;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.pref.ProgressMultipartEntity2;
import com.elnoren.video.log.Logger2;
import com.gartetor.cache.ImageCache;
import com.gartetor.common.JsonParser;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtil;
import com.tencent.smtt.sdk.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadTask extends AsyncTask<String, Integer, TData<NoteImageWrapper>> {

    /**
     * Cap in pixels for the shorter side of a re-encoded image, used both for the decode sampling
     * rate and for the final scaling.
     */
    private static final int MAX_IMAGE_SIZE = 1920;

    /**
     * Leaves imageItem null, so uploadImage returns null for a task built this way.
     */
    public ImageUploadTask(Context ctx) {
        this.context = ctx;
        imageDao = NoteImageDao.getInstance(ctx);
    }

    /**
     * Constructor for a real upload, because no other member in this class sets imageItem.
     */
    public ImageUploadTask(NoteImageWrapper imageItem, Context context) {
        this.context = context;
        this.imageItem = imageItem;
        imageDao = NoteImageDao.getInstance(context);
    }
    private NoteImageWrapper imageItem;
    private Context context;
    private NoteImageDao imageDao;
    private UploadListener listener;

    private Handler handler = new Handler();

    /**
     * Runs on the UI thread before the background work, so a listener set after execute() misses
     * onStart.
     */
    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected TData<NoteImageWrapper> doInBackground(String... params) {
        return uploadImage(params);
    }

    /**
     * Returns null with no network call for a guest user or a missing item; onPostExecute then
     * hands that null to onFinish, so listeners must accept a null result.
     */
    protected TData<NoteImageWrapper> uploadImage(String... params) {
        if (LoginManager.getInstance(context).isGuest()) {
            return null;
        }
        if (imageItem == null) {
            return null;
        }
        return uploadNoteImage(imageItem);
    }

    /**
     * Builds a TData that always carries the item and fills only its result code and message along
     * the way; every early return keeps that item attached.
     */
    private TData<NoteImageWrapper> uploadNoteImage(NoteImageWrapper imageItem) {
        if (imageItem == null)
            return null;
        NoteImage noteImage = imageItem.getNoteImage();
        TData<NoteImageWrapper> data = new TData<NoteImageWrapper>();
        data.setData(imageItem);
        // An empty local path fails at once with result 0, before any HTTP client is created.
        if (TextUtils.isEmpty(noteImage.getLocalPath())) {
            data.setResult(0);
            data.setErrorMsg("图片地址为空");
            return data;
        }

        HttpClient client = new DefaultHttpClient();
        HttpParams hp = client.getParams();
        // Connect timeout is 18 s and socket read timeout is 30 s, in milliseconds.
        HttpConnectionParams.setConnectionTimeout(hp, 18000);
        HttpConnectionParams.setSoTimeout(hp, 30000);
        HttpProtocolParams.setUserAgent(hp, FileDownloader.USER_AGENT);
        HttpContext httpContext = new BasicHttpContext();
        String puid = LoginManager.getInstance(context).getPuid2();
        String url = ApiUrls.getImageUploadUrl();
        List<String> paramNames = new ArrayList<String>();
        List<Object> paramValues = new ArrayList<Object>();
        // The puid is added as a query parameter only when it is non-empty, and the built query
        // string is appended directly to the base URL.
        if (!StringUtil.isEmpty(puid)) {
            paramNames.add("puid");
            paramValues.add(puid);
        }
        String params = ActivityUtils.buildQuery(paramNames.toArray(new String[paramNames.size()]),
                paramValues.toArray(new Object[paramValues.size()]));
        url += params;

        HttpPost post = new HttpPost(url);
        FileDownloader.addHeaders(post);
        try {
            // The cookie is looked up for the final URL, query string included, and is read inside
            // the try block.
            post.addHeader("Cookie", CookieManager.getInstance().getCookie(url));
            ContentBody body = null;
            // Original mode streams the file as it is, named by the image code and always labelled
            // image/jpeg; otherwise buildFileBody re-encodes it and may return null.
            if (noteImage.isUploadOriginal()) {
                body = new FileBody(new File(noteImage.getLocalPath()), noteImage.getCode(), "image/jpeg", null);
            } else {
                body = buildFileBody(noteImage.getCode(), noteImage.getLocalPath());
            }
            // Resets the last reported percentage so a value left over from an earlier upload
            // cannot suppress the first update of this one.
            lastProgress = 0;
            // A null body means decoding failed or ran out of memory; if the file is still present
            // the result becomes 2, otherwise it stays 0.
            if (body == null) {
                data.setResult(0);
                File file = new File(noteImage.getLocalPath());
                if (file != null && file.isFile()) {
                    data.setResult(2);
                    data.setErrorMsg("图片过大，请裁剪后上传");
                } else {
                    data.setErrorMsg("图片不存在");
                }
                return data;
            }
            // The body's content length is the denominator for progress, and the server receives
            // the part under the field name "files".
            ProgressMultipartEntity2 entity = new ProgressMultipartEntity2(new UploadProgressCallback(body.getContentLength()));
            entity.addPart("files", body);
            post.setEntity(entity);
            HttpResponse response = client.execute(post, httpContext);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 reply is parsed; a JSON "result" of 1 counts as success and its "data"
            // array is stored before result 1 is set.
            if (statusCode == 200) {
                String result = EntityUtils.toString(response.getEntity());
                if (TextUtils.isEmpty(result)) {
                    data.setResult(0);
                    return data;
                }
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.optInt("result", 0) == 1) {
                    saveUploadedImages(jsonObj.optJSONArray("data"));
                    data.setResult(1);
                } else {
                    data.setResult(0);
                }
            } else if (statusCode != HttpStatus.SC_OK) {
                // Any status other than 200 gives result 0 and is logged with the URL and status
                // line.
                data.setResult(0);
                Logger2.log(this.getClass().toString(), "url:" + url + " status:" + response.getStatusLine());
            }
        } catch (IOException e) {
            // I/O and JSON errors both become result 0, with the exception message as the error
            // text.
            data.setResult(0);
            data.setErrorMsg(e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            data.setResult(0);
            data.setErrorMsg(e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Converts each element of the reply's array into a NoteImage with JsonParser and passes it to
     * prepareImage, which saves it and caches its file; a null or empty array does nothing.
     */
    private void saveUploadedImages(JSONArray images) {
        if (images == null || images.length() == 0)
            return;
        List<NoteImage> imageData = new ArrayList<NoteImage>();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            NoteImage noteImage = prepareImage(JsonParser.getInstance().fromJson(image.toString(), NoteImage.class));
            if (noteImage != null) {
                imageData.add(noteImage);
            }
        }
    }

    /**
     * Returns null when the record has no code or a local file already exists for it; otherwise
     * downloads the image, saves the record and returns it only if the download left no file.
     */
    private NoteImage prepareImage(NoteImage image) {
        if (image == null || TextUtils.isEmpty(image.getCode()))
            return null;
        NoteImage tempImage = imageDao.getByCode(image.getCode());
        if (tempImage != null) {
            // A changed URL keeps the stored local path but saves the new record; an unchanged URL
            // switches to the stored record so its path is what gets checked.
            if (!TextUtils.equals(image.getImgUrl(), tempImage.getImgUrl())) {
                image.setLocalPath(tempImage.getLocalPath());
                imageDao.saveImage(image);
            } else {
                image = tempImage;
            }
            String localPath = image.getLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                File localFile = new File(localPath);
                if (localFile.isFile()) {
                    return null;
                }
            }
        }
        // The cached path is saved to the record even when the download produced no file, which is
        // the only case where this method returns the image.
        String localPath = ImageCache.cacheImage(image.getImgUrl());
        image.setLocalPath(localPath);
        File localImage = new File(localPath);
        imageDao.saveImage(image);
        if (localImage.isFile()) {
            return null;
        }
        return image;
    }

    /**
     * Wraps the code as a UTF-8 text part and returns null if that charset cannot be used.
     */
    private ContentBody buildTextBody(String code) {
        StringBody sb = null;
        try {
            sb = new StringBody(code, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * Re-encodes in memory through a sampled decode, scaling, EXIF rotation and compression, and
     * returns null on OutOfMemoryError or when the file cannot be decoded.
     */
    private ContentBody buildFileBody(String fileName, String filePath) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(filePath);
        } catch (OutOfMemoryError e1) {
            Logger2.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        bitmap = scaleBitmap(bitmap);
        if (bitmap == null) {
            return null;
        }
        int degree = getExifRotation(filePath);
        // Rotation is done after scaling, so the matrix works on the smaller bitmap, and the old
        // bitmap is recycled only after the rotated copy exists.
        if (degree > 0) {
            Matrix matix = new Matrix();
            matix.postRotate(degree);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matix, true);
            bitmap.recycle();
            bitmap = newBitmap;
        }
        ByteArrayOutputStream stream = compressToStream(bitmap, filePath);
        // The bytes are copied out of the stream before the bitmap is recycled.
        ByteArrayBody sb = new ByteArrayBody(stream.toByteArray(), fileName);
        bitmap.recycle();
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();
        return sb;
    }

    /**
     * Decodes only the bounds to read the MIME type and strips the six-character "image/" prefix,
     * so "image/png" gives "png"; an undecodable file gives "".
     */
    private String getImageType(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        String mimeType = opts.outMimeType;
        return TextUtils.isEmpty(mimeType) ? "" : mimeType.substring(6, mimeType.length());
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees clockwise; mirrored orientations, a
     * missing file or a read error all give 0.
     */
    public static int getExifRotation(String filePath) {
        int degree = 0;
        try {
            File imageFile = new File(filePath);

            if (imageFile.isFile() && imageFile.exists()) {
                ExifInterface exif = new ExifInterface(filePath);

                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * PNG sources stay PNG, where the quality value is ignored; every other type, including an
     * unknown one, becomes JPEG at quality 80.
     */
    private ByteArrayOutputStream compressToStream(Bitmap bitmap, String filePath) {
        String imageType = getImageType(filePath);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (TextUtils.equals(imageType, "png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
        } else if (TextUtils.equals(imageType, "jpeg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
        return stream;
    }

    /**
     * Caps the shorter side at MAX_IMAGE_SIZE; for example 4000x3000 has height as its shorter
     * side, so it is scaled by height to 1920, while portrait and square images are capped by
     * width.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                bitmap = BitmapUtil.scaleByHeight(bitmap, MAX_IMAGE_SIZE);
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                bitmap = BitmapUtil.scaleByWidth(bitmap, MAX_IMAGE_SIZE);
            }
        }

        return bitmap;
    }

    public Bitmap decodeSampledBitmap(String file) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the dimensions and returns no pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(file, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int scaleRate = 1;
        // The sampling rate uses integer division on the shorter side, so 8000x6000 gives
        // 6000/1920 = 3, which the decoder rounds down to a power of two, 2, yielding 4000x3000
        // for scaleBitmap to finish; 3000 gives 1.
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                scaleRate = height / MAX_IMAGE_SIZE;
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                scaleRate = width / MAX_IMAGE_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleRate;
        options.inPurgeable = true;
        options.inInputShareable = true;
        bitmap = BitmapFactory.decodeFile(file, options);
        return bitmap;
    }

    /**
     * Last percentage passed to the listener; reset on the background thread before the upload and
     * read on the UI thread in notifyProgress.
     */
    private int lastProgress = 0;

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }

    /**
     * values holds transferred and total bytes; for example 512 of 2048 gives 25, and the listener
     * gets the raw byte counts only when that whole percentage changes.
     */
    protected void notifyProgress(Integer... values) {
        if (isCancelled()) {
            return;
        }
        int noteSize = values[0];
        int total = values[1];
        int progress = (noteSize) * 100 / total;
        if (lastProgress == progress) {
            return;
        }
        lastProgress = progress;
        if (listener != null) {
            listener.onProgress(values[0], values[1]);
        }
    }

    /**
     * Dropping the listener stops any later progress or finish callback from reaching it after
     * cancellation.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    protected void onPostExecute(TData<NoteImageWrapper> result) {
        notifyResult(result);
    }

    /**
     * Passes the result, possibly null, to the listener on the UI thread.
     */
    protected void notifyResult(TData<NoteImageWrapper> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onFinish(result);
        }
    }

    /**
     * Called by the multipart entity as bytes are written; it clamps the count to the total so the
     * percentage never exceeds 100, and narrows both values to int for publishProgress.
     */
    private class UploadProgressCallback implements ProgressMultipartEntity2.ProgressListener {
        private long totalBytes;

        public UploadProgressCallback(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public void onProgress(long transferredBytes) {
            if (transferredBytes >= totalBytes) {
                transferredBytes = totalBytes;
            }
            if (transferredBytes > totalBytes) {
                return;
            }
            publishProgress((int) transferredBytes, (int) totalBytes);
        }
    }

    /**
     * Callbacks arrive through AsyncTask's UI-thread hooks; onFinish gets null when the user is a
     * guest or no item was given.
     */
    public interface UploadListener {

        void onStart();

        void onProgress(int current, int total);

        void onFinish(TData<NoteImageWrapper> result);
    }
}
