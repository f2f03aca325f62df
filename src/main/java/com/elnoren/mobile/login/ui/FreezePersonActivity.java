/*
 * Gathers a freeze request and posts it as a multipart form through a loader. The request carries
 * a reason picked from a resource list, optional remark text and photos from the album or camera,
 * sent with the logged-in user's id and the puid from the launch bundle. selectedImages holds the
 * picked photos, and displayImages mirrors them plus a trailing add tile while under the cap.
 * Every add, remove or album replace rebuilds displayImages, notifies the adapter and re-checks
 * whether submit may be enabled. On submit each photo is subsampled, scaled, saved as a JPEG copy
 * and attached. The loader callback deletes those copies, then either returns a result and
 * finishes or shows the error.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.ImageGridAdapter;
import com.elnoren.mobile.group.widget.ActionSheet;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.util.AppPaths;
import com.gartetor.cache.FileCacheManager;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Serves as the click listener for the title bar's left and right buttons; see onClick.
 */
public class FreezePersonActivity extends AppBaseActivity implements View.OnClickListener{
    public static final int DEFAULT_FLAG = 0x01;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell album
     * results from camera results.
     */
    private final static int REQUEST_ALBUM = 0xffd1;
    private final static int REQUEST_CAMERA = 0xffd2;
    /**
     * Id of the submit loader; submit destroys any earlier loader under it before starting one,
     * and handleResult destroys it once the reply arrives.
     */
    private final static int LOADER_ID = 0xff01;
    /**
     * Pixel limit for the shorter side of an uploaded image, used both for the decode sample size
     * and for the final scale.
     */
    private static final int MAX_IMAGE_SIZE = 1080;
    /**
     * Remark length cap, enforced by an input filter and shown in the counter as length/500.
     */
    private static final int MAX_TEXT_LENGTH = 500;
    private ActionSheet actionSheet;
    /**
     * Paths of the compressed JPEG copies attached to the current request; addImageParts refills
     * it and handleResult deletes the files after the reply.
     */
    private ArrayList<String> uploadedPaths;

    private Button btnLeft;
    private TextView tvTitle;
    private Button btnRight;
    private View viewLoading;
    private LinearLayout llReportType;
    private RecyclerView rvSelectedImage;
    private View parentView;
    private EditText etInputText;
    private TextView tvTextCount;

    /**
     * Label of the chosen reason row, set by updateReportTypeSelection; stays null until a row is
     * tapped, which submit checks.
     */
    private String reportType;
    private String uid;
    /**
     * Target id from the launch bundle, sent as fpuid when not empty.
     */
    private String puid;

    private ImageGridAdapter imageAdapter;
    /**
     * selectedImages holds only picked images; displayImages is the list instance handed to the
     * adapter in initAdapter, so it is cleared and refilled in place before each
     * notifyDataSetChanged.
     */
    private List<ImageItem> selectedImages;
    private List<ImageItem> displayImages;
    /**
     * Output file handed to the camera app; onActivityResult adds it only if the file now exists,
     * then clears the field.
     */
    private File cameraFile;

    private String[] reportTypes = null;
    private View[] reportTypeViews = null;
    /**
     * One shared placeholder of the add type, appended to displayImages to draw the add tile and
     * never placed in selectedImages.
     */
    private ImageItem addItem = new ImageItem(ImageItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());

