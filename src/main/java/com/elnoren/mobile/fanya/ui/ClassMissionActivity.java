/*
 * Shows one class's missions in three tabs by mission status (0, 1, 2), with each tab's count in
 * its label, an attach menu that launches creation screens, and a control button that toggles the
 * class status. onCreate reads clazz, course and courseAuthority from the intent and requests the
 * total mission count; a successful total triggers the per-status count request, and the first
 * successful count result builds the three list fragments and picks the starting tab. Every
 * request runs through LoaderManager: DataCompleteListener parses the raw response into the
 * Result's status and data, and MissionLoaderCallbacks.handleLoadResult then acts on it by loader
 * id. The count fields, classStatus, currentTab and firstLoad are written by these result handlers
 * and read by the tab and button logic. onResume re-queries class status, and a TopicChangedEvent
 * from EventBus switches tab and reloads counts.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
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
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.event.TopicChangedEvent;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.CloudDiskPicker;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.editor.fragment.MissionEditorFragment;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.RealNameGuard;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for the three tabs, the chat and add views, the control button and the
 * title bar's right button, all wired in initViews.
 */
public class ClassMissionActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Loader ids and activity request codes share one number range; each loader id must stay
     * distinct because handleLoadResult and DataCompleteListener pick their branch by id alone.
     */
    private static final int LOADER_MISSION_COUNTS           = 32785;
    private static final int LOADER_RESERVED_32786           = 32786;
    private static final int LOADER_RESERVED_32787           = 32787;
    private static final int LOADER_TOTAL_COUNT              = 32788;
    private static final int LOADER_CLASS_STATUS             = 32789;
    private static final int LOADER_PPT_UPLOAD               = 32791;
    /**
     * Result of CloudFileListActivity, read in onActivityResult from the "data" bundle's
     * "selectedCloudList".
     */
    private static final int REQUEST_CLOUD_FILES             = 32792;
    /**
     * Result of the cloud disk web viewer, read in onActivityResult as the "value" string.
     */
    private static final int REQUEST_CLOUD_DISK_PPT          = 32793;

    private Context context;
    private RelativeLayout headLayout;

    private RadioButton leftTab, middleTab, rightTab;

    private ImageView tabIndicator;
    /**
     * One third of the screen width in pixels, the distance the indicator moves per tab; for a
     * 1080 px screen this is 360.
     */
    private int tabWidth;

    /**
     * Index 0 to 2 of the tab on show; animateTabIndicator is the only writer and updates it after
     * starting the animation.
     */
    private int currentTab = 0;
    private ViewFlipper missionFlipper;
    /**
     * Null until the first successful count result; bindMissionCounts creates them in its
     * firstLoad branch before any refresh call reaches them.
     */
    private MissionListFragment2 leftFragment, middleFragment, rightFragment;
    private CourseAuthority courseAuthority;

    /**
     * Attach menu shown in fl_operation by the add view; most open* actions, onClose and the first
     * back press remove it again.
     */
    private AttachFragment missionAddFragment;

    private TextView rightButton, controlButton;

    private Course course;
    private Clazz clazz;

    private View loadingView;
    private UserInfo userInfo;
    /**
     * Stays true until the first successful count result has built the fragments and chosen the
     * starting tab.
     */
    private boolean firstLoad;
    /**
     * Count strings as the server sends them, keyed from statuses 0, 1 and 2; a status absent from
     * the response leaves the field null.
     */
    private String unopenCount;
    private String inProgressCount;
    private String finishCount;
    /**
     * Total mission count from the first request; only hasNoMissionCounts reads it.
     */
    private int totalCount;

    private Handler handler = new Handler();
    /**
     * -1 until a status response arrives; the value 1 makes the control button show the close
     * label and ask for confirmation before toggling.
     */
    private int classStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_mission_activity);
        userInfo = LoginManager.getInstance(this).getCurrentUser();
        context = this;
        firstLoad = true;
        Intent intent = getIntent();
        clazz = intent.getParcelableExtra("clazz");
        course = intent.getParcelableExtra("course");
        courseAuthority = intent.getParcelableExtra("courseAuthority");
        // Must run before loadTotalCount, which touches loadingView, and before any code that
        // reads the view fields.
        initViews();
        // Computed before any tab change so animateTabIndicator never moves by a zero width.
        computeTabWidth();
        loadTotalCount();
        missionAddFragment = new AttachFragment();
        // The launch extras become the attach menu's arguments with type 0 and the parcelables
        // added; without extras the fragment gets null arguments.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.putInt("type", 0);
            bundle.putParcelable("courseAuthority", courseAuthority);
            bundle.putParcelable("course", course);
        }
        missionAddFragment.setArguments(bundle);
        missionAddFragment.setAttachListener(new AttachMenuListener());
        // Lets addMission receive TopicChangedEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void loadTotalCount() {
        // initLoader reuses an existing loader with the same id and ignores the new arguments, so
        // the old one is destroyed first to force a fresh request.
        getLoaderManager().destroyLoader(LOADER_TOTAL_COUNT);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.getMissionTotalCountUrl(course.id, userInfo.getPuid(), clazz.id));
        getLoaderManager().initLoader(LOADER_TOTAL_COUNT, bundle, new MissionLoaderCallbacks());
        // Hidden again in handleLoadResult once any loader finishes.
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * flag reaches bindMissionCounts as refreshList; true also reloads the list of the tab that is
     * current when the result is handled, false only updates the tab labels.
     */
    public void loadMissionCounts(boolean flag) {
        getLoaderManager().destroyLoader(LOADER_MISSION_COUNTS);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.getMissionCountsUrl(course.id, clazz.id, userInfo.getPuid(), course.role));
        getLoaderManager().initLoader(LOADER_MISSION_COUNTS, bundle, new MissionLoaderCallbacks(flag));
    }

    private void computeTabWidth() {
        tabWidth = DisplayUtil.getScreenWidth(this) / 3;
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        // The title shows the class name; the head row stays hidden until counts arrive and the
        // spinner stays up until the first result.
        title.setText(clazz.name);
        rightButton = (TextView) findViewById(R.id.btn_right);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);
        tabIndicator = (ImageView) findViewById(R.id.iv_tab_bottom_img);
        missionFlipper = (ViewFlipper) findViewById(R.id.vfMission);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        headLayout.setVisibility(View.GONE);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);
        leftTab = (RadioButton) findViewById(R.id.rb_tab_left);
        middleTab = (RadioButton) findViewById(R.id.rb_tab_middle);
        rightTab = (RadioButton) findViewById(R.id.rb_tab_right);
        TextView chatView = (TextView) findViewById(R.id.mission_chat);
        ImageView addView = (ImageView) findViewById(R.id.mission_add);
        controlButton = (TextView) findViewById(R.id.mission_control);
        leftTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        addView.setOnClickListener(this);
        chatView.setOnClickListener(this);
        controlButton.setOnClickListener(this);
    }

    private void animateTabIndicator(int i) {
        // Moves from the current tab's offset to the target's, both multiples of tabWidth; from
        // tab 0 to tab 2 with tabWidth 360 this animates x from 0 to 720.
        float xOffset = tabWidth * currentTab;
        float xEnd = tabWidth * i;
        TranslateAnimation animation = new TranslateAnimation(xOffset, xEnd, 0, 0);
        // A view animation does not move the view itself, so fill-after keeps the indicator drawn
        // at the end position.
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabIndicator.startAnimation(animation);
        // Updated last because xOffset above must use the tab being left.
        currentTab = i;
    }

    /**
     * Builds one MissionListFragment2 per status: left 0, middle 1, right 2, each also told which
     * tab index is current; bindMissionCounts calls it after animateTabIndicator, so the argument
     * is already the chosen tab.
     */
    private void setupFragments(int currentTab) {
        Bundle leftBundle = new Bundle();
        leftBundle.putParcelable("clazz", clazz);
        leftBundle.putParcelable("course", course);
        leftBundle.putInt("status", 0);
        leftBundle.putInt("index", currentTab);

        Bundle middleBundle = new Bundle();
        middleBundle.putParcelable("clazz", clazz);
        middleBundle.putParcelable("course", course);
        middleBundle.putInt("status", 1);
        middleBundle.putInt("index", currentTab);

        Bundle rightBundle = new Bundle();
        rightBundle.putParcelable("clazz", clazz);
        rightBundle.putParcelable("course", course);
        rightBundle.putInt("status", 2);
        rightBundle.putInt("index", currentTab);

        FragmentManager fm = getSupportFragmentManager();
        leftFragment = MissionListFragment2.newInstance(leftBundle);
        middleFragment = MissionListFragment2.newInstance(middleBundle);
        rightFragment = MissionListFragment2.newInstance(rightBundle);
        // replace keeps a single list fragment per container; commitAllowingStateLoss avoids the
        // exception a normal commit throws after state has been saved.
        fm.beginTransaction().replace(R.id.flMissionLeft, leftFragment).commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.flMissionMiddle, middleFragment).commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.flMissionRight, rightFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tab branch sets the same UI state as selectTab, but starts the count request last
        // and always with a list refresh.
        if (id == R.id.rb_tab_left) {
            animateTabIndicator(0);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
            loadMissionCounts(true);
        } else if (id == R.id.rb_tab_middle) {
            animateTabIndicator(1);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
            loadMissionCounts(true);
        } else if (id == R.id.rb_tab_right) {
            animateTabIndicator(2);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
            loadMissionCounts(true);
        } else if (id == R.id.mission_chat) {
            openTeacherClassManager();
        } else if (id == R.id.mission_add) {
            // Shows the attach menu; back, onClose or a chosen action removes it.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, missionAddFragment).commitAllowingStateLoss();
        } else if (id == R.id.mission_student) {
            openTeacherClassManager();
        } else if (id == R.id.btn_right) {
            openTeacherClassManager();
        } else if (id == R.id.mission_control) {
            // With classStatus 1 the toggle waits for dialog confirmation; any other value,
            // including -1 before the first response, toggles at once.
            if (classStatus == 1) {
                showCloseConfirmDialog();
            } else {
                loadClassStatus(false);
            }
        }
    }

    private void openTeacherClassManager() {
        TeacherClassManagerActivity.start(this, clazz.id, course.id, clazz.name);
    }

    private void showCloseConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(getResources().getString(R.string.close_ppt)).setPositiveButton(R.string.dialog_confirm_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming sends the same toggle request as the unconfirmed path in
                        // onClick.
                        loadClassStatus(false);
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Opened from handleClassStatus when a toggle request comes back with status 2.
     */
    private void openClassWebPage() {
        String url = com.elnoren.mobile.ApiUrls.getClassWebPageUrl(clazz.id);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openShareDialog() {
        String url = ApiUrls.getClassShareUrl(clazz.id, userInfo.getPuid(), course.id);
        AphoneLauncher.getInstance().launch(this, "", 2, String.format(url));
    }

    /**
     * True only when all three counts are the string "0" while the total is above zero; for
     * example counts "0", "0", "0" with totalCount 5 give true, and totalCount 0 gives false.
     */
    public boolean hasNoMissionCounts() {
        return StringUtils2.isEqual("0", this.unopenCount) && StringUtils2.isEqual("0", this.inProgressCount) && StringUtils2
                .isEqual("0", this.finishCount) && this.totalCount > 0;
    }

    @SuppressWarnings("ConstantConditions")
    private void openCloudDiskPicker() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        CloudDiskPicker picker = new CloudDiskPicker(this, rightButton);
        picker.show();
        picker.setPickerListener(new CloudDiskPicker.PickerListener() {
            @Override
            public void onPickFromFileList() {
                openPptPicker();
            }

            @Override
            public void onPickFromWeb() {
                openCloudDiskWebViewer();
            }
        });
    }

    /**
     * Its result comes back under REQUEST_CLOUD_DISK_PPT and is parsed by CloudDiskFileHelper in
     * onActivityResult.
     */
    private void openCloudDiskWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(com.elnoren.mobile.ApiUrls.getCloudDiskUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CLOUD_DISK_PPT);
    }

    /**
     * Only ppt and pptx files are offered; the chosen files return under REQUEST_CLOUD_FILES.
     */
    private void openPptPicker() {
        List<String> formatLimitList = new ArrayList<String>();
        formatLimitList.add("ppt");
        formatLimitList.add("pptx");
        CloudFileListActivity.launchWithSupports(this, 1, 1, 1, 1, formatLimitList, REQUEST_CLOUD_FILES);
    }

    /**
     * Opens the personal mission library with the course and class, after closing the attach menu.
     */
    private void openPersonalMissionLibrary() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        Intent intent = new Intent(this, PersonalMissionLibrary.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Starts the editor through BaseActivity2.startFragment with course and class ids and mode and
     * from both 0.
     */
    private void openMissionEditor() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        Intent intent = new Intent(this, MissionEditorFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", course.id);
        bundle.putString("classId", clazz.id);
        bundle.putInt("mode", 0);
        bundle.putInt("from", 0);
        intent.putExtras(bundle);
        startFragment(intent);
    }

    /**
     * The argument order of String.format must match the placeholders of the ApiUrls template; the
     * web actions below follow the same pattern with their own templates.
     */
    private void openTestMission() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getTestMissionUrl(), course.id, clazz.id, userInfo.getPuid());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Unlike the WebAppCommonViewer actions, this one and openKnowledge open FanYaWebAppActivity.
     */
    private void openDatum() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getDatumUrl(), course.id, clazz.id, 1, userInfo.getPuid());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openKnowledge() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getKnowledgeUrl(), course.id, clazz.id, userInfo.getPuid(), 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The empty string fills one template placeholder with nothing.
     */
    private void openThesis() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getThesisUrl(), course.id, clazz.id, 1, userInfo.getPuid(), "");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The only action here that sets client tool 2 instead of 1.
     */
    private void openMissionPpt() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getMissionPptUrl(), course.id, clazz.id, userInfo.getPuid(), 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGrade() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getGradeUrl(), course.id, clazz.id, 1, userInfo.getPuid(), "", 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Also turns off the close button on forward pages.
     */
    private void openGroupMission() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getGroupMissionUrl(), course.id, clazz.id, userInfo.getPuid(), 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSelectPerson() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getSelectPersonUrl(), course.id, clazz.id, 1, userInfo.getPuid(), "", 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openDiscussMission() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getDiscussMissionUrl(), course.id, clazz.id, userInfo.getPuid(), 2, "", 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openPreemptiveAnswer() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getPreemptiveAnswerUrl(), course.id, clazz.id, 1, userInfo.getPuid(), "", 0);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSignIn() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getSignInUrl(), course.id, clazz.id, userInfo.getPuid(), 1, 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The live page opens only after RealNameGuard reports the user verified.
     */
    private void openLive() {
        RealNameGuard.checkRealName(this, new RealNameGuard.RealNameListener() {
            @Override public void onVerified() {
                openLiveOrWebPage();
            }
        });
    }

    private void openLiveOrWebPage() {
        // While a live session is already showing, only a tip appears and the attach menu stays
        // open.
        if (LiveHelper.isLiveShowing()) {
            LiveHelper.showLiveRunningTip(context);
        } else {
            getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
            String url = com.elnoren.mobile.ApiUrls.getLiveUrl(course.id, clazz.id, userInfo.getPuid(), 1);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    /**
     * Passes both the user's puid and id into the vote template.
     */
    private void openVoteQuestion() {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        String url = String.format(ApiUrls.getVoteQuestionUrl(), course.id, clazz.id, userInfo.getPuid(), userInfo.getId(), 1, 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both request codes lead to uploadPptFile; the file list result is skipped when the
        // bundle is missing or the list is empty.
        if (requestCode == REQUEST_CLOUD_FILES) {
            if (resultCode == RESULT_OK && intent != null) {
                Bundle bundle = intent.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> cloudList = bundle.getParcelableArrayList("selectedCloudList");
                    if (!cloudList.isEmpty()) {
                        uploadPptFile(cloudList);
                    }
                }
            }
        } else if (requestCode == REQUEST_CLOUD_DISK_PPT) {
            if (resultCode == RESULT_OK && intent != null) {
                String value = intent.getStringExtra("value");
                ArrayList<CloudDiskFile1> cloudList = CloudDiskFileHelper.parseSelectedFiles(value,
                        LoginManager.getInstance(this).getCurrentUser());
                // A null parse result means no upload is started.
                if (cloudList != null) {
                    uploadPptFile(cloudList);
                }
            }
        }
    }

    /**
     * Uploads only the first selected file: its JSON form goes in the pptData part together with
     * courseId and classId, all UTF-8 text parts.
     */
    private void uploadPptFile(ArrayList<CloudDiskFile1> cloudList) {
        getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        try {
            CloudDiskFile1 cloud = cloudList.get(0);
            // Destroyed first so the new entity reaches a fresh loader; the entity travels in the
            // callbacks because onCreateLoader passes it only to the upload loader.
            getLoaderManager().destroyLoader(LOADER_PPT_UPLOAD);
            Bundle bundle = new Bundle();
            String url = ApiUrls.getPptUploadUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("UTF-8")));
            entity.addPart("pptData", new StringBody(JsonParser.getInstance().toJson(cloud), Charset.forName("UTF-8")));
            bundle.putString("apiUrl", url);
            getLoaderManager().initLoader(LOADER_PPT_UPLOAD, bundle, new MissionLoaderCallbacks(entity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean interceptBack() {
        // Reports whether the attach menu is attached, the same test onBackPressed uses to close
        // it.
        if (missionAddFragment.isAdded()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-queries the status with flag true, which never toggles and never opens
        // the class web page.
        loadClassStatus(true);
    }

    /**
     * flag true sends a plain query; flag false requests the opposite state: classStatus 1 asks
     * for status=0, anything else, including -1, asks for status=1. The flag reaches
     * handleClassStatus as queryOnly.
     */
    private void loadClassStatus(boolean flag) {
        getLoaderManager().destroyLoader(LOADER_CLASS_STATUS);
        Bundle bundle = new Bundle();
        String url;
        if (flag) {
            url = ApiUrls.getClassStatusUrl();
        } else {
            url = classStatus == 1 ? String.format(ApiUrls.getClassStatusUrl() + "status=%s", 0) : String.format(ApiUrls.getClassStatusUrl() + "status=%s", 1);
        }
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_CLASS_STATUS, bundle, new MissionLoaderCallbacks(flag));
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the attach menu and only then leaves the activity.
        if (missionAddFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the activity as it is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(TopicChangedEvent event) {
        selectTab(event.getIndex(), true);
    }

    @SuppressWarnings("ConstantConditions")
    public void selectTab(int index, boolean isDailyMission) {
        loadMissionCounts(isDailyMission);
        if (index == 0) {
            animateTabIndicator(0);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
        } else if (index == 1) {
            animateTabIndicator(1);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
        } else if (index == 2) {
            animateTabIndicator(2);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
        }
    }

    /**
     * The no-argument form serves the total count, the boolean form the counts and class status,
     * and the entity form the upload; each loader reads only the field relevant to it.
     */
    private class MissionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private MultipartEntity entity;
        private boolean refreshList;
        private boolean queryOnly;

        public MissionLoaderCallbacks() {
        }

        /**
         * Both flags take the same value: refreshList is read for the count loader and queryOnly
         * for the class status loader.
         */
        public MissionLoaderCallbacks(boolean flag) {
            refreshList = flag;
            queryOnly = flag;
        }

        public MissionLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        /**
         * Only the upload loader gets the multipart entity; every loader gets a
         * DataCompleteListener, which parses its response by loader id.
         */
        public Loader<Result> onCreateLoader(int loaderId, Bundle args) {
            DataLoader loader = null;
            if (loaderId == LOADER_PPT_UPLOAD) {
                loader = new DataLoader(ClassMissionActivity.this, args, entity);
            } else {
                loader = new DataLoader(ClassMissionActivity.this, args);
            }
            loader.setOnCompleteListener(new DataCompleteListener());
            return loader;
        }

        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleLoadResult(loader, result);
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Destroying the finished loader keeps LoaderManager from delivering the same Result
            // again and lets the next request with this id start fresh.
            getLoaderManager().destroyLoader(loader.getId());
            // The spinner is hidden whichever request finished, success or not.
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_MISSION_COUNTS:
                    bindMissionCounts(result, refreshList);
                    break;

                case LOADER_TOTAL_COUNT:
                    handleTotalCount(result);
                    break;

                case LOADER_CLASS_STATUS:
                    handleClassStatus(result, queryOnly);
                    break;

                case LOADER_PPT_UPLOAD:
                    handlePptUploadResult(result);
                    break;

                default:
                    break;
            }
        }

        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Upload responses are parsed by DataParser.parseResultStatus rather than a parser of this
     * class.
     */
    private void handleDefaultResult(Result result) {
        DataParser.parseResultStatus(this, result);
    }

    /**
     * Expects {status, messages, data: [{status, count}]} and maps each entry's status to its
     * count string; for data [{0,"3"},{1,"0"},{2,"5"}] the map is {0:"3", 1:"0", 2:"5"}, and a
     * repeated status keeps its last count.
     */
    private void parseMissionCounts(Result result) {
        String content = result.getRawData();
        // Empty raw data leaves the Result as the loader set it.
        if (StringUtils2.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            String message = json.optString("messages");
            if (status == 1) {
                Map<Integer, String> map = new HashMap<Integer, String>();
                JSONArray countJsonArray = json.optJSONArray("data");
                for (int i = 0; i < countJsonArray.length(); i++) {
                    JSONObject object = countJsonArray.optJSONObject(i);
                    // This local holds each entry's mission status and does not touch the
                    // activity's classStatus field.
                    int classStatus = object.optInt("status");
                    String count = object.optString("count");
                    map.put(classStatus, count);
                }
                result.setData(map);
                // A successful reply with an empty data array is turned into status -1, so
                // bindMissionCounts shows the message instead of binding.
                if (map.size() == 0) {
                    status = -1;
                }
            }
            result.setStatus(status);
            result.setMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {result, data}; result 1 gives Result status 1 with the integer data as the class
     * status, any other result gives status 0.
     */
    private void parseClassStatus(Result result) {
        String content = result.getRawData();
        if (StringUtils2.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("result");
            if (status == 1) {
                status = json.optInt("data");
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
     * Expects {status, count}; status 1 stores count as an Integer in the Result, any other value
     * gives status 0.
     */
    private void parseTotalCount(Result result) {
        String content = result.getRawData();
        if (StringUtils2.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            if (status == 1) {
                int totalCount = json.optInt("count");
                result.setStatus(1);
                result.setData(totalCount);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePptUploadResult(Result result) {
        // Success shows the first tab, reloads the counts and refreshes that tab's list; failure
        // shows the server message.
        if (result.getStatus() == 1) {
            selectTab(0, true);
        } else {
            ToastUtils2.showLongToast(this, result.getMessage());
        }
    }

    private void handleClassStatus(Result result, boolean flag) {
        // A failed response changes nothing, not even the button.
        if (result.getStatus() == 1) {
            int status = (Integer) result.getData();
            // Status 2 is not stored; it opens the class web page only when the request was a
            // toggle, never for the query sent from onResume.
            if (status == 2) {
                if (!flag) {
                    openClassWebPage();
                }
            } else {
                // Any other status becomes the new classStatus and is passed to ScreenCastManager;
                // for example toggling from 0 and receiving 1 stores 1 and the button then offers
                // to close.
                classStatus = status;
                ScreenCastManager.getInstance().setState(classStatus);
            }
            updateControlButton();
        }
    }

    private void updateControlButton() {
        // The drawable goes in the top slot, above the label.
        if (classStatus == 1) {
            controlButton.setText(getResources().getString(R.string.mission_control_close));
            controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
        } else {
            controlButton.setText(getResources().getString(R.string.mission_control_open));
            controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
        }
    }

    private void handleTotalCount(Result result) {
        // Counts are requested only after the total succeeds, with no list refresh; if the total
        // fails, counts are never loaded and the list fragments are never built.
        if (result.getStatus() == 1) {
            totalCount = (Integer) result.getData();
            loadMissionCounts(false);
        }
    }

    @SuppressWarnings("unchecked")
    private void bindMissionCounts(Result result, boolean flag) {
        if (result.getStatus() == 1) {
            headLayout.setVisibility(View.VISIBLE);
            HashMap<Integer, String> map = (HashMap<Integer, String>) result.getData();
            // Statuses 0, 1 and 2 map to the left, middle and right tabs.
            unopenCount = map.get(0);
            inProgressCount = map.get(1);
            finishCount = map.get(2);
            if (firstLoad) {
                // On the first load the middle tab is chosen unless its count is "0", in which
                // case the left tab is; animateTabIndicator runs before setupFragments so the
                // fragments get the chosen index.
                if (StringUtils2.isEqual("0", inProgressCount)) {
                    animateTabIndicator(0);
                    setupFragments(currentTab);
                    rightButton.setVisibility(View.GONE);
                    rightButton.setText(getResources().getString(R.string.mission_class_manager));
                    leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                    rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                    missionFlipper.setDisplayedChild(0);
                    leftFragment.refresh();
                } else {
                    animateTabIndicator(1);
                    setupFragments(currentTab);
                    rightButton.setVisibility(View.GONE);
                    rightButton.setText(getResources().getString(R.string.mission_class_manager));
                    leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                    middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                    missionFlipper.setDisplayedChild(1);
                    middleFragment.refresh();
                }
                firstLoad = false;
            }
            // Labels are set on every successful result, first load or not.
            leftTab.setText(getString(R.string.mission_unopen, unopenCount));
            middleTab.setText(getString(R.string.mission_inProgress, inProgressCount));
            rightTab.setText(getString(R.string.mission_finish, finishCount));
            // The refresh targets whichever tab is current when this result arrives.
            if (flag) {
                if (currentTab == 0) {
                    leftFragment.refresh();
                } else if (currentTab == 1) {
                    middleFragment.refresh();
                } else {
                    rightFragment.refresh();
                }
            }
        } else {
            ToastUtils2.showToast(context, result.getMessage());
        }
    }

    private class DataCompleteListener implements DataLoader.OnCompleteListener {
        /**
         * Mutates the Result in place so handleLoadResult later reads the status and data set
         * here; an unknown id leaves it untouched.
         */
        public void onCompleteInBackground(int loaderId, Result result) {
            switch (loaderId) {
                case LOADER_MISSION_COUNTS:
                    parseMissionCounts(result);
                    break;

                case LOADER_TOTAL_COUNT:
                    parseTotalCount(result);
                    break;

                case LOADER_CLASS_STATUS:
                    parseClassStatus(result);
                    break;

                case LOADER_PPT_UPLOAD:
                    handleDefaultResult(result);
                    break;

                default:
                    break;
            }
        }
    }

	/**
	 * Dispatches attach menu taps by the string resource id of the tapped item to the matching
	 * open* action.
	 */
	class AttachMenuListener implements AttachFragment.AttachListener {
		
		@Override
		public void onMenuClick(int menuResId) {
			if (menuResId == R.string.attach_take_pic 
					|| menuResId == R.string.attach_picture 
					|| menuResId == R.string.attach_note) {//拍照、图片、记事本
				
			} else if (menuResId == R.string.attach_vote_question) {//投票
				openVoteQuestion();
			} else if (menuResId == R.string.attach_my 
					|| menuResId == R.string.attach_qa 
					|| menuResId == R.string.attach_topic) {
			} else if (menuResId == R.string.attach_live) {
				openLive();
			} else if (menuResId == R.string.attach_sign_in) {
				openSignIn();
			} else if (menuResId == R.string.attach_preemptive_answer) {
				openPreemptiveAnswer();
			} else if (menuResId == R.string.attach_sel_person) {
				openSelectPerson();
			} else if (menuResId == R.string.attach_red_packet 
					|| menuResId == R.string.attach_grouplist
					|| menuResId == R.string.attach_wechat
					|| menuResId == R.string.attach_yun_pan) {// 云盘
			} else if (menuResId == R.string.attach_discuss_mission) {
				openDiscussMission();
			} else if (menuResId == R.string.attach_group_mission) {
				openGroupMission();
			} else if (menuResId == R.string.attach_grade) {
				openGrade();
			} else if (menuResId == R.string.attach_mission_ppt) {
				openMissionPpt();
			} else if (menuResId == R.string.attach_thesis) {
				openThesis();
			} else if (menuResId == R.string.attach_knowledge) {
				openKnowledge();
			} else if (menuResId == R.string.attach_datum) {
				openDatum();
			} else if (menuResId == R.string.attach_test_mission) {// 测验
				openTestMission();
			} else if (menuResId == R.string.attach_missions) {
				openMissionEditor();
			} else if (menuResId == R.string.attach_ppt) {
				openCloudDiskPicker();
			}
		}
		
		@Override
		public void onClose() {
			// Closing the menu just removes the attach fragment.
			getSupportFragmentManager().beginTransaction().remove(missionAddFragment).commitAllowingStateLoss();
		}

		@Override
		public void onOpenLibrary() {
			// The library entry closes the menu and opens the personal mission library.
			openPersonalMissionLibrary();
		}
	}
}
