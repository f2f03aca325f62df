/*
 * Runs one form screen that creates, edits or clones a course, picked by the "mode" intent extra.
 * onCreate reads the extras and initView fills and shows the fields for that mode, while two text
 * watchers keep the clear icons and the confirm button colour in step with the text. The confirm
 * button calls one of three submit methods. Each builds a multipart form body and starts a loader
 * under an id for its mode. ResponseParser parses the raw reply on the loader's background thread,
 * and CourseLoaderCallbacks then routes the filled Result to onCourseEdited or onCourseCreated on
 * the main thread. A cover picked through the camera or album comes back in onActivityResult, and
 * setCoverPath stores it in coverPath for the next submit to upload.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.CourseCloneJson;
import com.elnoren.mobile.fanya.ui.EditCourseIntroduceActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.pref.AttachVideoHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCacheManager;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.dao.HomeResourceDao;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.common.PathResolver;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建/修改课程
 */
public class CreateCourseActivity extends BaseActivity2 implements View.OnClickListener {
    /**创建课程*/
    public static final int MODE_CREATE = 0x7801;
    /**编辑课程*/
    public static final int MODE_EDIT = 0x7802;
    /**
     * Copy mode. It prefills from course (name and cover) and takes the request URL from
     * cloneData, so both extras must be present.
     */
    public static final int MODE_CLONE = 0x7803;
    /**
     * Crop ratio handed to the album picker, 5 wide by 3 high, so picked covers come back cropped
     * to that shape.
     */
    public static int COVER_ASPECT_X = 5;
    public static int COVER_ASPECT_Y = 3;
    private static final int REQUEST_TAKE_PHOTO = 0x7701;//拍照
    private static final int REQUEST_SELECT_IMAGE = 0x7702;//选图
    /**
     * Loader ids. ResponseParser and deliverResult also switch on them to choose the parser and
     * the result handler, so each must stay distinct from the others.
     */
    private static final int LOADER_CREATE = 0x7703;
    private static final int LOADER_EDIT = 0x7705;
    private static final int LOADER_CLONE = 0x7706;
    private static final int REQUEST_EDIT_INTRO = 0x7804;
    private File imageFile;
    /**
     * Plain file path of a cover picked on this screen. It is null until the user picks one, and
     * then the edit and clone requests send no new image.
     */
    private String coverPath;

    private TextView titleView;
    private Button rightButton;
    private Button leftButton;
    private EditText courseNameEdit;
    private EditText teacherEdit;
    private ImageView clearNameButton;
    private View teacherLayout;//老师布局
    private ImageView clearTeacherButton;
    private TextView uploadPicText;
    private View descriptionLayout;
    private TextView descriptionText;//课程介绍
    private TextView introduceLabel;

    private View loadingView;
    private ImageView coverImage;
    private View coverView;
    /**
     * Comes from the "folderId" extra and is 0 when that extra is missing. Only a positive value
     * is sent, as catalogId.
     */
    private long folderId;//创建课程时文件夹ID
    private UserInfo userInfo;

    /**
     * Built on the main thread in field initialisation. onCourseCreated uses it to run finish()
     * after a delay.
     */
    private Handler handler = new Handler();
    private int mode;
    private Course course;//编辑时传入的课程
    /**
     * Holds the endpoint for the clone request.
     */
    private CourseCloneJson cloneData;//复制课程时传入的数据
    /**
     * Set from the "changed" flag the introduction editor returns.
     */
    private boolean courseChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        // Missing extras fall back to folder 0 and create mode. course and cloneData stay null
        // when absent, and the edit and clone branches of initView read course.name, so callers in
        // those modes must pass it.
        folderId = getIntent().getLongExtra("folderId", 0);
        userInfo = LoginManager.getInstance(this).getCurrentUser();
        mode = getIntent().getIntExtra("mode", MODE_CREATE);
        course = getIntent().getParcelableExtra("course");
        cloneData = getIntent().getParcelableExtra("cloneData");
        initView();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        courseNameEdit = (EditText) findViewById(R.id.et_course_name);
        teacherEdit = (EditText) findViewById(R.id.et_teacher);
        // The watchers are attached before any setText below, so prefilling the fields also
        // updates the clear icons and the button colour.
        teacherEdit.addTextChangedListener(teacherWatcher);
        courseNameEdit.addTextChangedListener(courseNameWatcher);
        coverView = findViewById(R.id.cover);
        coverView.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        teacherLayout = findViewById(R.id.ll_teacher);
        uploadPicText = (TextView) findViewById(R.id.tv_upload_pic);
        clearNameButton = (ImageView) findViewById(R.id.iv_delete);
        clearTeacherButton = (ImageView) findViewById(R.id.iv_delete_teacher);
        clearTeacherButton.setOnClickListener(this);
        clearTeacherButton.setVisibility(View.GONE);
        clearNameButton.setVisibility(View.GONE);
        clearNameButton.setOnClickListener(this);
        descriptionLayout = findViewById(R.id.rl_description);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        introduceLabel = (TextView) findViewById(R.id.tv_introduce_label);
        introduceLabel.setOnClickListener(this);

