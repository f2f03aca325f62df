/*
 * Shows one topic image full screen in a zoomable, drag-aware view, taking its URLs and display
 * options from the fragment arguments. To get a file to show, it checks a local cache file keyed
 * by the original URL, then Glide's disk cache, and then the network. Once a file is displayed,
 * its path is kept in localPath, and later actions read it: rescaling on rotation, the long-press
 * menu, QR decoding, saving to the gallery, forwarding, editing, and uploads to the cloud disk or
 * the collection. An optional original-image bar downloads the full-size file with percent
 * progress and a cancel button. Results from the editor, folder chooser and forward screens come
 * back through onActivityResult, which sends an edited file to the action the editor reports.
 */
package com.elnoren.mobile.group.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.core.fragment.FragmentHost;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.CloudFileUploadTask;
import com.elnoren.mobile.clouddisk.UploadTask;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ColorEvaluator;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.ScanResultHandler;
import com.elnoren.mobile.main.WalletLauncher;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceDeleter;
import com.elnoren.mobile.resource.ResourceMover;
import com.elnoren.mobile.resource.dao.ResourceDao2;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.util.AppPaths;
import com.davemorrissey.labs.subscaleview.FingerPanGroup;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.gartetor.cache.FileCacheManager;
import com.gartetor.cache.ImageCache;
import com.gartetor.common.JsonParser;
import com.gartetor.common.PathResolver;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.sina.weibo.sdk.utils.MD5;
import com.yjing.imageeditlibrary.editimage.EditImageActivity;
import com.yjing.imageeditlibrary.util.EditImageConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a pre-draw listener, the fragment fades the root background from transparent to black.
 * Arguments must be set through newInstance before the view is created.
 */
