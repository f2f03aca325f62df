/*
 * Shows one class's PPT list and task list as two pages of a flipper, with a sliding tab indicator
 * that follows the tab taps. It also toggles the class mission state on the server, fetches and
 * shows the class QR code, uploads PPT files picked from the cloud disk or a web picker, and opens
 * web pages from an attach menu. All three network calls run through LoaderManager with one shared
 * callbacks class. A background listener turns each raw response into a status and data on the
 * Result, and the main-thread callback then dispatches on the loader id. Shared state is the
 * cached QR code and the last mission status; onResume refreshes the status each time the screen
 * returns.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.core.util.DisplayUtil;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.AphoneLauncher;
import com.elnoren.fanya.aphone.view.CourseQrCodeDialog;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.event.TopicChangedEvent;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.CloudDiskPicker;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.RealNameGuard;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from the title bar, the tabs and the bottom bar all arrive in one onClick, which
 * dispatches on the view id.
 */
public class ClassTaskActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Loader ids. The same id selects the DataLoader variant in onCreateLoader, the background
     * parser in ParseCompleteListener and the handler in onDataLoaded, so the three values must
     * stay distinct.
     */
    private static final int STATUS_LOADER_ID = 32789;
    private static final int UPLOAD_LOADER_ID = 32791;
    private static final int QR_LOADER_ID = 33047;

    /**
     * Request codes matched in onActivityResult. The cloud-disk picker returns a bundle of files;
     * the web picker returns a string value that is parsed into files.
     */
    private static final int REQUEST_CLOUD_FILES = 32792;
    private static final int REQUEST_WEB_FILE = 32793;

    private ViewFlipper missionFlipper;
    private TextView controlText;
    private View loadingView;

    private RelativeLayout headLayout;
    private TextView rightButton;
    private RadioButton pptTab;
    private RadioButton taskTab;

    private Clazz clazz;
    /**
     * Index of the tab the indicator sits under. It starts at 1 because showTaskFragment opens the
     * task page, and animateTabIndicator uses it as the start offset of the next slide.
     */
    private int tabIndex = 1;
    private ImageView tabIndicator;
    /**
     * Half the screen width: the distance the indicator moves for each tab.
     */
    private int tabWidth;
    private Context context;
    private ClassPptTaskListFragment pptFragment;
    private ClassTaskFragment taskFragment;
    private UserInfo userInfo;
    private AttachFragment attachFragment;
    private Course course;
    private CourseAuthority courseAuthority;
    /**
     * Cached after the first successful QR fetch, so later taps on the right button show the
     * dialog without a request.
     */
    private CourseQrCode qrCode;

    private boolean initialized;
    /**
     * Stays -1 until a status response arrives. Any value other than 1 shows the open label and
     * makes a non-forced toggle request status=1.
     */
    private int missionStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initViews and showTaskFragment because both use clazz, and
        // the fragments also need course.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_task);
        // The current user supplies the puid, id and unit id that the web URLs and the upload form
        // are built from.
        userInfo = LoginManager.getInstance(this).getCurrentUser();
        context = this;
        initialized = true;
        Intent intent = getIntent();
        clazz = intent.getParcelableExtra("clazz");
        course = intent.getParcelableExtra("course");
        courseAuthority = intent.getParcelableExtra("courseAuthority");
        initViews();
        showTaskFragment();
        attachFragment = new AttachFragment();
        // The attach menu gets the activity's extras plus type 0, the authority and the course.
        // When the intent has no extras the bundle is null and the fragment is given null
        // arguments.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.putInt("type", 0);
            bundle.putParcelable("courseAuthority", courseAuthority);
            bundle.putParcelable("course", course);
        }
        attachFragment.setArguments(bundle);
        // Menu taps are routed through AttachActionListener to the launcher methods below.
        attachFragment.setOnAttachListener(new AttachActionListener());
        // Registered here and unregistered in onDestroy, so addMission only receives events while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    private void initTabWidth() {
        // Two tabs share the width. For example, a 1080 px wide screen gives 540, so the task
        // tab's indicator offset is 540.
        tabWidth = DisplayUtil.getScreenWidth(this) / 2;
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(clazz.name);
        rightButton = (TextView) findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_class_mamager_qrcode, 0);
        rightButton.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        tabIndicator = (ImageView) findViewById(R.id.iv_tab_bottom_img);
        initTabWidth();
        missionFlipper = (ViewFlipper) findViewById(R.id.vfMission);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        // The head and the loading view start hidden; onDataLoaded hides the loading view again
        // after every request.
        headLayout.setVisibility(View.GONE);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        pptTab = (RadioButton) findViewById(R.id.rb_tab_ppt);
        taskTab = (RadioButton) findViewById(R.id.rb_tab_task);
        TextView chat = (TextView) findViewById(R.id.mission_chat);
        ImageView add = (ImageView) findViewById(R.id.mission_add);
        controlText = (TextView) findViewById(R.id.mission_control);
        pptTab.setOnClickListener(this);
        taskTab.setOnClickListener(this);
        add.setOnClickListener(this);
        chat.setOnClickListener(this);
        controlText.setOnClickListener(this);
    }

    /**
     * Slides the indicator from the current tab's offset to the new one. For example, with
     * tabWidth 540, moving from tab 1 to tab 0 animates x from 540 to 0 over 300 ms. setFillAfter
     * keeps the drawn position at the end of the slide. The field is updated last so that the next
     * slide starts from here.
     */
    private void animateTabIndicator(int index) {
        float fromXDelta = tabWidth * tabIndex;
        float toXDelta = tabWidth * index;
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0f, 0f);
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabIndicator.startAnimation(animation);
        tabIndex = index;
    }

    private void showTaskFragment() {
        // Both fragments get the same class and course bundle.
        Bundle bundle = new Bundle();
        bundle.putParcelable("clazz", clazz);
        bundle.putParcelable("course", course);
        FragmentManager fm = getSupportFragmentManager();
        taskFragment = ClassTaskFragment.newInstance(bundle);
        fm.beginTransaction().replace(R.id.flMissionRight, taskFragment).commitAllowingStateLoss();
        // The PPT page (the flipper's first), which an upload switches to.
        pptFragment = ClassPptTaskListFragment.newInstance(bundle);
        fm.beginTransaction().replace(R.id.flMissionLeft, pptFragment).commitAllowingStateLoss();
        // Shows the task page without a reload, since the fragment was only just attached.
        switchTab(1, false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rb_tab_ppt) {
            animateTabIndicator(0);
            switchTab(0, false);
        } else if (viewId == R.id.rb_tab_task) {
            animateTabIndicator(1);
            switchTab(1, false);
        } else if (viewId == R.id.mission_chat) {
            openClassManager();
        } else if (viewId == R.id.mission_add) {
            showAttachFragment();
        } else if (viewId == R.id.mission_student) {
            openClassManager();
        } else if (viewId == R.id.btn_right) {
            openClassManager();
        } else if (viewId == R.id.mission_control) {
            // Closing (status 1) asks for confirmation first. In any other state the toggle
            // request is sent at once.
            if (missionStatus == 1) {
                showCloseDialog();
            } else {
                loadMissionStatus(false);
            }
        } else if (viewId == R.id.btnLeft) {
            onBackPressed();
        } else if (viewId == R.id.btnRight) {
            onRightButtonClick();
        }
    }

    public void showAttachFragment() {
        // Replaces whatever is in the operation container. While the menu is added, back removes
        // it instead of leaving the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, attachFragment)
                .commitAllowingStateLoss();
    }

    private void onRightButtonClick() {
        if (qrCode != null) {
            showQrDialog();
        } else {
            // The old loader is destroyed first. initLoader reuses an existing loader with the
            // same id and ignores the new arguments, so without this step no new request would be
            // made.
            getLoaderManager().destroyLoader(QR_LOADER_ID);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls.getCourseQrCodeUrl(clazz.id));
            getLoaderManager().initLoader(QR_LOADER_ID, bundle, new ResultLoaderCallbacks());
        }
    }

    private void showQrDialog() {
        CourseQrCodeDialog dialog = new CourseQrCodeDialog(this);
        dialog.setQrCode(qrCode.getInvitecode(), qrCode.getCls2dbcurl());
        dialog.show();
    }

    private void openClassManager() {
        // Passes both the class and the course id, so both extras must have been present in the
        // launching intent.
        TeacherClassManagerActivity.start(this, clazz.id, course.id, clazz.name);
    }

    /**
     * Page 0 is the PPT list and any other index is the task list. fromServer also makes that
     * page's fragment reload, which happens after a successful upload and after a
     * TopicChangedEvent. The parameter shadows the field; only animateTabIndicator changes the
     * field.
     */
    private void switchTab(int tabIndex, boolean fromServer) {
        if (tabIndex == 0) {
            pptTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            taskTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
            if (fromServer && pptFragment != null) {
                pptFragment.loadPptList(fromServer, 1);
            }
        } else {
            pptTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            taskTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(1);
            if (fromServer && taskFragment != null) {
                taskFragment.loadInitialTasks();
            }
        }
    }

    /**
     * Only the confirm button acts. It calls loadMissionStatus(false), which requests status=0
     * because missionStatus is 1 whenever this dialog is shown.
     */
    private void showCloseDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(getResources().getString(R.string.close_ppt))
                .setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadMissionStatus(false);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Opened only when a non-forced toggle gets status 2 back from the server.
     */
    private void openClassWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getClassMissionWebUrl(clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void shareClass() {
        AphoneLauncher.getInstance().openWebPage(this, "", 2,
                String.format(CourseApi.getClassUrl(clazz.id, userInfo.getPuid(), course.id)));
    }

    private void pickPpt() {
        // The attach menu is removed first so it does not stay over the picker, which is anchored
        // at the right title button.
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        CloudDiskPicker picker = new CloudDiskPicker(this, rightButton);
        picker.show();
        picker.setPickerListener(new CloudDiskPicker.PickerListener() {
            @Override
            public void onPickCloudDisk() {
                pickCloudPpt();
            }

            @Override
            public void onPickWeb() {
                openMissionWebPage();
            }
        });
    }

    /**
     * Started for a result. The returned "value" string is parsed in onActivityResult and goes
     * through the size filter in onFilesSelected.
     */
    private void openMissionWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPptSelectUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_FILE);
    }

    public void pickCloudPpt() {
        // Only ppt and pptx files can be picked. The result arrives under REQUEST_CLOUD_FILES.
        List<String> suffixList = new ArrayList<String>();
        suffixList.add("ppt");
        suffixList.add("pptx");
        CloudFileListActivity.launchWithSupports(this, 1, 9, 1, 1, suffixList, REQUEST_CLOUD_FILES);
    }

    private void openMissionLibrary() {
        // Reached from the menu's library action, not from an item click. Course and class go to
        // the library screen as extras.
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        Intent intent = new Intent(this, PersonalMissionLibrary.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openMissionList() {
        // Like the other menu launchers, it removes the attach menu, builds WebViewerParams and
        // starts a web viewer. This one uses FanYaWebAppActivity and a URL built by CourseApi from
        // the ids.
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CourseApi.getMissionListUrl(course.id, clazz.id));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openTestMission() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The URL is a format template filled in argument order: course id, class id, then the
        // user's puid.
        params.setUrl(String.format(CourseApi.getTestMissionUrl(), course.id, clazz.id, userInfo.getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openDatum() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseApi.getDatumUrl(), course.id, clazz.id, 1, userInfo.getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openKnowledge() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseApi.getKnowledgeUrl(), course.id, clazz.id, userInfo.getPuid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openThesis() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseApi.getThesisUrl(), course.id, clazz.id, 1, userInfo.getPuid(),""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openMissionPpt() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Unlike the other menu pages, client tool mode 2 is used here.
        params.setUrl(String.format(CourseApi.getMissionPptUrl(), course.id, clazz.id, userInfo.getPuid(), 1));
        params.setUseClientTool(2);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGrade() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseApi.getGradeUrl(), course.id, clazz.id, 1, userInfo.getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupMission() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseApi.getGroupMissionUrl(), course.id, clazz.id, userInfo.getPuid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // The only launcher that sets showCloseBtnOnForwardPage, here to 0.
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openPersonSelect() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseApi.getSelectPersonUrl(), course.id, clazz.id, 1, userInfo.getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openTopicDiscussion() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        // The class goes under the key curClazz, unlike the clazz key used by the other screens
        // started here.
        bundle.putParcelable("curClazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openPreemptiveAnswer() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseApi.getPreemptiveAnswerUrl(), course.id, clazz.id, 1, userInfo.getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSignIn() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseApi.getSignInUrl(), course.id, clazz.id, userInfo.getPuid(), 1, 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void checkLiveAndOpen() {
        // openLive runs only from the onVerified callback, so nothing opens until RealNameGuard
        // reports the real-name check passed.
        RealNameGuard.checkRealName(this, new RealNameGuard.RealNameListener() {
            @Override
            public void onVerified() {
                openLive();
            }
        });
    }

    private void openLive() {
        // If a live session is already running, a tip is shown and the attach menu stays open.
        // Otherwise the menu is removed and the live page opens.
        if (LiveHelper.isLiving()) {
            LiveHelper.showLivingTip(context);
        } else {
            getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.getLiveUrl(course.id, clazz.id, userInfo.getPuid(), 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    private void openVote() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseApi.getVoteUrl(), course.id, clazz.id));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openVoteQuestion() {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // This template takes the user's id as well as the puid, followed by the fixed arguments 1
        // and 0.
        params.setUrl(String.format(CourseApi.getVoteQuestionUrl(), course.id, clazz.id, userInfo.getPuid(), userInfo.getId(), 1, 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cloud-disk picks are uploaded directly when the list is not empty. Web picks are parsed
        // from the returned string and pass through the 200 MB filter first.
        if (requestCode == REQUEST_CLOUD_FILES) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> result = bundle.getParcelableArrayList("selectedCloudList");
                    if (!result.isEmpty()) {
                        uploadPpt(result);
                    }
                }
            }
        } else if (requestCode == REQUEST_WEB_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                String value = data.getStringExtra("value");
                ArrayList<CloudDiskFile1> list = CloudDiskFileHelper.parseSelectedFiles(value,
                        LoginManager.getInstance(this).getCurrentUser());
                // A null parse result means nothing was selected, so no upload starts.
                if (list != null) {
                    onFilesSelected(list);
                }
            }
        }
    }

    /**
     * Drops files larger than 200 MB and uploads the rest. The Iterator allows removal during the
     * loop without a ConcurrentModificationException. Example: a size string of "314572800" (300
     * MB) is removed and counted, while "1048576" stays. A size that does not parse as a long
     * throws and is caught, and that file is kept.
     */
    private void onFilesSelected(ArrayList<CloudDiskFile1> list) {
        int count = 0;
        Iterator<CloudDiskFile1> iter = list.iterator();
        while (iter.hasNext()) {
            CloudDiskFile1 file = iter.next();
            String size = file.getSize();
            try {
                long longSize = Long.parseLong(size);
                // 200 * 1024 * 1024 = 209,715,200 bytes. This fits in an int and is widened for
                // the long comparison.
                if (longSize > 200 * 1024 * 1024) {
                    iter.remove();
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        uploadPpt(list);
        // The toast is shown after the upload has been started, and only if at least one file was
        // dropped.
        if (count > 0) {
            ToastUtils2.showToast(this, "部分PPT大于200M，无法打开");
        }
    }

    /**
     * Sends a multipart form with courseId, classId, pptData (the file list as JSON) and fid (the
     * user's unit id), each encoded as UTF-8. The old upload loader is destroyed first so that
     * initLoader builds a new loader with this entity. The callbacks keep the entity for
     * onCreateLoader and the list for onUploadResult.
     */
    private void uploadPpt(ArrayList<CloudDiskFile1> list) {
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        try {
            getLoaderManager().destroyLoader(UPLOAD_LOADER_ID);
            Bundle bundle = new Bundle();
            String url = CourseApi.getUploadPptUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("UTF-8")));
            String uploadStr = JsonParser.getInstance().toJson(list);
            entity.addPart("pptData", new StringBody(uploadStr, Charset.forName("UTF-8")));
            entity.addPart("fid", new StringBody(userInfo.getUnitId(), Charset.forName("UTF-8")));
            bundle.putString("apiUrl", url);
            getLoaderManager().initLoader(UPLOAD_LOADER_ID, bundle, new ResultLoaderCallbacks(entity, list));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean interceptBack() {
        if (attachFragment.isAdded()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A forced refresh on every resume keeps the control label in step with the server. On
        // this path a status of 2 never opens the web page.
        loadMissionStatus(true);
    }

    /**
     * Picks the request URL. A forced refresh gets the plain status URL, which only reads the
     * status. A toggle appends status=0 when missionStatus is 1 and status=1 otherwise; for
     * example, -1 or 0 gives "...status=1". String.format fills only the appended status value.
     * The forceRefresh flag travels in the callbacks to onMissionStatusResult.
     */
    private void loadMissionStatus(boolean forceRefresh) {
        getLoaderManager().destroyLoader(STATUS_LOADER_ID);
        Bundle bundle = new Bundle();
        String url = forceRefresh ? CourseApi.getMissionStatusUrl()
                : missionStatus == 1 ? String.format(CourseApi.getMissionStatusUrl() + "status=%s", 0) : String.format(
                        CourseApi.getMissionStatusUrl() + "status=%s", 1);
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(STATUS_LOADER_ID, bundle, new ResultLoaderCallbacks(forceRefresh));
    }

    @Override
    public void onBackPressed() {
        // While the attach menu is shown, back only removes the menu.
        if (attachFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops event delivery to the finishing activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so it can switch pages and reload the task list directly. The
     * event is marked handled before the reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(TopicChangedEvent event) {
        event.markHandled();
        switchTab(1, true);
    }

    /**
     * Runs in the loader's background work. It converts the raw response into a status and data on
     * the same Result object that onDataLoaded later reads on the main thread. The loader id
     * selects the parser.
     */
    private class ParseCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(int id, Result result) {
            if (id == STATUS_LOADER_ID) {
                parseMissionStatus(result);
            } else if (id == UPLOAD_LOADER_ID) {
                parseStatusResult(result);
            } else if (id == QR_LOADER_ID) {
                parseQrCodeResult(result);
            }
        }
    }

    /**
     * One callbacks class serves all three loaders; the constructor used decides which fields are
     * set. The QR request uses the empty constructor, the status request the boolean one, and the
     * upload the entity-and-files one.
     */
    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private MultipartEntity entity;
        private ArrayList<CloudDiskFile1> files;
        private boolean forceRefresh;
        /**
         * True only for the forced status refresh from onResume; it stops a status of 2 from
         * opening the web page.
         */
        private boolean refreshOnly;

        public ResultLoaderCallbacks() {
        }

        public ResultLoaderCallbacks(boolean refreshOnly) {
            this.forceRefresh = refreshOnly;
            this.refreshOnly = refreshOnly;
        }

        public ResultLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public ResultLoaderCallbacks(MultipartEntity entity, ArrayList<CloudDiskFile1> files) {
            this.entity = entity;
            this.files = files;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader;
            if (id == UPLOAD_LOADER_ID) {
                loader = new DataLoader(ClassTaskActivity.this, args, entity);
            } else {
                loader = new DataLoader(ClassTaskActivity.this, args);
            }
            loader.setOnCompleteListener(new ParseCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The callbacks are raw-typed, so the loader and data are cast to the Result types
            // here.
            onDataLoaded((Loader<Result>) loader, (Result) data);
        }

        public void onDataLoaded(Loader<Result> loader, Result result) {
            // Destroying the finished loader means the next initLoader with this id starts a new
            // request instead of returning this cached result.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            int id = loader.getId();
            if (id == STATUS_LOADER_ID) {
                onMissionStatusResult(result, refreshOnly);
            } else if (id == UPLOAD_LOADER_ID) {
                onUploadResult(result, files);
            } else if (id == QR_LOADER_ID) {
                showQrResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Takes the first element of the "data" array as the QR code and marks success. A missing or
     * empty array sets status 0 with an error message. Empty raw data, or a JSON error, leaves the
     * Result as the loader produced it.
     */
    private void parseQrCodeResult(Result result) {
        if (StringUtils2.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                CourseQrCode data = JsonParser.getInstance().fromJson(jsonArray.get(0).toString(), CourseQrCode.class);
                result.setStatus(1);
                result.setData(data);
            } else {
                result.setStatus(0);
                result.setMessage("获取课程二维码出错");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseStatusResult(Result result) {
        // The upload response is handed to DataParser.parseResultStatus; onUploadResult then reads
        // the status and message from the same Result.
        DataParser.parseResultStatus(this, result);
    }

    /**
     * Expects an object such as {"result":1,"data":2}: result 1 marks success and stores data as
     * an Integer, so this example yields status 1 with data 2. optInt gives 0 for a missing key,
     * so a missing result is treated as failure. Blank data or a parse error leaves the Result
     * unchanged.
     */
    private void parseMissionStatus(Result result) {
        String data = result.getRawData();
        if (StringUtils2.isBlank(data))
            return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.optInt("result") == 1) {
                int status = jsonObject.optInt("data");
                result.setStatus(1);
                result.setData(status);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the QR code is cached for later taps and shown at once. On failure the message
     * set by the parser is shown as a toast.
     */
    private void showQrResult(Result result) {
        if (result.getStatus() == 1) {
            if (result == null || result.getData() == null) {
                return;
            }
            qrCode = (CourseQrCode) result.getData();
            showQrDialog();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private void onUploadResult(Result result, ArrayList<CloudDiskFile1> list) {
        // A successful upload switches to the PPT page and makes its fragment reload the list from
        // the server.
        if (result.getStatus() == 1) {
            switchTab(0, true);
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private void openWebUrl(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Status 2 is never stored, so missionStatus keeps its last open or closed value. Any other
     * status is stored and passed to ScreenCastManager. Example: missionStatus 0, tap the control,
     * status=1 is sent, the server returns 1, missionStatus becomes 1 and the label switches to
     * close. On failure nothing changes.
     */
    private void onMissionStatusResult(Result result, boolean forceRefresh) {
        if (result.getStatus() == 1) {
            int status = (Integer) result.getData();
            if (status == 2) {
                // status 2 is handled in the web page instead of toggling locally
                if (!forceRefresh) {
                    openClassWebPage();
                }
            } else {
                missionStatus = status;
                ScreenCastManager.getInstance().setState(missionStatus);
            }
            updateControlText();
        }
    }

    /**
     * A status of 1 shows the close text and icon; every other value, including the initial -1,
     * shows the open text and icon.
     */
    private void updateControlText() {
        if (missionStatus == 1) {
            controlText.setText(getResources().getString(R.string.mission_control_close));
            controlText
                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
        } else {
            controlText.setText(getResources().getString(R.string.mission_control_open));
            controlText
                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
        }
    }

    /**
     * Dispatches on the string resource id of the tapped menu item. Each launcher removes the menu
     * itself: openLive does so only after verification and when no live session is running, and
     * pickPpt does so before showing its picker.
     */
    class AttachActionListener implements AttachFragment.OnAttachListener {
        @Override
        public void onAttachItemClicked(int stringRes) {
            if (stringRes == R.string.attach_take_pic) {
            } else if (stringRes == R.string.attach_picture) {
            } else if (stringRes == R.string.attach_note) {
            } else if (stringRes == R.string.attach_vote_question) {
                openVoteQuestion();
            } else if (stringRes == R.string.attach_my) {
            } else if (stringRes == R.string.attach_qa) {
            } else if (stringRes == R.string.attach_topic) {
            } else if (stringRes == R.string.attach_live) {
                checkLiveAndOpen();
            } else if (stringRes == R.string.attach_sign_in) {
                openSignIn();
            } else if (stringRes == R.string.attach_preemptive_answer) {
                openPreemptiveAnswer();
            } else if (stringRes == R.string.attach_sel_person) {
                openPersonSelect();
            } else if (stringRes == R.string.attach_red_packet) {
            } else if (stringRes == R.string.attach_grouplist) {
            } else if (stringRes == R.string.attach_wechat) {
            } else if (stringRes == R.string.attach_yun_pan) {
            } else if (stringRes == R.string.attach_discuss_mission) {
                openTopicDiscussion();
            } else if (stringRes == R.string.attach_group_mission) {
                openGroupMission();
            } else if (stringRes == R.string.attach_grade) {
                openGrade();
            } else if (stringRes == R.string.attach_mission_ppt) {
                openMissionPpt();
            } else if (stringRes == R.string.attach_thesis) {
                openThesis();
            } else if (stringRes == R.string.attach_knowledge) {
                openKnowledge();
            } else if (stringRes == R.string.attach_datum) {
                openDatum();
            } else if (stringRes == R.string.attach_test_mission) {
                openTestMission();
            } else if (stringRes == R.string.attach_missions) {
                openMissionList();
            } else if (stringRes == R.string.attach_ppt) {
                pickPpt();
            } else if (stringRes == R.string.attach_vote) {
                openVote();
            }
        }

        @Override
        public void onAttachDismissed() {
            getSupportFragmentManager().beginTransaction().remove(attachFragment)
                    .commitAllowingStateLoss();
        }

        @Override
        public void onAttachLibrary() {
            openMissionLibrary();
        }
    }
}
