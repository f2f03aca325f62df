/*
 * Lets a course page attach pictures, photos, notes, personal resources, cloud-disk files, web
 * resources, videos, local files or a link, and then submits the picks to the server. A menu label
 * picks a launcher, which starts a picker activity for a result under a distinct request code. The
 * host activity must pass each result back into onActivityResult. That method turns the picked
 * items into a list of Resource objects and serializes it to JSON. sendResult and postToWeb then
 * run a loader that posts the JSON with courseId and rootId, show a toast from the reply and call
 * the finish listener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.elnoren.fanya.common.api.CourseApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.clouddisk.CloudDiskCallback;
import com.elnoren.mobile.clouddisk.CloudPopupMenu;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.VoiceFileSelectActivity;
import com.elnoren.mobile.resource.OnResourcesLoadedListener;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.DeviceUtils;
import com.elnoren.mobile.util.ListUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.MediaDispatcher;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.util.AppPaths;
import com.elnoren.util.KeyUtils;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentHelper {

    /**
     * onActivityResult tells the pickers apart only by these request codes, so every code here
     * must differ from the others.
     */
    public static final int REQUEST_CAPTURE_IMAGE = 0xfe21;
    private static final int REQUEST_ALBUM = 0xfe22;
    /** 云盘 */
    private static final int REQUEST_CLOUD_DISK = 0xfe27;
    /** web查看器 */
    private static final int REQUEST_WEB_VIEWER = 0xfe28;
    /** 网络资源选择请求码 */
    private static final int REQUEST_WEB_FILE = 0xfe29;
    public static final int REQUEST_PICK_NOTE = 0xfe25;
    private static final String TAG = "b";

    private static final int SELECT_MODE_SINGLE = 1;
    /**
     * rootId and courseId are fixed at construction and go with every post that getParams builds.
     */
    private String rootId;
    private String courseId;
    private String photoFileName;
    private ForwardHelper forwardHelper;

    private Activity activity;
    /**
     * openCamera sets this field and the REQUEST_CAPTURE_IMAGE branch reads it, so both calls must
     * reach the same instance, and the camera must have been opened first.
     */
    private File photoFile;
    private LoginManager loginHelper;


    private int pickMode = SELECT_MODE_SINGLE;
    /**
     * This list is shared: openAlbum passes it to the album as the current selection, and the
     * capture and album branches refill it before each upload.
     */
    private ArrayList<ImageItem> selectedImages;
    private int selectLimit = DEFAULT_MAX_SELECT;
    /**
     * Sent to the album as imgMaxSize, so at most 9 pictures are picked at a time.
     */
    private int imageMaxCount = 9;
    private MediaDispatcher webProtocol;

    /**
     * Handed to uploadImages. The branch in onActivityResult with this code reads an "images" JSON
     * extra.
     */
    public static int REQUEST_UPLOAD_IMAGES = 0xfe32;
    private static int REQUEST_PICK_VIDEO = 0xfe30;
    private static int REQUEST_CAPTURE_VIDEO = 0xfe31;
    /**
     * Receives the raw JSON that uploadVideo reports for the picked or recorded video.
     */
    private CloudFileResultHandler fileResultHandler;
    private static final int REQUEST_FILE_MANAGER = 0xfe34;
    private static final int REQUEST_NOTE_LINKER = 0xfe35;

    private static int DEFAULT_MAX_SELECT = 3;

    public interface OnFinishListener {
        void onFinished();
    }

    /**
     * Optional, may stay null; notifyFinished checks for null before calling it.
     */
    private OnFinishListener finishListener;


    /**
     * Keeps the activity for launching pickers, running loaders and showing toasts, and creates
     * one MediaDispatcher and one video result handler for the helper's lifetime.
     */
    public AttachmentHelper(Activity activity, String courseId, String rootId) {
        this.selectedImages = new ArrayList<ImageItem>();
        this.activity = activity;
        this.courseId = courseId;
        this.rootId = rootId;
        loginHelper = LoginManager.getInstance(this.activity);
        forwardHelper = ForwardHelper.getInstance();
        webProtocol = new MediaDispatcher();
        fileResultHandler = new CloudFileResultHandler();
    }

    /**
     * Matches the tapped label against localized string resources, so item must be the exact
     * displayed text. An unmatched label does nothing. The anchor view is used only for the file
     * option, which opens a popup menu.
     */
    public void onAttachItemClick(String item, View anchor) {
        if (StringUtils2.isEqual(item, activity.getString(R.string.attach_picture))) {
            openAlbum();
        } else if (StringUtils2.isEqual(item, activity.getString(R.string.attach_take_pic))) {
            openCamera();
        } else if (StringUtils2.isEqual(item, activity.getString(R.string.attach_note))) {
            openNoteSelector();
        } else if (StringUtils2.isEqual(item, activity.getString(R.string.attach_my))) {
            openResourceSelector();
        } else if (StringUtils2.isEqual(item, activity.getString(R.string.attach_yun_pan))) {
            openCloudDisk();
        } else if (StringUtils2.isEqual(item, activity.getString(R.string.attach_resource))) {
            openWebFileSelector();
        } else if (StringUtils2.isEqual(item, activity.getString(R.string.attach_video))) {
            launchVideoPicker(activity, REQUEST_PICK_VIDEO, REQUEST_CAPTURE_VIDEO);
        } else if (StringUtils2.isEqual(item, activity.getString(R.string.attach_file))) {
            showAttachMenu(anchor);
        } else if (StringUtils2.isEqual(item, activity.getString(R.string.attach_linker))) {
            openNoteLinker();
        }
    }

    private void openNoteLinker() {
        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        activity.startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    /**
     * The popup offers three choices, and each one forwards to the launcher of the same name:
     * cloud disk, web viewer or the phone's file manager.
     */
    private void showAttachMenu(View anchor) {
        CloudPopupMenu popupMenu = new CloudPopupMenu(activity, anchor);
        popupMenu.setPhoneFileVisible(true);
        popupMenu.showMode(1);
        popupMenu.setListener(new CloudDiskCallback() {
            @Override
            public void onCloudDiskClick() {
                openCloudDisk();
            }

            @Override
            public void onWebViewerClick() {
                openWebViewer();
            }

            @Override
            public void onFileManagerClick() {
                openFileManager();
            }
        });

    }

    /**
     * The destination and mode extras are read by FileManagerActivity. Its picks come back as a
     * "data" parcelable list under REQUEST_FILE_MANAGER.
     */
    private void openFileManager() {
        Intent intent = new Intent(activity, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        activity.startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    /**
     * Static so other screens can reuse it with their own codes. requestCode is used for the
     * system video picker and requestCodeMeizu for the in-app selector. The two result kinds
     * differ: the system picker returns the video in getData, while onActivityResult reads the
     * in-app selector's result from a "video_uri" string extra.
     */
    public static void launchVideoPicker(Activity activity, int requestCode, int requestCodeMeizu) {
        boolean isMeilu = "Meizu".equals(Build.MANUFACTURER);
        boolean isNubia = "nubia".equals(Build.MANUFACTURER);
        // Devices that match either manufacturer string, or that DeviceUtils flags, get the in-app
        // selector instead of the system pick intent.
        if (isMeilu || isNubia || DeviceUtils.isSpecialDevice()) {
            Intent localIntent = new Intent(activity, VoiceFileSelectActivity.class);
            localIntent.putExtra("Meizu", 3);
            activity.startActivityForResult(localIntent, requestCodeMeizu);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // If no app handles ACTION_PICK for videos, startActivityForResult throws. The catch
            // turns that into a toast and a log entry rather than a crash.
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ToastUtils2.showText(activity, "打开视频文件选择器失败！");
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    private void openWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getWebFileSelectUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(activity, com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Passes the current selectedImages so the album can show them as already chosen, allows
     * original-size images and caps the count at imageMaxCount.
     */
    private void openAlbum() {
        // 调用本地相册选择
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", imageMaxCount);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Starts the cloud-disk list with an empty list of preselected ids, so no file is checked when
     * it opens.
     */
    private void openCloudDisk() {
        // 云盘文件选择
        ArrayList<String> selectedIds = new ArrayList<String>();
        CloudFileListActivity.launchWithFolder(activity, 1, 1, 0, selectedIds, REQUEST_CLOUD_DISK);

    }

    /**
     * Starts the activity without asking for a result. The picks return through resourceCallback
     * instead, which is why the listener is set on the shared ResourceSelectManager before the
     * activity starts.
     */
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.newSelectIntent(activity
                , ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(), false, 100);
        ResourceSelectManager.getInstance().setOnResourcesLoadedListener(resourceCallback);
        activity.startActivity(intent);
    }

    /**
     * useClientTool is 1 here, while openWebViewer sets it to 0. The JSON returned under
     * REQUEST_WEB_FILE uses the dataName, dataSize and dataType keys.
     */
    private void openWebFileSelector() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls.getResourceSelectUrl());
        intent.putExtra("useClientTool", 1);
        activity.startActivityForResult(intent, REQUEST_WEB_FILE);
    }

    /**
     * Reuses the note list inside a generic container activity in choice mode, with up to 10 notes
     * and a course-attachment origin marker.
     */
    private void openNoteSelector() {
        Intent intent = new Intent();
        intent.setClass(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", NoteListFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("limitCount", 10);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_COURSE_ATTACHMENT);
        activity.startActivityForResult(intent, REQUEST_PICK_NOTE);
    }

    @NonNull
    private ArrayList<NameValuePair> getParams(String courseId, String rootId, String dataStr) {
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("courseId", courseId));
        nvps.add(new BasicNameValuePair("rootId", rootId));
        nvps.add(new BasicNameValuePair("dataStr", dataStr));
        return nvps;
    }


    /**
     * Expects data to be non-null for every branch except photo capture, which uses photoFile
     * instead. Each branch builds a Resource list and posts it. The image branches and the two
     * video branches first upload the media, and they post later from the upload result.
     */
    public void onActivityResult(int requestCode, Intent data, View view) {
        // The camera wrote to the file given as EXTRA_OUTPUT, so the path comes from photoFile and
        // not from data. The single image then goes through the same upload path as album picks.
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            selectedImages.clear();
            ImageItem imageItem = new ImageItem();
            imageItem.setImagePath(photoFile.getPath());
            selectedImages.add(imageItem);
            webProtocol.uploadImages(activity, selectedImages, REQUEST_UPLOAD_IMAGES);
        } else if (requestCode == REQUEST_ALBUM) {
            // The list is cleared first so that earlier picks are not uploaded again. uploadImages
            // is still called when nothing came back, and then it gets an empty list.
            selectedImages.clear();
            ArrayList<ImageItem> imgPaths = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
            if (!ListUtils.isEmpty(imgPaths)) {
                selectedImages.addAll(imgPaths);
            }
            webProtocol.uploadImages(activity, selectedImages, REQUEST_UPLOAD_IMAGES);
        } else if (requestCode == REQUEST_CLOUD_DISK) {
            // Nothing is posted when the bundle is missing. An empty selection with a bundle still
            // posts the JSON text "[]". Null entries are skipped.
            Bundle bundle = data.getBundleExtra("data");
            // 云盘选择文件回调
            ArrayList<CloudDiskFile1> cloudList = new ArrayList<CloudDiskFile1>();
            if (bundle != null) {
                ArrayList<CloudDiskFile1> tmpCloudList = bundle.getParcelableArrayList("selectedCloudList");
                if (!ListUtils.isEmpty(tmpCloudList)) {
                    cloudList.addAll(tmpCloudList);
                }
                List<Resource> resourceList = new ArrayList<Resource>();
                for (CloudDiskFile1 df : cloudList) {
                    if (df != null) {
                        resourceList.add(forwardHelper.toResource(df, loginHelper));
                    }
                }
                sendResult(JsonParser.getInstance().toJson(resourceList));
            }
        } else if (requestCode == REQUEST_UPLOAD_IMAGES) {
            // The upload result is a JSON array of objects with name, objectid, size and type. If
            // any key is missing, the whole batch is dropped in the catch.
            String imagePathOrigins = data.getStringExtra("images");
            try {
                selectedImages.clear();
                Log.e(TAG, "images" + imagePathOrigins);
                JSONArray array = new JSONArray(imagePathOrigins);
                List<Resource> resourceList = new ArrayList<Resource>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject imageObject = array.getJSONObject(i);
                    CloudDiskFile1 cf = new CloudDiskFile1();
                    cf.setName(imageObject.getString("name"));
                    cf.setIsfile(true);
                    cf.setObjectId(imageObject.getString("objectid"));
                    cf.setSize(imageObject.getString("size"));
                    cf.setSuffix(imageObject.getString("type"));
                    resourceList.add(ForwardHelper.getInstance().toResource(cf, loginHelper));
                }
                // This guard is never false after a successful loop with at least one entry, so
                // only an empty array skips the post.
                if (!ListUtils.isEmpty(resourceList)) {
                    sendResult(JsonParser.getInstance().toJson(resourceList));
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (requestCode == REQUEST_PICK_NOTE) {
            // Each note becomes a Resource through ForwardHelper using the activity as context. No
            // post happens when no note was chosen.
            ArrayList<Note> listSelectedNote = data.getParcelableArrayListExtra("listSelectedNote");
            List<Resource> resourceList = new ArrayList<Resource>();
            if (!ListUtils.isEmpty(listSelectedNote)) {
                for (Note note : listSelectedNote) {
                    resourceList.add(ForwardHelper.getInstance().toResource(note, activity));
                }
                sendResult(JsonParser.getInstance().toJson(resourceList));
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {
            // Unlike the cloud-disk branch, an empty or missing list here shows a failure toast
            // instead of posting.
            ArrayList<CloudDiskFile1> dataList = data.getParcelableArrayListExtra("data");
            if (!ListUtils.isEmpty(dataList)) {
                List<Resource> resourceList = new ArrayList<Resource>();
                for (CloudDiskFile1 df : dataList) {
                    if (df != null) {
                        resourceList.add(forwardHelper.toResource(df, loginHelper));
                    }
                }
                sendResult(JsonParser.getInstance().toJson(resourceList));
            } else {
                ToastUtils2.showText(activity, "选择文件失败!");
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            // The "info" value is read as a string and parsed again as an array. Each element is
            // mapped to CloudDiskFile1 by its own field names through JsonParser.
            String value = data.getStringExtra("value");
            try {
                JSONObject object = new JSONObject(value);
                List<Resource> resourceList = new ArrayList<Resource>();
                JSONArray array = new JSONArray(object.getString("info"));   //info为数组
                for (int i = 0; i < array.length(); i++) {
                    JSONObject infoObject = array.getJSONObject(i);
                    CloudDiskFile1 df = JsonParser.getInstance().fromJson(infoObject.toString(), CloudDiskFile1.class);
                    resourceList.add(forwardHelper.toResource(df, loginHelper));
                }
                String selectInfo = JsonParser.getInstance().toJson(resourceList);
                JSONObject object1 = new JSONObject();
                object1.put("selectInfo", selectInfo);
                // This wraps the result the same way sendResult does, but calls postToWeb
                // directly, so no log line is written.
                postToWeb(object1.toString());
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (requestCode == REQUEST_WEB_FILE) {
            // This branch maps the elements by hand because the keys differ from the
            // CloudDiskFile1 fields: dataName to name, dataSize to size and dataType to suffix.
            String value = data.getStringExtra("value");
            try {
                JSONObject object = new JSONObject(value);
                List<Resource> resourceList = new ArrayList<Resource>();
                JSONArray array = new JSONArray(object.getString("info"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject infoObject = array.getJSONObject(i);
                    CloudDiskFile1 df = new CloudDiskFile1();
                    df.setName(infoObject.getString("dataName"));
                    df.setIsfile(true);
                    df.setObjectId(infoObject.getString("objectid"));
                    df.setSize(infoObject.getString("dataSize"));
                    df.setSuffix(infoObject.getString("dataType"));
                    resourceList.add(forwardHelper.toResource(df, loginHelper));
                }
                sendResult(JsonParser.getInstance().toJson(resourceList));
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (requestCode == REQUEST_PICK_VIDEO) {
            // The system picker returns a content Uri in getData. The upload result arrives later
            // in fileResultHandler.
            Uri videoUri = data.getData();
            webProtocol.uploadVideo(activity, videoUri, fileResultHandler, view);
        } else if (requestCode == REQUEST_CAPTURE_VIDEO) {
            // The in-app selector returns the Uri as a string extra, which is parsed back into a
            // Uri before the same upload.
            Uri videoUri = Uri.parse(data.getStringExtra("video_uri"));
            webProtocol.uploadVideo(activity, videoUri, fileResultHandler, view);
        } else if (requestCode == REQUEST_NOTE_LINKER) {
            handleLinkerResult(data);
        }
    }

    /**
     * Builds a single web-link Resource from the linker's title, text, image and URL. The ResWeb
     * details are stored as JSON in the resource content.
     */
    private void handleLinkerResult(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String linker_url = data.getStringExtra("linker_url");

        ResWeb resWeb = new ResWeb();
        // Concatenating with "" turns a missing extra into the text "null" rather than passing
        // null on.
        resWeb.setResTitle(title + "");
        resWeb.setResContent(text + "");
        resWeb.setResLogo(img + "");
        resWeb.setResUrl(linker_url + "");
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");

        // 去掉末尾的 / ，使两种 url 处理后生成的 key 一致
        if (linker_url.lastIndexOf("/") == linker_url.length() - 1) {
            linker_url = linker_url.substring(0, linker_url.length() - 1);
            resource.setKey(KeyUtils.createKey(linker_url));
        } else {
            resource.setKey(KeyUtils.createKey(linker_url));
        }

        resource.setContent(JsonParser.getInstance().toJson(resWeb, ResWeb.class));

        List<Resource> resourceList = new ArrayList<Resource>();
        resourceList.add(resource);
        sendResult(JsonParser.getInstance().toJson(resourceList));
    }

    /**
     * Wraps the resource-array JSON as a string value: [{...}] becomes {"selectInfo":"[{...}]"},
     * and that whole text is then sent as dataStr.
     */
    private void sendResult(String selectInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put("selectInfo", selectInfo);
            postToWeb(object.toString());
            Log.e(TAG, object.toString());
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Called only after a server reply with non-empty data whose status was parsed.
     */
    private void notifyFinished() {
        if (finishListener != null) {
            finishListener.onFinished();
        }
    }

    /**
     * Gives up with a toast when external storage is not mounted, because the photo is written
     * under AppPaths.ROOT_PATH.
     */
    private void openCamera() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(this.activity, R.string.msg_no_sdcard);
            return;
        }

        File imgPath = new File(AppPaths.ROOT_PATH + "/topicimg/");
        if (!imgPath.exists()) {
            imgPath.mkdirs();
        }
        Intent intentFromCapture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The name is 17 digits (year, month, day, hour, minute, second and milliseconds) plus
        // ".jpg". Two captures in the same millisecond would get the same name.
        this.photoFileName = timeStampFormat.format(new Date()) + ".jpg";
        this.photoFile = new File(imgPath, this.photoFileName);
        Uri imgUri = Uri.fromFile(this.photoFile);
        intentFromCapture.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        // A file Uri in EXTRA_OUTPUT tells the camera app where to write the full image. The
        // result branch then reads that path.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        this.activity.startActivityForResult(intentFromCapture, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * 将选择结果提交到服务器
     */
    private void postToWeb(String selectInfo) {
        // initLoader reuses an existing loader with the same id and ignores new arguments.
        // Destroying loader 1 first makes each post build a fresh loader with this selection.
        activity.getLoaderManager().destroyLoader(1);
        String apiUrl = CourseApiUrls.getAddCourseDataUrl();
        Bundle args = new Bundle();
        args.putSerializable("parameters", getParams(courseId, rootId, selectInfo));
        args.putString("apiUrl", apiUrl);
        // Every post shares loader id 1, so a new post replaces any request that is still pending.
        activity.getLoaderManager().initLoader(1, args, new ResultLoaderCallbacks());
    }

    /**
     * Creates the DataLoader from the bundle built in postToWeb and handles its reply on the main
     * thread.
     */
    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        @SuppressWarnings("unchecked")
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult((Loader<Result>) loader, (Result) data);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args bundle carries "parameters" and "apiUrl" to DataLoader, which is expected
            // to read them to make the request.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
            activity.getLoaderManager().destroyLoader(loader.getId());
        }

        /**
         * Destroys the loader once its reply is handled, so a later post starts clean. The reply
         * must be a JSON object with a boolean "status". Empty raw data does nothing. A parse
         * failure is only logged and skips notifyFinished.
         */
        public void handleLoadResult(Loader<Result> loader, Result result) {
            activity.getLoaderManager().destroyLoader(loader.getId());
            try {
                if (!StringUtils2.isEmpty(result.getRawData())) {
                    JSONObject object = new JSONObject(result.getRawData());
                    boolean status = object.getBoolean("status");
                    if (status) {
                        ToastUtils2.showText(activity, "添加成功");
                    } else {
                        ToastUtils2.showText(activity, "添加失败");
                    }
                    // Called for success and for failure alike, so the listener learns the request
                    // ended but not how.
                    notifyFinished();
                }
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        public void onCompleteInBackground(int msgWhat, Result result) {
        }
    };

    /**
     * Set before posting; a listener set after the reply arrives will not be called for that
     * reply.
     */
    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }


    /**
     * Single-method callback that hands back a raw result string, used here for video uploads.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * Turns one uploaded video's JSON into a single Resource and posts it. Empty input is ignored,
     * and a missing key drops the result in the catch.
     */
    private class CloudFileResultHandler implements ResultCallback {

        @Override
        public void onResult(String raw) {
            if (!StringUtils2.isEmpty(raw)) {
                try {
                    JSONObject object = new JSONObject(raw);
                    List<Resource> resourceList = new ArrayList<Resource>();
                    CloudDiskFile1 df = new CloudDiskFile1();
                    // This result uses the lowercase "datasize" key, unlike the "size" and
                    // "dataSize" keys in the other branches.
                    df.setSize(object.getString("datasize"));
                    df.setObjectId(object.getString("objectid"));
                    df.setIsfile(true);
                    df.setSuffix(object.getString("type"));
                    df.setName(object.getString("name"));
                    resourceList.add(ForwardHelper.getInstance().toResource(df, loginHelper));
                    sendResult(JsonParser.getInstance().toJson(resourceList));
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Registered by openResourceSelector on the shared ResourceSelectManager. It posts only a
     * non-empty list.
     */
    private OnResourcesLoadedListener resourceCallback = new OnResourcesLoadedListener() {
        @Override
        public void onResourcesLoaded(List<Resource> resourceList) {
            if (!ListUtils.isEmpty(resourceList)) {
                sendResult(JsonParser.getInstance().toJson(resourceList));
            }
        }
    };
}