public class TopicImageViewerFragment extends BaseFragment implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Passed both to setMinimumScaleType and to setDoubleTapZoomStyle in displayImage, so the view
     * works with the min, max and start scales that computeScale returns.
     */
    private static final int SCALE_TYPE_CUSTOM = 3;

    /**
     * Request codes for the screens this fragment opens; onActivityResult tells the results apart
     * by these values.
     */
    private static final int REQUEST_CLOUD_FOLDER = 0x4099;

    private static final int REQUEST_EDIT_IMAGE = 0x409a;
    /**
     * Public so callers can recognise the forward request; onActivityResult takes no action on its
     * result.
     */
    public static final int REQUEST_FORWARD = 0x409b;
    /**
     * When a result arrives with this code and result code 1, the bookshelf dialog opens.
     */
    private static final int REQUEST_SHOW_BOOKSHELF = 993;

    /**
     * Argument keys read in readArguments; EXTRA_OFFSET and EXTRA_TOTAL_COUNT only feed the
     * "n/total" indicator.
     */
    public static final String EXTRA_TOTAL_COUNT = "totalCount";
    public static final String EXTRA_OFFSET = "offset";
    public static final String EXTRA_IMAGE_ITEM = "imageItem";
    public static final String EXTRA_CAN_CHECK_ORI_IMG = "canCheckOriImg";

    /**
     * When true, a thumbnail or downloaded image is followed by the original-image bar through
     * updateOriginalButton.
     */
    private boolean canCheckOriImg = false;
    /**
     * Size in bytes of the original, learned from the URL's _fileSize parameter or from a HEAD
     * request; 0 means unknown. It is passed to DownloadTask2 as the fallback length for progress.
     */
    private long originalSize = 0;

    protected FragmentHost helper;
    /**
     * Receives the decoded QR text from shareText.
     */
    private ScanResultHandler shareHelper;    // 分享助手
    /**
     * Set in onAttach and used as the context for intents, dialogs, the popup and Glide requests.
     */
    private Activity activity;
    /**
     * The running original-image download, kept so the cancel button can stop it and delete its
     * partial file.
     */
    private DownloadTask2 downloadTask;
    /**
     * Thumbnail URL from buildThumbnailUrl; used for the first load, for retries after errors and
     * in forwarded picture info.
     */
    protected String imageUrl;
    /**
     * Full-size image URL; when the item has none, it equals imageUrl.
     */
    protected String originalUrl;

    private SubsamplingScaleImageView imageView;
    private FingerPanGroup fingerGroup;
    private TextView indicatorText;
    private TextView errorText;
    private View errorView;
    private ProgressBar loadingBar;
    /**
     * Shown with no way to cancel while scanQrCode decodes a QR code.
     */
    private ProgressDialog recognizeDialog;
    private View rootView;
    /**
     * Zero-based position of this image in the set; initViews shows it plus one.
     */
    protected int imageOffset;
    protected int totalCount;
    /**
     * Assigned each time a MenuPopup is built, so it always refers to the latest popup's button;
     * saveToCollection disables it when adding to a folder starts.
     */
    private Button subscribeButton;
    private TextView reviewButton;

    // 二维码识别结果: -1 未识别, 0 无二维码, 1 有二维码
    private int qrResult = -1;

    /**
     * Kept so onDestroy can dismiss a popup that is still showing.
     */
    private MenuPopup menuPopup;

    /**
     * Holds an ActivityInfo orientation constant derived from the current Configuration;
     * computeScale uses it to choose between its portrait and landscape rules.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    // 识别二维码的线程池
    private static Executor EXECUTOR = ExecutorProvider.getExecutor();

    private View originalImgView;  //去找原图view
    /**
     * Acts both as the button that starts the original download and as its percent display; it is
     * disabled while a download runs.
     */
    private TextView progressText;
    /**
     * Visible only while DownloadTask2 runs; tapping it cancels the download.
     */
    private ImageView cancelButton;
    private int screenHeight;
    /**
     * Absolute path of the file last passed to displayImage. Save, share, edit, QR decoding and
     * uploads all read it, and it stays null until an image has been shown.
     */
    private String localPath;
    private String tempPath;

    private View uploadView;  //上传信息view
    private ProgressBar uploadProgressBar;
    private TextView uploadCloseButton;
    private TextView reloadButton;
    private TextView uploadPercentText;    // 上传显示
    /**
     * Only one of these three panes is meant to be visible at a time; both upload callbacks switch
     * between them.
     */
    private View uploadingView, uploadSuccessView, uploadFailView;

    private CloudFileUploadTask cloudUploadTask;  // 文件保存云盘
    private UploadTask cloudSaveTask; // 保存至我的收藏
    /**
     * Edited file waiting to be uploaded; uploadImage and uploadToFolder use it in preference to
     * localPath. Both upload callbacks delete it and clear it once they get non-empty data back.
     */
    private String savedFilePath;

    protected PreviewConfig previewConfig;  // 图片查看配置

    /**
     * 创建实例.
     */
    public static TopicImageViewerFragment newInstance(Bundle args) {
        // Arguments are read in onCreateView, not here, so they must be complete before the
        // fragment's view is created.
        TopicImageViewerFragment fragment = new TopicImageViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Animates the background from fully transparent to opaque black over 300 ms. Returning true
     * lets the pending frame draw.
     */
    @Override
    public boolean onPreDraw() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated fraction runs from 0 to 1 and is mapped to the start and end
                // colours by ColorEvaluator.
                float percent = (float) animator.getAnimatedValue();
                int color = ColorEvaluator.evaluate(percent, 0x00000000, 0xFF000000);
                rootView.setBackgroundColor(color);
            }
        });
        animator.setDuration(300);
        animator.start();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: readArguments sets previewConfig, imageOffset and totalCount, which
        // initViews reads; initData sets the orientation that computeScale needs; listeners are
        // bound before any image arrives.
        View view = inflater.inflate(R.layout.fragment_topic_image_viewer, container, false);
        boolean complete = readArguments();
        initViews(view);
        initData();
        bindListeners();
        // If there is no usable URL, nothing is loaded and the spinner is hidden, so the viewer
        // stays blank.
        if (complete) {
            loadImage();
        } else {
            loadingBar.setVisibility(View.GONE);
        }
        return view;
    }

    protected boolean readArguments() {
        Bundle args = getArguments();
        // Even without arguments, a default config is created so initViews can read it safely.
        if (args == null) {
            previewConfig = new PreviewConfig();
            return false;
        }
        canCheckOriImg = args.getBoolean(EXTRA_CAN_CHECK_ORI_IMG, false);
        TopicImage imageItem = args.getParcelable(EXTRA_IMAGE_ITEM);
        imageOffset = args.getInt(EXTRA_OFFSET);
        totalCount = args.getInt(EXTRA_TOTAL_COUNT);
        previewConfig = imageItem != null ? imageItem.getConfig() : null;
        if (previewConfig == null) {
            previewConfig = new PreviewConfig();
        }
        // At least one of the two image URLs must be non-blank; otherwise the fragment shows
        // nothing.
        if (imageItem == null ||
                (StringUtils2.isBlank(imageItem.getImgUrl()) && StringUtils2.isBlank(imageItem.getLitimg()))) {
            return false;
        }
        String litImgUrl = imageItem.getLitimg();
        if (StringUtils2.isBlank(litImgUrl)) { // 使用原图
            litImgUrl = imageItem.getImgUrl();
        }
        this.imageUrl = buildThumbnailUrl(litImgUrl);
        this.originalUrl = imageItem.getImgUrl();
        // With no full-size URL, the thumbnail stands in, so cache lookups and downloads keyed on
        // originalUrl still have a value.
        if (StringUtils2.isEmpty(originalUrl)) { // 原图为空，使用缩略图
            this.originalUrl = this.imageUrl;
        }
        return !StringUtils2.isBlank(imageUrl) || !StringUtils2.isBlank(originalUrl);
    }

    /**
     * Looks up every view and sets the initial visibility. The upload panel starts hidden, and the
     * review button appears only when the config asks for it.
     */
    private void initViews(View view) {
        loadingBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        loadingBar.setVisibility(View.VISIBLE);
        indicatorText = (TextView) view.findViewById(R.id.tvIndicator);
        // For example, offset 0 and total 5 show "1/5".
        indicatorText.setText((imageOffset + 1) + "/" + totalCount);
        imageView = (SubsamplingScaleImageView) view.findViewById(R.id.ivImage);
        errorText = (TextView) view.findViewById(R.id.error_text);
        errorView = view.findViewById(R.id.rl_error_view);
        originalImgView = view.findViewById(R.id.rlCheckOriginalImg);
        progressText = (TextView) view.findViewById(R.id.tvProgress);
        cancelButton = (ImageView) view.findViewById(R.id.ivCanncel);
        rootView = view.findViewById(R.id.rootView);
        uploadView = view.findViewById(R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        uploadProgressBar = (ProgressBar) uploadView.findViewById(R.id.progress_bar);
        uploadCloseButton = (TextView) uploadView.findViewById(R.id.btn_close);
        uploadPercentText = (TextView) uploadView.findViewById(R.id.tv_progress);
        uploadingView = uploadView.findViewById(R.id.rl_upload);
        uploadSuccessView = uploadView.findViewById(R.id.rl_upload_success);
        uploadFailView = uploadView.findViewById(R.id.rl_upload_fail);
        reloadButton = (TextView) uploadView.findViewById(R.id.tv_fail_reload);
        reloadButton.setText("上传失败");
        fingerGroup = (FingerPanGroup) view.findViewById(R.id.fingerGroup);
        reviewButton = (TextView) view.findViewById(R.id.tvReview);
        // Only the value 1 shows the review (edit) button; any other value hides it.
        if (previewConfig.getShowReview() == 1) {  //编辑按钮显示
            reviewButton.setVisibility(View.VISIBLE);
        } else {
            reviewButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before loadImage, because computeScale reads the orientation set here.
     */
    private void initData() {
        screenHeight = ScreenUtil.getScreenHeight(getActivity());
        updateOrientation();
        shareHelper = new ScanResultHandler(this);
    }

    /**
     * Maps the Configuration orientation to an ActivityInfo constant. Any value other than
     * landscape, including undefined, is treated as portrait.
     */
    private void updateOrientation() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /**
     * All click listeners share clickListener, which tells the source apart by view identity. The
     * long-click listener opens the action menu instead.
     */
    private void bindListeners() {
        progressText.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        uploadCloseButton.setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);
        reviewButton.setOnClickListener(clickListener);
        imageView.setOnImageEventListener(imageEventListener);
        fingerGroup.setOnAlphaChangeListener(alphaListener);
        imageView.setOnLongClickListener(longClickListener);
    }

    /**
     * Looks for a ready file in this order: the permanent cache path of originalUrl, then Glide's
     * disk cache for originalUrl. If neither is there, it downloads either the original or the
     * thumbnail, depending on the config. A hit in either cache shows the file directly, without
     * the original-image bar.
     */
    private void loadImage() {
        // The cache path is derived from the original URL, so a file found here is the full-size
        // image.
        String defaultCachePath = ImageCache.getCachePath(originalUrl);
        final File localFile = new File(defaultCachePath);
        if (localFile.exists()) {
            displayImage(localFile);
            return;
        }
        File glideCacheFile = null;
        // Opens Glide's photo cache directory with a size limit of 262144000 bytes (250 MiB) and
        // looks up a UrlCacheKey for originalUrl with an empty signature. The lookup finds a file
        // only if this key's digest equals the one under which the file was stored.
        File glideCacheDir = Glide.getPhotoCacheDir((Context) activity);
        if(glideCacheDir!=null) {
          glideCacheFile=  com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.create(glideCacheDir, 262144000L)
         .get(new UrlCacheKey(originalUrl, com.bumptech.glide.signature.EmptySignature.obtain()));
       }
        if (glideCacheFile !=null && glideCacheFile.exists()) {
            displayImage(glideCacheFile);
            return;
        }
        // A value of 1 means load only the original; otherwise the thumbnail flow in showImage
        // runs.
        if(previewConfig.getJustShowOriginImg()==1) { //只展示原图
           loadOriginalFromCache(defaultCachePath, localFile);
        }else {
            showImage(imageUrl);
        }
    }

    /**
     * Starts a thumbnail preload so something appears while the original downloads. It then
     * downloads the original into the permanent cache path keyed by originalUrl.
     */
    private void loadOriginalFromCache(String defaultCachePath, File localFile) {
        startPreloadTask();
        if (localFile.exists()) {
            displayImage(localFile);
        }
        downloadImage(defaultCachePath, originalUrl);
    }

    /**
     * Downloads remoteUrl through Glide into Glide's own file. It then copies that file to
     * destName, so later cache lookups find it there, and displays Glide's file rather than the
     * copy.
     */
    private void downloadImage(final String destName, String remoteUrl) {
        Glide.with(getActivity())
                .download((remoteUrl))
                .into(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File file, com.bumptech.glide.request.transition.Transition<? super File> transition) {
                        // The callback can arrive after the fragment has been detached; without
                        // this check, the view and resource calls below would run on a detached
                        // fragment.
                        if (!isAdded()) return;
                        loadingBar.setVisibility(View.GONE);
                        if (file != null && file.isFile() && file.exists()) {
                            ActivityUtils.copyFile(file, new File(destName));
                            displayImage(file);
                        }
                        // After a successful or empty result, the original-image bar is offered
                        // whenever the arguments allow it.
                        if(canCheckOriImg){
                            updateOriginalButton();
                        }
                    }

                    @Override
                    public void onStart() {
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed download shows the error view, whose tap handler retries with
                        // the thumbnail URL.
                        loadingBar.setVisibility(View.GONE);
                        showLoadError();
                    }
                });
    }

    /**
     * Fetches the thumbnail in the background and shows it when done; a blank imageUrl skips this.
     */
    private void startPreloadTask() {
        if (!StringUtils2.isBlank(imageUrl)) {
            new ShareImageTask().execute(imageUrl);
        }
    }

    /**
     * Runs when the image is tapped. It closes through the activity's back handling and swaps in a
     * fade transition.
     */
    private void closeViewer() {
        if (isFinishing()) {
            return;
        }
        getActivity().onBackPressed();
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @SuppressLint("CheckResult")
    private void showImage(final String downUrl) {
        // Clears any earlier error, since this method is also the retry path.
        errorView.setVisibility(View.GONE);
        String targetPath;
        boolean isOriginFile = false;
         boolean  isLocalDownLoadFile=downUrl.startsWith("file://");
        if(isLocalDownLoadFile){
            targetPath=downUrl;
        }else {
            targetPath=ImageCache.getCachePath(downUrl);
            isOriginFile = new File(targetPath).exists();
            if(!isOriginFile){
                targetPath=ImageCache.getTempCachePath(downUrl);
            }
        }
        if (!StringUtils2.isEmpty(targetPath) && new File(targetPath).exists()) {  //文件存在
            displayImage(new File(targetPath));
            // A file from the temporary cache is treated as a thumbnail, so the user is offered
            // the original.
            if (canCheckOriImg && !isOriginFile) {
                updateOriginalButton();
            }
        }else {
            // Both the preload and the download fetch the same URL; each displays its file when it
            // arrives.
            startPreloadTask();
            downloadImage(targetPath, downUrl);
        }
    }

    /**
     * Shows the error view; tapping its text calls showImage again with the thumbnail URL.
     */
    private void showLoadError() {
        loadingBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(imageUrl);
            }
        });

    }

    /**
     * Ignores calls while the host is finishing or when the file is missing. Exceptions from
     * decoding bounds or from setting the image are only printed.
     */
    private void displayImage(File localFile) {
        if (isFinishing() || localFile == null || !localFile.exists()) return;
        try {
            // Recorded before scaling so rotation, the menu, the editor and uploads all work on
            // this file.
            localPath = localFile.getAbsolutePath();
            float[] scales = computeScale(localFile);
            imageView.setMinScale(scales[1]);
            imageView.setMaxScale(scales[2]);
            imageView.setMinimumScaleType(SCALE_TYPE_CUSTOM);
            // The value from PathResolver.readRotation is passed as the orientation of the initial
            // view state. That state starts at the computed default scale, centred at (0, 0).
            int degree = PathResolver.readRotation(localFile.getAbsolutePath());
            imageView.setImage(ImageSource.uri(Uri.fromFile(localFile)).tilingDisabled(),
                    new ImageViewState(scales[0], new PointF(0, 0), degree));
            imageView.setDoubleTapZoomStyle(SCALE_TYPE_CUSTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {default, min, max} scale for the view, using only the image bounds. Available
     * height is the screen height minus the status bar. Example: portrait, 1080×1920 screen, 60 px
     * bar, so 1860 px; a 1000×4000 image gives default 1.08, min min(0.465, 1.08) = 0.465 and max
     * max(1.395, 2.16) = 2.16.
     */
    private float[] computeScale(File localFile) {
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        int statusBarHeight = getStatusBarHeight();
        int screenHeight = ScreenUtil.getScreenHeight(getActivity()) - statusBarHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the width and height, so large images are not loaded into memory here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localFile.getAbsolutePath(), options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        options.inJustDecodeBounds = false;
        // An image that cannot be decoded reports zero size and gets scale 1 for all three values.
        if(imageHeight==0 ||imageWidth==0){  //图片出错时
            return new float[]{1,1,1};
        }
        float defaultScale;
        float minScale;
        float maxScale;
        // The tall branch applies when the image is at least as tall as the available height. In
        // landscape, it fits the height: a 1000×3000 image on a 1920-wide screen with 1020 px
        // available gives default and min 0.34, and max max(1.02, 1.92) = 1.92.
        if(imageHeight>=screenHeight){  //长图或者宽图
             if(orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){  //竖屏
                 defaultScale=(float)screenWidth/imageWidth;
                 // The min scale lets the whole image fit vertically unless fitting the width is
                 // already smaller.
                 minScale=Math.min((float)screenHeight/imageHeight, defaultScale);
                 maxScale=Math.max(minScale*3, defaultScale*2);
             }else {          //横屏
                 defaultScale=(float)screenHeight/imageHeight;
                 maxScale=Math.max(defaultScale*3, (float)screenWidth/imageWidth);
                 minScale=defaultScale;
             }
        }else {
            // Example for a short image in portrait: 500×400 on 1080 width and 1860 height gives
            // default 2.16, min min(4.65, 2.16) = 2.16 and max 6.48.
            if(orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){  //竖屏
                defaultScale=(float)screenWidth/imageWidth;
                minScale=Math.min((float)screenHeight/imageHeight, defaultScale);
                maxScale=minScale*3;
            }else {          //横屏
                // In landscape, the smaller of the width-fit and height-fit scales is used. For
                // example, 800×600 on 1920 width and 1020 height gives 2.4 and 1.7, so default and
                // min are both 1.7 and max is 5.1.
                float heightScale=(float)screenHeight/imageHeight;
                defaultScale=(float)screenWidth/imageWidth;
               if(!(heightScale>defaultScale)){
                   defaultScale=heightScale;
               }
               minScale=Math.min(heightScale, defaultScale);
               maxScale=minScale*3;
            }
        }
        return new float[]{defaultScale,minScale,maxScale};
    }

    /**
     * Reads the platform's status bar height dimen. If that resource is missing it returns -1,
     * which makes the available height one pixel larger than the screen.
     */
    private int getStatusBarHeight() {
        int result = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Records the new orientation the same way updateOrientation does. It then shows the current
     * file again so computeScale uses the new orientation; before any image is shown, only the
     * orientation changes.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // localPath is null until displayImage has run, so there is nothing to rescale yet.
        if (StringUtils2.isBlank(localPath)) {
            return;
        }
        displayImage(new File(localPath));
    }
    /**
     * Uploads to the collection through UploadTask. It prefers an edited file waiting in
     * savedFilePath over the displayed file, and stops quietly when neither path points to an
     * existing file.
     */
    private void uploadImage() {
        String filePath;
        if (!StringUtils2.isBlank(savedFilePath)) {
            filePath = savedFilePath;
        } else {
            filePath = localPath;
        }
        if (StringUtils2.isEmpty(filePath)) {
            return;
        }
        File localFile = new File(filePath);
        if (!localFile.exists()) {
            return;
        }
        // A dated copy in the cloud temp directory is uploaded, not the source file.
        File tempFile = copyToCloudCache(localFile);
        if (tempFile != null) {
            cloudSaveTask = new UploadTask(tempFile, getContext());
            cloudSaveTask.setCallback(cloudSaveListener);
            cloudSaveTask.execute();
        }
    }

    /**
     * Handles taps for every view bound in bindListeners, comparing the view with each field by
     * reference.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Downloads the original into the permanent cache path of imageUrl, not of
            // originalUrl. A later showImage(imageUrl) therefore finds it as an original file and
            // hides the bar.
            if (v == progressText) {
                String defaultCachePath = ImageCache.getCachePath(imageUrl);
                downloadTask = new DownloadTask2(defaultCachePath, originalSize);
                downloadTask.execute(originalUrl);
            } else if (v == cancelButton) {
                // Cancels with interruption, restores the bar, and deletes whatever part of the
                // file was written. AsyncTask calls no onPostExecute after a cancel, so the UI is
                // restored here.
                if (downloadTask != null && !downloadTask.isCancelled()) {
                    downloadTask.cancel(true);
                    cancelButton.setVisibility(View.GONE);
                    progressText.setEnabled(true);
                    updateOriginalButton();
                    if (!StringUtils2.isEmpty(downloadTask.getTargetPath())) {
                        File file = new File(downloadTask.getTargetPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } else if (v == uploadCloseButton) {
                // Closing the panel calls each task's onCancelled and hides the panel, whatever
                // state it is in.
                if (cloudUploadTask != null) {
                    cloudUploadTask.onCancelled();
                }
                if (cloudSaveTask != null) {
                    cloudSaveTask.onCancelled();
                }
                uploadView.setVisibility(View.GONE);
            }else  if (v == reloadButton) {
                if (cloudUploadTask != null) {
                    cloudUploadTask.execute();
                }
                if (cloudSaveTask != null) {
                    cloudSaveTask.execute();
                }
            }else if (v == imageView) {
                // A single tap on the image closes the viewer. A long press is consumed by
                // longClickListener, so it does not also close.
                closeViewer();
            }else if(v== reviewButton){
                editImage();
            }
        }
    };
    /**
     * Reacts to vertical drags from FingerPanGroup. Beyond 10 px in either direction, the
     * indicator and original-image bar are hidden; for example, y = -12 hides them and y = 8 shows
     * them again.
     */
    private FingerPanGroup.onAlphaChangedListener alphaListener = new FingerPanGroup.onAlphaChangedListener() {
        @Override
        public void onAlphaChanged(float alpha) {

        }

        @Override
        public void onTranslationYChanged(float y) {
            if (Math.abs(y) <= 10) {
                indicatorText.setAlpha(1f);
                originalImgView.setAlpha(1f);
            } else {
                indicatorText.setAlpha(0);
                originalImgView.setAlpha(0);
            }
        }
    };

    private Button findButton(View v, int id) {
        return (Button) v.findViewById(id);
    }
    /**
     * onReady clears the spinner and error view once the image can be drawn. A preview failure
     * only stops the spinner, and the other events are ignored.
     */
    private SubsamplingScaleImageView.OnImageEventListener imageEventListener = new SubsamplingScaleImageView.OnImageEventListener() {

        @Override
        public void onReady() {
            errorView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onImageLoaded() {
        }

        @Override
        public void onPreviewLoadError(Exception e) {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onImageLoadError(Exception e) {
        }

        @Override
        public void onTileLoadError(Exception e) {
        }

        @Override
        public void onPreviewReleased() {
        }

    };
    /**
     * Opens the image editor on localPath and does nothing if no displayed file exists. The output
     * name replaces the file name in localPath with an MD5 hex digest of a generated key plus
     * ".jpg"; for example, /c/abc.png becomes /c/<digest>.jpg in the same folder.
     */
    private void editImage() {
        if (StringUtils2.isBlank(localPath)) {
            return;
        }
        File localFile = new File(localPath);
        if (!localFile.exists()) {
            return;
        }
        String fileName = localFile.getName();
        String uriKey = MD5.hexdigest(EditImageConstants.generateKey());
        String saveFileName = localPath.replace(fileName, uriKey + ".jpg");
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("showMenu", previewConfig.getShowOpt());
        // The editor returns the chosen label as resultType, and onActivityResult compares it with
        // these same string resources. Labels and handling therefore have to match.
        List<String> menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.image_edit_forward));
        // The replace action is offered only when the config's replace flag is 1.
        if(previewConfig.getReplace()==1) {
            menuItems.add(getString(R.string.image_edit_replace_image));
        }
        menuItems.add(getString(R.string.image_edit_save_to_cloud));
        menuItems.add(getString(R.string.image_edit_save_image));
        intent.putStringArrayListExtra("menuItem", (ArrayList<String>) menuItems);
        intent.putExtra("file_path", localPath);
        intent.putExtra("extra_output", saveFileName);
        startActivityForResult(intent, REQUEST_EDIT_IMAGE);
    }

    /**
     * Forwards one picture, pairing the given local file with the thumbnail URL. The edited file
     * or the displayed file can be passed in.
     */
    private void forwardImage(String forwardPath) {
        List<ForwardPictureInfo> imageInfoList=new ArrayList<>();
        ForwardPictureInfo  info=new ForwardPictureInfo();
        info.setLocalPath(forwardPath);
        info.setImgUrl(imageUrl);
        imageInfoList.add(info);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(imageInfoList);
        // Mode 2 with no attachments; the forward result comes back under REQUEST_FORWARD.
        startForward(2,sourceData,null,REQUEST_FORWARD);
    }

    /**
     * Puts the source data, mode and attachment list (which may be null) into one Bundle for
     * ForwardActivity.
     */
    public void startForward(int mode, SourceData sourceData, ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("sourceData", sourceData);
        data.putInt("forwardMode", mode);
        data.putParcelableArrayList("attachments", attachments);
        intent.putExtras(data);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The chosen folder comes back as the "folder" extra under REQUEST_CLOUD_FOLDER, and is then
     * passed to uploadToFolder.
     */
    private void chooseCloudFolder() {
        Intent intent = new Intent(getActivity(), CloudChooseFolderActivity.class);
        intent.putExtra("mode", 0x8097);
        startActivityForResult(intent, REQUEST_CLOUD_FOLDER);
    }

    /**
     * Uploads to the chosen cloud folder, using the same file choice as uploadImage. parentFolder
     * must not be null, because its resource id is read directly.
     */
    private void uploadToFolder(CloudDiskFile1 parentFolder) {
        String filePath;
        if (!StringUtils2.isBlank(savedFilePath)) {
            filePath = savedFilePath;
        } else {
            filePath = localPath;
        }
        if (StringUtils2.isEmpty(filePath)) {
            return;
        }
        File localFile = new File(filePath);
        if (!localFile.exists()) {
            return;
        }
        File tempFile = copyToCloudCache(localFile);
        if (tempFile != null) {
            // The task is kept in a field so the close button and the back key can reach it.
            cloudUploadTask = new CloudFileUploadTask(tempFile, parentFolder.getResid(), getContext());
            cloudUploadTask.setCallback(cloudUploadListener);
            cloudUploadTask.execute();
        }
    }

    /**
     * Creates the temp directory when it is missing, then copies the file into it. Names have
     * one-second resolution, so two copies in the same second share a name.
     */
    private File copyToCloudCache(File src) {
        File dest = null;
        if (!CloudDetailsActivity.tempDir.exists()) {
            CloudDetailsActivity.tempDir.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String fileName = "图片" + sdf.format(date) + ".jpg";
        dest = new File(CloudDetailsActivity.tempDir, fileName);
        ActivityUtils.copyFile(src, dest);
        return dest;
    }

    // 监听上传至我的收藏的保存
    private UploadTask.UploadCallback cloudSaveListener = new UploadTask.UploadCallback() {
        @Override
        public void onStart() {
            // The panel itself is not made visible here; onProgress shows it when the first
            // progress report arrives.
            uploadingView.setVisibility(View.VISIBLE);
            uploadFailView.setVisibility(View.GONE);
            uploadSuccessView.setVisibility(View.GONE);
            uploadProgressBar.setProgress(0);
            uploadPercentText.setText("");
        }
        @Override
        public void onResult(Result result) {
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            String data = result.getRawData();
            if (StringUtils2.isEmpty(data)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                boolean success = jsonObject.optBoolean("result");
                if (success) {
                    uploadingView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.GONE);
                    uploadSuccessView.setVisibility(View.VISIBLE);
                    // On success the whole panel is hidden at once, so the success pane set just
                    // above is not seen.
                    uploadView.setVisibility(View.GONE);
                    saveToCollection(data);
                    loadingBar.setVisibility(View.GONE);
                } else {
                    // On failure, the fail pane stays visible for one second before the panel
                    // hides.
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    uploadSuccessView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The edited file is deleted even if the JSON could not be parsed; a later upload then
            // falls back to localPath.
            if (!StringUtils2.isBlank(savedFilePath)) {
                File file = new File(savedFilePath);
                if (file.exists()) {
                    file.delete();
                }
                savedFilePath = null;
            }
        }
        @Override
        public void onProgress(int progress, int total) {
            uploadView.setVisibility(View.VISIBLE);
            uploadProgressBar.setMax(total);
            uploadProgressBar.setProgress(progress);
            uploadPercentText.setText(((int) (progress * 1.0 / total * 100)) + "%");
        }
    };

    // 监听 保存云盘的上传情况
    private CloudFileUploadTask.UploadCallback cloudUploadListener = new CloudFileUploadTask.UploadCallback() {
        @Override
        public void onStart() {
            // Unlike the collection upload, this one shows the panel as soon as it starts.
            uploadView.setVisibility(View.VISIBLE);
            uploadingView.setVisibility(View.VISIBLE);
            uploadFailView.setVisibility(View.GONE);
            uploadSuccessView.setVisibility(View.GONE);
            uploadProgressBar.setProgress(0);
            uploadPercentText.setText("");
        }

        @Override
        public void onResult(Result result) {
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            String data = result.getRawData();
            if (StringUtils2.isEmpty(data)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                boolean success = jsonObject.optBoolean("result");
                if (success) {
                    uploadingView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.GONE);
                    uploadSuccessView.setVisibility(View.VISIBLE);
                    // On success, the success pane stays visible for one second before the panel
                    // hides.
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    loadingBar.setVisibility(View.GONE);
                } else {
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    uploadSuccessView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!StringUtils2.isBlank(savedFilePath)) {
                File file = new File(savedFilePath);
                if (file.exists()) {
                    file.delete();
                }
                savedFilePath = null;
            }
        }

        @Override
        public void onProgress(int progress, int total) {
            uploadProgressBar.setMax(total);
            uploadProgressBar.setProgress(progress);
            uploadPercentText.setText(((int) (progress * 1.0 / total * 100)) + "%");
        }
    };


    /**
     * While the upload panel is visible, the first back press only hides it and cancels both
     * uploads. Otherwise the press goes to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (uploadView.getVisibility() == View.VISIBLE) {
            uploadView.setVisibility(View.GONE);
            if (cloudUploadTask != null) {
                cloudUploadTask.onCancelled();
            }
            if (cloudSaveTask != null) {
                 cloudSaveTask.onCancelled();
            }
        }else {
            super.onBackPressed();
        }
        return false;
    }

    /**
     * Reads the uploaded file description from the "data" field of the response and gives it a
     * dated name if it has none. It then converts it to a Resource for the current user. If the
     * DAO already holds that key, only a toast appears; otherwise the user picks a folder and the
     * resource is added there.
     */
    private void saveToCollection(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // A JSONException from the response is caught below and only printed.
            CloudDiskFile1 file = JsonParser.getInstance().fromJson(object.optString("data"), CloudDiskFile1.class);
            if (StringUtils2.isEmpty(file.getName())) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                String fileName = "图片" + sdf.format(date) + ".jpg";
                file.setName(fileName);
            }
            UserInfo user = LoginManager.getInstance(getContext()).getCurrentUser();
            final Resource resource = CloudDiskFileHelper.toResource(file, user);
            Resource res = ResourceDao2.getInstance(getActivity()).get(user.getId(), "100000019", "" + resource.getKey());
            if (res == null) {
                ResourceMover.selectFolder(getActivity(), new ResourceMover.MoveCallback() {
                    @Override
                    public void onMoved(Resource resourceDirectory) {
                        ResourceDeleter.addToFolder(getActivity(), resourceDirectory, resource, new ResourceDeleter.DeleteCallback() {
                            @Override
                            public void onStart() {
                                // Disabled when adding starts. Nothing in this flow enables it
                                // again, but each new popup brings a fresh button.
                                subscribeButton.setEnabled(false);
                            }
                            @Override
                            public void onFinished(Result result) {
                                if (isFinishing()) {
                                    return;
                                }
                                ToastUtils2.showMessage(getActivity(), result.getMessage());
                            }
                        });
                    }
                });
            } else {
                ToastUtils2.showMessage(getActivity(), getContext().getString(R.string.subscribe_to_my_collection));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each returned result to its handler by request code. The base class still receives
     * every result afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CLOUD_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The chooser returns the folder as a Parcelable extra.
                CloudDiskFile1 folder = data.getParcelableExtra("folder");
                uploadToFolder(folder);
            }
        } else if (requestCode == REQUEST_EDIT_IMAGE) {
            // The editor returns the saved path, whether the image changed, and the label of the
            // chosen action. Unedited results are ignored.
            if (data != null && resultCode == Activity.RESULT_OK) {
                String savePath = data.getStringExtra("save_file_path");
                boolean isEdit = data.getBooleanExtra("image_is_edit", false);
             String resultType = data.getStringExtra("resultType");   //操作类型
                if (isEdit) { // 判断是否已编辑
                    File file = new File(savePath);
                    if (StringUtils2.isBlank(savePath) || !file.exists()) {
                        return;
                    }
                    // With the option menu on, the chosen label selects the action. Otherwise the
                    // edited path and originalUrl go back to the host activity, which then
                    // finishes.
                    if(previewConfig.getShowOpt()==1){  //显示编辑菜单时按操作类型处理
                        if(StringUtils2.isEqual(getString(R.string.image_edit_save_to_cloud), resultType)){ //保存云盘
                            // Stored before the chooser opens, so uploadToFolder picks up the
                            // edited file when the folder comes back.
                            savedFilePath = savePath;
                            chooseCloudFolder();
                        }else if(StringUtils2.isEqual(getString(R.string.image_edit_forward), resultType)){ //转发
                            forwardImage(savePath);
                        }else if(StringUtils2.isEqual(getString(R.string.image_edit_save_image), resultType)){ //保存图片
                            saveToGallery(savePath);
                        } else if(StringUtils2.isEqual(getString(R.string.image_edit_replace_image), resultType)){ //替换图片
                            // Replacing only redisplays the edited file here; subclasses can
                            // override displayPath to do more with the offset.
                            displayPath(savePath, imageOffset);
                        } else {
                            showToast("不支持参数！！");
                        }
                    }else {
                        Intent intent=new Intent();
                        intent.putExtra("filePath",savePath);
                        intent.putExtra("originalUrl",originalUrl);
                        activity.setResult(Activity.RESULT_OK,intent);
                        activity.finish();
                    }
                }
            }
        } else if (requestCode == REQUEST_FORWARD) {
            // 转发结果无需处理
        }else if (requestCode==REQUEST_SHOW_BOOKSHELF){
            // Only result code 1 prompts; any other result is ignored.
            if (resultCode == 1) {
                showBookshelfDialog(); // 弹出框提示 （关闭还是继续扫描）
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook for subclasses; by default it shows the file and ignores the offset.
     */
    protected void displayPath(String path, int mOffset) {
        displayImage(new File(path));
    }

    // 保存图片至相册
    private void saveToGallery (String saveFilePath) {
        // Copies into an app image folder under a millisecond-timestamp name and inserts a
        // MediaStore row whose DATA column points at the copy. The gallery can list the image
        // through that row.
        File dir = FileCacheManager.getInstance().getDir("chaoxingmobile_images");
        File destFile = new File(dir, System.currentTimeMillis() + ".jpg");
        ActivityUtils.copyFile(new File(saveFilePath), destFile);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, destFile.getAbsolutePath());
        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ToastUtils2.showMessage(getActivity(), getString(R.string.preview_image_save));
    }

    /**
     * 扫描图片中的二维码.
     */
    private void scanQrCode(final String savePath) {
        // Blocks interaction with a non-cancelable progress dialog, registered with DialogManager,
        // while the decoding runs.
        recognizeDialog = new ProgressDialog(activity, R.style.LibZxingScanProgressDialog);
        recognizeDialog.setMessage("正在识别...");
        recognizeDialog.setCancelable(false);
        recognizeDialog.show();
        DialogManager.getInstance().register(recognizeDialog);
        // Decodes on a plain thread, then posts back through the fragment's handler one second
        // later. The dialog is dismissed there, and the alert or shareText runs on the handler's
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final com.google.zxing.Result result = com.google.zxing.client.android.QrImageDecoder.decode(savePath);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recognizeDialog != null && recognizeDialog.isShowing()) {
                            recognizeDialog.dismiss();
                        }
                        // A null result means no QR code was found, so an alert is shown instead
                        // of passing text on.
                        if (result == null) {
                            AlertDialog mAlertDialog = new AlertDialog.Builder(activity)
                                    .setTitle(R.string.libzxing_tip)
                                    .setMessage(R.string.libzxing_empty_result)
                                    .setPositiveButton(R.string.libzxing_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            mAlertDialog.show();
                            DialogManager.getInstance().register(mAlertDialog);
                            return;
                        }
                        shareText(result.getText());
                    }
                }, 1000);
            }
        }).start();
    }

    /**
     * 异步识别本地的二维码图片.
     */
    private void recognizeQrAsync() {
        // Runs on the shared executor instead of AsyncTask's serial default, and caches the
        // outcome in qrResult as 0 or 1. Later long presses then open the menu without decoding
        // again.
        new AsyncTask<Void, Void, com.google.zxing.Result>() {

            @Override
            protected com.google.zxing.Result doInBackground(Void... params) {
                return com.google.zxing.client.android.QrImageDecoder.decode(localPath);
            }

            @Override
            protected void onPostExecute(com.google.zxing.Result result) {
                // The menu is skipped if the host started finishing while decoding ran.
                if (!isFinishing()) {
                    if (result == null) {
                        qrResult = 0;
                    } else {
                        qrResult = 1;
                    }
                    showMenu(qrResult);
                }
            }
        }.executeOnExecutor(EXECUTOR);
    }

    /**
     * The first long press decodes the displayed file before opening the menu; later ones reuse
     * qrResult.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // 点击图片 显示图片 长按事件操作,如保存,解析二维码
            longPressState = 0;
            if (qrResult == -1) {
                // 表示没有识别.
                recognizeQrAsync();
            } else {
                showMenu(qrResult);
            }
            // Returning true consumes the press, so the image's click listener does not close the
            // viewer.
            return true;
        }
    };

    private int longPressState;

    /**
     * 显示弹窗菜单 点击图片长按事件
     */
    private void showMenu(int qrResult) {
        if (isFinishing()) {
            return;
        }
        // A new popup is built on every call. The QR button shows only for a qrResult of 1 and the
        // edit button only for an edit flag of 1; the popup is anchored at the bottom of the
        // fragment's view.
        menuPopup = new MenuPopup(activity, qrResult,previewConfig.getEdit());
        menuPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(menuPopup);
    }

    /**
     * Passes decoded QR text to ScanResultHandler, which decides what to do with it.
     */
    protected void shareText(final CharSequence text) {
        String result = text.toString();
        shareHelper.handleScanResult(result);
    }

    /**
     * 查找原图
     */
    private void updateOriginalButton() {
        if (isFinishing()) {
            return;
        }
        // With the size-fetch flag at 1, a HEAD request fills in the size later and the label is
        // shown without it for now. Otherwise the size comes from _fileSize; for example, 2097152
        // shows "(2.0M)" and is stored in originalSize.
        if(previewConfig.getGetOriginSize()==1) {
            new ContentLengthTask(originalUrl).execute();
            progressText.setText(R.string.check_original_img);
        }else {
           int size= parseFileSize(originalUrl);

           if(size!=-1){
               progressText.setText(getString(R.string.check_original_img)+"("+ formatFileSize(size)+")");
               originalSize=size;
           }else{
               progressText.setText(R.string.check_original_img);
           }
        }
        // The bar becomes visible on every path, with or without a known size.
        originalImgView.setVisibility(View.VISIBLE);
    }

   /**
    * Returns the first non-blank _fileSize query value as an int, or -1. That covers an invalid
    * URL, no query, a missing key, an empty value, and any parse error, such as a non-number or a
    * value beyond int range. Example: "?a=1&_fileSize=5120" gives 5120; "?_fileSize=" gives -1.
    */
   private int parseFileSize(String downUrl){
       try {
           if(!URLUtil.isValidUrl(downUrl)){
               return -1;
           }
           URL url = new URL(downUrl);
           String query = url.getQuery();
           if(query!=null) {
               String[] params = query.split("&");
               if (params != null) {
                   for (String param : params) {
                       int index = param.indexOf("=");
                       // Keys are URL-decoded; a parameter with no '=' is treated as a key on its
                       // own, with no value.
                       String key = index > 0 ? URLDecoder.decode(param.substring(0, index), "UTF-8") : param;
                       if (key.equals("_fileSize")) {
                           String value = (index > 0 && param.length() > index + 1) ? URLDecoder.decode(param.substring(index + 1), "UTF-8") : null;
                           if (!StringUtils2.isBlank(value)) {
                               return Integer.parseInt(value);
                           }
                       }
                   }
               }
           }
       }catch (Exception e){

       }
       return -1;
   }

    /**
     * Formats with one decimal using binary units: 1023 gives "1023B", 1536 gives "1.5K", 1048576
     * gives "1.0M". String.format uses the default locale, so the decimal separator can be a
     * comma.
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize < 1024) {
            return fileSize + "B";//B
        } else if (fileSize < 1048576) {
            return String.format("%.1f", fileSize / 1024f) + "K";//K
        } else if (fileSize < 1073741824) {
            return String.format("%.1f", fileSize / 1048576f) + "M";//M
        } else {
            return String.format("%.1f", fileSize / 1073741824.0d) + "G";//G
        }
    }

    /**
     * Asks the server for the original's size with a HEAD request and updates the bar label once
     * the size is known.
     */
    private class ContentLengthTask extends AsyncTask<String, Void, Integer> {

        String url;

        public ContentLengthTask(String url) {
            this.url = url;
        }

        @Override
        protected Integer doInBackground(String... params) {
            int length = 0;
            try {
                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("HEAD");
                // getContentLength is -1 when the server sends no length, and an exception leaves
                // 0. Neither value changes the label.
                length = conn.getContentLength();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return length;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (activity.isFinishing() || !isAdded()) {
                return;
            }
            // Only positive sizes are shown and stored for later progress fallback.
            if (integer > 0) {
                progressText.setText(getString(R.string.check_original_img) + "(" +
                         formatFileSize(integer) + ")");
                originalSize = integer;
            }
        }
    }

    private void showToast(String message) {
        ToastUtils2.showToast(getActivity(), message);
    }

    /**
     * Builds the thumbnail request size from the rw and rh query parameters, which are taken as
     * the image's own size. Example on a 1080×1920 screen: rw=800, rh=600 requests 800×600;
     * rw=2000, rh=3000 requests 1080×1920. Missing or unparseable values request the screen size.
     */
    protected String buildThumbnailUrl(String litImgUrl) {
        int reqHeight = ScreenUtil.getScreenHeight(getActivity());
        int reqWidth = ScreenUtil.getScreenWidth(getActivity());
        int imageWidth = 0;
        int imageHeight;
        try {
            Uri uri = Uri.parse(litImgUrl);
            String rw = uri.getQueryParameter("rw");
            String rh = uri.getQueryParameter("rh");
            if (!StringUtils2.isEmpty(rw) && !StringUtils2.isEmpty(rh)) {
                imageWidth = Integer.parseInt(rw);
                imageHeight = Integer.parseInt(rh);
            } else {
                imageHeight = 0;
                imageWidth = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageHeight = 0;
        }
        // 图片尺寸小于屏幕时按图片尺寸请求
        if (imageWidth > 0 && imageHeight > 0 && (imageWidth < reqWidth || imageHeight < reqHeight)) {
            reqHeight = imageHeight;
            reqWidth = imageWidth;
        }
        return ActivityUtils.buildImageUrl(litImgUrl, reqWidth, reqHeight, 0);
    }

    /**
     * Dismisses an open menu so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }
    /**
     * Offers two choices: the positive button goes to the bookshelf, and the negative button,
     * labelled continue-to-scan, calls WalletLauncher.launch.
     */
    private void showBookshelfDialog(){
        new ConfirmDialog(getContext())
                .setMessage(R.string.already_add_to_bookshelf)
                .setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       gotoBookshelf();
                    }
                })
                .setNegativeButton( R.string.continue_to_scan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WalletLauncher.launch(getActivity());
                    }
                }).show();
    }

    private void gotoBookshelf(){   //跳转书架，清掉本页面
       // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above the bookshelf if it is already in
       // the task.
       Intent intent=new Intent(AppPaths.ACTION_BOOKSHELF);
       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       startActivity(intent);
    }
    /**
     * Bottom popup with the long-press actions. Each action reads the fragment's localPath at
     * click time, and the constructor also sets the fragment's subscribeButton.
     */
    class MenuPopup extends PopupWindow implements View.OnClickListener {
        private Button btnSave;
        private Button btnShare;
        private Button btnCancel;
        private Button btnEdit;
        private Button btnQrCode;
        private Button btnSaveCloud;

        /**
         * hasQrCode and hasEdit each show their button only when equal to 1.
         */
        public MenuPopup(Context context, int hasQrCode,int hasEdit) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.topic_image_menu, null);
            btnSave = findButton(view, R.id.btnSave);
            btnShare = findButton(view, R.id.btnShare);
            btnCancel = findButton(view, R.id.btnCancel);
            btnEdit = findButton(view,R.id.btnEdit);
            btnSave.setOnClickListener(this);
            btnShare.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            btnEdit.setOnClickListener(this);
            btnQrCode = findButton(view, R.id.btn_rq_code);
            btnQrCode.setOnClickListener(this);
            btnSaveCloud = (Button) view.findViewById(R.id.btn_save_cloud);
            btnSaveCloud.setOnClickListener(this);
            subscribeButton = (Button) view.findViewById(R.id.btnSubscribe);
            subscribeButton.setOnClickListener(this);
                setContentView(view);
                setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Focusable, with a transparent background and outside touches enabled, so a tap
                // outside dismisses the popup.
                setFocusable(true);
                setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
                setOutsideTouchable(true);
            setAnimationStyle(R.style.popupwindow_bottom_anmation);
            if (hasQrCode == 1) {
                btnQrCode.setVisibility(View.VISIBLE);
            } else {
                btnQrCode.setVisibility(View.GONE);
            }
            if(hasEdit==1){
               btnEdit.setVisibility(View.VISIBLE);
            }else{
               btnEdit.setVisibility(View.GONE);
            }
        }

        /**
         * Save, QR and share act only when a displayed path exists; share also requires it to be a
         * real file, and otherwise shows a toast and leaves the popup open. Edit dismisses the
         * popup first and then opens the editor.
         */
        @Override
        public void onClick(View v) {
            if (v.equals(btnSave)) {
                if (!StringUtils2.isBlank(localPath)) {
                    saveToGallery(localPath);
                }
                dismiss();
            } else if (v.equals(btnCancel)) {
                dismiss();
            }else if (v.equals(btnShare)) {
                if (TextUtils.isEmpty(localPath) || !new File(localPath).isFile()) {
                    ToastUtils2.showToast(activity, R.string.image_note_found);
                } else {
                    forwardImage(localPath);
                    dismiss();
                }
            } else if (v.equals(btnQrCode)) {
                if (!StringUtils2.isBlank(localPath)) {
                    scanQrCode(localPath);
                    dismiss();
                }
            } else if (v.getId() == R.id.btn_save_cloud) {
                chooseCloudFolder();
                dismiss();
            }else if (v.getId() == R.id.btnEdit) {
                dismiss();
                editImage();
            }else if (v.getId() == R.id.btnSubscribe) {
                dismiss();
                uploadImage();
            }
        }
    }

    /**
     * Used by scanQrCode to post the decoding result back after its delay.
     */
    private Handler handler = new Handler();

    /**
     * Downloads a URL through Glide in the background and shows the file; loadFile and
     * onFileLoaded can be overridden.
     */
    class ShareImageTask extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... params) {
            return loadFile(params);
        }

        @Override
        protected void onPostExecute(File file) {
            onFileLoaded(file);
        }

        /**
         * Glide's submit blocks here, which is allowed only because this runs off the main thread.
         * Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, which requests the full size;
         * failures are logged and return null.
         */
        protected File loadFile(String... params) {
            String url = params[0];
            File file = null;
            if (StringUtils2.isBlank(url)) {
                return file;
            }
            try {
                file = (File) Glide.with(activity).download(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                Log.w("SHARE", "Sharing " + url + " failed", e);
            }
            return file;
        }

        /**
         * A null file from a failed download leaves the current image in place.
         */
        protected void onFileLoaded(File file) {
            if (file == null) {
                return;
            }
             displayImage(file);
        }
    }


    /**
     * Downloads the original over HTTP into targetPath, reporting percent progress. It returns an
     * empty path on failure or cancel, and onPostExecute acts on that.
     */
    public class DownloadTask2 extends AsyncTask<String, Integer, String> {

        String targetPath;
        /**
         * Size used for progress when the response has no usable Content-Length.
         */
        long fallbackLength;

        public DownloadTask2(String targetPath, long fallbackLength) {
            this.targetPath = targetPath;
            this.fallbackLength = fallbackLength;
        }

        public String getTargetPath() {
            return targetPath;
        }

        /**
         * Shows the cancel button and disables the start label, so a second tap cannot start a
         * second download.
         */
        @Override
        protected void onPreExecute() {

            if (cancelButton.getVisibility() == View.GONE) {
                cancelButton.setVisibility(View.VISIBLE);
            }
            progressText.setText("0%");
            progressText.setEnabled(false);
        }

        /**
         * Only a 200 response writes a file. Any other code returns targetPath untouched, and
         * onPostExecute then shows it only if a file already exists there.
         */
        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            long limit = 0;
            HttpURLConnection connection = null;
            InputStream input = null;
            byte[] buffer = new byte[128];
            FileOutputStream output = null;
            int count = 0;
            try {
                url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(false);
                // Only the connect timeout is set here; reads use the connection's defaults.
                connection.setConnectTimeout(20 * 1000);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                // A cancel that arrives while waiting for the response returns before any file is
                // created.
                if (isCancelled()) {
                    return "";
                }
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    input = connection.getInputStream();
                    limit = connection.getContentLength();
                    // Deletes any older file and creates an empty one, so the download never
                    // appends to stale data.
                    File temp = new File(targetPath);
                    if (temp.exists()) {
                        temp.delete();
                    }
                    temp.createNewFile();
                    output = new FileOutputStream(temp);
                    // Content-Length -1 means unknown; in that case the size from _fileSize or
                    // HEAD is used.
                    if (limit <= 0 && fallbackLength > 0) { // 直接使用图片存储服务器返回的图片文件大小
                        limit = fallbackLength;
                    }
                    int readed = 0;
                    int progress = 0;
                    while ((readed = input.read(buffer)) != -1) {
                        // Still no size, so the stream's available() is used as a rough size.
                        if (limit <= 0) limit = input.available();
                        count += readed;
                        // Example: 51200 of 204800 bytes gives 25. A limit of 0 turns the float
                        // division into infinity, the cast gives Integer.MAX_VALUE, and
                        // onProgressUpdate clamps that to 100.
                        progress = (int) ((float) count / limit * 100);
                        publishProgress(progress);
                        output.write(buffer, 0, readed);
                    }
                    if (output != null) {
                        output.flush();
                    }
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partial file is removed only if the output stream had been opened; the empty
                // path then marks failure.
                if (output != null) {
                    new File(targetPath).delete();
                }
                targetPath = "";
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A cancel after the loop finishes still deletes the file, so cancelled downloads
            // never leave a file at targetPath.
            if (isCancelled()) {
                File temp = new File(targetPath);
                if (temp.exists()) {
                    temp.delete();
                }
                targetPath = "";
            }
            return targetPath;
        }

        /**
         * Clamps to 0–100 before showing, because the estimated limit can make the raw percent
         * exceed 100.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] < 0) {
                values[0] = 0;
            }
            if (values[0] > 100) {
                values[0] = 100;
            }
            String progress = values[0] + "%";
            progressText.setText(progress);
        }

        @Override
        protected void onPostExecute(String path) {
            if (isFinishing()) {
                return;
            }
            // Success shows the original and hides the bar. Failure re-enables the bar and
            // rebuilds its label.
            if (!StringUtils2.isEmpty(path) && new File(path).exists()) {
                displayImage(new File(path));
                originalImgView.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.GONE);
                progressText.setEnabled(true);
                updateOriginalButton();
            }
        }
    }

    /**
     * Disk cache key made of a URL plus another key, used to look up Glide's cache file for
     * originalUrl.
     */
    private class UrlCacheKey implements com.bumptech.glide.load.Key {
        private final com.bumptech.glide.load.Key key;
        private final String url;

        private UrlCacheKey(String url, com.bumptech.glide.load.Key key) {
            this.url = url;
            this.key = key;
        }

        /**
         * Equal only for the same class with the same URL and the same inner key.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (other != null && this.getClass() == other.getClass()) {
                TopicImageViewerFragment.UrlCacheKey that = (TopicImageViewerFragment.UrlCacheKey) other;
                return !this.url.equals(that.url) ? false : this.key.equals(that.key);
            } else {
                return false;
            }
        }

        /**
         * Combines the URL hash and the inner key's hash with the usual multiplier of 31,
         * consistent with equals.
         */
        @Override
        public int hashCode() {
            int result = this.url.hashCode();
            result = result * 31 + this.key.hashCode();
            return result;
        }

        /**
         * Feeds the URL's UTF-8 bytes and then the inner key into the digest that names the disk
         * cache entry. Changing the order or the encoding changes the digest, so lookups would
         * miss existing files.
         */
        @Override
        public void updateDiskCacheKey(MessageDigest digest) {
            try {
                digest.update(this.url.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            this.key.updateDiskCacheKey(digest);
        }
    }

}
