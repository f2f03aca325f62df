/*
 * Shows the details of one cloud-disk file and lets the user open, download, save, forward, report
 * or cast it. onCreate reads the file and an optional token from the intent extras; with no token
 * it fetches one first, and then loadFileDetail chooses a resource, object, detail or parent-path
 * lookup whose result reveals the bottom options. Each network call runs through a LoaderManager
 * loader, and the loader id selects both the parser that fills the Result (a parse* method, or
 * ParentPathLoadingListener for the parent path) and the handle* method that updates the screen.
 * Downloads go through a FileDownloader into a shared temp folder, keyed by the object id or,
 * failing that, the resource id, and DownloadProgressListener drives the progress views and opens
 * the file when it finishes. The fields cloudFile, token and localFile carry state between steps:
 * later requests read values that earlier responses wrote into them.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.FileDownloader;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.CloudDiskIconHelper;
import com.elnoren.mobile.clouddisk.CloudDiskManager;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.permission.PermissionRequester;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.elnoren.mobile.subject.audioplayer.AudioPlayer;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.util.AppPaths;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDetailsActivity extends BaseActivity2 {

    /**
     * Loader ids for the six request types; they share one LoaderManager, so they must differ.
     * Each id appears in onCreateLoader, ResultCompleteListener and handleLoaderResult, so a new
     * request type needs a case in all three switches.
     */
    private static final int loaderDetail = 0x8600;
    private static final int loaderUpload = 0x8601;
    private static final int loaderToken = 0x8602;
    private static final int loaderParentPath = 0x8603;
    private static final int loaderDownloadUrl = 0x8604;
    private static final int loaderThumbnail = 0x8605;
    /**
     * Shared download folder. getTempFile names files here after the cloud file's name, so any
     * file already present under that name counts as downloaded in isFileDownloaded.
     */
    public static File tempDir = new File(AppPaths.ROOT_PATH + "/cloud/temfile/");
    /**
     * The file on display, taken from the intent extras. Responses update it in place (download
     * URL, object id, parent path, local path), and later requests and intents read those updated
     * values.
     */
    private CloudDiskFile1 cloudFile;
    private FileDownloader downloader;
    private UserInfo userInfo;
    /**
     * Cloud API token, either passed in the extras or fetched by loadToken. It is built into the
     * lookup URLs and sent as the _token part when saving to a folder.
     */
    private String token;
    private View loadingView;
    private View bottomOptionView;
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private RoundedImageView logoView;
    private TextView nameView;
    private TextView sizeView;
    private View progressView;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView downButton;
    private TextView saveView;
    private TextView reportView;
    private TextView onClassView;
    /**
     * Download target inside tempDir. isFileDownloaded sets it, and the click handler calls that
     * before handleDownload, so startDownload and the listener callbacks can read it.
     * openLocalFile also reassigns it.
     */
    private File localFile;

    /**
     * One shared instance, so that onBackPressed removes the same listener object that
     * startDownload registered.
     */
    private DownloadProgressListener downloadListener = new DownloadProgressListener();

    /**
     * Request codes checked in onActivityResult; requestPermission is also handed to
     * PermissionRequester.
     */
    private static final int requestChooseFolder = 0x8700;
    private static final int requestPermission = 0x8701;

    /**
     * Routes clicks by view id. The download button either opens the temp copy, when one exists,
     * or starts the type-specific download or preview.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                CloudDetailsActivity.this.onBackPressed();
            } else if (id == R.id.btnRight) {
                forward();
            } else if (id == R.id.tv_report) {
                report();
            } else if (id == R.id.tv_down) {
                // isFileDownloaded also sets localFile, and both branches rely on that field.
                if (!isFileDownloaded()) {
                    handleDownload();
                } else {
                    openLocalFile(localFile.getAbsolutePath());
                }
            } else if (id == R.id.tv_save) {
                CloudDetailsActivity.this.chooseSaveFolder();
            } else if (id == R.id.tv_on_class) {
                openOnClass();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_details);
        // The current user's puid is compared with the file's puid throughout the class to tell
        // the owner's own files from files shared by others.
        userInfo = LoginManager.getInstance(this).getCurrentUser();
        downloader = new FileDownloader(this);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // The extras are expected to carry the file. setupViews and most methods below read
            // cloudFile directly.
            cloudFile = args.getParcelable("cloudFile");
            cloudFile.setIsfile(true);
            token = args.getString("token");
        }
        // Views are bound before any request starts, because the loaders show loadingView and the
        // handlers change the option views.
        setupViews();
        // Both branches end in the detail lookup. With no token, handleTokenResult stores the
        // fetched token and then calls loadFileDetail.
        if (StringUtils2.isEmpty(token)) {
            loadToken();
        } else {
            loadFileDetail();
        }
    }

    /**
     * Picks the lookup from ownership and the ids present. For the owner (non-empty puid equal to
     * the file's), a resource id selects the resource URL, otherwise an object id selects the
     * object URL, otherwise the parent path is looked up. For other users, a file with neither id
     * uses the parent path, and otherwise the detail URL is used. For example, an owner's file
     * with resid "r1" requests getResourceUrl(puid, "r1", token). With no parent path to fall back
     * on, a toast is shown and nothing is loaded.
     */
    private void loadFileDetail() {
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        try {
            if (!StringUtils2.isEmpty(userInfo.getPuid()) && StringUtils2.isEqual(userInfo.getPuid(), cloudFile.getPuid())) {
                // initLoader reuses an existing loader with the same id and redelivers its old
                // result, so the loader is destroyed first to force a fresh request with the new
                // bundle. The same pattern appears before every initLoader below.
                getLoaderManager().destroyLoader(loaderDetail);
                if (cloudFile != null && !StringUtils2.isEmpty(cloudFile.getResid())) {
                    bundle.putString("apiUrl", ApiUrls.getResourceUrl(cloudFile.getPuid(), cloudFile.getResid(), token));
                    getLoaderManager().initLoader(loaderDetail, bundle, new DetailLoaderCallbacks(null));
                } else if (cloudFile != null && !StringUtils2.isEmpty(cloudFile.getObjectId())) {
                    bundle.putString("apiUrl", ApiUrls.getObjectUrl(cloudFile.getPuid(), cloudFile.getObjectId(), token));
                    getLoaderManager().initLoader(loaderDetail, bundle, new DetailLoaderCallbacks(null));
                } else {
                    if (StringUtils2.isEmpty(cloudFile.getParentPath())) {
                        ToastUtils2.showToast(this, getString(R.string.cloud_error));
                        return;
                    }
                    getLoaderManager().destroyLoader(loaderParentPath);
                    // The parent path is URL-encoded as UTF-8 because it goes into a query string.
                    // URLEncoder's checked UnsupportedEncodingException is one reason for the
                    // surrounding try.
                    bundle.putString("apiUrl", ApiUrls.getParentPathUrl(token, URLEncoder.encode(cloudFile.getParentPath(), "utf-8")));
                    // For this id, onCreateLoader installs ParentPathLoadingListener instead of
                    // ResultCompleteListener.
                    getLoaderManager().initLoader(loaderParentPath, bundle, new DetailLoaderCallbacks(null));
                }
            } else {
                // For another user's file, a missing resource id is sent as an empty string so the
                // detail URL still gets a value in that position.
                String resId = cloudFile.getResid();
                if (StringUtils2.isEmpty(resId)) {
                    resId = "";
                }
                if (StringUtils2.isEmpty(resId) && StringUtils2.isEmpty(cloudFile.getObjectId())) {
                    if (StringUtils2.isEmpty(cloudFile.getParentPath())) {
                        ToastUtils2.showToast(this, getString(R.string.cloud_error));
                        return;
                    }
                    getLoaderManager().destroyLoader(loaderParentPath);
                    bundle.putString("apiUrl", ApiUrls.getParentPathUrl(token, URLEncoder.encode(cloudFile.getParentPath(), "utf-8")));
                    getLoaderManager().initLoader(loaderParentPath, bundle, new DetailLoaderCallbacks(null));
                } else {
                    getLoaderManager().destroyLoader(loaderDetail);
                    // The detail URL carries both the viewer's puid and the owner's puid, along
                    // with the object id and the resource id.
                    bundle.putString("apiUrl", ApiUrls.getDetailUrl(userInfo.getPuid(), cloudFile.getPuid(), cloudFile.getObjectId(), resId, token));
                    getLoaderManager().initLoader(loaderDetail, bundle, new DetailLoaderCallbacks(null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token response is parsed by parseTokenResult and handled by handleTokenResult, which
     * stores the token and then continues with loadFileDetail.
     */
    private void loadToken() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(loaderToken);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.getTokenUrl());
        getLoaderManager().initLoader(loaderToken, bundle, new DetailLoaderCallbacks(null));
    }

    /**
     * Binds every view and sets what the screen shows before any response arrives. The bottom
     * options, the share button, the report view and the on-class view start hidden, and
     * showOptions reveals them after a lookup succeeds.
     */
    private void setupViews() {
        loadingView = (View)findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        bottomOptionView = (View)findViewById(R.id.bottom_option);
        leftButton = (Button)findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);

        reportView = (TextView)findViewById(R.id.tv_report);
        reportView.setVisibility(View.GONE);
        reportView.setOnClickListener(clickListener);

        onClassView = (TextView)findViewById(R.id.tv_on_class);
        onClassView.setVisibility(View.GONE);
        onClassView.setOnClickListener(clickListener);

        rightButton = (Button)findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.GONE);
        bottomOptionView.setVisibility(View.GONE);

        titleView = (TextView)findViewById(R.id.tvTitle);

        logoView = (RoundedImageView)findViewById(R.id.iv_logo);
        // The type icon is shown directly for most files and serves as the placeholder and error
        // image when a thumbnail is loaded.
        int resFileIcon = CloudDiskFileHelper.getFileIconRes(this, cloudFile);
        // Image and video files ask for a 150 by 150 variant of their thumbnail URL through
        // replaceOriginSize.
        if (CloudDiskFileHelper.isImageFile(cloudFile) || CloudDiskFileHelper.isVideoFile(cloudFile)) {
            String url = cloudFile.getThumbnail();
            if (StringUtils2.isEmpty(url)) {
                logoView.setImageResource(resFileIcon);
            } else {
                url = CloudDiskFileHelper.replaceOriginSize(url, 150, 150, 50);
            }
            ActivityUtils.loadImage(this, url, logoView, resFileIcon, resFileIcon);
        } else {
            logoView.setImageResource(resFileIcon);
        }

        nameView = (TextView)findViewById(R.id.tv_name);
        nameView.setText(cloudFile.getName());

        sizeView = (TextView)findViewById(R.id.tv_size);
        // The size is stored as a string. When it is empty, the text is cleared. When it does not
        // parse as a number, the exception is logged and the view keeps its layout text.
        if (StringUtils2.isEmpty(cloudFile.getSize())) {
            sizeView.setText("");
        } else {
            try {
                double size = Double.parseDouble(cloudFile.getSize());
                String sizeStr = getString(R.string.comment_size) + "：" + FileSizeFormatter.format(size);
                sizeView.setText(sizeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        progressView = findViewById(R.id.progress_view);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        progressText = (TextView)findViewById(R.id.tv_progress);

        downButton = (TextView)findViewById(R.id.tv_down);
        downButton.setOnClickListener(clickListener);
        saveView = (TextView)findViewById(R.id.tv_save);
        saveView.setOnClickListener(clickListener);
        // The save option is offered only when the file's owner puid differs from the current
        // user's.
        if (StringUtils2.isEqual(cloudFile.getPuid(), userInfo.getPuid())) {
            saveView.setVisibility(View.GONE);
        } else {
            saveView.setVisibility(View.VISIBLE);
        }
        // PPT files get the on-class button, and the download button switches to the outlined blue
        // style. Other file types keep the filled style, and the on-class button stays hidden.
        if (CloudDiskFileHelper.isPptFile(cloudFile)) {
            onClassView.setVisibility(View.VISIBLE);
            downButton.setBackgroundResource(R.drawable.blue_border_corner_0099ff);
            downButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
        } else {
            downButton.setBackgroundResource(R.drawable.cloud_file_btn_down);
            downButton.setTextColor(getResources().getColor(R.color.white));
            onClassView.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the PPT through ScreenCastManager and, on success, opens the returned URL in a web
     * app. The UI work in the callback is posted through handler, so it runs on the thread that
     * created the activity.
     */
    private void openOnClass() {
        ScreenCastManager.getInstance().uploadPptFile(getApplicationContext(), cloudFile, new ScreenCastManager.ScreenCastCallback() {

            @Override
            public void onResult(Result result) {
                try {
                    // The raw JSON is parsed before the status is read. On status 1, the data
                    // field is parsed again for its url. optString returns a nested object's text,
                    // so data can be either an embedded object or a JSON string.
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    DataParser.parseResultStatus(CloudDetailsActivity.this, result);
                    if (result.getStatus() == 1) {
                        String data = jsonObject.optString("data");
                        JSONObject pptObj = new JSONObject(data);
                        final String url = pptObj.optString("url");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WebAppLauncher.launch(CloudDetailsActivity.this, url);
                            }
                        });
                    } else {
                        // On failure, the server message that was set on the Result is shown as a
                        // toast.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showToast(CloudDetailsActivity.this, result.getMessage());
                            }
                        });
                    }
                } catch (JSONException e) {
                    // When the data field is not valid JSON, the exception is only logged, so
                    // nothing is launched and no toast appears.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Created during construction on the main thread, so the Runnables posted from openOnClass run
     * there.
     */
    private Handler handler = new Handler();

    /**
     * Opens the report screen with the reporter's ids, the fixed type "clouddisk", the file's
     * object id as the source id, and a JSON summary of the file wrapped in an "args" bundle.
     */
    private void report() {
        Intent intent = new Intent(CloudDetailsActivity.this, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", userInfo.getId());
        bundle.putString("puid", userInfo.getPuid());
        bundle.putString("type", "clouddisk");
        bundle.putString("sourceIdstr", cloudFile.getObjectId());
        String content = getReportContent();
        bundle.putString("sourceContent", content);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Builds the JSON summary of the file. org.json's put removes a key whose value is null, so
     * fields the file lacks are left out of the text.
     */
    private String getReportContent() {
        JSONObject contentObj = new JSONObject();
        try {
            contentObj.put("resid", cloudFile.getResid());
            contentObj.put("objectId", cloudFile.getObjectId());
            contentObj.put("downUrl", cloudFile.getDownUrl());
            contentObj.put("puid", cloudFile.getPuid());
            contentObj.put("name", cloudFile.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentObj.toString();
    }

    /**
     * The chosen folder comes back through onActivityResult, which then calls saveToFolder. The
     * mode value is passed to the chooser as it stands.
     */
    private void chooseSaveFolder() {
        Intent intent = new Intent(this, CloudChooseFolderActivity.class);
        intent.putExtra("mode", 32919);
        startActivityForResult(intent, requestChooseFolder);
    }

    /**
     * Sets localFile in both branches and reports whether that file exists. If the folder had to
     * be created, it holds no file yet, so the method returns false without checking.
     */
    private boolean isFileDownloaded() {
        if (!tempDir.exists()) {
            tempDir.mkdirs();
            localFile = getTempFile(cloudFile);
        } else {
            localFile = getTempFile(cloudFile);
            if (localFile != null && localFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * File.getName keeps only the last path segment, so a name like "../x.doc" becomes "x.doc" and
     * the file stays inside tempDir. When the segment is empty, "." or "..", the object id is used
     * instead, or the resource id if the object id is empty.
     */
    private File getTempFile(CloudDiskFile1 file) {
        String name = new File(file.getName()).getName();
        if (StringUtils2.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            String id = file.getObjectId();
            id = StringUtils2.isEmpty(id) ? file.getResid() : id;
            name = new File(id).getName();
        }
        return new File(tempDir, name);
    }

    @Override
    public void onBackPressed() {
        // Downloads and listeners are keyed by the download id. Leaving the screen cancels any running
        // download so its callbacks no longer touch these views.
        if (downloader != null) {
            FileDownloader.cancel(getDownloadId());
            downloader.removeListener(getDownloadId(), downloadListener);
        }
        super.onBackPressed();
    }

    /**
     * Forwards the file as a SourceData with source type 18. When the file has an object id and
     * its parent path is empty or lacks the text "objectId", the parent path is first replaced by
     * a JSON object holding only that id. For example, objectId "abc" with parent path "/docs"
     * gives {"objectId":"abc"}.
     */
    private void forward() {
        if (cloudFile == null) return;

        try {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);

            if (!StringUtils2.isEmpty(cloudFile.getObjectId())) {
                String parentPathStr = cloudFile.getParentPath();
                JSONObject parentPathObj = new JSONObject();
                parentPathObj.put("objectId", cloudFile.getObjectId());
                if (StringUtils2.isEmpty(parentPathStr)) {
                    // This rewrite changes cloudFile itself, not a copy, so any later use of the
                    // parent path on this screen sees the JSON form.
                    cloudFile.setParentPath(parentPathObj.toString());
                } else {
                    if (!parentPathStr.contains("objectId")) {
                        cloudFile.setParentPath(parentPathObj.toString());
                    }
                }
            }

            sourceData.setCloudDiskFile(cloudFile);
            sourceData.setUser(userInfo);
            ForwardHelper.forward(this, sourceData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the folder chooser and the permission request. A returned folder is saved into. The
     * permission request code calls openCloudFile regardless of the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestChooseFolder) {
            if (resultCode == RESULT_OK && data != null) {
                CloudDiskFile1 folder = data.getParcelableExtra("folder");
                saveToFolder(folder);
            }
        } else if (requestCode == requestPermission) {
            openCloudFile();
        }
    }

    /**
     * Posts a multipart form that copies the file into the chosen folder. It always sends the
     * user's puid, the folder's resource id and the token. The owner puid, object id, resource id
     * and name are added only when they are non-empty. For example, a file with an object id but
     * no resource id sends puid, fldid, sarepuid, objectid, fn and _token.
     */
    private void saveToFolder(CloudDiskFile1 folder) {
        try {
            getLoaderManager().destroyLoader(loaderUpload);
            Bundle bundle = new Bundle();
            String uploadUrl = ApiUrls.getUploadUrl();
            MultipartEntity postData = new MultipartEntity();

            postData.addPart("puid", new StringBody(userInfo.getPuid(), Charset.forName("UTF-8")));
            postData.addPart("fldid", new StringBody(folder.getResid(), Charset.forName("UTF-8")));

            if (!StringUtils2.isEmpty(cloudFile.getPuid())) {
                postData.addPart("sarepuid", new StringBody(cloudFile.getPuid(), Charset.forName("UTF-8")));
            }

            if (!StringUtils2.isEmpty(cloudFile.getObjectId())) {
                postData.addPart("objectid", new StringBody(cloudFile.getObjectId(), Charset.forName("UTF-8")));
            }

            if (!StringUtils2.isEmpty(cloudFile.getResid())) {
                postData.addPart("fleid", new StringBody(cloudFile.getResid(), Charset.forName("UTF-8")));
            }

            if (!StringUtils2.isEmpty(cloudFile.getName())) {
                postData.addPart("fn", new StringBody(cloudFile.getName(), Charset.forName("UTF-8")));
            }

            postData.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));

            bundle.putString("apiUrl", uploadUrl);
            // The entity is held by DetailLoaderCallbacks, so onCreateLoader can pass it to
            // DataLoader. Every other request passes null here.
            getLoaderManager().initLoader(loaderUpload, bundle, new DetailLoaderCallbacks(postData));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single callback class serves every loader id. The entity it holds goes only to the loader
     * that this instance creates.
     */
    private class DetailLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private MultipartEntity entity;

        public DetailLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case loaderDetail:
                case loaderUpload:
                case loaderToken:
                case loaderDownloadUrl:
                case loaderThumbnail:
                    // These ids are parsed by ResultCompleteListener, which dispatches by id to
                    // the matching parse* method.
                    loader = new DataLoader(CloudDetailsActivity.this, args, entity);
                    loader.setOnCompleteListener(new ResultCompleteListener());
                    break;
                case loaderParentPath:
                    // The parent-path loader gets ParentPathLoadingListener instead, which makes
                    // its own two requests and fills the Result itself.
                    loader = new DataLoader(CloudDetailsActivity.this, args, entity);
                    loader.setOnLoadingListener(new ParentPathLoadingListener());
                    break;
            }
            // An id with no case yields a null loader.
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleLoaderResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> arg0) {
        }

        /**
         * The loader is destroyed before dispatching, so a later initLoader with the same id
         * starts a new request instead of redelivering this result. The loading view is hidden for
         * every id before the matching handle* method runs.
         */
        public void handleLoaderResult(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case loaderDetail:
                    handleDetailResult(result);
                    break;
                case loaderUpload:
                    handleSaveResult(result);
                    break;
                case loaderToken:
                    handleTokenResult(result);
                    break;
                case loaderParentPath:
                    handleParentPathResult(result);
                    break;
                case loaderDownloadUrl:
                    handleVideoResult(result);
                    break;
                case loaderThumbnail:
                    handleImageResult(result);
                    break;
            }
        }
    }

    /**
     * Reads the status that parseImageResult set. On success, the viewer opens on a one-item list
     * holding the object's http URL. A missing object or an empty URL shows the same error toast
     * as a failed status.
     */
    private void handleImageResult(Result result) {
        if (result.getStatus() == 1) {
            CloudObject cloudObject = (CloudObject)result.getData();
            if (cloudObject == null || StringUtils2.isEmpty(cloudObject.getHttp())) {
                ToastUtils2.showToast(this, "获取图片地址出错！");
            } else {
                ArrayList<String> list = new ArrayList<>();
                list.add(cloudObject.getHttp());
                TopicImageViewerActivity.startWithUrls(this, list, 0);
            }
        } else {
            ToastUtils2.showToast(this, "获取图片地址出错！");
        }
    }

    /**
     * Plays the video from the high-definition URL when it is non-blank, and otherwise from the
     * plain http URL. The extras hide the viewer's bottom panel and set video type 1.
     */
    private void handleVideoResult(Result result) {
        if (result.getStatus() == 1) {
            CloudObject cloudObject = (CloudObject)result.getData();
            Intent intent = new Intent(this, VideoViewActivity.class);
            String videoPath = StringUtils2.isBlank(cloudObject.getHttphd()) ? cloudObject.getHttp() : cloudObject.getHttphd();
            intent.putExtra("attVideo_path", videoPath);
            intent.putExtra("show_bottom_panel", false);
            intent.putExtra("video_type", 1);
            startActivity(intent);
        } else {
            ToastUtils2.showToast(this, "获取视屏播放地址出错！");
        }
    }

    /**
     * On success, copies the object id and download URL into cloudFile, so later downloads, saves
     * and reports use them, and then reveals the options. An empty object id or download URL means
     * the file is not ready, and the method stops after a toast.
     */
    private void handleParentPathResult(Result result) {
        if (result.getStatus() == 1) {
            CloudObject cloudObject = (CloudObject)result.getData();
            if (cloudObject != null && StringUtils2.isEmpty(cloudObject.getObjectid()) || StringUtils2.isEmpty(cloudObject.getDownload())) {
                ToastUtils2.showToast(this, "文件同步中...");
                return;
            }
            cloudFile.setObjectId(cloudObject.getObjectid());
            cloudFile.setDownUrl(cloudObject.getDownload());
            showOptions();
        } else {
            ToastUtils2.showToast(this, "获取文件详情失败");
        }
    }

    /**
     * Shows the bottom options and the share button. The report option appears only for files
     * owned by someone else.
     */
    private void showOptions() {
        bottomOptionView.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        if (StringUtils2.isEqual(userInfo.getPuid(), cloudFile.getPuid())) {
            reportView.setVisibility(View.GONE);
        } else {
            reportView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the token that parseTokenResult stored as the Result data, then repeats the file
     * lookup, which now has a token to use.
     */
    private void handleTokenResult(Result result) {
        if (result.getStatus() == 1) {
            token = (String)result.getData();
            loadFileDetail();
        } else {
            ToastUtils2.showToast(this, "token验证出错");
        }
    }

    /**
     * Both branches show the server message. On failure, parseSaveResult has already substituted a
     * default text when the message was empty.
     */
    private void handleSaveResult(Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showToast(this, result.getMessage());
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    /**
     * Only the download URL is taken from the detail response. parseDetailResult wraps it in a new
     * CloudDiskFile1. The options appear only when that file is present.
     */
    private void handleDetailResult(Result result) {
        if (result.getStatus() == 1) {
            CloudDiskFile1 file = (CloudDiskFile1)result.getData();
            if (file != null) {
                cloudFile.setDownUrl(file.getDownUrl());
                showOptions();
            }
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    /**
     * Chooses the action from the file type. Videos fetch a play URL, audio goes through the
     * overlay permission flow, and images open in the viewer. Any other file is downloaded into
     * localFile. Videos and downloads start at once on Wi-Fi. On mobile data they first ask for
     * confirmation when the size exceeds 2 × 1024 × 1024 = 2,097,152. With neither network, a
     * toast is shown.
     */
    private void handleDownload() {
        if (CloudDiskFileHelper.isVideoFile(cloudFile)) {
            if (NetworkUtils.isWifiConnected(this)) {
                loadVideoUrl();
            } else if (NetworkUtils.isMobileConnected(this)) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle(getString(R.string.hint));
                // A missing or unparsable size stays 0, which is below the threshold, so the video
                // loads without a prompt. For example, "3145728" prompts and "1000" does not.
                double size = 0;
                try {
                    size = Double.parseDouble(cloudFile.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (size > 2L * 1024 * 1024) {
                    dialog.setMessage(String.format(getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(size)));
                    dialog.setPositiveButton(getString(R.string.comment_continue), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadVideoUrl();
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.downloadres_notAllow), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    loadVideoUrl();
                }
            } else {
                ToastUtils2.showToastText(this, getString(R.string.downloadres_Network_connection_exception));
            }
        } else if (CloudDiskFileHelper.isAudioFile(cloudFile)) {
            // requestPermission is the same code that onActivityResult handles by calling
            // openCloudFile. When the permission is denied, the file is opened through
            // CloudDiskManager instead.
            PermissionRequester.request(this,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    getString(R.string.permission_system_alert_window_rationale_audio_player),
                    requestPermission,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted(String permission) {
                            AudioPlayer.getInstance().play(CloudDetailsActivity.this, 3);
                        }

                        @Override
                        public void onDenied(String permission) {
                            openCloudFile();
                        }
                    });
        } else if (CloudDiskFileHelper.isImageFile(cloudFile)) {
            showImage();
        } else {
            if (downloadListener != null) {
                if (NetworkUtils.isWifiConnected(this)) {
                    // startDownload writes to localFile, which the isFileDownloaded call in the
                    // click handler set just before.
                    startDownload();
                } else if (NetworkUtils.isMobileConnected(this)) {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setTitle(getString(R.string.hint));
                    // The same size rule as for videos: an unparsable size counts as 0, and only
                    // sizes above 2,097,152 raise the confirmation dialog.
                    double size = 0;
                    try {
                        size = Double.parseDouble(cloudFile.getSize());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (size > 2L * 1024 * 1024) {
                        dialog.setMessage(String.format(getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(size)));
                        dialog.setPositiveButton(getString(R.string.comment_continue), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload();
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton(getString(R.string.downloadres_notAllow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        startDownload();
                    }
                } else {
                    ToastUtils2.showToastText(this, getString(R.string.downloadres_Network_connection_exception));
                }
            }
        }
    }

    /**
     * Requests the file's download URL by object id. parseVideoResult fills the Result, and
     * handleVideoResult starts playback.
     */
    private void loadVideoUrl() {
        getLoaderManager().destroyLoader(loaderDownloadUrl);
        String url = ApiUrls.getDownloadUrl(cloudFile.getObjectId());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(loaderDownloadUrl, bundle, new DetailLoaderCallbacks(null));
    }

    /**
     * Uses the stored thumbnail URL when there is one. Otherwise it requests the download URL by
     * object id, which parseImageResult and handleImageResult turn into a viewer launch.
     */
    private void showImage() {
        ArrayList<String> list = new ArrayList<>();
        list.add(cloudFile.getThumbnail());
        if (!StringUtils2.isEmpty(cloudFile.getThumbnail())) {
            TopicImageViewerActivity.startWithUrls(CloudDetailsActivity.this, list, 0);
        } else {
            getLoaderManager().destroyLoader(loaderThumbnail);
            String url = ApiUrls.getDownloadUrl(cloudFile.getObjectId());
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", url);
            getLoaderManager().initLoader(loaderThumbnail, bundle, new DetailLoaderCallbacks(null));
        }
    }

    /**
     * Hands the file to CloudDiskManager as a one-item list, opening at index 0.
     */
    private void openCloudFile() {
        CloudDiskManager manager = CloudDiskManager.getInstance();
        List<CloudDiskFile1> list = new ArrayList<CloudDiskFile1>();
        list.add(cloudFile);
        manager.openFiles(CloudDetailsActivity.this, list, 0);
    }

    /**
     * Uses the same id rule as getDownloadId, so the listener's id filter matches this task and
     * onBackPressed cancels the right one. The task is queued with its URL and target path and
     * then started.
     */
    private void startDownload() {
        String id = cloudFile.getObjectId();
        id = StringUtils2.isEmpty(id) ? cloudFile.getResid() : id;
        downloader.download(id, cloudFile.getDownUrl(), localFile.getPath(), downloadListener);
        downloader.start();
    }

    /**
     * Returns the object id, or the resource id when the object id is empty. This id keys the
     * download task, the cancel call, the listener removal and the filter in the callbacks.
     */
    private String getDownloadId() {
        String id = cloudFile.getObjectId();
        return StringUtils2.isEmpty(id) ? cloudFile.getResid() : id;
    }

    /**
     * Download callbacks update the progress views. Most callbacks only act when the id equals the
     * file's download id.
     */
    class DownloadProgressListener implements DownloadListener {
        /**
         * Before data arrives, recreates the temp folder if it is missing and deletes any earlier
         * file at localFile, so the new download starts from an empty target.
         */
        @Override
        public void onPrepare(String id) {
            if (id.equals(getDownloadId())) {
                // This path is the same folder that tempDir points to.
                File file = new File(AppPaths.ROOT_PATH + "/cloud/temfile/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (localFile.exists()) {
                    localFile.delete();
                }
            }
        }

        @Override
        public void onStart(String id) {
            if (id.equals(getDownloadId())) {
                boolean mobileConnected = NetworkUtils.isMobileConnected(CloudDetailsActivity.this);
                boolean wifiConnected = NetworkUtils.isWifiConnected(CloudDetailsActivity.this);
                // When either network is connected, the percentage text and progress bar replace
                // the download button.
                if (mobileConnected || wifiConnected) {
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    downButton.setVisibility(View.GONE);
                } else if (wifiConnected && mobileConnected) {
                } else if (!wifiConnected) {
                    progressText.setText("");
                    ToastUtils2.showToastText(CloudDetailsActivity.this, "WiFi连接失败");
                } else if (!mobileConnected) {
                    progressText.setText("");
                    ToastUtils2.showToastText(CloudDetailsActivity.this, "移动数据无法连接");
                } else {
                    progressText.setText("");
                    ToastUtils2.showToastText(CloudDetailsActivity.this, "网络连接异常");
                }
            }
        }

        @Override
        public void onPause(String id) {
        }

        /**
         * Computes the percentage with integer arithmetic. For example, 512 of 2048 bytes gives
         * 51200 / 2048 = 25, shown as "25%". The check that finished does not exceed total keeps
         * the rate at 100 or below.
         */
        @Override
        public void onProgress(String id, long finishedLength, long totalLength, long bytesPerSecond) {
            if (finishedLength <= totalLength) {
                long rate = (finishedLength * 100) / totalLength;
                String progress = rate + "%";
                progressText.setText(progress);
                progressBar.setProgress((int)rate);
            }
        }

        /**
         * Restores the button, relabelled as open now, and opens the file straight away. Later
         * clicks find it through isFileDownloaded and open it without downloading again.
         */
        @Override
        public void onComplete(String id) {
            if (id.equals(getDownloadId())) {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                downButton.setVisibility(View.VISIBLE);
                downButton.setText(getString(R.string.open_right_now));
                openLocalFile(localFile.getAbsolutePath());
            }
        }

        @Override
        public boolean onCheckNetwork(String id, Context context, long finishedLength, long totalLength) {
            return false;
        }

        /**
         * Hides the percentage text, restores the download button and shows a failure toast.
         */
        @Override
        public void onError(String id, Throwable e) {
            if (id.equals(getDownloadId())) {
                progressText.setVisibility(View.GONE);
                downButton.setVisibility(View.VISIBLE);
                ToastUtils2.showToast(CloudDetailsActivity.this, "下载失败");
            }
        }

        @Override
        public void onRelease() {
        }
    }

    /**
     * Takes the type from the text after the last dot of the cloud name. A name with no dot makes
     * lastIndexOf return -1, so "README" yields "README", while "notes.pdf" yields "pdf". Only a
     * name ending in a dot gives an empty type, and then the local file's name is used instead.
     * The path is recorded on cloudFile before either branch. Audio files go through the same
     * overlay permission flow as in handleDownload.
     */
    private void openLocalFile(String path) {
        String name = cloudFile.getName();
        localFile = new File(path);
        String type = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (StringUtils2.isEmpty(type)) {
            String fileName = localFile.getName();
            type = fileName.substring(fileName.lastIndexOf(".") + 1);
        }

        cloudFile.setLocal_path(path);
        if (CloudDiskFileHelper.isAudioFile(cloudFile)) {
            PermissionRequester.request(this,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    getString(R.string.permission_system_alert_window_rationale_audio_player),
                    requestPermission,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted(String permission) {
                            AudioPlayer.getInstance().play(CloudDetailsActivity.this, 3);
                        }

                        @Override
                        public void onDenied(String permission) {
                            openCloudFile();
                        }
                    });
        } else {
            CloudDiskIconHelper.open(this, localFile.getAbsolutePath(), type);
        }
    }

    /**
     * Fills the Result for the parent-path loader with two chained fetches. The first gets the
     * user-folder response for the file's owner, or for the current user when the owner puid is
     * empty. The second gets the parent path itself.
     */
    private class ParentPathLoadingListener implements DataLoader.OnLoadingListener {

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            String myPuid = "";
            String parentPath = "";
            String url = "";
            try {
                if (!StringUtils2.isEmpty(cloudFile.getPuid())) {
                    url = ApiUrls.getUserFolderUrl(cloudFile.getPuid());
                } else {
                    url = ApiUrls.getUserFolderUrl(userInfo.getPuid());
                }

                myPuid = NetworkUtils.fetchContent(url);

                // the first response is passed as the token of the parent path request
                url = ApiUrls.getParentPathUrl(myPuid, URLEncoder.encode(cloudFile.getParentPath(), "utf-8"));
                parentPath = NetworkUtils.fetchContent(url);

                // An empty response leaves the Result's status and data untouched. A non-empty
                // response sets status 1 with the parsed object, or status 0 when parsing yields
                // nothing.
                if (!StringUtils2.isEmpty(parentPath)) {
                    CloudObject cloudObject = JsonParser.getInstance().fromJson(parentPath, CloudObject.class);
                    if (cloudObject != null) {
                        result.setStatus(1);
                        result.setData(cloudObject);
                    } else {
                        result.setStatus(0);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Dispatches by loader id to the parse* methods. They turn the raw response into the status,
     * data and message that the handle* methods read.
     */
    private class ResultCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(int id, Result result) {
            switch (id) {
                case loaderDetail:
                    CloudDetailsActivity.this.parseDetailResult(result);
                    break;
                case loaderUpload:
                    CloudDetailsActivity.this.parseSaveResult(result);
                    break;
                case loaderToken:
                    CloudDetailsActivity.this.parseTokenResult(result);
                    break;
                case loaderParentPath:
                    CloudDetailsActivity.this.parseParentPathResult(result);
                    break;
                case loaderDownloadUrl:
                    CloudDetailsActivity.this.parseVideoResult(result);
                    break;
                case loaderThumbnail:
                    CloudDetailsActivity.this.parseImageResult(result);
                    break;
            }
        }

    }

    /**
     * Any non-empty response is marked as status 1 before it is parsed. handleImageResult
     * therefore checks separately for a null object or an empty http URL.
     */
    private void parseImageResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils2.isEmpty(rawData)) {
            result.setStatus(0);
        } else {
            result.setStatus(1);
            CloudObject cloudObject = JsonParser.getInstance().fromJson(rawData, CloudObject.class);
            result.setData(cloudObject);
        }
    }

    /**
     * Success here means a "status" field equal to "success". When the response is not valid JSON,
     * the exception is only logged and the status is left as it was.
     */
    private void parseVideoResult(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            String status = jsonObject.optString("status");
            if (StringUtils2.isEqual("success", status)) {
                result.setStatus(1);
                CloudObject cloudObject = JsonParser.getInstance().fromJson(rawData, CloudObject.class);
                result.setData(cloudObject);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole raw response is parsed as a CloudObject. A null object marks the result as failed.
     */
    private void parseParentPathResult(Result result) {
        String rawData = result.getRawData();
        CloudObject cloudObject = JsonParser.getInstance().fromJson(rawData, CloudObject.class);
        if (cloudObject != null) {
            result.setStatus(1);
            result.setData(cloudObject);
        } else {
            result.setStatus(0);
        }
    }

    /**
     * Expects a boolean "result" field and, when it is true, a "_token" field, which becomes the
     * Result data read by handleTokenResult. An empty response returns without setting anything.
     */
    private void parseTokenResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils2.isEmpty(rawData)) return;
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            boolean isResult = jsonObject.optBoolean("result");
            if (isResult) {
                String token = jsonObject.optString("_token");
                result.setStatus(1);
                result.setData(token);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, the server's msg is passed through as it is, even when empty. On failure, an
     * empty msg is replaced by a default text. An empty response returns without setting anything.
     */
    private void parseSaveResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils2.isEmpty(rawData)) return;
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            boolean isResult = jsonObject.optBoolean("result");
            String msg = jsonObject.optString("msg");
            if (isResult) {
                result.setStatus(1);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                String errMsg = StringUtils2.isEmpty(msg) ? "保存文件失败" : msg;
                result.setMessage(errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, wraps the "url" field in a new CloudDiskFile1 as its download URL. On failure,
     * the server's msg is used, with a default text when it is empty.
     */
    private void parseDetailResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils2.isEmpty(rawData)) return;
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            boolean isResult = jsonObject.optBoolean("result");
            if (isResult) {
                result.setStatus(1);
                String url = jsonObject.optString("url");
                CloudDiskFile1 file = new CloudDiskFile1();
                file.setDownUrl(url);
                result.setData(file);
            } else {
                result.setStatus(0);
                String msg = jsonObject.optString("msg");
                String errMsg = StringUtils2.isEmpty(msg) ? "获取文件下载地址出错" : msg;
                result.setMessage(errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