    private int maxImageCount = 9;
    private Handler handler = new Handler();
    /**
     * Set when any reason row is tapped and never reset; updateSubmitButton needs it plus at least
     * one image to enable submit.
     */
    private boolean hasReportType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeze_person);
        // The launch data arrives under the args extra; without it the screen toasts a failure and
        // finishes before initViews, so no view is set up.
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle == null) {
            ToastUtils2.showText(this,"冻结失败");
            finish();
            return;
        }
        uid = bundle.getString("uid");
        puid = bundle.getString("puid");
        initViews();
    }
    private void initViews() {
        parentView=findViewById(R.id.parentView);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.freeze_title);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.submit);
        btnRight.setTextColor(Color.parseColor("#FF0099FF"));
        btnRight.setTextSize(14.0f);
        btnRight.setOnClickListener(this);
        // Submit starts disabled and grey, replacing the blue set above, until updateSubmitButton
        // sees both a reason and an image.
        btnRight.setEnabled(false);
        btnRight.setTextColor(Color.parseColor("#999999"));
        btnRight.setVisibility(View.VISIBLE);
        viewLoading = findViewById(R.id.viewLoading);

        reportTypes = getResources().getStringArray(R.array.type_report);
        llReportType = (LinearLayout) findViewById(R.id.llReportType);
        rvSelectedImage = (RecyclerView) findViewById(R.id.rvSelectedImage);
        // Horizontal strip, so added images extend to the right and scrollToEnd moves toward the
        // add tile.
        LinearLayoutManager naviLayoutManager = new LinearLayoutManager(this);
        naviLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectedImage.setLayoutManager(naviLayoutManager);
        etInputText = (EditText) findViewById(R.id.etInputText);
        etInputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
        tvTextCount = (TextView) findViewById(R.id.tvTextCount);
        TextView tvTag = (TextView) findViewById(R.id.tvImgUploadTip);
        String content = this.getString(R.string.report_uploadimg_tag);
        SpannableString spannableString = new SpannableString(content);
        // Tints the tip text grey from character offset 6 to the end, then offset 10 red; these
        // offsets need the resource string to be at least eleven characters long.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 6, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0000")), 10, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTag.setText(spannableString);
        // These three steps use the views found above, so they run last.
        bindListeners();
        addReportTypeViews();
        initAdapter();
    }

    private void bindListeners() {
        // While the remark box has text to scroll, the parent is asked not to intercept the
        // gesture so the text scrolls instead of the page; the request is lifted on ACTION_UP, and
        // returning false lets the EditText still handle the touch.
        etInputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((view.getId() == R.id.etInputText)&&isEditTextScrollable(etInputText)) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        etInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Counter shows the current length against the cap, e.g. 37/500.
                tvTextCount.setText(charSequence.length() + "/" + MAX_TEXT_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Compares the laid-out text height with the inner height between compound paddings. Example:
     * 300 px of text in a 400 px inner box gives a range of -100, and at scrollY 0 both tests
     * fail, so false; 600 px of text gives 200, and 0 < 199 makes it true. A range of exactly 0
     * returns false.
     */
    private boolean isEditTextScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRang = editText.getLayout().getHeight()-(editText.getHeight()-editText.getCompoundPaddingTop()-editText.getCompoundPaddingBottom());
        if(scrollRang == 0){
            return false;
        }
        return (scrollY > 0 || scrollY < scrollRang - 1);
    }

    /**
     * Inflates one row per string in type_report, appends it to llReportType and stores it in
     * reportTypeViews at the same index.
     */
    private void addReportTypeViews() {
        reportTypeViews = new View[reportTypes.length];
        for (int i = 0; i < reportTypes.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_reporttype_view, null);
            TextView tv = (TextView) view.findViewById(R.id.tvReport);
            tv.setText(reportTypes[i]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks a reason as chosen, re-checks submit, then shows the tick on this row
                    // only.
                    hasReportType = true;
                    updateSubmitButton();
                    updateReportTypeSelection(view);
                }
            });
            // The first row hides its divider line.
            if (i == 0) {
                view.findViewById(R.id.divideLine).setVisibility(View.GONE);
            }
            llReportType.addView(view);
            reportTypeViews[i] = view;
        }
    }

    private void updateSubmitButton() {
        // Enabled only with at least one selected image and a chosen reason; the enabled branch
        // acts only when the button is currently disabled.
        if (selectedImages == null || selectedImages.isEmpty() || !hasReportType) {
            btnRight.setEnabled(false);
            btnRight.setTextColor(Color.parseColor("#999999"));
        } else {
            if (btnRight.isEnabled() == false) {
                btnRight.setEnabled(true);
                btnRight.setTextColor(Color.parseColor("#0099ff"));
            }
        }
    }

    /**
     * Walks every row, showing the tick only on the tapped one and copying its label into
     * reportType, so the displayed label itself is what gets sent as type.
     */
    private void updateReportTypeSelection(View currentView) {
        for (int i = 0; i < reportTypeViews.length; i++) {
            View view = reportTypeViews[i];
            TextView tv = (TextView) view.findViewById(R.id.tvReport);
            ImageView ivSelect = (ImageView) view.findViewById(R.id.ivReport);
            if (currentView == view) {
                ivSelect.setVisibility(View.VISIBLE);
                reportType = tv.getText().toString();
            } else {
                ivSelect.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts with only the add tile; the adapter's add and delete callbacks go to the picker and
     * removeImage, and item clicks do nothing.
     */
    private void initAdapter() {
        selectedImages = new ArrayList<ImageItem>();
        displayImages = new ArrayList<ImageItem>();
        displayImages.add(addItem);
        imageAdapter = new ImageGridAdapter(this, displayImages);
        imageAdapter.setOnItemActionListener(new ImageGridAdapter.OnItemActionListener() {
            @Override
            public void onAddClick() {
                showPickerDialog();
            }

            @Override
            public void onItemClick(final int position) {
            }

            @Override
            public void onDeleteClick(int position) {
                removeImage(position);
            }
        });
        rvSelectedImage.setAdapter(imageAdapter);
    }

    /**
     * position indexes selectedImages directly, which lines up with the adapter because the add
     * tile is always last. Removing one of nine images leaves eight plus the add tile again.
     */
    private void removeImage(int position) {
        selectedImages.remove(position);
        displayImages.clear();
        displayImages.addAll(selectedImages);
        if (displayImages.size() < maxImageCount) {
            displayImages.add(addItem);
        }
        imageAdapter.notifyDataSetChanged();
        updateSubmitButton();
    }

    private void showPickerDialog() {
        // The sheet is built once on first use and reused afterwards.
        if (actionSheet == null) {
            actionSheet = new ActionSheet(this);
            actionSheet.setOnActionListener(new ActionSheet.OnActionListener() {
                @Override
                public void onCameraClick() {
                    openCamera();
                    dismissDialogDelayed();
                }

                @Override
                public void onAlbumClick() {
                    openAlbum();
                    dismissDialogDelayed();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        actionSheet.show(parentView);
    }

    /**
     * Closes the sheet 210 ms later, after the camera or album activity has been started.
     */
    private void dismissDialogDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actionSheet != null) {
                    actionSheet.dismiss();
                }
            }
        }, 210);
    }

    /**
     * Sends a copy of the current selection and the cap; the album result replaces the whole
     * selection in setImages rather than appending.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        ArrayList<ImageItem> imgPaths = new ArrayList<ImageItem>();
        imgPaths.addAll(selectedImages);
        intent.putExtra("selectedBmp", imgPaths);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openCamera() {
        // Refuses at the cap; otherwise makes the topicimg folder under the cache dir and names
        // the output by the current millisecond.
        if (selectedImages.size() >= maxImageCount) {
            ToastUtils2.showText(this, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }

        File cacheMedia = new File(AppPaths.CACHE_DIR, "topicimg");
        if (!cacheMedia.exists()) {
            cacheMedia.mkdirs();
        }
        cameraFile = new File(cacheMedia, System.currentTimeMillis() + ".jpg");
        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent1, REQUEST_CAMERA);
    }


    /**
     * Either button also hides the soft keyboard.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnLeft) {
            onBackPressed();
            ActivityUtils.hideSoftInput(getApplicationContext(), parentView);
        } else if (viewId == R.id.btnRight) {
            submit();
            ActivityUtils.hideSoftInput(getApplicationContext(), parentView);
        }
    }

    private void submit() {
        // Destroying first makes initLoader create a fresh loader with the new entity instead of
        // reconnecting to one from an earlier submit.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        if (StringUtils2.isEmpty(reportType)) {
            ToastUtils2.showText(this, "请先选择您要冻结的原因");
            return;
        }

        if (selectedImages == null && selectedImages.isEmpty()) {
            return;
        }

        // The body, including image compression, is built here on the calling thread before the
        // loader starts; a null means building threw, and submit stops without a message.
        MultipartEntity reqEntity = buildMultipartEntity();
        if (reqEntity == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getFreezeUserUrl());
        // Disabled for the duration of the request; handleResult turns it back on.
        btnRight.setEnabled(false);
        viewLoading.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(LOADER_ID, args, new FreezeLoaderCallbacks(reqEntity));
    }

    /**
     * Parts: uid from the logged-in user, fpuid when puid is set, sign_ban fixed to 1, type as the
     * reason label in UTF-8, remark, and one files part per image. Any exception yields null.
     */
    private MultipartEntity buildMultipartEntity() {
        try {
            String inputText = etInputText.getText().toString();
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            LoginManager loginManager = LoginManager.getInstance(this);
            String uid=loginManager.getCurrentUser().getId();
            StringBody paramUid = new StringBody("" + uid);
            reqEntity.addPart("uid", paramUid);
            if(!StringUtils2.isEmpty(puid)){
            StringBody paramPuid = new StringBody("" + puid);
            reqEntity.addPart("fpuid", paramPuid);
            }
            StringBody type = new StringBody(String.valueOf(1));
            reqEntity.addPart("sign_ban", type);
            StringBody optionType = new StringBody(reportType, Charset.forName("UTF-8"));
            reqEntity.addPart("type", optionType);//举报类型
            // When the reason matches the group_report_qt string and the remark is empty, the
            // reason label is sent as the remark.
            if (StringUtils2.isEqual(getString(R.string.group_report_qt), reportType) && StringUtils2.isEmpty(inputText)) {
                inputText = reportType;
            }
            StringBody paramRemark = new StringBody(inputText, Charset.forName("UTF-8"));
            reqEntity.addPart("remark", paramRemark);

            addImageParts(reqEntity, selectedImages);
            return reqEntity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resets uploadedPaths, then resolves, compresses and attaches each image; an image whose
     * compressed copy is missing is skipped, so the request can carry fewer files than were
     * selected.
     */
    private void addImageParts(MultipartEntity reqEntity, List<ImageItem> selectedImages) throws Exception {
        uploadedPaths = new ArrayList<String>();
        for (ImageItem item : selectedImages) {
            String localPath = getValidImagePath(item);
            localPath = compressImage(localPath);
            if (StringUtils2.isEmpty(localPath) == false && new File(localPath).exists()) {
                uploadedPaths.add(localPath);
                FileBody fileBody = new FileBody(new File(localPath));
                reqEntity.addPart("files", fileBody);

            }
        }
    }

    /**
     * Writes to the images cache dir under a millisecond-based name at JPEG quality 30. Returns
     * the path when saveBitmap reports success and null when it reports failure; after an
     * OutOfMemoryError the prepared path is still returned, and the existence check in
     * addImageParts then drops it if nothing was written.
     */
    protected String compressImage(String sourcePath) {
        String outPath = null;
        File dir = FileCacheManager.getInstance().getDir("images");
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        outPath = file.toString();
        Bitmap bmp = null;
        try {
            bmp = decodeSampledBitmap(sourcePath);
            bmp = scaleBitmap(bmp);
            if (true != ActivityUtils.saveBitmap(bmp, outPath,
                    Bitmap.CompressFormat.JPEG, 30)) {
                outPath = null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            // The working bitmap is recycled whether saving succeeded or threw.
            if (bmp != null) {
                bmp.recycle();
            }
        }
        return outPath;
    }

    /** 压缩和加载图片，避免内存溢出 */
    public Bitmap decodeSampledBitmap(String imagePath) {
        // First pass reads only the bounds. The sample size is the shorter side divided by 1080
        // with integer division: 4000×3000 gives 3000/1080 = 2 and decodes at 2000×1500. Shorter
        // sides up to 2159 give 1, leaving the rest to scaleBitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;

        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                sampleSize = height / MAX_IMAGE_SIZE;
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                sampleSize = width / MAX_IMAGE_SIZE;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /** 按图片短边  */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        // Scales only when the shorter side exceeds 1080, passing that limit for that side to
        // BitmapUtil. The 2000×1500 decode above goes through scaleByHeight; a square image takes
        // the width branch. Null or recycled input gives null.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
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

    private String getValidImagePath(ImageItem item) {
        if (item == null || StringUtils2.isEmpty(item.getImagePath())) {
            return null;
        }
        String path = item.getImagePath();
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (StringUtils2.isEmpty(path)) {
            return null;
        }
        if (new File(path).exists()) {
            return path;
        }
        return null;
    }

    /**
     * Maps a reason label to 1–5 by comparing it with five string resources; empty or unmatched
     * labels give 0.
     */
    private int getReportTypeCode(String reportType) {
        if (StringUtils2.isEmpty(reportType)) {
            return 0;
        }
        if (reportType.equals(getString(R.string.group_report_sq))) {
            return 1;
        }
        if (reportType.equals(getString(R.string.group_report_sr))) {
            return 2;
        }
        if (reportType.equals(getString(R.string.group_report_gg))) {
            return 3;
        }
        if (reportType.equals(getString(R.string.group_report_fd))) {
            return 4;
        }
        if (reportType.equals(getString(R.string.group_report_copy))) {
            return 5;
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                // A null list becomes empty, and setImages ignores an empty list, so the current
                // selection is kept.
                List<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (list == null) {
                    list = new ArrayList<ImageItem>();
                }
                setImages(list);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // The photo is added only if the camera app actually wrote the file; clearing
                // cameraFile stops a later result from adding it twice.
                if (cameraFile != null && cameraFile.exists()) {
                    String filePath = cameraFile.toString();
                    ImageItem item = new ImageItem();
                    item.setImagePath(filePath);
                    addImage(item);
                    cameraFile = null;
                }
            }
        }
    }

    /**
     * Appends one image and rebuilds displayImages the same way removeImage does, then scrolls
     * toward the end.
     */
    private void addImage(ImageItem item) {
        selectedImages.add(item);
        displayImages.clear();
        displayImages.addAll(selectedImages);
        if (displayImages.size() < maxImageCount) {
            displayImages.add(addItem);
        }
        imageAdapter.notifyDataSetChanged();
        scrollToEnd();
        updateSubmitButton();
    }

    /**
     * Runs 200 ms after the adapter notification and targets getItemCount(), one past the last
     * index.
     */
    private void scrollToEnd() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) rvSelectedImage.getLayoutManager();
                mLayoutManager.smoothScrollToPosition(rvSelectedImage, null, imageAdapter.getItemCount());
            }
        }, 200);
    }

    /**
     * An empty list leaves the selection untouched; otherwise the album result replaces both
     * lists, and the add tile is kept below the cap.
     */
    private void setImages(List<ImageItem> list) {
        if (list.size() > 0) {
            selectedImages.clear();
            displayImages.clear();
            selectedImages.addAll(list);
            displayImages.addAll(list);
            if (selectedImages.size() < maxImageCount) {
                displayImages.add(addItem);
            }
            imageAdapter.notifyDataSetChanged();
            scrollToEnd();
            updateSubmitButton();
        }
    }

    /**
     * Carries the built entity into the loader it creates for LOADER_ID.
     */
    private final class FreezeLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        MultipartEntity entity;

        FreezeLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_ID:
                    // Any other id gets no loader.
                    return new DepDataLoader<String>(FreezePersonActivity.this, args, entity, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            handleResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

        /**
         * Restores the UI and deletes the compressed copies before reading the outcome, so the
         * temporary files go on success and failure alike.
         */
        public void handleResult(Loader<TData<String>> loader, TData<String> result) {
            viewLoading.setVisibility(View.GONE);
            btnRight.setEnabled(true);
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            if (uploadedPaths != null && !uploadedPaths.isEmpty()) {
                for (int i = 0; i < uploadedPaths.size(); i++) {
                    File file = new File(uploadedPaths.get(i));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            // A result code of 1 counts as success: toast the server message or a default, return
            // freezeResultu true inside an args bundle with RESULT_OK, then finish. Anything else
            // shows the error message or a default and keeps the screen open for a retry.
            if (result.getResult() == 1) {
                String msg = result.getMsg();
                if(StringUtils2.isEmpty(msg)){
                    msg = "冻结成功";
                }
                ToastUtils2.showText(FreezePersonActivity.this,msg);
                Intent intent = new Intent();
                Bundle args = new Bundle();
                args.putBoolean("freezeResultu", true);
                intent.putExtra("args", args);
                setResult(RESULT_OK, intent);

                finish();
            } else {
                String msg = result.getErrorMsg();
                if(StringUtils2.isEmpty(msg)){
                    msg = "冻结失败";
                }
                ToastUtils2.showText(FreezePersonActivity.this,msg);
            }
        }

    }
}
