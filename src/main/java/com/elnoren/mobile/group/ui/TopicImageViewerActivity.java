/*
 * Shows a swipeable set of images and sends zoom, rotate and move requests for the current image's
 * URL to the server. A static start method packs image URLs or TopicImage items, a start offset
 * and the original-image flag into an "args" bundle. onCreate reads that bundle back, builds one
 * TopicImageViewerFragment per image, gathers the URL list and sets up the pager, and each of
 * these steps depends on the one before it. Button taps post multipart forms through
 * LoaderManager-run DataLoaders, and ResultLoaderCallbacks routes each reply by loader id to a
 * handler that re-enables the button and tracks the zoom level. Page changes and closing the
 * screen post JSON preview reports to the preview-info URL.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.util.ListUtils;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subclass that swaps the layout through getLayoutId must still provide every view id looked up
 * in initViews, because each result is cast and used without a null check.
 */
public class TopicImageViewerActivity extends AppBaseActivity {

    /**
     * These transitions are applied by every static start method right after startActivity.
     */
    private static int enterAnim = R.anim.fade_in;
    private static int exitAnim = R.anim.fade_out;

    /**
     * Each kind of request has its own loader id, so a pending zoom, rotate, move and preview
     * report can run side by side, and deliverResult dispatches on this id.
     */
    private static final int LOADER_PREVIEW = 35193;//上报预览记录
    private static final int LOADER_ZOOM = 35200;//缩放
    private static final int LOADER_ROTATE = 35201;//旋转
    private static final int LOADER_MOVE = 35202;//移动
    /**
     * Sent as the moveType form value; setMoveButtonEnabled also uses it to pick which button to
     * toggle.
     */
    private static final int MOVE_TOP = 1;//上移
    private static final int MOVE_BOTTOM = 2;//下移
    private static final int MOVE_LEFT = 3;//左移
    private static final int MOVE_RIGHT = 4;//右移
    /**
     * Sent as the zoomType form value; onZoomResult lowers zoomLevel for 0 and raises it for 1.
     */
    private static final int ZOOM_OUT = 0;//缩小
    private static final int ZOOM_IN = 1;//放大

    protected ImageViewPager viewPager;
    protected FragmentStatePagerAdapter pagerAdapter;
    protected List<TopicImageViewerFragment> fragments = new ArrayList<TopicImageViewerFragment>();
    /**
     * The start page. Bundle.getInt returns 0 when the key is absent, and initViewPager resets any
     * value outside 0..fragments.size()-1 to 0.
     */
    protected int offset;
    /**
     * Only one of these two lists drives the pages: initFragments and getCurrentImageUrl use
     * imageUrls when it is non-empty and fall back to imageItems otherwise.
     */
    private ArrayList<String> imageUrls;
    private ArrayList<TopicImage> imageItems;

