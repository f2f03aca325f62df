/*
 * Screen for creating a group: the user types a name and an optional introduction, can pick an
 * avatar through a bottom popup offering camera or album, then submits from the title button or
 * the keyboard action. Both submit paths go through submitGroup into createGroup, which runs a
 * GroupCreateTask with the create URL, the local avatar path and the department id. On success the
 * group list is refreshed, RESULT_OK is set, the chosen image is copied into the image-cache path
 * of the returned logo, and the group info screen opens, after a department-binding loader when
 * the intent asked for binding. avatarPath is written by handleImagePath from onActivityResult and
 * read by createGroup, and the creating flag blocks a second submit while a task runs.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.dao.ContactsDepartmentStore;
import com.elnoren.mobile.contacts.ui.BuildDeptActivity;
import com.elnoren.mobile.contacts.ui.BuildPersonActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.widget.GroupCreateTask;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.FileCopier;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.widget.AnimationEndListener;
import com.gartetor.cache.ImageCache;
import com.gartetor.common.JsonParser;
import com.gartetor.image.loader.ImageLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.Switch;

import java.io.File;
import java.util.List;

/**
 * One onClick dispatches by view id for the title buttons, the avatar row, the popup menu buttons
 * and both clear buttons; the activity is also the name field's editor-action listener.
 */
