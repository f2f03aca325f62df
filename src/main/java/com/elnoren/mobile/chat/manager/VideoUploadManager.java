/*
 * Uploads local video files and records the server's reply on their attachments, with a static
 * queue, listener set and task set shared by every caller. An entry passes through enqueueUpload,
 * enqueueUploads or queueAttachment into startUploads, then uploadAttachment grabs a frame,
 * uploadImages posts it as a cover, and uploadFile and startUpload send the video itself. On a
 * good reply the new ids go into the attachment and, for note entries, into the stored note.
 * getInstance must run before any upload, because it sets the context that the note database calls
 * and the upload tasks use. createFromUri turns a picked video URI into an entry; getUploadStatus
 * and getPendingCount read the queue, and cancelAll empties it.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.UploadTask;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.sync.NoteSearcher;
import com.elnoren.mobile.note.ui.NoteConstants;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.mobile.pref.ProgressMultipartEntity2;
import com.elnoren.mobile.pref.FileUriUtil;
import com.elnoren.video.log.Logger2;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;
import com.gartetor.task.ResultHelper;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadManager {

    /**
     * Created once by getInstance and never reset, so later calls get the same object whatever
     * context they pass.
     */
    private static VideoUploadManager instance;
    /**
     * Entries being sent or finished but not removed. A successful reply or a missing file removes
     * an entry; a failed one stays with isUploaded 1 until a new enqueue for the same video
     * replaces it. Matching is by type, file path, from and id, not by object identity.
     */
    private static ArrayList<UploadAttachment> uploadQueue = new ArrayList<>();
    /**
     * Every listener hears about every entry. Being a set, a listener added twice is told once;
     * each call site also skips null entries.
     */
    private static Set<UploadListener> listeners = new HashSet<>();
    private static String sourceText = "";
    /**
     * Application context from getInstance; the constructor writes this static field even though
     * it goes through this.
     */
    private static Context appContext;
    /**
     * The task most recently made by startUpload, which sets its callback and starts it through
     * this field.
     */
    private static UploadTask uploadTask;
    /**
     * Tasks not yet finished: added in startUpload, removed in onResult, and stopped and cleared
     * by cancelAll.
     */
    private static Set<UploadTask> uploadTasks = new HashSet<>();
    private static boolean enabled = false;
    private static float uploadRatio = 0.2f;
    /**
     * Video uploads and cover image requests each run on their own executor.
     */
    private static Executor uploadExecutor = ExecutorProvider.newExecutor(99);
    private static Executor requestExecutor = ExecutorProvider.newExecutor(99);

    /**
     * onUploadStart comes from startUploads before any work begins. onProgress comes during the
     * video transfer. onUploadSuccess and onUploadFailed come from the reply. onFileMissing comes
     * when the local file is gone.
     */
    public interface UploadListener {
        void onUploadStart(UploadAttachment uploadAttachment);

        void onProgress(UploadAttachment uploadAttachment, int progress, int total);

        void onUploadSuccess(UploadAttachment uploadAttachment);

        void onUploadFailed(UploadAttachment uploadAttachment);

        void onFileMissing(UploadAttachment uploadAttachment);
    }

    /**
     * Private so that getInstance is the only way to set the shared context.
     */
    private VideoUploadManager(Context context) {
        this.appContext = context;

    }

    /**
     * Stores the application context rather than the caller's, so the static field does not hold
     * an Activity.
     */
    public static VideoUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs on the caller's thread up to the cover request, and extractFrame decodes the frame
     * there. With the file present, the cover and then the video are sent. Otherwise listeners get
     * onFileMissing, the video is dropped from its stored note and the entry leaves the queue.
     */
    public static void uploadAttachment(final UploadAttachment uploadAttachment) {
        String videoPath = uploadAttachment.getAttachment().getAtt_video().getFile_path();
        final File file = new File(videoPath);
        final AttVideo attVideo = uploadAttachment.getAttachment().getAtt_video();
        if (file != null && file.exists() && attVideo != null) {
            // These lengths, title and type come from the entry as createFromUri built it.
            long videoLength = attVideo.getVideoLength();
            long fileLength = attVideo.getFileLength();
            String fileTitle = attVideo.getFileTitle();
            String type = attVideo.getType();
            uploadWithCover(file, extractFrame(file.getPath()), uploadAttachment, videoLength, fileLength, fileTitle, type);

        } else {
            for (UploadListener listener : listeners) {
                if (listener != null) {
                    listener.onFileMissing(uploadAttachment);
                }
            }
            // Only note entries that have an id have a stored note to clean up.
            if (!TextUtils.isEmpty(uploadAttachment.getId()) &&
                    attVideo != null && uploadAttachment.getFrom() == ExtraConstants.FROM_NOTE) {
                Note note = NoteDao.getInstance(appContext).getNote(uploadAttachment.getId());

                if (note != null) {
                    ArrayList<Attachment> attachments = note.getAttachment();
                    // Removes the first video attachment whose path equals the missing file's
                    // path. The break matters: the list is changed inside a for-each, and carrying
                    // on would throw ConcurrentModificationException.
                    for (Attachment att : attachments) {
                        if (att.getAttachmentType() == 29) {
                            AttVideo video = att.getAtt_video();
                            if (video != null && TextUtils.equals(video.getFile_path(), attVideo.getFile_path())) {
                                attachments.remove(att);
                                note.setAttachment(attachments);
                                // The note is saved, and then deleteNote runs with its cid, the
                                // same pair of calls the success path makes.
                                NoteDao.getInstance(appContext).updateNote(note);
                                NoteSearcher.getInstance(appContext).deleteNote(note.getCid(), null);
                                break;
                            }
                        }
                    }
                }
            }

            // Once removed, getUploadStatus returns -1 for this video.
            uploadQueue.remove(uploadAttachment);
        }


    }

    /**
     * Returns a representative frame chosen by the retriever, or null when the path can't be read
     * or decoded. A null frame makes uploadImages report an error, and the video then goes up with
     * an empty cover URL.
     */
    public static Bitmap extractFrame(String videoPath) {
        Bitmap bitmap = null;

        MediaMetadataRetriever media = new MediaMetadataRetriever();

        try {
            // Any failure here, such as a missing file or an unsupported format, leaves bitmap
            // null and is swallowed.
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime();
        } catch (Exception e) {

        } finally {
            // release() declares IOException on newer APIs; a failed release changes nothing here.
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private static void uploadFile(File file, UploadAttachment uploadAttachment, long videoLength,
                                   long fileLength, String fileTitle, String type, String coverUrl) {
        // Always starts from zero progress. fileLength is not passed on; the stored length is read
        // from the file when the upload succeeds. An entry cancelAll took out of the queue while
        // its cover was uploading is not sent.
        if (!uploadQueue.contains(uploadAttachment)) {
            return;
        }
        // With alreadyProgress 0 the blend in onProgress gives (1 - 0) * progress + 0 * total =
        // progress, so listeners see the task's raw numbers.
        startUpload(file, uploadAttachment, videoLength, fileTitle, type, coverUrl, 0);
    }

    /**
     * Builds and starts one UploadTask for the file. Its callback rescales progress, parses the
     * JSON reply and writes the ids back. createTime is taken when the task is built, not when it
     * finishes, and is stored as the video's creation time.
     */
    private static void startUpload(final File file, final UploadAttachment uploadAttachment,
                                    final long videoLength, final String fileTitle, final String type,
                                    final String coverUrl, final float alreadyProgress) {

        // Kept in a local as well, because the static uploadTask is overwritten by the next
        // startUpload; onResult must remove this exact task from uploadTasks.
        final UploadTask task = uploadTask = new UploadTask(file, appContext);
        uploadTasks.add(task);
        final long createTime = System.currentTimeMillis();
        uploadTask.setCallback(new UploadTask.UploadCallback() {
            @Override
            public void onProgress(int progress, int total) {
                for (UploadListener listener : listeners) {
                    if (listener != null) {
                        // blends the reported progress with the share already done
                        listener.onProgress(uploadAttachment,
                                (int) ((1f - alreadyProgress) * progress + alreadyProgress * total), total);
                        Log.i("backgroupbalabala", "onProgress: ");
                    }
                }
            }

            @Override
            public void onStart() {

            }

            // Success needs a non-empty body, a JSON "result" of true and a non-empty "objectId";
            // every other outcome calls onUploadFailed. With a good reply but no attachment or a
            // type other than 29, no listener is called. In every case isUploaded becomes 1 at the
            // end.
            @Override
            public void onResult(Result result) {
                uploadTasks.remove(task);
                String resultStr = result.getRawData();

                if (!TextUtils.isEmpty(resultStr)) {
                    try {
                        JSONObject uploadResultO = new JSONObject(resultStr);
                        // optBoolean gives false when the key is absent or not a boolean, so such
                        // a reply counts as a failure.
                        if (uploadResultO.optBoolean("result")) {
                            String objectId = uploadResultO.optString("objectId");
                            String resid = uploadResultO.optString("resid");
                            uploadResultO.optString("puid");
                            if (!StringUtils2.isEmpty(objectId)) {
                                Attachment attachment = uploadAttachment.getAttachment();
                                if (attachment != null && uploadAttachment.getAttachmentType() == 29) {
                                    AttVideo attVideo = attachment.getAtt_video();

                                    if (attVideo != null) {
                                        // A non-empty objectId2 is what the enqueue methods and
                                        // startUploads treat as already uploaded, so this entry is
                                        // never sent again. The old url and objectId are cleared
                                        // so only the new id remains.
                                        attVideo.setResid(resid);
                                        attVideo.setCreateTime(createTime);
                                        // The stored length is read from the file now, not taken
                                        // from the value given at enqueue time.
                                        attVideo.setFileLength(file.length());
                                        attVideo.setVideoLength(videoLength);
                                        attVideo.setUrl(null);
                                        attVideo.setObjectId(null);
                                        attVideo.setObjectId2(objectId);

                                        attVideo.setFileTitle(fileTitle);
                                        attVideo.setType(type);
                                        attVideo.setCoverUrl(coverUrl);
                                        if (!TextUtils.isEmpty(uploadAttachment.getId()) &&
                                                attVideo != null && uploadAttachment.getFrom() == ExtraConstants.FROM_NOTE) {
                                            // First looks the note up by the id as given. If that
                                            // finds no note with attachments, an id that starts
                                            // with the prefix is retried without it.
                                            Note note = NoteDao.getInstance(appContext).getNote(uploadAttachment.getId());
                                            String cid = uploadAttachment.getId();
                                            if (note != null && note.getAttachment() != null) {
                                                ArrayList<Attachment> attachments = note.getAttachment();
                                                if (!attachments.isEmpty()) {
                                                    for (Attachment att : attachments) {
                                                        if (att.getAttachmentType() == 29) {
                                                            AttVideo video = att.getAtt_video();
                                                            // Matches by file path, as the missing-file branch
                                                            // does. The stored copy's path is set to null, so
                                                            // the saved note no longer points at the local file.
                                                            // The in-memory attVideo keeps its path, which is
                                                            // the value compared here.
                                                            if (video != null && TextUtils.equals(att.getAtt_video().getFile_path(), attVideo.getFile_path())) {
                                                                video.setUrl(null);
                                                                video.setObjectId(null);
                                                                video.setObjectId2(objectId);
                                                                video.setType(type);
                                                                video.setFile_path(null);
                                                                video.setCoverUrl(coverUrl);
                                                                video.setFileLength(file.length());
                                                                video.setVideoLength(videoLength);
                                                                video.setCreateTime(createTime);

                                                                att.setAtt_video(video);
                                                                note.setAttachment(attachments);
                                                                NoteDao.getInstance(appContext).updateNote(note);
                                                                NoteSearcher.getInstance(appContext).deleteNote(note.getCid(), null);
                                                                // Only the first matching video in the note is
                                                                // updated and saved.
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                            } else if (cid.startsWith(NoteConstants.ID_PREFIX)) {
                                                // Drops the prefix once to get the id under which
                                                // the note is stored.
                                                String id = cid.replaceFirst(NoteConstants.ID_PREFIX, "");
                                                Note note1 = NoteDao.getInstance(appContext).getNote(id);
                                                if (note1 != null && note1.getAttachment() != null) {
                                                    ArrayList<Attachment> attachments = note1.getAttachment();
                                                    if (!attachments.isEmpty()) {
                                                        for (Attachment att : attachments) {
                                                            if (att.getAttachmentType() == 29) {
                                                                AttVideo video = att.getAtt_video();
                                                                if (video != null && TextUtils.equals(att.getAtt_video().getFile_path(), attVideo.getFile_path())) {
                                                                    video.setUrl(null);
                                                                    video.setObjectId(null);
                                                                    video.setObjectId2(objectId);
                                                                    video.setType(type);
                                                                    video.setFile_path(null);
                                                                    video.setCoverUrl(coverUrl);
                                                                    video.setFileLength(file.length());
                                                                    video.setVideoLength(videoLength);
                                                                    video.setCreateTime(createTime);

                                                                    att.setAtt_video(video);
                                                                    note1.setAttachment(attachments);
                                                                    NoteDao.getInstance(appContext).updateNote(note1);
                                                                    NoteSearcher.getInstance(appContext).deleteNote(note1.getCid(), null);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Listeners are told before the entry leaves the queue and
                                    // before isUploaded is set. During onUploadSuccess,
                                    // getUploadStatus therefore still returns 0.
                                    attachment.setAtt_video(attVideo);
                                    for (UploadListener listener : listeners) {
                                        if (listener != null) {
                                            listener.onUploadSuccess(uploadAttachment);
                                        }
                                    }
                                    uploadQueue.remove(uploadAttachment);
                                }
                            } else {
                                // The reply said result true but carried no objectId.
                                for (UploadListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onUploadFailed(uploadAttachment);
                                    }
                                }
                            }
                        } else {
                            for (UploadListener listener : listeners) {
                                if (listener != null) {
                                    listener.onUploadFailed(uploadAttachment);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is treated as a failed upload.
                        e.printStackTrace();
                        for (UploadListener listener : listeners) {
                            if (listener != null) {
                                listener.onUploadFailed(uploadAttachment);
                            }
                        }
                    }

                } else {
                    // An empty body, as from a failed request, is a failure.
                    for (UploadListener listener : listeners) {
                        if (listener != null) {
                            listener.onUploadFailed(uploadAttachment);
                        }
                    }
                }
                // Set after all listeners have run. A failed entry stays queued with 1, so
                // getPendingCount no longer counts it and queueAttachment can start it again.
                uploadAttachment.setIsUploaded(1);
            }
        });
        // Runs on uploadExecutor, separate from the cover requests.
        uploadTask.executeOnExecutor(uploadExecutor);
    }

    /**
     * uploadFile runs once for each URL the cover request returns, so the number of video uploads
     * follows the list size: none for an empty list and one for a single URL. A cover error still
     * sends the video, with an empty cover URL.
     */
    private static void uploadWithCover(final File file, Bitmap cover, final UploadAttachment uploadAttachment,
                                        final long videoLength, final long fileLength, final String fileTitle,
                                        final String type) {
        uploadImages(appContext, cover, new DisplayUtil.ImageCallback() {
            @Override
            public void onSuccess(List<String> success) {
                for (String url : success) {
                    uploadFile(file, uploadAttachment, videoLength, fileLength, fileTitle, type, url);
                }
            }

            @Override
            public void onError(String error) {
                uploadFile(file, uploadAttachment, videoLength, fileLength, fileTitle, type, "");
            }
        });
    }

    /**
     * Posts the bitmap as the multipart part "files" to the image upload URL, with the cookies
     * stored for that URL, on requestExecutor. Because onPostExecute runs on the main thread, the
     * callback and the uploadFile it starts run there too.
     */
    public static void uploadImages(final Context context, final Bitmap bitmap, final DisplayUtil.ImageCallback callback) {
        // Without a cover the callback reports an error, so uploadWithCover sends the video with
        // an empty cover URL when extractFrame returns null.
        if (bitmap == null) {
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }

        AsyncTask<Void, Integer, TDataList<String>> task = new AsyncTask<Void, Integer, TDataList<String>>() {
            // Set from the entity's content length before the request runs, and used as the base
            // for the percent. Example: 30000 bytes sent of 120000 gives (int) (0.25 * 100) = 25.
            private long totalLength = 0;

            @Override
            protected TDataList<String> doInBackground(Void... args) {
                return requestUpload(args);
            }

            @Override
            protected void onPostExecute(TDataList<String> result) {
                deliverResult(result);
            }

            protected TDataList<String> requestUpload(Void... args) {
                String url = ApiUrls.getImageUploadUrl(context);

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpParams httpParams = httpClient.getParams();
                // 40 seconds to connect and 30 seconds between reads; a timeout surfaces as the
                // IOException below.
                HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                BasicHttpContext httpContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(url);
                FileDownloader.addHeaders(httpPost);
                // Cookies come from the web view cookie store for the same URL, so the request
                // goes out with the user's session.
                String cookies = CookieManager.getInstance().getCookie(url);
                httpPost.addHeader("Cookie", cookies);
                String result = null;
                HttpResponse response;
                try {
                    ProgressMultipartEntity2 entity = new ProgressMultipartEntity2(new ProgressMultipartEntity2.ProgressListener() {
                        @Override
                        public void onProgress(long transferred) {
                            publishProgress((int) ((float) transferred / totalLength * 100));
                        }
                    });
                    ContentBody body = DisplayUtil.createImageBody(bitmap);
                    // No image body could be made from the bitmap, so an error result is returned
                    // and no request is sent.
                    if (body == null) {
                        return ResultHelper.errorResult(context, null, context.getString(R.string.exception_data_json_error));
                    }
                    entity.addPart("files", body);
                    totalLength = entity.getContentLength();
                    httpPost.setEntity(entity);
                    response = httpClient.execute(httpPost, httpContext);
                    int status = response.getStatusLine().getStatusCode();
                    if (status == HttpStatus.SC_OK) {
                        result = EntityUtils.toString(response.getEntity());
                    } else if (status != HttpStatus.SC_OK) {
                        Logger2.log(this.getClass().toString(), "url:" + url + " status:" + response.getStatusLine());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    httpPost.abort();
                    return ResultHelper.errorResult(context, e, null);
                }
                if (StringUtils2.isBlank(result)) {
                    return ResultHelper.errorResult(context, null, context.getString(R.string.exception_data_is_empty));
                }
                TDataList<String> uploadObject = (TDataList<String>) JsonParser.getInstance().fromJson(result, TDataList.getType(String.class));
                // A parsed reply whose result is not 1 goes back as it is, so deliverResult passes
                // its error message to onError.
                if (uploadObject != null && uploadObject.getResult() != 1) {
                    return uploadObject;
                }
                // An unparsable body becomes a success with an empty list. onSuccess then gets no
                // URLs, and uploadWithCover sends no video.
                if (uploadObject == null) {
                    uploadObject = new TDataList<String>();
                    uploadObject.setResult(1);
                    TList<String> list = new TList<String>();
                    list.setList(new ArrayList<String>());
                    uploadObject.setData(list);
                }
                return uploadObject;
            }

            // A result of 1 gives onSuccess with the returned URL list, and anything else gives
            // onError with the server's message. A null callback drops the result.
            protected void deliverResult(TDataList<String> result) {
                if (result.getResult() == 1) {
                    if (callback != null) {
                        callback.onSuccess(result.getData().getList());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(result.getErrorMsg());
                    }
                }
            }
        };
        task.executeOnExecutor(requestExecutor);
    }

    /**
     * Adds to the static set, so a listener stays registered across every caller until
     * removeListener drops it.
     */
    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enqueueUpload(UploadAttachment uploadAttachment) {
        if (!TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getObjectId2())
                || TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getFile_path())) {
            return;
        }
        for (UploadAttachment attachment : uploadQueue) {
            if (attachment.getAttachmentType() == uploadAttachment.getAttachmentType()
                    && TextUtils.equals(uploadAttachment.getAttachment().getAtt_video().getFile_path(),
                    attachment.getAttachment().getAtt_video().getFile_path()) &&
                    uploadAttachment.getFrom() == attachment.getFrom() &&
                    TextUtils.equals(attachment.getId(), uploadAttachment.getId())) {
                if (attachment.getIsUploaded() == 0) {
                    return;
                } else {
                    // The break is needed because the queue was just changed inside a for-each.
                    uploadQueue.remove(attachment);
                    break;
                }
            }
        }
        uploadQueue.add(uploadAttachment);
        ArrayList<UploadAttachment> uploadAttachments = new ArrayList<>();
        uploadAttachments.add(uploadAttachment);
        startUploads(uploadAttachments);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enqueueUploads(ArrayList<UploadAttachment> uploadAttachments) {
        if (uploadAttachments.isEmpty()) {
            return;
        }
        for (int i = 0; i < uploadAttachments.size(); i++) {
            UploadAttachment uploadAttachment = uploadAttachments.get(i);
            if (!TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getObjectId2())
                    || TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getFile_path())) {
                uploadAttachments.remove(i);
                i--;
                continue;
            }
            for (UploadAttachment attachment : uploadQueue) {
                if (attachment.getAttachmentType() == uploadAttachment.getAttachmentType()
                        && TextUtils.equals(uploadAttachment.getAttachment().getAtt_video().getFile_path(),
                        attachment.getAttachment().getAtt_video().getFile_path())
                        && uploadAttachment.getFrom() == attachment.getFrom() &&
                        TextUtils.equals(attachment.getId(), uploadAttachment.getId())) {
                    // i-- makes up for the removal, and the break leaves the inner loop over the
                    // queue for this entry.
                    uploadAttachments.remove(i);
                    i--;
                    break;
                }
            }
        }
        if (!uploadAttachments.isEmpty()) {
            uploadQueue.addAll(uploadAttachments);
            startUploads(uploadAttachments);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void startUploads(ArrayList<UploadAttachment> uploadAttachments) {
        if (uploadAttachments == null || uploadAttachments.isEmpty()) {
            return;
        }
        for (int i = 0; i < uploadAttachments.size(); i++) {
            UploadAttachment uploadAttachment = uploadAttachments.get(i);
            if (uploadAttachment != null && uploadAttachment.getAttachmentType() == 29) {
                Attachment attachment = uploadAttachment.getAttachment();
                AttVideo attVideo = attachment.getAtt_video();

                if (attVideo != null && TextUtils.isEmpty(attVideo.getObjectId2())
                        && !TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getFile_path())) {
                    for (UploadListener listener : listeners) {
                        if (listener != null) {
                            listener.onUploadStart(uploadAttachment);
                        }
                    }
                    uploadAttachment(uploadAttachment);
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void queueAttachment(Attachment attachment, String id, int from) {
        if (attachment != null && attachment.getAttachmentType() == 29 && !TextUtils.isEmpty(id)) {
            if (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())
                    || TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                return;
            } else {
                for (int i = 0; i < uploadQueue.size(); i++) {
                    UploadAttachment uploadAttachment = uploadQueue.get(i);
                    if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path()) &&
                            TextUtils.equals(attachment.getAtt_video().getFile_path(),
                                    uploadAttachment.getAttachment().getAtt_video().getFile_path())
                            && from == uploadAttachment.getFrom()
                            && TextUtils.equals(id, uploadAttachment.getId())) {
                        if (uploadAttachment.getIsUploaded() == 0) {
                            return;
                        }
                        uploadQueue.remove(i);
                        uploadAttachment.setIsUploaded(0);
                        enqueueUpload(uploadAttachment);
                        return;
                    }
                }

                // No queued entry matched, so a new one is built with isUploaded 0 and passed to
                // enqueueUpload.
                UploadAttachment attachment1 = new UploadAttachment();
                attachment1.setAttachment(attachment);
                attachment1.setId(id);
                attachment1.setFrom(from);
                attachment1.setAttachmentType(29);
                attachment1.setIsUploaded(0);
                enqueueUpload(attachment1);
            }
        }
    }

    /* Returns -1 when the attachment is not queued, otherwise its isUploaded value. */
    public int getUploadStatus(Attachment attachment, int from, String noteId) {
        // Matching uses path, from and note id. An empty path never matches, so it also gives -1.
        // A value of 0 means running, and 1 means finished but still queued, which is what a
        // failed upload leaves.
        if (attachment == null || attachment.getAttachmentType() != 29) {
            return -1;
        }
        int uploadStatus = -1;
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadAttachment uploadAttachment = uploadQueue.get(i);
            if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path()) &&
                    TextUtils.equals(attachment.getAtt_video().getFile_path(),
                            uploadAttachment.getAttachment().getAtt_video().getFile_path())
                    && from == uploadAttachment.getFrom() && TextUtils.equals(noteId, uploadAttachment.getId())) {
                uploadStatus = uploadAttachment.getIsUploaded();
                break;
            }
        }
        return uploadStatus;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static UploadAttachment createFromUri(Context context, Uri uri, String id, int from) {
        if (uri == null) {
            return null;
        }
        long length = 0;
        long videoDuration = 0;
        String fileTitle = "";
        String type = "";
        File file = null;
        if (uri.toString().startsWith("content://")) {
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                try {
                    fileTitle = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // DURATION is stored by the provider in milliseconds and converted to seconds,
                    // as the file-based paths below do.
                    videoDuration = c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
                    length = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    if (!TextUtils.isEmpty(path)) {
                        file = new File(path);
                        // Keeps the text after the last dot of the last path segment:
                        // "/sdcard/DCIM/a.mp4" gives "a.mp4" and then "mp4". A name with no dot is
                        // kept whole.
                        type = path.substring(path.lastIndexOf("/") + 1, path.length());
                        type = type.substring(type.lastIndexOf(".") + 1, type.length());
                    } else {
                        file = null;
                    }
                    c.close();
                } catch (Exception e) {
                    // columns not readable: resolve the real path and read the metadata from the file
                    if (c != null) {
                        c.close();
                    }
                    // Fallback when a column can't be read: the real path is resolved and the
                    // metadata read from the file itself.
                    String filePath = FileUriUtil.getPath(context, uri);
                    file = new File(filePath);
                    if (file.isFile()) {
                        try {
                            MediaMetadataRetriever retr = new MediaMetadataRetriever();
                            retr.setDataSource(filePath);
                            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String type1 = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                            type = type1.substring(type1.lastIndexOf(".") + 1, type1.length());
                            fileTitle = file.getName();
                            length = file.length();
                            // The duration is parsed last, so a missing duration (parseLong on
                            // null throws) leaves it 0 while type, title and length are already
                            // set.
                            videoDuration = Long.parseLong(time) / 1000;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else if (c != null) {
                c.close();
            }
        } else {
            // For non-content URIs such as file URIs, the path part is taken as the file's
            // location.
            file = new File(uri.getPath());
            if (file.isFile()) {
                try {
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    retr.setDataSource(uri.getPath());
                    String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String type1 = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                    type = type1.substring(type1.lastIndexOf(".") + 1, type1.length());
                    fileTitle = file.getName();
                    length = file.length();
                    videoDuration = Long.parseLong(time) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only an existing regular file is accepted; anything else gets a toast and null.
        if (file != null && file.isFile()) {
            //200M=200*1024*1024
            if (file.length() > 0xC800000) {
                ToastUtils2.showToast(context, "\u89c6\u9891\u6587\u4ef6\u8d85\u8fc7200M");
                return null;
            }
        } else {
            ToastUtils2.showToast(context, "\u65e0\u6548\u89c6\u9891\u6587\u4ef6");
            return null;
        }
        // Built with no objectId2 and isUploaded 0, so the enqueue methods accept it as a new
        // upload.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        AttVideo attVideo = new AttVideo();
        attVideo.setFileLength(length);
        attVideo.setFile_path(file.getPath());
        attVideo.setFileTitle(fileTitle);
        attVideo.setVideoLength(videoDuration);
        attVideo.setType(type);
        attachment.setAtt_video(attVideo);
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(29);
        uploadAttachment.setIsUploaded(0);
        uploadAttachment.setId(id);
        uploadAttachment.setFrom(from);

        return uploadAttachment;
    }

    /**
     * Counts queued entries whose isUploaded is not 1, skipping null ones. Example: one running
     * entry (0) and one failed entry (1) give 1.
     */
    public int getPendingCount() {
        if (uploadQueue.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (UploadAttachment attachment : uploadQueue) {
            if (attachment != null && attachment.getIsUploaded() != 1) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Clears the queue, then stops every running upload task. A cover request still running
     * finishes, but its video is then not sent.
     */
    public void cancelAll() {
        try {
            // Clearing the queue first means an entry whose cover is still uploading fails the
            // contains check in uploadFile.
            uploadQueue.clear();
            for (UploadTask task : uploadTasks) {
                // Each task is both told to stop its transfer and cancelled, and then the set is
                // emptied.
                task.stopUpload();
                task.cancel(true);
            }
            uploadTasks.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
