/*
 * Gathers what a page's attach bar picked and answers the protocol that asked for it. Pickers, the
 * camera, the editor and the activity-based picture upload are started for result on the caller's
 * activity, so their results come back through that activity. Items needing no upload are
 * serialised straight to JSON and sent; paths to upload are posted to uploadFile on a new worker
 * thread, and the collected answers are posted through one main-thread handler to send, which
 * wraps them for BaseProtocol.sendResponse.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;

import com.elnoren.fanya.aphone.ui.course.AttachmentHelper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.clouddisk.VideoUploadPopup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.ui.VoiceFileSelectActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.ui.ImageUploadActivity;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.util.FileDownloader;
import com.yjing.imageeditlibrary.editimage.EditImageActivity;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands what a page's attach bar picked back to the page: the picks' JSON list under
 * "selectInfo", as the protocol's reply. Pictures, videos and recordings are first uploaded
 * (server path uploadFile) and the server's answers are sent instead.
 */
public class MediaDispatcher {

    /**
     * Main-thread handler shared by the upload methods, so work finished on worker threads hands
     * its results to the popup, the callback and sendResponse on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Picks a video with the system picker; without one, the app's own video list answers under
     * captureRequest with a "video_uri" extra.
     */
    public static void chooseVideo(Activity activity, int pickRequest, int captureRequest) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // resolveActivity returns null when no installed app handles a video ACTION_PICK; only
        // then is the in-app list started, so the caller must handle both request codes.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, pickRequest);
        } else {
            Intent local = new Intent(activity, VoiceFileSelectActivity.class);
            local.putExtra("Meizu", 3);
            activity.startActivityForResult(local, captureRequest);
        }
    }

    public void openJCamera(Activity activity, int maxCount, int requestCode) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.setMaxCount(maxCount);
        builder.setFeatures(257);
        JCameraActivity.startCameraWithConfig(activity, builder.build(), requestCode);
    }

    /**
     * Opens the image editor on the first picture.
     */
    public void editImages(Activity activity, ArrayList<ImageItem> images, int requestCode) {
        // Needed because get(0) would throw on an empty list; only the first picture is edited and
        // any others are ignored.
        if (images.isEmpty()) {
            return;
        }
        String path = images.get(0).getImagePath();
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("file_path", path);
        intent.putExtra("extra_output", path);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The reply reaches the page through upload and send, not through an activity result; an empty
     * list still sends an empty list as selectInfo.
     */
    public void uploadImages(List<ImageItem> images, BaseProtocol protocol) {
        List<String> paths = new ArrayList<>();
        for (ImageItem image : images) {
            paths.add(image.getImagePath());
        }
        upload(paths, "image", protocol);
    }

    /**
     * Uploads the pictures (ImageUploadActivity); the server's answers, a JSON list under
     * "images", come back to the activity's onActivityResult under requestCode.
     */
    public void uploadImages(Activity activity, List<ImageItem> images, int requestCode) {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageItem image : images) {
            paths.add(image.getImagePath());
        }
        activity.startActivityForResult(ImageUploadActivity.createIntent(activity, paths), requestCode);
    }

    /**
     * Uploads the video, showing the upload over anchor, and hands the server's answer to callback
     * (null when the upload failed).
     */
    public void uploadVideo(final Activity activity, final Uri uri, final AttachmentHelper.ResultCallback callback, View anchor) {
        // Shown before the thread starts and dismissed only inside the posted runnable, so it
        // stays up for the whole copy and post.
        final VideoUploadPopup popup = new VideoUploadPopup(activity, anchor);
        popup.show();
        final String url = ApiUrls.buildUrl("uploadFile", "uid", ApiUrls.getUid(activity), "type", "video");
        new Thread() {
            @Override
            public void run() {
                MultipartEntity entity = new MultipartEntity();
                // toPath runs here, off the main thread, because a content uri is first copied
                // into the cache.
                entity.addPart("file", new FileBody(new File(toPath(activity, uri))));
                // The answer goes to the callback as the raw string, unparsed, once the handler
                // brings it back to the main thread.
                final String answer = FileDownloader.post(url, entity);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                        callback.onResult(answer);
                    }
                });
            }
        }.start();
    }

    /**
     * images: the JSON list of the edited pictures' paths.
     */
    public void uploadEditedImages(String images, int cameraMode, BaseProtocol protocol) {
        List<String> paths = new ArrayList<>();
        try {
            // images must parse as a JSON array of strings; on any parse failure the method
            // returns before uploading, so the page gets no reply.
            JSONArray array = new JSONArray(images);
            for (int i = 0; i < array.length(); i++) {
                paths.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        upload(paths, "image", protocol);
    }

    public void sendVideo(final Activity activity, final Uri uri, final BaseProtocol protocol) {
        new Thread() {
            @Override
            public void run() {
                // Resolving the uri may copy a whole video, so it runs on a worker thread; upload
                // is then called from the main thread and starts a second worker for the post.
                final String path = toPath(activity, uri);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        upload(Collections.singletonList(path), "video", protocol);
                    }
                });
            }
        }.start();
    }

    public void sendCameraVideo(Activity activity, Uri uri, int cameraMode, long duration, BaseProtocol protocol) {
        sendVideo(activity, uri, protocol);
    }

    public void sendResources(List<Resource> resources, BaseProtocol protocol) {
        // Serialised with JsonParser and sent as selectInfo directly, with no upload.
        send(protocol, JsonParser.getInstance().toJson(resources));
    }

    public void sendNotes(Activity activity, ArrayList<Parcelable> notes, BaseProtocol protocol) {
        send(protocol, JsonParser.getInstance().toJson(notes));
    }

    public void sendCloudFiles(ArrayList<Parcelable> cloudFiles, BaseProtocol protocol) {
        send(protocol, JsonParser.getInstance().toJson(cloudFiles));
    }

    public void sendChatGroups(ArrayList<Parcelable> chatGroups, BaseProtocol protocol) {
        send(protocol, JsonParser.getInstance().toJson(chatGroups));
    }

    public void sendGroups(List<Group> groups, BaseProtocol protocol) {
        send(protocol, JsonParser.getInstance().toJson(groups));
    }

    public void sendCloudAudio(ThirdCloudData audio, BaseProtocol protocol) {
        // The single item is wrapped in a one-element list so the page receives a list here as for
        // the other kinds.
        send(protocol, JsonParser.getInstance().toJson(Collections.singletonList(audio)));
    }

    public void sendAudio(String audioJson, BaseProtocol protocol) {
        // audioJson must already be one JSON value; the brackets make it a one-element list, e.g.
        // {"id":1} becomes [{"id":1}].
        send(protocol, "[" + audioJson + "]");
    }

    /**
     * selectInfo is put as a string, so the page receives it escaped inside the object, e.g. []
     * becomes {"selectInfo":"[]"}, and has to parse it again; any exception is only logged and no
     * reply is sent.
     */
    private void send(BaseProtocol protocol, String selectInfo) {
        try {
            JSONObject object = new JSONObject();
            object.put("selectInfo", selectInfo);
            protocol.sendResponse(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each path is posted separately to the same uploadFile url; each server answer gets a "type"
     * field and is appended in input order. A file whose upload or parse throws is left out, so
     * three pictures with one failing send a two-item list.
     */
    private void upload(final List<String> paths, final String type, final BaseProtocol protocol) {
        final String url = ApiUrls.buildUrl("uploadFile", "uid", ApiUrls.getUid(protocol.getContext()), "type", type);
        new Thread() {
            @Override
            public void run() {
                final JSONArray uploaded = new JSONArray();
                for (String path : paths) {
                    try {
                        MultipartEntity entity = new MultipartEntity();
                        entity.addPart("file", new FileBody(new File(path)));
                        // The server's answer must be a JSON object; anything else throws here and
                        // that file is dropped from the reply.
                        JSONObject answer = new JSONObject(FileDownloader.post(url, entity));
                        answer.put("type", type);
                        uploaded.put(answer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Posting back keeps send, and so the WebClient call behind sendResponse, on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        send(protocol, uploaded.toString());
                    }
                });
            }
        }.start();
    }

    /**
     * The file behind uri; a content uri is copied to the cache first.
     */
    private static String toPath(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The current millisecond time in the name gives each copy made at a different moment its
        // own cache file.
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis());
        // try-with-resources closes both streams even when the copy throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop ends when read reports end of stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