    private ImageView moveLeftButton;
    private ImageView moveTopButton;
    private ImageView moveRightButton;
    private ImageView moveBottomButton;
    private ImageView rotateButton;
    private ImageView zoomSmallButton;
    private ImageView zoomBigButton;
    private View moveButtonLayout, bottomBar;
    private boolean canCheckOriImg;
    private UserInfo userInfo;
    /**
     * Read from ScreenCastManager in loadImageUrls; onPageSelected only sends preview reports
     * while this is 1.
     */
    private int fanyaType = -1;//投屏状态
    /**
     * Sent as optNo in each preview report and incremented only after the loader has been started,
     * so the first report carries 0.
     */
    private int optCount = 0;//操作次数
    /**
     * Image URLs in page order, rebuilt by loadImageUrls and used for preview reports. Items with
     * an empty URL are left out, and onPageSelected skips any position past the end of this list.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    /**
     * One listener serves all seven buttons and picks the action by comparing view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == moveLeftButton)
                move(MOVE_LEFT);
            else if (view == moveTopButton)
                move(MOVE_TOP);
            else if (view == moveRightButton)
                move(MOVE_RIGHT);
            else if (view == moveBottomButton)
                move(MOVE_BOTTOM);
            else if (view == rotateButton)
                rotate();
            else if (view == zoomSmallButton)
                zoom(ZOOM_OUT);
            else if (view == zoomBigButton)
                zoom(ZOOM_IN);
        }
    };
    /**
     * Only the zoom, rotate and move loaders have their result passed to
     * DataParser.parseResultStatus here; preview reports fall to the default branch and are not
     * parsed.
     */
    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(int loaderId, Result result) {
            switch (loaderId) {
                case LOADER_ZOOM:
                case LOADER_ROTATE:
                case LOADER_MOVE:
                    DataParser.parseResultStatus(getApplicationContext(), result);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Successful zoom-ins minus successful zoom-outs on the current page. The move buttons show
     * only while it is above 0, and a page change resets it to 0.
     */
    private int zoomLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        userInfo = LoginManager.getInstance(this).getCurrentUser();
        // The order of these calls matters. initViews must run before loadImageUrls, which uses
        // bottomBar. initFragments must run before initViewPager, whose offset check and adapter
        // count read fragments. urls must be filled before initViewPager may send the first
        // preview.
        if (!parseArguments()) {
            // parseArguments has already shown a toast and called onBackPressed; returning here
            // keeps the view and fragment setup from running with no images.
            finish();
            return;
        } else {
            initViews();
            initFragments();
            loadImageUrls(1, 1);
            initViewPager();
        }
    }

    /**
     * 收集图片地址
     */
    private void loadImageUrls(int opt, int type) {
        // urls is cleared first so repeated calls don't append duplicates. If imageUrls is
        // non-null but empty, imageItems is not consulted and urls stays empty.
        urls.clear();
        if (imageUrls == null) {//列表为null时
            if (imageItems == null) {
                return;
            } else if (!imageItems.isEmpty()) {//列表不为empty则取出图片
                for (TopicImage item : imageItems) {
                    if (!StringUtils2.isEmpty(item.getImgUrl())) {
                        urls.add(item.getImgUrl());
                    }
                }
            }
        } else if (!imageUrls.isEmpty()) {//列表不为empty则取出图片
            urls.addAll(imageUrls);
        }

        //获取投屏状态，状态为1时显示底部栏
        fanyaType = ScreenCastManager.getInstance().getState();
        // Nothing in this class hides the bar again once it is shown here.
        if (fanyaType != -1 && fanyaType == 1) {
            bottomBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 向ppt传递预览信息
     */
    private void sendPreviewInfo(final int type, final int opt, List<String> urls, int pageNo) {
        // Any earlier preview loader is dropped first, because initLoader reuses an existing
        // loader with the same id and would not send the new body. An exception while building the
        // request is printed and swallowed, and optCount is then not advanced.
        getLoaderManager().destroyLoader(LOADER_PREVIEW);
        try {
            MultipartEntity entityForRequest = new MultipartEntity();
            StringBody sb = new StringBody(buildPreviewJson(type, opt, urls, pageNo),
                    Charset.forName("UTF-8"));
            entityForRequest.addPart("jsonData", sb);

            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getPreviewInfoUrl());
            // The bundle carries only apiUrl; the request body reaches the DataLoader through the
            // callbacks object, which creates it.
            getLoaderManager().initLoader(LOADER_PREVIEW, args,
                    new ResultLoaderCallbacks(entityForRequest));
            optCount++;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 将要预览的图片信息序列化
     */
    private String buildPreviewJson(int type, int opt, List<String> urls, int pageNo) {
        // With an empty list only type and opt are written, which is the shape reportExit sends.
        // Example: type 1, opt 1, urls ["u"], pageNo 2 and optCount 0 give
        // {"type":1,"opt":1,"urls":["u"],"imgPreviewInfo":{"showIndex":2,"optNo":0}}.
        JSONObject imgPreviewInfo = new JSONObject();
        try {
            imgPreviewInfo.put("type", type);
            imgPreviewInfo.put("opt", opt);
            JSONArray jsonUrls = new JSONArray();
            if (!urls.isEmpty()) {
                for (String url : urls) {
                    jsonUrls.put(url);
                }
                //urls和imgPreviewInfo
                imgPreviewInfo.put("urls", jsonUrls);
                JSONObject imgPreviewInfos = new JSONObject();
                imgPreviewInfos.put("showIndex", pageNo);
                imgPreviewInfos.put("optNo", optCount);
                imgPreviewInfo.put("imgPreviewInfo", imgPreviewInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgPreviewInfo.toString();
    }

    /**
     * 向ppt传递预览
     */
    private void initViewPager() {
        //初始化viewPager
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        //监听图片切换情况
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                //不处理
            }

            @Override
            public void onPageSelected(int position) {
                // Reports only the newly selected page's URL, with its position sent as showIndex.
                if (fanyaType == 1) {//投屏状态为1时发送预览事件
                    List<String> urlList = new ArrayList<String>();
                    if (urls != null && !urls.isEmpty() && urls.size() > position) {
                        urlList.add(urls.get(position));
                        sendPreviewInfo(1, 1, urlList, position);
                    }
                }
                // Zoom is counted per page, so a newly selected page starts unzoomed and its move
                // buttons are hidden.
                zoomLevel = 0;
                updateBottomBar();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                //不处理
            }
        });

        // Example: with 3 fragments, an offset of 5 or -1 becomes 0.
        if (offset < 0 || offset >= fragments.size()) {
            offset = 0;
        }
        // A nonzero offset makes the pager fire onPageSelected, which sends the report when
        // fanyaType is 1. For 0 the pager is already on that page, so no selection event fires,
        // and the report below is sent instead; it carries every URL and skips the fanyaType
        // check.
        viewPager.setCurrentItem(offset);
        //发送预览事件
        if (offset == 0) {
            sendPreviewInfo(1, 1, urls, offset);
        }
    }

    /**
     * Returns false, after a toast and onBackPressed, when the bundle is missing or both lists are
     * null or empty; onCreate then finishes.
     */
    protected boolean parseArguments() {
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            offset = bundle.getInt("offset");
            // Defaults to false for callers such as startWithUrls that don't pass the flag.
            canCheckOriImg = bundle.getBoolean("canCheckOriImg", false);
            imageUrls = bundle.getStringArrayList("imageUrlList");
            imageItems = bundle.getParcelableArrayList("imageItemList");
            if ((imageUrls == null || imageUrls.isEmpty())
                    && (imageItems == null || imageItems.isEmpty())) {
                ToastUtils2.showToast(this, "没有图片可以显示");
                onBackPressed();
                return false;
            } else
                return true;
        } else {
            ToastUtils2.showToast(this, "没有图片可以显示");
            onBackPressed();
            return false;
        }
    }

    /**
     * Every one of these ids must exist in the layout from getLayoutId, since the casts and
     * setOnClickListener calls assume non-null views.
     */
    protected void initViews() {
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        moveLeftButton = (ImageView) findViewById(R.id.ivMoveLeft);
        moveTopButton = (ImageView) findViewById(R.id.ivMoveTop);
        moveRightButton = (ImageView) findViewById(R.id.ivMoveRight);
        moveBottomButton = (ImageView) findViewById(R.id.ivMoveBottom);
        rotateButton = (ImageView) findViewById(R.id.ivRotate);
        zoomSmallButton = (ImageView) findViewById(R.id.ivZoomSmall);
        zoomBigButton = (ImageView) findViewById(R.id.ivZoomBig);
        moveButtonLayout = findViewById(R.id.rlMoveBtn);
        bottomBar = findViewById(R.id.rlBottomBar);

        moveLeftButton.setOnClickListener(clickListener);
        moveTopButton.setOnClickListener(clickListener);
        moveRightButton.setOnClickListener(clickListener);
        moveBottomButton.setOnClickListener(clickListener);
        rotateButton.setOnClickListener(clickListener);
        zoomSmallButton.setOnClickListener(clickListener);
        zoomBigButton.setOnClickListener(clickListener);
    }

    protected void initFragments() {
        // URL-only entries are wrapped in a fresh TopicImage carrying a PreviewConfig, so every
        // fragment receives an "imageItem" argument whichever source is used. Items passed in are
        // forwarded unchanged.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            for (int i = 0; i < imageUrls.size(); i++) {
                TopicImage image = new TopicImage();
                PreviewConfig previewConfig = new PreviewConfig();
                //编辑和操作显示置为1
                previewConfig.setEdit(1);
                previewConfig.setShowOpt(1);
                image.setConfig(previewConfig);
                image.setImgUrl(imageUrls.get(i));
                Bundle args = new Bundle();
                args.putParcelable("imageItem", image);
                // Each fragment gets its own position and the total; for example, the second of
                // three images gets offset 1 and totalCount 3.
                args.putInt("offset", i);
                args.putInt("totalCount", imageUrls.size());
                args.putBoolean("canCheckOriImg", canCheckOriImg);
                TopicImageViewerFragment f = TopicImageViewerFragment.newInstance(args);
                fragments.add(f);
            }
        } else if (imageItems != null && !imageItems.isEmpty()) {
            for (int i = 0; i < imageItems.size(); i++) {
                TopicImage image = imageItems.get(i);
                Bundle args = new Bundle();
                args.putParcelable("imageItem", image);
                args.putInt("offset", i);
                args.putInt("totalCount", imageItems.size());
                args.putBoolean("canCheckOriImg", canCheckOriImg);
                TopicImageViewerFragment f = TopicImageViewerFragment.newInstance(args);
                fragments.add(f);
            }
        }
    }

    /**
     * An empty list yields an empty imageUrlList, which parseArguments rejects by closing the
     * viewer with a toast. context must be an Activity, because it is cast for the transition.
     */
    public static void startWithUrls(final Context context, List<String> imageUrls, int offset) {

        ArrayList<String> imageUrlList = new ArrayList<String>();
        if (!ListUtils.isEmpty(imageUrls))
            imageUrlList.addAll(imageUrls);

        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", imageUrlList);
        args.putInt("offset", offset);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Works like startWithUrls but also passes canCheckOriImg through to each fragment.
     */
    public static void startWithFlag(final Context context, List<String> imageUrls, int offset, boolean canCheckOriImg) {

        ArrayList<String> imageUrlList = new ArrayList<String>();
        if (!ListUtils.isEmpty(imageUrls))
            imageUrlList.addAll(imageUrls);

        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", imageUrlList);
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * The list is copied into an ArrayList for the bundle, so imageItems must not be null; context
     * must be an Activity, because it is cast for the transition.
     */
    public static void startWithItems(final Context context, final List<TopicImage> imageItems, int offset, boolean canCheckOriImg) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<TopicImage>(imageItems));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Takes an Activity directly, so the transition call needs no cast, and the caller's
     * onActivityResult receives requestCode.
     */
    public static void startForResult(final Activity context, final List<TopicImage> imageItems, int offset, boolean canCheckOriImg, int requestCode) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<TopicImage>(imageItems));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * A single-item shortcut that always opens at page 0.
     */
    public static void startForResultWithItem(Activity context, TopicImage item, boolean canCheckOriImg, int requestCode) {
        Bundle args = new Bundle();
        List<TopicImage> items = new ArrayList<TopicImage>();
        items.add(item);
        args.putParcelableArrayList("imageItemList", new ArrayList<TopicImage>(items));
        args.putInt("offset", 0);
        args.putBoolean("canCheckOriImg", canCheckOriImg);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Re-enables the rotate button whatever the outcome; any status other than 1 shows the
     * server's message.
     */
    private void onRotateResult(Result result) {
        rotateButton.setEnabled(true);
        if (result.getStatus() != 1) {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    /**
     * Re-enables the tapped direction's button using the stored requestType; any status other than
     * 1 shows the server's message.
     */
    private void onMoveResult(Result result, int requestType) {
        setMoveButtonEnabled(requestType, true);
        if (result.getStatus() != 1) {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        //清理预览
        Thread thread = new Thread(new ExitReportTask());
        // reportExit posts through FileDownloader directly rather than through a loader, so it is
        // started on its own thread to keep it off the main thread.
        thread.start();
        if (fragments != null) {
            // Drops the fragment references that the adapter hands out.
            fragments.clear();
        }
        pagerAdapter = null;
        super.onDestroy();
    }

    private class ExitReportTask implements Runnable {

        @Override
        public void run() {
            reportExit();
        }
    }

    /**
     * 通知退出预览界面
     */
    private void reportExit() {
        // opt 0 with an empty list produces only {"type":1,"opt":0}; any error is printed and
        // ignored.
        try {
            MultipartEntity entityForRequest = new MultipartEntity();
            StringBody sb = new StringBody(buildPreviewJson(1, 0, new ArrayList<String>(), 0),
                    Charset.forName("UTF-8"));
            entityForRequest.addPart("jsonData", sb);
            FileDownloader.post(ApiUrls.getPreviewInfoUrl(), entityForRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same source initFragments used, imageUrls first, so the pager position indexes the
     * list the pages were built from. It returns an empty string when neither list has entries,
     * and callers check the result with StringUtils2.isBlank before sending.
     */
    private String getCurrentImageUrl() {
        int position = viewPager.getCurrentItem();
        if (imageUrls != null && !imageUrls.isEmpty())
            return imageUrls.get(position);
        else if (imageItems != null && !imageItems.isEmpty())
            return imageItems.get(position).getImgUrl();
        else
            return "";
    }

    private void zoom(final int zoomType) {
        String url = getCurrentImageUrl();
        if (StringUtils2.isBlank(url))
            return;
        // Only one zoom request may be pending. The loader exists until deliverResult destroys it,
        // so taps made in between are ignored, and the destroy call below runs only when no loader
        // exists.
        if (getLoaderManager().getLoader(LOADER_ZOOM) != null)
            return;
        getLoaderManager().destroyLoader(LOADER_ZOOM);
        try {
            MultipartEntity entityForRequest = new MultipartEntity();
            StringBody sb = new StringBody(url, Charset.forName("UTF-8"));
            entityForRequest.addPart("imgUrl", sb);
            // zoomType is sent as a decimal string: 0 for out and 1 for in.
            entityForRequest.addPart("zoomType", new StringBody("" + zoomType, Charset.forName("UTF-8")));
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getImageZoomUrl());
            getLoaderManager().initLoader(LOADER_ZOOM, args,
                    new ResultLoaderCallbacks(entityForRequest, zoomType));
            // Only the tapped button is disabled; onZoomResult re-enables it from the requestType
            // kept in the callbacks.
            setZoomButtonEnabled(zoomType, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onZoomResult(Result result, int requestType) {
        setZoomButtonEnabled(requestType, true);
        // Example: two successful zoom-ins from 0 give 2 and show the move buttons. A zoom-out
        // from 0 gives -1, after which two zoom-ins are needed before the buttons appear.
        if (result.getStatus() == 1) {
            if (requestType == ZOOM_OUT) {
                zoomLevel--;
                updateBottomBar();
            } else if (requestType == ZOOM_IN) {
                zoomLevel++;
                updateBottomBar();
            }
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private void updateBottomBar() {

        // Only switches between GONE and VISIBLE; a layout left INVISIBLE is changed by neither
        // branch.
        if (zoomLevel <= 0) {
            if (moveButtonLayout.getVisibility() == View.VISIBLE)
                moveButtonLayout.setVisibility(View.GONE);
        } else {
            if (moveButtonLayout.getVisibility() == View.GONE)
                moveButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setZoomButtonEnabled(int zoomType, boolean enabled) {

        if (zoomType == ZOOM_OUT)
            zoomSmallButton.setEnabled(enabled);
        else if (zoomType == ZOOM_IN)
            zoomBigButton.setEnabled(enabled);
    }

    private void rotate() {
        String url = getCurrentImageUrl();
        if (StringUtils2.isBlank(url))
            return;
        // There is no pending-loader check here. The disabled rotate button is what blocks repeat
        // taps, and destroying the loader lets initLoader start a fresh request.
        getLoaderManager().destroyLoader(LOADER_ROTATE);
        try {
            MultipartEntity entityForRequest = new MultipartEntity();
            StringBody sb = new StringBody(url, Charset.forName("UTF-8"));
            entityForRequest.addPart("imgUrl", sb);
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getImageRotateUrl());
            getLoaderManager().initLoader(LOADER_ROTATE, args,
                    new ResultLoaderCallbacks(entityForRequest));
            rotateButton.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void move(final int moveType) {
        String url = getCurrentImageUrl();
        if (StringUtils2.isBlank(url))
            return;
        // The same single-pending rule as zoom, shared by all four directions: while any move is
        // pending, taps on every direction are ignored, though only the tapped button is disabled.
        if (getLoaderManager().getLoader(LOADER_MOVE) != null)
            return;
        getLoaderManager().destroyLoader(LOADER_MOVE);
        try {
            MultipartEntity entityForRequest = new MultipartEntity();
            StringBody sb = new StringBody(url, Charset.forName("UTF-8"));
            entityForRequest.addPart("imgUrl", sb);
            entityForRequest.addPart("moveType", new StringBody("" + moveType, Charset.forName("UTF-8")));
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getImageMoveUrl());
            getLoaderManager().initLoader(LOADER_MOVE, args,
                    new ResultLoaderCallbacks(entityForRequest, moveType));
            // The button is re-enabled by onMoveResult when the reply arrives.
            setMoveButtonEnabled(moveType, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMoveButtonEnabled(int moveType, boolean enabled) {

        // Any value other than the four MOVE_ codes changes no button.
        if (moveType == MOVE_TOP)
            moveTopButton.setEnabled(enabled);
        else if (moveType == MOVE_LEFT)
            moveLeftButton.setEnabled(enabled);
        else if (moveType == MOVE_RIGHT)
            moveRightButton.setEnabled(enabled);
        else if (moveType == MOVE_BOTTOM)
            moveBottomButton.setEnabled(enabled);
    }

    /**
     * Subclasses may override this to use another layout that has the same view ids.
     */
    protected int getLayoutId() {
        return R.layout.activity_topic_image_viewer;
    }

    /**
     * Hands out the fragments built in initFragments instead of creating them on demand, so
     * getCount and the pages follow the fragments list.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
            // existing ones.
            return POSITION_NONE;
        }
    }

    /**
     * Carries the request body into the loader and remembers the zoom or move type, so the reply
     * can re-enable the matching button; requestType is 0 when the single-argument constructor is
     * used.
     */
    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private MultipartEntity entity;
        private int requestType;

        public ResultLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public ResultLoaderCallbacks(MultipartEntity entity, int requestType) {
            this.entity = entity;
            this.requestType = requestType;
        }

        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle bundle) {
            // The bundle supplies apiUrl, and the shared completeListener lets zoom, rotate and
            // move results be parsed by DataParser.
            DataLoader loader = new DataLoader(TopicImageViewerActivity.this, bundle, entity);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        public void deliverResult(Loader<Result> loader, Result result) {
            // Destroying the loader first clears the pending marker that zoom and move check. It
            // also stops the next initLoader with this id from reusing the finished loader.
            // Preview results reach the default branch and are dropped.
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_ZOOM:
                    onZoomResult(result, requestType);
                    break;
                case LOADER_ROTATE:
                    onRotateResult(result);
                    break;
                case LOADER_MOVE:
                    onMoveResult(result, requestType);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            deliverResult(loader, result);
        }

        /**
         * No loader data is held by these callbacks, so a reset needs no cleanup.
         */
        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