public class CreateNewGroupActivity extends BaseActivity2 implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Id of the single department-binding loader; loadDeptData destroys it before each init so
     * every bind uses the new arguments.
     */
    private static final int LOADER_ID = 21;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final static int REQUEST_CAMERA = 0xff31;
    private final static int REQUEST_ALBUM = 0xff32;
    private final static int REQUEST_FINISH = 0xff44;
    private static final int REQUEST_RESERVED = 0xff34;
    private final static int MAX_IMAGE_PX = 1024;

    private final static int DEFAULT_ICON_SIZE = 180;
    /**
     * Both limits are enforced in InputLimitWatcher, which cuts longer text back to the limit and
     * shows a toast.
     */
    private final static int MAX_NAME_LENGTH = 16;// 群组名称字数限制
    private final static int MAX_INTRO_LENGTH = 200;// 群组简介字数限制

    private TextView titleView;
    private Button rightButton;
    private Button leftButton;
    private View progressView;
    private ImageButton nameClearButton;

    private File tempFile;
    private File cameraFile;
    private LinearLayout avatarLayout;
    private GroupAvatar groupAvatar;
    private EditText nameEdit;
    private ImageButton introClearButton;
    private EditText introEdit;

    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Switch marketVisibleSwitch;
    private Switch groupCheckSwitch;
    private View menuButtons;
    private PopupWindow menuPopup;

    private Context context;
    private View rootView;
    /**
     * True while the slide-out animation runs, so a second close request does not restart it.
     */
    private boolean menuAnimating = false;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupCreateTask createTask;
    private UserInfo userInfo;
    /**
     * Local file path of the chosen avatar; null until an image is picked and then passed
     * unchanged to the create task and the cache copy.
     */
    private String avatarPath;
    /**
     * Set in the task's onPreExecute and cleared in onPostExecute; createGroup returns at once
     * while it is true.
     */
    private boolean creating = false;
    /**
     * Created with the activity on the main thread, so the delayed keyboard runnables run on the
     * UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Read from the intent; only the value 1 sends a successful create through loadDeptData before
     * the info screen opens.
     */
    private int shouldBindGroup = 0;// 标识新建完群之后是否需要绑定组织机构
    /**
     * Department id from the intent; sent as the student-id parameter of the create request, used
     * in the bind URL and passed on to the group info screen.
     */
    private String deptId;
    private TextView loadingText;
    private UnitInfo unitInfo;
    private LoaderManager loaderManager;
    private ContactsDepartmentStore departmentStore;

    /**
     * Folder id sent in the create URL.
     */
    private String folderId;// 传入的文件夹id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for loadDeptData and the loader callback, which destroy and init the bind loader
        // through it.
        loaderManager = getSupportLoaderManager();
        departmentStore = ContactsDepartmentStore.getInstance(this);
        context = this;
        rootView = getLayoutInflater().inflate(R.layout.activity_creat_new_group, null);
        setContentView(rootView);
        LoginManager loginManager = LoginManager.getInstance(context);
        unitInfo = loginManager.getCurrentUnit();
        userInfo = loginManager.getCurrentUser();
        // Views are looked up only after setContentView has attached the inflated layout.
        initViews();
        initPopupMenu();
        deptId = getIntent().getStringExtra("deptId");
        shouldBindGroup = getIntent().getIntExtra("shouldBindGroup", 0);
        Intent intent = getIntent();
        if (intent != null) {
            folderId = intent.getStringExtra("folderid");
            // A missing or empty folder extra becomes "0", so the create URL always carries a
            // folder id.
            if (StringUtils2.isEmpty(folderId)) {
                folderId = "0";
            }
        }
    }

    private View menuView;

    /**
     * Builds the full-width bottom popup for choosing camera or album; being focusable and
     * outside-touchable with a background set lets a tap outside close it.
     */
    private void initPopupMenu() {
        menuPopup = new PopupWindow(this);
        menuView = getLayoutInflater().inflate(R.layout.choosemenuview, null);
        menuButtons = menuView.findViewById(R.id.menuBtns);
        menuPopup.setWidth(LayoutParams.FILL_PARENT);
        menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new BitmapDrawable()); // 能点击外面隐藏
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setContentView(menuView);
        Button cameraBtn = (Button) menuView.findViewById(R.id.choose_camera);
        Button pickButton = (Button) menuView.findViewById(R.id.choose_pick);
        Button cancelButton = (Button) menuView.findViewById(R.id.choose_canncel);
        cameraBtn.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The button container gets this listener but has no branch in onClick, so taps on it are
        // consumed without closing the menu, while taps on rlMain close it.
        menuButtons.setOnClickListener(this);
        menuView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    private void initViews() {
        loadingText = (TextView) findViewById(R.id.tvLoading);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.create_group);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.creategroup_store));
        // The save text starts grey; InputLimitWatcher turns it blue once either field has text
        // and back to grey when both are empty.
        rightButton.setTextColor(getResources().getColor(R.color.color_cccccc));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        groupAvatar = (GroupAvatar) findViewById(R.id.iv_group);
        groupAvatar.setImageResource(R.drawable.default_group_head);
        nameEdit = (EditText) findViewById(R.id.group_name);
        // Separate watcher instances per field; the mode picks which limit and clear button apply.
        nameEdit.addTextChangedListener(new InputLimitWatcher(InputLimitWatcher.MODE_NAME));
        nameEdit.setOnEditorActionListener(this);
        avatarLayout = (LinearLayout) findViewById(R.id.group_ivater);
        avatarLayout.setOnClickListener(this);
        avatarLayout.setVisibility(View.VISIBLE);
        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        marketVisibleSwitch = (Switch) findViewById(R.id.cbMarketVisible);
        // Market visibility starts on and group check starts off.
        marketVisibleSwitch.setChecked(true);
        groupCheckSwitch = (Switch) findViewById(R.id.cbGroupCheck);
        groupCheckSwitch.setChecked(false);
        nameClearButton = (ImageButton) findViewById(R.id.ibtn_clear);
        nameClearButton.setOnClickListener(this);
        introEdit = (EditText) findViewById(R.id.groupIntroduct);
        introEdit.addTextChangedListener(new InputLimitWatcher(InputLimitWatcher.MODE_INTRO));
        introClearButton = (ImageButton) findViewById(R.id.introductBtn_clear);
        introClearButton.setOnClickListener(this);

        // Keyboard is requested 300 ms later so the name field is laid out in the window when the
        // soft input is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(nameEdit);
            }

        }, 300);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLeft) {
            hideKeyboard();
            onBackPressed();
        } else if (id == R.id.btnRight) {
            // The name is trimmed, so a name of only spaces is rejected like an empty one.
            String name = nameEdit.getText().toString().trim();
            if (StringUtil.isEmpty(name)) {
                ToastUtils2.showToast(this, R.string.fobid_groupname_empty);
                return;
            }
            submitGroup(name);
        } else if (id == R.id.group_ivater) {
            hideKeyboard();
            toggleMenu(true);
        } else if (id == R.id.choose_camera) {
            // Each menu choice starts its activity and then plays the slide-out animation.
            openCamera();
            toggleMenu(false);
        } else if (id == R.id.choose_pick) {
            openAlbum();
            toggleMenu(false);
        } else if (id == R.id.choose_canncel || id == R.id.rlMain) {
            toggleMenu(false);
        } else if (id == R.id.ibtn_clear) {
            nameEdit.setText("");
        } else if (id == R.id.introductBtn_clear) {
            introEdit.setText("");
        }
    }

    private void openCamera() {
        // Without a cache directory no capture starts and a toast is shown instead.
        if (ImageCropper.getCacheDir() == null) {
            ToastUtils2.showToast(this, R.string.msg_no_sdcard);
            return;
        }
        JCameraConfig.JCameraConfigBuilder cameraBuilder = new JCameraConfig.JCameraConfigBuilder();
        // 剪切图片配置
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        // Square crop with the longest side limited to 1024 px; the opt mode set below is the one
        // onActivityResult requires before reading the returned image URIs.
        cutImageConfig.aspectX = 1;
        cutImageConfig.aspectY = 1;
        cutImageConfig.maxPx = 1024;
        cameraBuilder.setCutImageConfig(cutImageConfig);
        cameraBuilder.setOptMode(1);
        cameraBuilder.setFeatures(257);
        JCameraConfig cameraConfig = cameraBuilder.build();
        JCameraActivity.startCameraWithConfig(this, cameraConfig, REQUEST_CAMERA);
    }

    /**
     * Show only when hidden and hide only when shown, so repeated calls are harmless; showing
     * registers the popup with DialogManager before sliding in.
     */
    private void toggleMenu(boolean show) {
        if (show && !menuPopup.isShowing()) {
            menuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            DialogManager.getInstance().register(menuPopup);
            menuButtons.startAnimation(slideInAnim);
        } else if (!show && menuPopup.isShowing()) {
            if (menuAnimating)
                return;
            // The same slideOutAnim object is reused, so its listener is set again on every close.
            slideOutAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    menuAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dismissal is posted to the view's queue, so it runs after the animation
                    // callback returns; menuAnimating is already false by then.
                    menuButtons.post(new Runnable() {
                        @Override
                        public void run() {
                            menuPopup.dismiss();
                        }
                    });
                    menuAnimating = false;
                }
            });
            menuButtons.startAnimation(slideOutAnim);
        }
    }

    /**
     * Focuses the view before asking the input method service to force the soft keyboard up for
     * it.
     */
    protected void showKeyboard(View v) {
        // 获取焦点
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * onResume also runs after onCreate, so on first start the keyboard request is posted both
     * here and in initViews.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 菜单未显示时延迟显示键盘
        if (menuPopup != null && menuPopup.isShowing()) {
            hideKeyboard();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(nameEdit);
                }
            }, 300);
        }
    }

    /**
     * Asks the album screen for a single image with cropping on; the cropped path comes back in
     * the "cutImagePath" extra.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        // 图片选取数量
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);
        intent.putExtra("crop", true);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * getCurrentFocus() returns null when no view holds focus, so the call is skipped then.
     */
    private void hideKeyboard() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(),
                    0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any non-OK result, such as a cancelled camera or album, is ignored for every request
        // code.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (intent == null) {
                    return;
                }
                // Only the first URI of the camera result is used; a null result or an empty list
                // leaves the current avatar unchanged.
                JCameraResult cameraResult = intent.getParcelableExtra("data");
                if (cameraResult != null) {
                    if (cameraResult.getOptMode() == 1) {
                        List<Uri> img = cameraResult.getImageUris();
                        if (img == null || img.isEmpty()) {
                            return;
                        }
                        Uri uri = img.get(0);
                        String path = uri.toString();
                        handleImagePath(path);
                    }
                }
                break;
            case REQUEST_ALBUM:
                if (intent != null) {
                    String path = intent.getStringExtra("cutImagePath");
                    // A blank album path is ignored, keeping any avatar chosen before.
                    if (StringUtils2.isBlank(path))
                        return;
                    handleImagePath(path);
                }
                break;
            // An OK result for this code closes the screen.
            case REQUEST_FINISH:
                finish();
            default:
                break;
        }

    }

    /**
     * Turns a camera or album result into a plain file path: content URIs are resolved through
     * their "_data" column, file URIs lose the scheme, and other strings are used as they are.
     */
    private void handleImagePath(String path) {
        if (path.startsWith("content://")) {
            String[] proj = {"_data"};
            Cursor actualimagecursor = getContentResolver().query(Uri.parse(path), proj, null, null, null);
            if (actualimagecursor != null) {
                // If the cursor has no row the path keeps its content-URI form; if the column is
                // null the path becomes null and the check below rejects it.
                if (actualimagecursor.moveToFirst()) {
                    int actual_image_column_index = actualimagecursor
                            .getColumnIndexOrThrow(proj[0]);
                    actualimagecursor.moveToFirst();
                    path = actualimagecursor
                            .getString(actual_image_column_index);
                }
                actualimagecursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (path == null || path.trim().equals("")) {
            ToastUtils2.showToast(this, "上传小组图标失败");
            return;
        }
        // The preview is rebuilt from the same path that createGroup later uploads.
        avatarPath = path;
        groupAvatar.setImage(Uri.fromFile(new File(avatarPath)).toString());
    }

    private void submitGroup(String name) {
        // Fast repeated taps are dropped here; the creating flag in createGroup covers taps while
        // a request is in flight.
        if (CommonUtils.isFastClick()) {
            return;
        }
        int createWay = 0;
        int isVisiable = 1;
        marketVisibleSwitch.isChecked();
        groupCheckSwitch.isChecked();
        // The keyboard is hidden before the progress view appears.
        hideKeyboard();
        createGroup(name, createWay, isVisiable);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The IME Next action or the release of the Enter key submits just like the save button.
        if (actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String name = nameEdit.getText().toString().trim();
            if (StringUtil.isEmpty(name)) {
                ToastUtils2.showToast(this, R.string.fobid_groupname_empty);
            } else {
                submitGroup(name);
            }
        }
        // Always returns true, so every editor action counts as handled, including the ones that
        // do not submit.
        return true;
    }

    /**
     * Builds the request and runs it on a GroupCreateTask whose callback owns the progress view,
     * the save button state and the creating flag.
     */
    private void createGroup(String name, int createWay, int isVisible) {
        if (creating)
            return;
        createTask = new GroupCreateTask(context);
        createTask.setTaskCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingText.setText(R.string.creating_group);
                progressView.setVisibility(View.VISIBLE);
                creating = true;
                rightButton.setClickable(false);
            }

            @Override
            public void onPostExecute(Object data) {
                progressView.setVisibility(View.GONE);
                // A cancelled or rejected request re-enables the submit button. After an accepted
                // request it stays disabled: the group exists on the server.
                if (!createTask.isCancelled()) {
                    // The task's data is cast to Response, and its message is shown whether the
                    // create succeeded or not.
                    Response response = (Response) data;
                    ToastUtils2.showToast(context, response.getMsg());
                    if (response.isResult()) {
                        // The shared group list is reloaded so other screens see the new group.
                        GroupManager.getInstance(context).loadGroups(CreateNewGroupActivity.this, GroupManager.LoadMode.REFRESH);
                        Group group = (Group) response.getData();
                        Intent intent = new Intent();
                        intent.putExtra("createGropuSuccess", true);
                        // Callers that started this screen for a result get RESULT_OK with the
                        // createGropuSuccess extra.
                        CreateNewGroupActivity.this.setResult(RESULT_OK, intent);
                        // The returned group is given the current user as creator with one member
                        // before it is handed to the next screen.
                        group.setCreaterId(userInfo.getId());
                        group.setMem_count(1);
                        group.setStatus_join(0);
                        group.setCreateRealName(userInfo.getRealName());
                        Bundle b = new Bundle();

                        b.putParcelable("groupInfo", group);
                        String path = null;
                        // The chosen image is copied to the cache file of the server's logo
                        // thumbnail, so that cache entry already holds the picked picture; with no
                        // avatar or no logo nothing is copied.
                        if (group.getLogo_img() != null) {
                            path = ImageCache.getCachePath(group.getLogo_img().getLitimg());
                        }
                        if (path != null && avatarPath != null) {
                            FileCopier.copy(new File(avatarPath), new File(path));
                        }
                        if (shouldBindGroup == 1) {// 是否需要绑定组织机构
                            loadDeptData(group);
                        } else {
                            openGroupInfo(group);
                        }
                    } else {
                        rightButton.setClickable(true);
                    }
                } else {
                    rightButton.setClickable(true);
                }
                // Cleared on every outcome, but after a successful create the save button stays
                // unclickable.
                creating = false;
            }
        });
        String userId = userInfo.getId();
        // Role and teacher ids are always sent empty; the student id holds deptId when one was
        // given.
        StringBuilder roleId = new StringBuilder();
        StringBuilder teacherId = new StringBuilder();
        StringBuilder stuId = new StringBuilder();
        if (deptId != null) {
            stuId.append(deptId);
        }
        String introduction = introEdit.getText().toString().trim();

        // The trimmed introduction goes into the URL and may be empty.
        String url = ApiUrls.getCreateGroupUrl(userId, name, createWay, isVisible, folderId,introduction);
        // Positional arguments for the task: URL, avatar path (null when no image was picked),
        // role ids, teacher ids, student ids.
        String[] params = {url, avatarPath, roleId.toString(), teacherId.toString(), stuId.toString()};
        createTask.execute(params);
    }

    /**
     * Closes this screen and opens the group info screen with the group and deptId packed in a
     * Bundle under the "data" extra.
     */
    private void openGroupInfo(Group group) {
        finish();
        Intent intent = new Intent(context, NewGroupInfoActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("groupInfo", group);
        b.putString("deptId", deptId);
        intent.putExtra("data", b);
        startActivity(intent);
        overridePendingTransition(R.anim.hold, R.anim.alpha_out);
    }

    private void loadDeptData(Group group) {
        // initLoader reuses a loader that already exists with the same id, so destroying it first
        // makes it load with the new bind URL.
        loaderManager.destroyLoader(LOADER_ID);
        progressView.setVisibility(View.VISIBLE);
        Bundle data = new Bundle();
        data.putString("url", ApiUrls.getBindDeptGroupUrl(deptId, group.getId()));
        loaderManager.initLoader(LOADER_ID, data, new GroupDeptLoaderCallback(group));
    }

    /**
     * Holds the newly created group so it can be opened once the bind request finishes.
     */
    private class GroupDeptLoaderCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        private Group group;

        public GroupDeptLoaderCallback(Group group) {
            this.group = group;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            // The loader reads the bind URL from the Bundle built in loadDeptData.
            return new DepDataLoader(CreateNewGroupActivity.this, args, String.class, false);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            onDeptDataLoaded(loader, tData);
        }

        public void onDeptDataLoaded(Loader<TData<String>> loader, TData<String> tData) {
            // The loader is destroyed as soon as its result arrives, so the result is handled
            // once.
            loaderManager.destroyLoader(loader.getId());
            progressView.setVisibility(View.GONE);
            // Result 1 means the bind worked: the department screens' static change flags are set,
            // the returned department JSON is parsed and saved, and the info screen opens.
            if (tData.getResult() == 1) {
                BuildDeptActivity.deptChanged = true;
                BuildPersonActivity.personAdded = true;
                String json = tData.getData();
                departmentStore.save(parseDeptInfo(json));
                openGroupInfo(group);
            } else {
                // On failure the error is shown and the user stays here; the group already exists
                // and the save button stays disabled.
                String msg = tData.getErrorMsg();
                ToastUtils2.showToast(CreateNewGroupActivity.this, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Maps the bind response JSON onto ContactsDepartmentInfo through the shared JsonParser.
     */
    private ContactsDepartmentInfo parseDeptInfo(String json) {
        return JsonParser.getInstance().fromJson(json, ContactsDepartmentInfo.class);
    }

    /**
     * Keeps the save text color and the clear buttons in step with the two fields and cuts text
     * that is over the limit.
     */
    private class InputLimitWatcher implements TextWatcher {
        public static final int MODE_NAME = 1;
        public static final int MODE_INTRO = 2;
        private int mode;

        public InputLimitWatcher(int mode) {
            this.mode = mode;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            boolean needResetButton = false;
            if (length > 0) {
                rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
                if (mode == InputLimitWatcher.MODE_INTRO) {
                    introClearButton.setVisibility(View.VISIBLE);
                    if (length > MAX_INTRO_LENGTH) {
                        // setText calls this watcher again with exactly the limit, which passes
                        // this check, so the cut happens once; for example pasting 20 characters
                        // into the name leaves 16 with the cursor at the end.
                        introEdit.setText(s.subSequence(0, MAX_INTRO_LENGTH));
                        introEdit.setSelection(MAX_INTRO_LENGTH);
                        ToastUtils2.showToast(context, String.format(getString(R.string.group_interduce_message), MAX_INTRO_LENGTH));
                    }
                } else {
                    nameClearButton.setVisibility(View.VISIBLE);
                    if (length > MAX_NAME_LENGTH) {
                        nameEdit.setText(s.subSequence(0, MAX_NAME_LENGTH));
                        nameEdit.setSelection(MAX_NAME_LENGTH);
                        ToastUtils2.showToast(context, String.format(getString(R.string.group_interduce_message), MAX_NAME_LENGTH));
                    }
                }
            } else {
                // An empty field hides its clear button, but the save text turns grey only if the
                // other field is also empty; the save click itself still checks the name.
                if (mode == InputLimitWatcher.MODE_INTRO) {
                    introClearButton.setVisibility(View.GONE);
                    if (StringUtils2.isEmpty(nameEdit.getText().toString().trim())) {
                        needResetButton = true;
                    }
                } else {
                    nameClearButton.setVisibility(View.GONE);
                    if (StringUtils2.isEmpty(introEdit.getText().toString().trim())) {
                        needResetButton = true;
                    }
                }
                if (needResetButton) {
                    rightButton.setTextColor(getResources().getColor(R.color.color_cccccc));
                }
            }
        }
    }

}
