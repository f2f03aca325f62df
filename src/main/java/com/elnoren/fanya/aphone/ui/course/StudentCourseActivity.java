/*
 * Shows a student's view of one class and its course, taken from the launching intent, as a header
 * with a swipe-off pager of fragment tabs. Loading runs as a chain of loaders. The course loader's
 * listener fetches a class id string, handleCourseResult then starts a forced class load, and
 * handleClazzResult swaps in the fresh clazz and course, updates the header and builds the tabs.
 * Every loader goes through CourseLoaderCallbacks, where a listener fills the Result and
 * deliverResult dispatches on the loader id. The clazz, course, classId, isLookMode,
 * selectedPosition and appBarState fields are shared by these steps. The app-bar and page
 * listeners use them to decide whether the search bar and pull-to-refresh are on.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.android.common.utils.LogUtils;
import com.elnoren.fanya.common.CourseDialogHelper;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.group.branch.AppLauncher;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.widget.ScrollableViewPager;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshBaseView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentCourseActivity extends BaseActivity2 {
    /**
     * Each request kind has its own loader id so that onCreateLoader, the listeners and
     * deliverResult can switch on it. Callers destroy a loader before initLoader because
     * LoaderManager otherwise reuses an existing loader with the same id and its old data.
     */
    private static final int LOADER_COURSE = 28784;
    private static final int LOADER_CLAZZ = 28785;
    private static final int LOADER_MISSION_LIST = 28786;
    private static final int LOADER_VIDEO = 28787;
    private static final int LOADER_USER_STATUS = 28788;
    /**
     * Launch source from the intent, handed on unchanged to the mission and knowledge fragments.
     */
    private int from;
    /**
     * Knowledge id from the intent, handed to the knowledge fragment only.
     */
    private String knowledgeId;
    private Course course;
    private Clazz clazz;
    /**
     * Raw result of the course loader. The values "noClazz" and "look" turn on look mode. While it
     * is still empty, pull-to-refresh does nothing.
     */
    private String classId = "";
    private TextView titleView;
    private ImageView videoPlayView;
    private ImageView logoView;
    private TextView reviewView;
    private ScrollableViewPager viewPager;//内容
    private CoursePagerAdapter pagerAdapter;
    private AppBarLayout appBar;//实现Toolbar的滑动
    private TabLayout tabLayout;
    /**
     * Page index last reported by onPageSelected. It is compared against indexOfTitle results, so
     * it only matches tabs that were added.
     */
    private int selectedPosition = 0;
    private TextView qaView;
    private View loadingView;
    private View reloadView;
    private TextView deleteTipView;
    private TextView openTimeView; //距离开课时间

    /**
     * Set by handleCourseResult. In look mode there is no user-status request and only the
     * knowledge tab is built.
     */
    private boolean isLookMode;
    private boolean unusedFlag;
    private UserInfo currentUser;
    private StiffSearchBar searchBar;//搜索框

    /**
     * Values for appBarState: fully expanded, fully collapsed, or anywhere in between.
     */
    private static final int STATE_EXPANDED = 0;
    private static final int STATE_COLLAPSED = 1;
    private static final int STATE_IDLE = 2;

    /**
     * Kept up to date by offsetListener and read when pages change, so the search bar stays hidden
     * while the header is collapsed.
     */
    private int appBarState = STATE_EXPANDED;
    /**
     * Request code for the knowledge search; onActivityResult only acts on this code.
     */
    private static final int REQUEST_KNOWLEDGE_SEARCH = 28928;

    private Button backButton;//后退
    private Button rightButton;//右上角按钮（听课圈）

    /**
     * Created with the activity on its thread, so courseCallback can post dialog work back to that
     * thread from loader work.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_course);
        // Reports an analytics event for each creation of this screen.
        MobclickAgent.onEvent(this, "openStudentCourse");

        // Only knowledgeId, from and the parcelled clazz are read from the intent.
        knowledgeId = getIntent().getStringExtra("knowledgeId");
        from = getIntent().getIntExtra("from", 0);
        clazz = getIntent().getParcelableExtra("clazz");

        // Kept for loadUserStatus, which sends its unit id and puid.
        currentUser = LoginManager.getInstance(this).getCurrentUser();

        // The class and its course are both required, because initViews reads course.name and the
        // loaders read clazz.course. Without them the screen closes at once.
        if (clazz == null || clazz.course == null) {
            ToastUtils2.showShort(this, "未获取到参数");
            finish();
            return;
        }

        // This first course comes from the intent. handleClazzResult later replaces it but keeps
        // its defaultShowCatalog and isMirror.
        course = clazz.course;
        initViews();
        // Starts the loader chain; the views must exist first because loading toggles loadingView.
        loadCourse();
    }

    private void initViews() {
        // The back and right buttons and several views use ids from shared core resources rather
        // than this module's R.
        backButton = (Button) findViewById(com.gartetor.core.R.id.btnLeft);
        backButton.setOnClickListener(clickListener);//返回

        rightButton = (Button) findViewById(com.gartetor.core.R.id.btnRight);
        // The right button is bound here but kept hidden; setupTabs hides it again in every
        // layout.
        rightButton.setVisibility(View.GONE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.course_disscuss, 0, 0, 0);
        rightButton.setOnClickListener(clickListener);//跳转听课圈

        titleView = (TextView) findViewById(com.elnoren.core.R.id.tvTitle);
        titleView.setText(course.name);

        reviewView = (TextView) findViewById(R.id.tv_review);
        reviewView.setVisibility(View.GONE);

        // refreshView must be bound before the setPullToRefreshEnabled call further down.
        refreshView = (PullToRefreshBaseView) findViewById(R.id.pull_refresh);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(offsetListener);

        logoView = (ImageView) findViewById(R.id.iv_logo);

        videoPlayView = (ImageView) findViewById(R.id.iv_video_play);
        videoPlayView.setVisibility(View.GONE);
        videoPlayView.setOnClickListener(clickListener);//右上角播放视频

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ScrollableViewPager) findViewById(R.id.vp_course);
        // Turns off the custom pager's own scrolling.
        viewPager.setScrollable(false);
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());//管理Fragment
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of five pages on each side keeps all built tabs (at most three) alive, so
        // getItem instances stay attached.
        viewPager.setOffscreenPageLimit(5);

        loadingView = findViewById(com.gartetor.core.R.id.pbWait);
        reloadView = findViewById(com.gartetor.core.R.id.reload);

        // Off until a mission or resource tab turns it on.
        refreshView.setPullToRefreshEnabled(false);//刷新框
        refreshView.setOnRefreshListener(refreshListener);//刷新框

        openTimeView = (TextView) findViewById(R.id.open_course_time);

        searchBar = (StiffSearchBar) findViewById(com.gartetor.core.R.id.search_bar);//搜索框
        searchBar.setOnClickListener(clickListener);

        qaView = (TextView) findViewById(R.id.iv_qa);
        qaView.setVisibility(View.GONE);
        qaView.setOnClickListener(clickListener);//答疑讨论帖

        deleteTipView = (TextView) findViewById(R.id.tv_delete_tip);
        deleteTipView.setVisibility(View.GONE);
    }

    /**
     * i is the app bar's vertical offset, 0 when fully shown and negative as it scrolls away. With
     * a total scroll range of 300, i = -300 means collapsed and i = -120 means idle. After
     * updating the state it reapplies the per-tab rules for the search bar and pull-to-refresh.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            if (i == 0) {
                if (appBarState != STATE_EXPANDED) {
                    appBarState = STATE_EXPANDED;
                    //展开
                }
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (appBarState != STATE_COLLAPSED) {
                    appBarState = STATE_COLLAPSED;
                    //折叠
                }
            } else {
                if (appBarState != STATE_IDLE) {
                    appBarState = STATE_IDLE;
                    //闲置
                }
            }

            // Each branch tests the stored page index against one title's position. A tab that was
            // never added gives -1, and its branch never matches.
            if (selectedPosition == pagerAdapter.indexOfTitle(getString(R.string.student_course_knowledge))) {
                refreshView.setPullToRefreshEnabled(false);

                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    if (searchBar.getVisibility() != View.VISIBLE) {
                        searchBar.setVisibility(View.VISIBLE);
                    }
                }
            } else if (selectedPosition == pagerAdapter.indexOfTitle(getString(R.string.student_course_mission))) {
                // On the mission tab, pull-to-refresh is only on at offset 0, so the pull gesture
                // starts only when the header is fully shown.
                refreshView.setPullToRefreshEnabled(i == 0);
                searchBar.setVisibility(View.GONE);
            } else if (selectedPosition == pagerAdapter.indexOfTitle(getString(R.string.student_course_resource))) {

                // The resource tab shows the search bar like the knowledge tab, and allows
                // pull-to-refresh only at offset 0.
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    if (searchBar.getVisibility() != View.VISIBLE) {
                        searchBar.setVisibility(View.VISIBLE);
                    }
                }
                refreshView.setPullToRefreshEnabled(i == 0);
            } else {
                refreshView.setPullToRefreshEnabled(false);
                searchBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Bound in initViews and shared by the refresh listener, the tab logic and onMissionRefresh.
     */
    private PullToRefreshBaseView refreshView;//刷新框

    /**
     * Public so fragments can stop the refresh spinner once their own reload ends.
     */
    public void onMissionRefresh() {//公用刷新框方法
        refreshView.onRefreshComplete();
    }

    private PullToRefreshBaseView.OnRefreshListener refreshListener = new PullToRefreshBaseView.OnRefreshListener() {
        @Override
        public void onRefresh() {//下拉刷新时调用
            // Until the course loader has stored a class id, no tabs exist to refresh.
            if (StringUtils2.isEmpty(classId)) {
                return;
            }

            // getItem returns the instance held in the adapter's list, so the call reaches the
            // live fragment rather than a new one.
            Fragment fragment = pagerAdapter.getItem(tabLayout.getSelectedTabPosition());

            if (fragment instanceof StudentMissionFragment) {
                ((StudentMissionFragment) fragment).loadMissions(true);
            } else if (fragment instanceof ResourceListFragment) {
                ((ResourceListFragment) fragment).refresh();
            } else {
                // Other tabs have no reload, so the spinner is ended at once instead of staying
                // up.
                refreshView.onRefreshComplete();
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stored for offsetListener and openSearch, which both branch on the current page.
            selectedPosition = position;

            if (position == pagerAdapter.indexOfTitle(getString(R.string.student_course_knowledge))) {//知识点
                // Recomputed whenever the knowledge tab comes back, so the waiting notice follows
                // the current clazz.
                updateOpenTime();//更新开课时间，如果已开课，则不显示时间
                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                }
                refreshView.setPullToRefreshEnabled(false);
            } else if (position == pagerAdapter.indexOfTitle(getString(R.string.student_course_mission))) {//任务
                // Leaves pull-to-refresh as it is; offsetListener sets it for this tab on the next
                // offset change.
                searchBar.setVisibility(View.GONE);
            } else if (position == pagerAdapter.indexOfTitle(getString(R.string.student_course_resource))) {//资料

                if (appBarState == STATE_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                }
                refreshView.setPullToRefreshEnabled(false);
            } else {
                searchBar.setVisibility(View.GONE);
                refreshView.setPullToRefreshEnabled(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The same listener serves every clickable view, so dispatch is by view id. The reload
            // view only gets it in showRetry.
            int id = v.getId();

            if (id == R.id.iv_video_play) {//右上角播放视频
                openVideo();
            } else if (id == com.gartetor.core.R.id.btnLeft) {//返回
                onBackPressed();
            } else if (id == com.gartetor.core.R.id.btnRight) {//听课圈
                openGroupBranch();
            } else if (id == com.gartetor.core.R.id.reload) {
                // Retry uses a non-forced class load, so handleClazzResult treats a status of 0 as
                // a failure again.
                loadClazzInfo(false);
            } else if (id == com.gartetor.core.R.id.search_bar) {//搜索
                openSearch();
            } else if (id == R.id.iv_qa) {//答疑讨论帖
                openQa();
            }
        }
    };

    private void openQa() {
        // Fills the course id into the QA URL template and opens it in the shared web viewer; the
        // params travel under the "webViewerParams" extra.
        String url = String.format(ApiUrls.getCourseQaUrl(), clazz.course.id);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the knowledge search started in openSearch are handled, and only when
        // it returned RESULT_OK with data.
        if (requestCode == REQUEST_KNOWLEDGE_SEARCH
                && resultCode == RESULT_OK
                && data != null) {
            Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");

            // The result goes to the fragment of the tab that is selected now, which is the
            // knowledge tab if the user has not switched.
            int curPosition = tabLayout.getSelectedTabPosition();
            FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
            Fragment fragment = adapter.getItem(curPosition);
            if (fragment != null && fragment instanceof KnowledgeFragment) {
                // A fragment not yet added to the activity is skipped, so locateKnowledge never
                // runs on a detached fragment.
                if (fragment.isAdded()) {
                    ((KnowledgeFragment) fragment).locateKnowledge(knowledge);
                }
            }
        }
    }

    private void openSearch() {
        // On the resource tab, the resource search opens without expecting a result. Every other
        // tab falls through to the knowledge search, whose pick returns through onActivityResult.
        if (selectedPosition == pagerAdapter.indexOfTitle(getString(R.string.student_course_resource))) {//资料搜索
            Intent intent = new Intent(this, ResourceDataSearchActivity.class);
            intent.putExtra("courseId", clazz.course.id);
            intent.putExtra("isTeacher", false);
            intent.putExtra("searchType", 30);//资料
            startActivity(intent);
        } else {
            // The course and class are published through CourseHolder's static fields; the intent
            // below carries only from and searchType.
            CourseHolder.course = course;
            CourseHolder.clazz = clazz;

            Intent intent = new Intent(this, KnowLedgeSearchActivity.class);//知识点搜索
            intent.putExtra("from", 0);
            intent.putExtra("searchType", 29);//搜知识点
            startActivityForResult(intent, REQUEST_KNOWLEDGE_SEARCH);
        }
    }

    private void openVideo() { //右上角播放视频
        // Destroying first makes each tap fetch the cloud object again. parseVideoResult then
        // fills the Result and handleVideoResult starts playback.
        getLoaderManager().destroyLoader(LOADER_VIDEO);
        Bundle args = new Bundle();
        args.putString("apiUrl", com.elnoren.mobile.ApiUrls.getCloudObjectUrl(course.objectid));
        getLoaderManager().initLoader(LOADER_VIDEO, args, new CourseLoaderCallbacks(false));
        ToastUtils2.showLongToast(this, "正在努力加载中，请稍候...");
    }

    private void openGroupBranch() {//听课圈页面
        // Makes sure the list handed to the group screen has an entry. When empty, it gets one
        // Clazz copying only this class's name and id. The list belongs to course and is changed
        // in place, so later taps find it non-empty and add nothing more.
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<>();
        }
        if (course.clazzList.isEmpty()) {
            Clazz clazz = new Clazz();
            clazz.name = this.clazz.name;
            clazz.id = this.clazz.id;
            course.clazzList.add(clazz);
        }
        // 进入班级群
        startActivity(AppLauncher.createIntent(this, null, clazz.bbsid, null, course.id, 0, 0, course.clazzList));
    }

    /**
     * The course loader's listener runs updateCourseStatus, and its raw data reaches
     * handleCourseResult as the class id. loadingView stays visible until deliverResult hides it.
     */
    private void loadCourse() {
        getLoaderManager().destroyLoader(LOADER_COURSE);
        Bundle args = new Bundle();
        String u = String.format(ApiUrls.getCourseDataUrl(), "", "", "");
        args.putString("apiUrl", u);
        getLoaderManager().initLoader(LOADER_COURSE, args, new CourseLoaderCallbacks(false));//课程数据
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Public so fragments can reload the class. forceUpdate reaches both updateStatus, which then
     * does the teacher check with retries, and handleClazzResult, where it lets a status of 0
     * pass.
     */
    public void loadClazzInfo(boolean forceUpdate) {
        getLoaderManager().destroyLoader(LOADER_CLAZZ);
        Bundle args = new Bundle();
        String u = String.format(ApiUrls.getCourseDataUrl(), "", "", "");
        args.putString("apiUrl", u);
        getLoaderManager().initLoader(LOADER_CLAZZ, args, new CourseLoaderCallbacks(forceUpdate));//班级数据
        loadingView.setVisibility(View.VISIBLE);
    }

    private void handleCourseResult(Result result) {
        // A missing result or empty raw data ends the chain with a toast; deliverResult has
        // already hidden the loading view.
        if (result == null
                || StringUtils2.isEmpty(result.getRawData())) {
            ToastUtils2.showShort(StudentCourseActivity.this, getResources().getString(R.string.course_load_data_error));
        } else {
            // The raw string is kept as the class id and later passed to the mission and knowledge
            // fragments. The two special values mark look mode.
            classId = result.getRawData();
            if (StringUtils2.isEqual("noClazz", classId)
                    || "look".equals(classId)) {
                isLookMode = true;
            } else {
                isLookMode = false;
            }
            // A forced class load always follows a usable course result.
            loadClazzInfo(true);
        }
    }

    private void handleClazzResult(Result result, boolean forceUpdate) {

        // The data is the inner Result that updateStatus stored. It stays null when every attempt
        // threw, which leads to the retry view.
        if (result.getData() == null) {
            showRetry();
        } else {
            Result parseResult = (Result) result.getData();
            // Only a non-forced load treats status 0 as a failure. It shows the server message if
            // present, otherwise the "code" and "status" entries of the data map, such as
            // "(code-status)".
            if (!forceUpdate && parseResult.getStatus() == 0) {
                showRetry();
                if (parseResult.getMessage() != null) {
                    ToastUtils2.showText(StudentCourseActivity.this, parseResult.getMessage());
                } else {
                    Map<String, String> data = (Map<String, String>) parseResult.getData();
                    if (data != null) {
                        String code = data.get("status");
                        ToastUtils2.showShort(StudentCourseActivity.this, "连接服务器失败，请稍后重试("
                                + data.get("code") + "-" + code + ")");
                    }
                }
            } else {
                // Any other outcome counts as loaded, including status 0 on a forced load.
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);

                // When the inner data is not a Clazz, for example the teacher-status map, the
                // current clazz is kept.
                if (parseResult.getData() instanceof Clazz) {
                    clazz = (Clazz) parseResult.getData();
                }

                // A class without a course shows the deleted notice and builds no tabs.
                if (clazz.course == null) {
                    deleteTipView.setVisibility(View.VISIBLE);
                } else {
                    if (!isLookMode) {
                        // This request is built before course is replaced below, so it uses the
                        // previous course object's id and isMirror.
                        loadUserStatus();//加载用户状态
                    }
                    deleteTipView.setVisibility(View.GONE);

                    // These two fields are copied from the old course to the new one: setupTabs
                    // reads defaultShowCatalog and loadUserStatus reads isMirror.
                    int defaultShowCatalog = course.defaultShowCatalog;
                    int isMirror = course.isMirror;
                    course = clazz.course;
                    course.defaultShowCatalog = defaultShowCatalog;
                    course.isMirror = isMirror;

                    // CourseHolder is refreshed so that screens opened later see the new objects.
                    CourseHolder.clazz = clazz;
                    CourseHolder.course = course;

                    updateHeader();

                    updateOpenTime();

                    // setupTabs appends to the adapter; it needs the new course and classId in
                    // place.
                    setupTabs();//设置Tab
                }
            }
        }
    }

    /**
     * Posts a multipart form with unit id, course id, user id, mirror flags and class id. The
     * constructor of CourseLoaderCallbacks that takes an entity leaves refresh false. The reply is
     * only passed to DataParser.parseResultStatus, because deliverResult has no case for this
     * loader. An exception while building the form is printed, and then no request is made.
     */
    private void loadUserStatus() {
        try {
            getLoaderManager().destroyLoader(LOADER_USER_STATUS);
            Bundle args = new Bundle();
            String u = String.format(ApiUrls.getCourseUserStatusUrl());
            MultipartEntity entity = new MultipartEntity();
            // StringBody is given UTF-8 explicitly for each text part.
            entity.addPart("fid", new StringBody(currentUser.getUnitId(), Charset.forName("UTF-8")));
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            if (currentUser != null) {
                entity.addPart("uid", new StringBody(currentUser.getPuid(), Charset.forName("UTF-8")));
                entity.addPart("isfidios", new StringBody(currentUser.isMirror() + "", Charset.forName("UTF-8")));
            }
            entity.addPart("iscourseIos", new StringBody(course.isMirror + "", Charset.forName("UTF-8")));
            // clazzIds is sent only when a class is set.
            if (clazz != null) {
                entity.addPart("clazzIds", new StringBody(clazz.id, Charset.forName("UTF-8")));
            }
            args.putString("apiUrl", u);
            getLoaderManager().initLoader(LOADER_USER_STATUS, args, new CourseLoaderCallbacks(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新开课时间
     */
    private void updateOpenTime() {
        // The notice appears only when the course can be studied and the class has not started
        // yet. It then shows the formatted begin date, and it is hidden in every other case.
        if (clazz.course.canStudy) {
            if (clazz.isstart) {
                openTimeView.setVisibility(View.GONE);
            } else {
                openTimeView.setVisibility(View.VISIBLE);
                String openTime = "等待开课  开课时间：" + DateUtils.getDateTimeStr(clazz.begindate);
                openTimeView.setText(openTime);
            }
        } else {
            openTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新视图
     */
    private void updateHeader() {
        // The logo URL is built for a 270 by 160 size. With no image URL, null is passed to
        // loadImage, which receives the default drawable as well.
        String url = clazz.course.imageurl != null ?
                ActivityUtils.buildImageUrl(clazz.course.imageurl, 270, 160, 1) : null;
        ActivityUtils.loadImage(this, url, logoView, R.drawable.ic_default_image_bg);
        // The play button only appears when the course has an object id, which openVideo needs to
        // look up the video.
        if (StringUtils2.isEmpty(clazz.course.objectid)) {
            videoPlayView.setVisibility(View.GONE);
        } else {
            videoPlayView.setVisibility(View.VISIBLE);
        }

        if (clazz.isthirdaq == 1) {
            qaView.setVisibility(View.GONE);//答疑讨论帖，按钮（设置隐藏）
        } else {
            qaView.setVisibility(View.GONE);
        }
    }

    private void showRetry() {
        // The click listener is attached only here, so the reload view only reacts after a failure
        // has shown it.
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(clickListener);
    }

    /**
     * Keeps fragments and their titles in two lists that are always changed together, so the same
     * index gives a tab's fragment and its title. getItem hands out the stored instances, which
     * lets the activity call methods on them.
     */
    static class CoursePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        private CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * A position past the end is clamped to an append, so size 2 with position 5 inserts at 2.
         * A negative position still makes the list throw.
         */
        private void insertFragment(int position, Fragment fragment, String title) {
            if (position > fragments.size()) {
                position = fragments.size();
            }

            fragments.add(position, fragment);
            titles.add(position, title);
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
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Returns -1 when no tab has that title, which callers rely on to skip absent tabs.
         */
        private int indexOfTitle(String title) {
            int position = titles.indexOf(title);
            return position;
        }

        /**
         * Empties both lists and tells the pager, so every page is dropped.
         */
        public void clearFragments() {
            fragments.clear();
            titles.clear();
            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes the pager treat every page as gone on each notifyDataSetChanged, so
         * pages are rebuilt from the current lists.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * One instance is made per initLoader call. refresh only matters for the class loader and
     * entity only for the user-status loader.
     */
    private class CourseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private boolean refresh;
        private MultipartEntity entity;

        public CourseLoaderCallbacks(boolean refresh) {
            this.refresh = refresh;
        }

        public CourseLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            // Course and class loaders use a loading listener that fills the Result during
            // loading. Mission, video and user-status loaders parse the raw reply in a completion
            // listener. Any other id yields a null loader.
            switch (id) {
                case LOADER_COURSE:
                    loader = new DataLoader(StudentCourseActivity.this, args);
                    ((DataLoader) loader).setOnLoadingListener(new CourseLoadingListener(false));
                    break;
                case LOADER_CLAZZ:
                    loader = new DataLoader(StudentCourseActivity.this, args);
                    ((DataLoader) loader).setOnLoadingListener(new CourseLoadingListener(refresh));
                    break;
                case LOADER_MISSION_LIST:
                case LOADER_VIDEO:
                    loader = new DataLoader(StudentCourseActivity.this, args);
                    ((DataLoader) loader).setOnCompleteListener(new CourseCompleteListener());
                    break;
                case LOADER_USER_STATUS:
                    loader = new DataLoader(StudentCourseActivity.this, args, entity);
                    ((DataLoader) loader).setOnCompleteListener(new CourseCompleteListener());
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            deliverResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        public void deliverResult(Loader<Result> loader, Result result) {
            // Each loader is destroyed once it delivers, so its result is not delivered twice and
            // the next initLoader with that id makes a new request.
            StudentCourseActivity.this.getLoaderManager().destroyLoader(loader.getId());
            // Hidden for every id, including the video and user-status loaders, which never showed
            // it.
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_COURSE:
                    handleCourseResult(result);
                    break;
                case LOADER_CLAZZ:
                    handleClazzResult(result, refresh);
                    break;
                case LOADER_MISSION_LIST:
                    onUpdateComplete(result);
                    break;
                case LOADER_VIDEO:
                    handleVideoResult(result);
                    break;
            }
        }
    }

    private class CourseLoadingListener implements DataLoader.OnLoadingListener {
        private boolean refresh;

        public CourseLoadingListener(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onLoadingInBackground(DataLoader dataLoader, Result distribute) {
            switch (dataLoader.getId()) {
                case LOADER_COURSE:
                    updateCourseStatus(distribute);
                    break;
                case LOADER_CLAZZ:
                    updateStatus(distribute, refresh);
                    break;
            }
        }
    }

    private class CourseCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(int id, Result result) {
            switch (id) {
                case LOADER_MISSION_LIST:
                    parseMissionResult(result);
                    break;
                case LOADER_VIDEO:
                    parseVideoResult(result);
                    break;
                case LOADER_USER_STATUS:
                    DataParser.parseResultStatus(StudentCourseActivity.this, result);
                    break;
            }
        }
    }

    private void handleVideoResult(Result result) {
        // Status 1 is set by parseVideoResult together with a CloudObject, whose http address is
        // passed to the player. Any other status only shows a toast.
        if (result.getStatus() == 1) {
            CloudObject cloudObject = (CloudObject) result.getData();
            Intent videoIntent = new Intent(StudentCourseActivity.this, VideoViewActivity.class);
            videoIntent.putExtra("attVideo_path", cloudObject.getHttp());
            videoIntent.putExtra("transfer", false);
            videoIntent.putExtra("video_type", 1);
            startActivity(videoIntent);
        } else {
            ToastUtils2.showShort(StudentCourseActivity.this, "获取视屏播放地址出错！");
        }
    }

    /**
     * A reply whose "status" is "success" gets status 1 and the whole JSON mapped to a
     * CloudObject, and any other status gets 0. Raw data that cannot be parsed as JSON leaves the
     * Result unchanged.
     */
    private void parseVideoResult(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject object = new JSONObject(rawData);
            String status = object.optString("status");
            if (StringUtils2.isEqual("success", status)) {
                result.setStatus(1);
                CloudObject cloudObject = JsonParser.getGson().fromJson(rawData, CloudObject.class);
                result.setData(cloudObject);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Blank raw data leaves the Result untouched. With status 1, activeList becomes StudentMission
     * objects and the optional groupList becomes groups, and both are combined by groupMissions.
     * Other statuses are stored without data. Any exception is printed and leaves status and data
     * as they were.
     */
    private void parseMissionResult(Result result) {
        String rawData = result.getRawData();

        if (StringUtils2.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(rawData);
            int status = json.optInt("status");
            if (status == 1) {
                JSONArray missionArray = json.optJSONArray("activeList");
                JSONArray groupArray = json.optJSONArray("groupList");

                Gson gson = JsonParser.getGson();
                List<StudentMission> missionList = new ArrayList<>();
                List<StudentMissionGroup> groupList = new ArrayList<>();
                for (int i = 0; i < missionArray.length(); i++) {
                    JSONObject missionJson = missionArray.optJSONObject(i);
                    StudentMission studentMission = gson.fromJson(missionJson.toString(), StudentMission.class);
                    missionList.add(studentMission);
                }
                if (groupArray != null) {
                    for (int i = 0; i < groupArray.length(); i++) {
                        JSONObject groupJson = groupArray.optJSONObject(i);
                        StudentMissionGroup studentMissionGroup = JsonParser.getGson()
                                .fromJson(groupJson.toString(), StudentMissionGroup.class);
                        groupList.add(studentMissionGroup);
                    }
                }
                List<StudentMissionData> missionDataList = groupMissions(missionList, groupList);
                result.setStatus(status);
                result.setData(missionDataList);
            } else {
                result.setStatus(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one entry per group, in group order, holding the missions whose group id equals the
     * group's id, in mission order. For groups 1 and 2 and missions m1(1), m2(2), m3(1), m4(3),
     * the result is [1: m1, m3] and [2: m2]; m4 belongs to no group and is dropped. An empty or
     * null mission list returns no entries, even when groups exist.
     */
    private List<StudentMissionData> groupMissions(List<StudentMission> missionList,
                                                   List<StudentMissionGroup> groupList) {
        List<StudentMissionData> missionDataList = new ArrayList<>();
        if (missionList == null || missionList.size() <= 0) {
            return missionDataList;
        }
        for (StudentMissionGroup studentMissionGroup : groupList) {
            StudentMissionData studentMissionData = new StudentMissionData();
            studentMissionData.setGroup(studentMissionGroup);
            List<StudentMission> missions = new ArrayList<>();
            for (StudentMission mission : missionList) {
                if (studentMissionGroup.getId() == mission.getGroupId()) {
                    missions.add(mission);
                }
            }
            studentMissionData.setChildList(missions);
            missionDataList.add(studentMissionData);
        }

        return missionDataList;
    }

    /**
     * Up to three attempts, and the first one that does not throw ends the loop. A teacher-status
     * "result" of "1" wraps that map in a status-0 Result as data. Otherwise the class id string
     * from CourseApi becomes the raw data that handleCourseResult reads. If all three attempts
     * throw, distribute is left as it was.
     */
    private void updateCourseStatus(Result distribute) {
        int repeat = 3;
        Result result = new Result();
        for (int i = 0; i < repeat; i++) {
            try {
                Map<String, String> teacherResult = CourseApi.getTeacherStatus(this, clazz.course, courseCallback);
                if (StringUtils2.isEqual(teacherResult.get("result"), "1")) {
                    result.setData(teacherResult);
                    result.setStatus(0);
                    distribute.setData(result);
                } else {
                    String rawData = CourseApi.getClassId(this, clazz.id, clazz.course.id, courseCallback);
                    distribute.setRawData(rawData);
                }
                break;
            } catch (Exception ex) {
                LogUtils.e("updateStatus error!", ex);
            }
        }

    }

    private CourseApi.CourseCallback courseCallback = new CourseApi.CourseCallback() {
        @Override
        public void onResult(final JSONObject json, final boolean isSuccess) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isFinishing(StudentCourseActivity.this)) {
                        return;
                    }

                    CourseDialogHelper.showDialog(StudentCourseActivity.this, json, isSuccess);
                }
            });
        }
    };

    /**
     * Stores its outcome as an inner Result in distribute's data for handleClazzResult. A forced
     * load first checks teacher status with up to three attempts and falls back to the class
     * result. A non-forced load asks for the class result once, and if that throws, data stays
     * unset and the retry view appears.
     */
    private void updateStatus(Result distribute, boolean refresh) {
        int repeat = 3;
        Result result = new Result();
        if (refresh) {
            for (int i = 0; i < repeat; i++) {
                try {
                    Map<String, String> teacherResult = CourseApi.getTeacherStatus(this, clazz.course, courseCallback);
                    if (StringUtils2.isEqual(teacherResult.get("result"), "1")) {
                        result.setData(teacherResult);
                        result.setStatus(0);
                        distribute.setData(result);
                    } else {
                        result = CourseApi.getClazzResult(this, clazz, classId, courseCallback);
                        distribute.setData(result);
                    }
                    break;
                } catch (Exception ex) {
                    LogUtils.e("updateStatus error!", ex);
                }
            }
        } else {
            try {
                result = CourseApi.getClazzResult(this, clazz, classId, courseCallback);
                distribute.setData(result);
            } catch (Exception ex) {
                LogUtils.e("updateStatus error!", ex);
            }
        }
    }

    private void onStatusText(String text) {

    }

    private void setupTabs() {
        // isfiled is tested before look mode, so a class with isfiled 1 gets the knowledge and
        // detail tabs even in look mode. Look mode alone gets only the knowledge tab with the tab
        // strip hidden. All other classes get mission, knowledge and detail, in that order.
        if (clazz.isfiled == 1) {
            KnowledgeFragment knowledgeFragment = createKnowledgeFragment();
            pagerAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));

            StudentCourseMoreFragment studentCourseMoreFragment = StudentCourseMoreFragment.newInstance(clazz, course);
            pagerAdapter.addFragment(studentCourseMoreFragment, getResources().getString(R.string.student_course_detail));

            rightButton.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        } else if (isLookMode) {
            KnowledgeFragment knowledgeFragment = createKnowledgeFragment();
            pagerAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));

            rightButton.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);//不显示tabLayout
        } else {
            Bundle arg = new Bundle();
            arg.putInt("from", from);
            arg.putString("classId", classId);
            StudentMissionFragment studentMissionFragment = StudentMissionFragment.newInstance(arg);
            pagerAdapter.addFragment(studentMissionFragment, getResources().getString(R.string.student_course_mission));

            KnowledgeFragment knowledgeFragment = createKnowledgeFragment();
            pagerAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));

            StudentCourseMoreFragment studentCourseMoreFragment = StudentCourseMoreFragment.newInstance(clazz, course);
            pagerAdapter.addFragment(studentCourseMoreFragment, getResources().getString(R.string.student_course_detail));

            rightButton.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        // The adapter is notified before setupWithViewPager, so the tabs are created from the
        // lists just filled.
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager);//产生Tab，渲染titles和fragments
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // A class state of 1 shows the review label.
        if (clazz.state == 1) {
            reviewView.setVisibility(View.VISIBLE);
        } else {
            reviewView.setVisibility(View.GONE);//回顾标签
        }

        // Each tab gets a custom view whose title comes from getPageTitle. updateUnreadCount
        // later finds its badge through this custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The custom view is set on the tab before updateUnreadCount runs, because that method
            // looks up its badge through getCustomView.
            View view = LayoutInflater.from(this).inflate(R.layout.item_course_ab_layout, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tab_title);
            final TextView tvTips = (TextView) view.findViewById(R.id.tab_tips);
            // 选项卡标题
            tvTitle.setText(viewPager.getAdapter().getPageTitle(i));
            if (tab != null) {
                tab.setCustomView(view);
            }

            if (StringUtils2.isEqual(getResources().getString(R.string.student_course_mission),
                    tab.getText().toString())) {
                updateUnreadCount(0);
            } else {
                tvTips.setVisibility(View.GONE);//RedPoint
            }

            // Picks the starting tab. Unless the course asks for its catalog first
            // (defaultShowCatalog 1) or look mode is on, the mission tab is selected; otherwise
            // the knowledge tab is selected and the search bar shown. With the isfiled layout
            // there is no mission tab, so the first branch selects nothing and the pager keeps its
            // current page.
            if (course.defaultShowCatalog != 1 && !isLookMode) {
                if (StringUtils2.isEqual(getResources().getString(R.string.student_course_mission),
                        tab.getText().toString())) {
                    viewPager.setCurrentItem(i);
                    refreshView.setPullToRefreshEnabled(true);
                    searchBar.setVisibility(View.GONE);
                } else {
                    refreshView.setPullToRefreshEnabled(false);
                    searchBar.setVisibility(View.GONE);
                }
            } else {
                if (StringUtils2.isEqual(this.getResources().getString(R.string.student_course_knowledge),
                        tab.getText().toString())) {
                    viewPager.setCurrentItem(i);
                    refreshView.setPullToRefreshEnabled(false);
                    searchBar.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    /**
     * Every knowledge fragment gets the current clazz and course, the intent's from and
     * knowledgeId, and classId under the key "whetherStudentInClazz".
     */
    private KnowledgeFragment createKnowledgeFragment() {
        Bundle arg = new Bundle();
        arg.putParcelable("clazz", clazz);
        arg.putParcelable("course", course);
        arg.putInt("from", from);
        arg.putString("knowledgeId", knowledgeId);
        arg.putString("whetherStudentInClazz", classId);
        return KnowledgeFragment.newInstance(arg);
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The cast holds because setupTabs only puts a KnowledgeFragment under the knowledge
            // title. onShown runs each time that tab becomes selected.
            if (StringUtils2.isEqual(getResources().getString(R.string.student_course_knowledge),
                    tab.getText().toString())) {
                KnowledgeFragment knowledgeFragment = (KnowledgeFragment) pagerAdapter.getItem(tab.getPosition());
                if (knowledgeFragment != null) {
                    knowledgeFragment.onShown();
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * 设置任务数量提示
     */
    public void updateUnreadCount(int missionCount) {
        // Finds the mission tab by its title. When there is none, indexOfTitle gives -1 and
        // getTabAt returns null, so nothing changes. A count of 0 hides the badge and 3 shows "3".
        TabLayout.Tab tab = tabLayout.getTabAt(pagerAdapter.indexOfTitle(getString(R.string.student_course_mission)));

        if (tab != null) {
            View view = tab.getCustomView();
            TextView textView = (TextView) view.findViewById(R.id.tab_tips);//任务数量
            if (missionCount == 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(missionCount + "");
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 任务列表加载结束
     */
    private void onUpdateComplete(Result result) {

    }


    /**
     * 为web页面创建WebViewerParams
     */
    private WebViewerParams createWebParams(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setCanPull(false);
        return params;
    }

}