        // Create mode starts empty. The teacher row and the introduction block are hidden, and the
        // cover keeps its layout default.
        if (mode == MODE_CREATE) {
            titleView.setText(getString(R.string.create_course));
            teacherLayout.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        } else if (mode == MODE_CLONE) {
            titleView.setText(R.string.create_course);
            courseNameEdit.setText(course.name);
            // Puts the cursor after the prefilled text, for example at index 7 for "Biology".
            courseNameEdit.setSelection(courseNameEdit.getText().length());
            teacherLayout.setVisibility(View.GONE);
            // Asks for a 100 by 100 version of the existing cover through buildImageUrl, with the
            // cover-select drawable as the image resource passed in.
            ActivityUtils.loadImage(this,
                    ActivityUtils.buildImageUrl(course.imageurl,100,100, 1), coverImage,
                    R.drawable.ic_course_cover_select);
            descriptionLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);

        } else {
            titleView.setText(R.string.fanya_course_info);
            teacherLayout.setVisibility(View.VISIBLE);
            courseNameEdit.setText(course.name);
            courseNameEdit.setSelection(courseNameEdit.getText().length());
            teacherEdit.setText(course.teacherfactor);
            teacherEdit.setSelection(teacherEdit.getText().length());
            uploadPicText.setText(getResources().getString(R.string.edit_course_cover));
            ActivityUtils.loadImage(this,
                    ActivityUtils.buildImageUrl(course.imageurl,100,100, 1), coverImage,
                    R.drawable.ic_course_cover_select);
            showIntroduce();
        }
        // Needed for create mode, where no setText fires a watcher. In the other modes it repeats
        // what the watchers already did.
        updateRightButton();

    }

    /**
     * 显示课程介绍
     */
    private void showIntroduce() {
        // When there is no introduction, the label itself is the prompt (dark, 16sp). When an
        // introduction exists, the label shrinks to a grey 14sp header above the text. Tapping the
        // label opens the editor in both cases.
        descriptionLayout.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.GONE);
        if (course == null || StringUtils2.isBlank(course.infocontent)) {
            introduceLabel.setTextColor(getResources().getColor(R.color.color_333333));
            introduceLabel.setTextSize(16.0F);
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setText(course.infocontent);
            descriptionText.setVisibility(View.VISIBLE);
            introduceLabel.setTextColor(getResources().getColor(R.color.color_999999));
            introduceLabel.setTextSize(14.0F);
        }
    }

    /**
     * The colour only signals whether a name has been typed. The button stays clickable, and the
     * submit methods check for an empty name and show a toast.
     */
    private void updateRightButton() {
        if(mode == MODE_EDIT) {
            rightButton.setText(R.string.course_edit_save);
        } else {
            rightButton.setText(R.string.oprate_ok);
        }
        if (courseNameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
        }
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the name clear icon only while the field has text, and refreshes the confirm button
     * after each change.
     */
    private TextWatcher courseNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils2.isEmpty(s.toString())) {
                clearNameButton.setVisibility(View.GONE);
            } else {
                clearNameButton.setVisibility(View.VISIBLE);
            }
            updateRightButton();
        }
    };

    /**
     * Same as the name watcher but for the teacher field. The button colour still depends only on
     * the name.
     */
    private TextWatcher teacherWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils2.isEmpty(s.toString())) {
                clearTeacherButton.setVisibility(View.GONE);
            } else {
                clearTeacherButton.setVisibility(View.VISIBLE);
            }
            updateRightButton();
        }
    };

    @Override
    public void onClick(View v) {
        // Taps that CommonUtils.isFastClick flags are ignored entirely, including the confirm
        // button.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.cover) {//选择封面
            hideKeyboard();
            showCoverChooser();
        } else if (v.getId() == R.id.iv_cover) {
            hideKeyboard();
            showCoverChooser();
        } else if (v.getId() == R.id.btnRight) {
            hideKeyboard();
            if (mode == MODE_CREATE) {//创建课程
                submitCreateCourse();
            } else if (mode == MODE_CLONE) {
                submitCloneCourse();
            } else {//编辑课程
                submitEditCourse();
            }
        } else if (v.getId() == R.id.btnLeft) {
            finish();
        } else if (v.getId() == R.id.iv_delete) {
            courseNameEdit.setText("");
        } else if (v.getId() == R.id.iv_delete_teacher) {
            teacherEdit.setText("");
        } else if (v.getId() == R.id.tv_introduce_label) {//进入编辑课程介绍界面
            openIntroduceEditor();
        }
    }

    private void openIntroduceEditor() {
        Intent intent = new Intent(this, EditCourseIntroduceActivity.class);
        // Passes the current course to the introduction editor. The edited copy comes back under
        // the same key in onActivityResult.
        intent.putExtra("course", (Parcelable) course);
        startActivityForResult(intent, REQUEST_EDIT_INTRO);
    }

    /**
     * 编辑课程
     */
    private void submitEditCourse() {
        hideSoftInput();
        String title = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        // Edit mode needs both a name and a teacher. Create and clone modes check only the name.
        if (StringUtils2.isEmpty(title)) {
            ToastUtils2.showToast(this, getString(R.string.create_course_tips_noname));
            return;
        } else if (StringUtils2.isEmpty(teacher)) {
            ToastUtils2.showToast(this, getString(R.string.create_course_tips_no_teacher));
            return;
        }
        // Stays "" when no new cover was picked. In that case the literal "noChange" is sent as
        // coverLandUrl instead of image data.
        String cover = "";
        if (!StringUtils2.isEmpty(coverPath)) {
            cover = PathResolver.resolvePath(this, coverPath);
        }
        // initLoader reuses an existing loader with the same id and would ignore the new body.
        // Destroying it first makes initLoader build a fresh DataLoader holding this entity.
        getSupportLoaderManager().destroyLoader(LOADER_EDIT);
        Bundle bundle = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            if (!StringUtils2.isEmpty(cover)) {
                // The picked image is encoded into a string and sent as a plain text part, not as
                // a file part.
                String imageData = AttachVideoHelper.encodeFile(cover);
                entity.addPart("coverLandUrl", new StringBody(imageData, Charset.forName("UTF-8")));
            } else {
                entity.addPart("coverLandUrl", new StringBody("noChange", Charset.forName("UTF-8")));
            }
            // The empty title already returned above, so name is always sent here.
            if (!StringUtils2.isEmpty(title)) {
                entity.addPart("name", new StringBody(title, Charset.forName("UTF-8")));
            }
            entity.addPart("teachers", new StringBody(teacher, Charset.forName("UTF-8")));
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            // DataLoader receives the endpoint through the "apiUrl" key of the loader args.
            bundle.putString("apiUrl", ApiUrls.getEditCourseUrl());
            getSupportLoaderManager().initLoader(LOADER_EDIT, bundle, new CourseLoaderCallbacks(entity));
            loadingView.setVisibility(View.VISIBLE);
            // The button stays disabled until a failure result turns it back on. A success
            // finishes the activity.
            rightButton.setEnabled(false);
        } catch (Exception e) {
            rightButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * 创建课程
     */
    private void submitCreateCourse() {
        hideSoftInput();
        String title = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        if (StringUtils2.isEmpty(title)) {
            ToastUtils2.showToast(this, getString(R.string.course_name_empty));
            return;
        }
        // Unlike the other submit methods, this one resolves coverPath even when it is null. The
        // cover part is still sent only when the resolved path is non-empty.
        String cover = PathResolver.resolvePath(this, coverPath);
        getSupportLoaderManager().destroyLoader(LOADER_CREATE);
        Bundle bundle = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            if (folderId > 0) {
                entity.addPart("catalogId", new StringBody(folderId + "", Charset.forName("UTF-8")));
            }
            if (!StringUtils2.isEmpty(cover)) {
                String imageData = AttachVideoHelper.encodeFile(cover);
                entity.addPart("coverLandUrl", new StringBody(imageData, Charset.forName("UTF-8")));

            }
            if (!StringUtils2.isEmpty(title)) {
                entity.addPart("name", new StringBody(title, Charset.forName("UTF-8")));
            }
            // The teacher field's text is sent only when the logged-in user has a non-empty name.
            // That field is hidden in create mode and never prefilled here.
            if (!StringUtils2.isEmpty(userInfo.getName())) {
                entity.addPart("teachers", new StringBody(teacher, Charset.forName("UTF-8")));
            }
            // Sent on every create request as the string "true".
            entity.addPart("isInterface", new StringBody("true", Charset.forName("UTF-8")));
            bundle.putString("apiUrl", ApiUrls.getCourseApiUrl("createCourse"));
            getSupportLoaderManager().initLoader(LOADER_CREATE, bundle, new CourseLoaderCallbacks(entity));
            loadingView.setVisibility(View.VISIBLE);
            rightButton.setEnabled(false);
        } catch (Exception e) {
            rightButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * 复制课程
     */
    private void submitCloneCourse() {
        hideSoftInput();
        String title = courseNameEdit.getText().toString();
        if (StringUtils2.isEmpty(title)) {
            ToastUtils2.showToast(this, getString(R.string.course_name_empty));
            return;
        }

        String cover = "";
        if (!StringUtils2.isEmpty(coverPath)) {
            cover = PathResolver.resolvePath(this, coverPath);
        }

        // Same reason as in submitEditCourse: clears any old loader so this body is used.
        getSupportLoaderManager().destroyLoader(LOADER_CLONE);
        try {
            MultipartEntity entity = new MultipartEntity();
            if (!StringUtils2.isEmpty(cover)) {
                String imageData = AttachVideoHelper.encodeFile(cover);
                // 新增图片路径
                entity.addPart("imageData", new StringBody(imageData, Charset.forName("UTF-8")));
            }

            // The name is sent only when it differs from the source course. For example, source
            // "Biology" and title "Biology" sends no courseName part, while "Biology 2" does.
            if (!StringUtils2.isEqual(course.name, title)) {
                entity.addPart("courseName", new StringBody(title, Charset.forName("UTF-8")));
            }

            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", cloneData.getCloneCourseUrl());
            getSupportLoaderManager().initLoader(LOADER_CLONE, bundle, new CourseLoaderCallbacks(entity));
            // Clone mode does not show the loading overlay, although deliverResult still hides it.
            rightButton.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
            rightButton.setEnabled(true);
        }
    }


    /**
     * Closes the soft keyboard through the focused view's window. It does nothing when no view has
     * focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * 显示更新封面相关选项
     */
    private void showCoverChooser() {
        View view = LayoutInflater.from(this).inflate(R.layout.pw_course_choose_image, null);
        // A full-screen, focusable popup on a transparent background that acts as a bottom menu
        // over the form.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        // Tapping the backdrop container dismisses the popup without choosing anything.
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(coverView, Gravity.CENTER, 0, 0);
        // Registered with DialogManager after it is shown.
        DialogManager.getInstance().register(popupWindow);

        TextView photoView = (TextView) view.findViewById(R.id.btnTakePhoto);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the popup before launching, so the popup is gone when the
                // picker returns.
                popupWindow.dismiss();
                openCamera();
            }
        });
        TextView selectView = (TextView) view.findViewById(R.id.btnSelectImage);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openAlbum();
            }
        });
        LinearLayout previewContainer = (LinearLayout) view.findViewById(R.id.llPreview);
        // The preview row in this shared layout is not used here.
        previewContainer.setVisibility(View.GONE);
        TextView cancelView = (TextView) view.findViewById(R.id.btnCancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 选图
     */
    private void openAlbum() {
        // Opens the album for a single image with cropping on at the 5:3 cover ratio. The cropped
        // file's path returns as "cutImagePath".
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);//单选
        intent.putExtra("crop", true);
        intent.putExtra("setOutputSixe", false);
        intent.putExtra("aspectX", COVER_ASPECT_X);
        intent.putExtra("aspectY", COVER_ASPECT_Y);
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    /**
     * 拍照
     */
    private void openCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        // Opt mode 1 is requested here, and onActivityResult accepts only results that report the
        // same mode.
        builder.setOptMode(1);
        builder.setFeatures(257);
        JCameraActivity.startCameraWithConfig(this, builder.build(), REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {//拍照
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                // A result is ignored when its mode is not 1 or it has no URIs. Otherwise only the
                // first URI is used, even if several came back.
                if (jCameraResult != null && jCameraResult.getOptMode() == 1) {
                    List<Uri> photoUris = jCameraResult.getImageUris();
                    if (photoUris == null || photoUris.isEmpty()) return;
                    setCoverPath(photoUris.get(0).toString());
                }
            }
        } else if (requestCode == REQUEST_SELECT_IMAGE) {//选图
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = data.getStringExtra("cutImagePath");
                setCoverPath(path);
            }
        } else if (requestCode == REQUEST_EDIT_INTRO) {//编辑简介
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Replaces course with the editor's copy so showIntroduce reads the new text. A
                // later edit submit starts from this copy.
                course = data.getParcelableExtra("course");
                courseChanged = data.getBooleanExtra("changed", false);
                showIntroduce();
            }
        }
    }

    private void setCoverPath(String path) {
        if (StringUtils2.isEmpty(path)) return;
        if (path.startsWith("content://")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(Uri.parse(path), proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                }
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        // Stored for the next submit, which passes it through PathResolver again before encoding.
        coverPath = path;
        ActivityUtils.loadImage(this, path, coverImage, R.drawable.ic_course_cover_select);
    }

    /**
     * Runs on the loader's background thread. It writes status, message and parsed data back into
     * the same Result object, which onLoadFinished then receives. An id not listed here leaves the
     * Result as the loader produced it.
     */
    private class ResponseParser implements DataLoader.OnCompleteListener {
        /**
         * 在后台线程解析服务器返回的数据
         */
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_CREATE:
                    parseCreateResult(result);
                    break;
                case LOADER_EDIT:
                    parseEditResult(result);
                    break;
                case LOADER_CLONE:
                    parseCloneResult(result);
                    break;
            }
        }
    }



    /**
     * Holds the multipart body for one request and hands it, with the args carrying "apiUrl", to a
     * new DataLoader.
     */
    private class CourseLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private MultipartEntity entity;

        public CourseLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(CreateCourseActivity.this, args, entity);
            // Attaching the parser here makes parsing happen before onLoadFinished, so the
            // handlers see a status and not just raw text.
            loader.setOnCompleteListener(new ResponseParser());
            return loader;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onLoadFinished(Loader loader, Object data) {
            // The callbacks are declared with raw types, so the loader and data are cast back to
            // Result here.
            deliverResult((Loader<Result>) loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void deliverResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            // Destroys the finished loader so its result is not delivered again and the next
            // submit with this id builds a new loader.
            getSupportLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_CREATE://创建课程
                    onCourseCreated(result);
                    break;
                case LOADER_EDIT://编辑课程
                    onCourseEdited(result);
                    break;
                case LOADER_CLONE://复制课程
                    // A clone result goes through the same success path as a create, since both
                    // return a new resource.
                    onCourseCreated(result);
                    break;
            }
        }
    }

    /**
     * Status 1 is set only by parseEditResult on success. The local course is then updated from
     * the form fields, the returned resource is saved and the resource list refreshed, and the
     * updated course is returned to the caller with RESULT_OK.
     */
    private void onCourseEdited(Result result) {
        if (result.getStatus() == 1) {
            course.teacherfactor = teacherEdit.getText().toString();
            course.name = courseNameEdit.getText().toString();
            if (!StringUtils2.isEmpty(coverPath)) {
                // On success with a new cover, imageurl becomes the local file path, not a server
                // URL.
                course.imageurl = coverPath;
            }
            if (result.getData() != null) {
                Resource resource = (Resource) result.getData();
                resource.setOwner(userInfo.getId());
                if (resource != null) {
                    ResourceDao resourceDao = new ResourceDao(this);
                    resourceDao.updateResource(resource);
                    ResourceManager.getInstance().refreshResources(this);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("course", (Parcelable) course);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
            rightButton.setEnabled(true);
        }
    }

    /**
     * On success, stores the returned resource as a home entry for the current user, stamped with
     * the current time and holding the resource serialised back to JSON. It then clears the
     * resource cache, refreshes the home list and opens the QR code screen for the new course.
     */
    private void onCourseCreated(Result result) {
        if (result.getStatus() == 1) {
            Resource resource = (Resource) result.getData();
            HomeResourceDao homeResourceDao = new HomeResourceDao(this);
            HomeResource homeResource = new HomeResource();
            homeResource.setUserId(LoginManager.getInstance(this).getCurrentUser().getId());
            homeResource.setUpdateTime(System.currentTimeMillis());
            homeResource.setCataid(resource.getCataid());
            homeResource.setKey(resource.getKey());
            String jsonStr = JsonParser.getInstance().toJson(resource);
            homeResource.setResourceJson(jsonStr);
            homeResourceDao.save(homeResource);
            ResourceCacheManager.getInstance().clear();
            ResourceManager.getInstance().refreshHomeResources(this);
            Intent intent = new Intent(this, CourseQrCodeActivity.class);
            intent.putExtra("resource", resource);
            startActivity(intent);
            // Through the main-thread handler, this activity finishes 500 ms after the QR screen
            // is started.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            // Any status other than 1 lands here, including a reply the parser could not read. The
            // toast shows whatever message the Result holds.
            rightButton.setEnabled(true);
            ToastUtils2.showToast(this, result.getMessage());
        }

    }

    /**
     * The clone reply uses the keys "status" and "msg", not the "result" and "errorMsg" used by
     * create and edit. optInt returns 0 for a missing key, so a reply without "status" counts as a
     * failure.
     */
    private void parseCloneResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils2.isEmpty(rawData)) return;

        try {
            JSONObject json = new JSONObject(rawData);
            int status = json.optInt("status");
            String msg = json.optString("msg");
            result.setStatus(status);
            result.setMessage(msg);

            // "data" is turned into a Resource only when status is 1.
            String data = json.optString("data");
            if (status == 1) {
                Resource resource = JsonParser.getInstance().fromJson(data, Resource.class);
                result.setData(resource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * The status is reduced to 1 or 0, and any value other than 1, such as 2, becomes 0 with the
     * "errorMsg" text. "data" is parsed before the status is checked, but it is stored only on
     * success. Empty or malformed raw data leaves the Result as it was.
     */
    private void parseEditResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils2.isEmpty(rawData)) return;
        try {
            JSONObject json = new JSONObject(rawData);
            int status = json.optInt("result");
            String data = json.optString("data");
            Resource resource = JsonParser.getInstance().fromJson(data, Resource.class);
            if (status == 1) {
                result.setStatus(1);
                result.setData(resource);
            } else {
                result.setStatus(0);
                result.setMessage(json.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The server status is copied as-is. On success the message comes from "msg" and the data is
     * parsed into a Resource. On failure the message comes from "errorMsg" and no data is set.
     */
    private void parseCreateResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils2.isEmpty(rawData)) return;
        try {
            JSONObject json = new JSONObject(rawData);
            int status = json.optInt("result");
            String msg = json.optString("msg");
            String data = json.optString("data");
            if (status == 1) {
                result.setStatus(status);
                result.setMessage(msg);
                Resource resource = JsonParser.getInstance().fromJson(data, Resource.class);
                result.setData(resource);
            } else {
                String errMsg = json.optString("errorMsg");
                result.setStatus(status);
                result.setMessage(errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
