/*
 * Shows a student a locked lesson screen that follows the teacher's current activity. onCreate
 * reads the lesson ids from the intent, then loads the lesson's activity list in the background.
 * An empty list sends an exit command to the chat group and closes the screen. Otherwise it sends
 * an enter command, builds one pager fragment per activity and starts polling the activity status.
 * Each poll moves the pager to the teacher's current activity, or closes the screen once the class
 * is over, and then starts the next poll. The Back key is ignored.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.DeviceIdHelper;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.LessonActive;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.ui.ImageViewPager;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class StudentPPTActivity extends AppBaseActivity {

    /**
     * Each loader id is destroyed before initLoader, so every call makes a new loader and a new
     * query.
     */
    private static final int LESSON_LOADER_ID = 33043;
    private static final int PPT_STATUS_LOADER_ID = 33041;
    private Context context;
    private ImageViewPager viewPager;
    private PptPagerAdapter pagerAdapter;
    private int bsId;
    private int pptId;
    private String clazzId;
    /**
     * From the "sffxs" extra: 0 picks PptPageFragment for type "26" activities and jumps pages
     * without animation; any other value uses LessonActiveFragment and a smooth scroll.
     */
    private int viewMode;
    private int lessonIndex;
    /**
     * Shared across polling loads and written on the loader's background hook: the first status
     * query runs at once, each later one waits two seconds.
     */
    private boolean firstLoad = true;
    /**
     * 自定义CMD消息的接收方
     */
    private String chatGroupName;

    private ChatCourseInfo chatCourseInfo;

    /**
     * Activities in server order; index i becomes pager position i, which lines up with
     * active_sort minus one.
     */
    private List<LessonActive> activeList = new ArrayList<>();

    /**
     * Kept parallel to activeList; PptPagerAdapter serves these prebuilt fragments by position.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_ppt_lock_student);
        bsId = getIntent().getIntExtra("bsId", 0);
        pptId = getIntent().getIntExtra("pptId", 0);
        clazzId = getIntent().getStringExtra("clazzid");
        viewMode = getIntent().getIntExtra("sffxs", 0);
        lessonIndex = getIntent().getIntExtra("sxs", 0);
        chatGroupName = getIntent().getStringExtra("toChatUsername");

        chatCourseInfo = getIntent().getParcelableExtra("chatCourseInfo");
        initViews();
        loadLessons();
    }

    private void loadLessons() {
        getSupportLoaderManager().destroyLoader(LESSON_LOADER_ID);
        Bundle loaderArgs = new Bundle();
        String url = String.format(ApiUrls.getLessonActiveListUrl(), bsId);
        loaderArgs.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(LESSON_LOADER_ID, loaderArgs, new LessonListCallback());
    }


    /**
     * 查询课堂开课状态
     */
    private void loadActiveStatus() {
        // Destroying and re-creating this loader is what repeats the status query; handleStatus
        // calls this method again after every result.
        getSupportLoaderManager().destroyLoader(PPT_STATUS_LOADER_ID);
        Bundle loaderArgs = new Bundle();
        // The device id is sent as the token in the status URL.
        String token = DeviceIdHelper.getDeviceId(context);
        String url = String.format(ApiUrls.getActiveStatusUrl(), bsId, token, clazzId);
        loaderArgs.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(PPT_STATUS_LOADER_ID, loaderArgs, new ActiveStatusCallback());
    }

    private void initViews() {
        Button leftBtn = (Button) findViewById(R.id.btnLeft);
        leftBtn.setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText("教师锁屏中");
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        // Page changes are made by handleStatus through setCurrentItem.
        viewPager.setNoTouch(true);
        pagerAdapter = new PptPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * 发送EMCMD消息通知当前用户加入课堂
     */
    private void sendEnterCourseCmd() {
        // A CMD message to the group named chatGroupName, carrying the student's real name under
        // the "defalutName" attribute.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_ENTER_INTO_COURSE");
        message.addBody(cmdBody);
        String realName = LoginManager.getInstance(StudentPPTActivity.this).getCurrentUser().getRealName();
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("defalutName", realName);
        message.setTo(chatGroupName);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * 发送EMCMD消息通知当前用户离开课堂
     */
    private void sendExitCourseCmd() {
        // Same as sendEnterCourseCmd but with the exit command, sent when there are no activities
        // to show.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_EXIT_COURSE");
        message.addBody(cmdBody);
        String realName = LoginManager.getInstance(StudentPPTActivity.this).getCurrentUser().getRealName();
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("defalutName", realName);
        message.setTo(chatGroupName);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class PptPagerAdapter extends FragmentPagerAdapter {

        public PptPagerAdapter(FragmentManager fm) {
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
    }

    private class LessonLoadingListener implements DataLoader.OnLoadingListener {
        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            // Fetches the list through CourseApi on the loader's background hook and stores it as
            // the result data.
            List<LessonActive> lessonActives = CourseApi.getLessonActives(context, bsId);
            result.setData(lessonActives);
        }
    }

    private final class LessonListCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(context, args);
            LessonLoadingListener delayListener = new LessonLoadingListener();
            dataLoader.setOnLoadingListener(delayListener);
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        public void handleResult(Loader<Result> loader, Result result) {
            // Dropped once used, so the result is not delivered again.
            getSupportLoaderManager().destroyLoader(loader.getId());
            ArrayList<LessonActive> lessonActives = (ArrayList<LessonActive>) result.getData();
            // No activities means nothing to lock onto: the group is told the student left and the
            // screen closes.
            if (lessonActives == null || lessonActives.size() == 0) {
                sendExitCourseCmd();
                finish();
                return;
            }
            sendEnterCourseCmd();
            // Filled once per screen; position i in activeList and in fragments refers to the same
            // activity.
            activeList.addAll(lessonActives);
            Fragment fragment = null;
            LessonActive lessonActive = null;
            for (int i = 0; i < activeList.size(); i++) {
                lessonActive = activeList.get(i);
                // Type "26" depends on viewMode, type "5" always gets LessonActiveFragment, and
                // any other type is opened as a web page; offset and totalCount tell the fragment
                // where it sits.
                if (StringUtils2.isEqual(lessonActive.getActive_type(), "26")) {
                    if (viewMode == 0) {
                        fragment = PptPageFragment.newInstance(null);
                    } else {
                        Bundle args = new Bundle();
                        args.putParcelable("active", lessonActive);
                        args.putInt("offset", i);
                        args.putInt("totalCount", activeList.size());
                        fragment = LessonActiveFragment.newInstance(args);
                    }
                } else if (StringUtils2.isEqual(lessonActive.getActive_type(), "5")) {
                    Bundle args = new Bundle();
                    args.putParcelable("active", lessonActive);
                    args.putInt("offset", i);
                    args.putInt("totalCount", activeList.size());
                    fragment = LessonActiveFragment.newInstance(args);
                } else {
                    // 其他类型的活动以网页形式展示
                    WebViewerParams params = new WebViewerParams();
                    params.setShowBackBtnOnFrontPage(1);
                    params.setShowCloseBtnOnForwardPage(0);
                    params.setUseClientTool(0);
                    String __url = lessonActive.getJurl();
                    // Picks the separator for the extra parameters: "page?a=1" becomes
                    // "page?a=1&tid=..&uid=..", while "page" becomes "page?tid=..&uid=..".
                    if (__url.contains("?")) {
                        __url += "&";
                    } else {
                        __url += "?";
                    }
                    LoginManager loginManager = LoginManager.getInstance(context);
                    String tuid = loginManager.getCurrentUserId();
                    String uid = loginManager.getPuid2();
                    __url += "tid=" + tuid + "&uid=" + uid;
                    params.setUrl(__url);
                    params.setTitle("教师锁屏中");
                    final WebAppViewerFragment webAppViewerFragment = (WebAppViewerFragment) WebAppViewerFragment.newInstance(params);
                    // The web fragment is put into lock-screen mode like the rest of this screen.
                    webAppViewerFragment.setLockScreenMode(true);
                    fragment = webAppViewerFragment;
                }
                fragments.add(fragment);
            }
            // Polling starts only after all fragments are in the pager, so the first
            // setCurrentItem has pages to move to.
            pagerAdapter.notifyDataSetChanged();
            loadActiveStatus();
        }

    }


    public class LoadingDelayListener implements DataLoader.OnLoadingListener {

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            try {
                // 首次立即查询，之后每次轮询间隔2秒
                if (!firstLoad) {
                    // Two thousand milliseconds between polls.
                    Thread.sleep(1000 * 2);
                }
                // Cleared after the first pass, so only that one query skips the delay.
                firstLoad = false;
                String token = DeviceIdHelper.getDeviceId(context);
                LessonActive lessonActive = CourseApi.getActiveStatus(context, bsId, token, clazzId);
                result.setData(lessonActive);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private final class ActiveStatusCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(context, args);
            LoadingDelayListener delayListener = new LoadingDelayListener();
            dataLoader.setOnLoadingListener(delayListener);
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleStatus(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        public void handleStatus(Loader<Result> loader, Result result) {
            // Null data, for example after an interrupted sleep, skips navigation but polling
            // still goes on.
            LessonActive active = (LessonActive) result.getData();
            if (active != null) {
                if (active.isbegins()) {
                    // active_sort counts from 1: a sort of 3 selects pager index 2.
                    int offset = active.getActive_sort();
                    if (viewMode == 0) {
                        viewPager.setCurrentItem(offset - 1, false);
                    } else {
                        viewPager.setCurrentItem(offset - 1);
                    }
                } else {
                    // The class has ended: the student is told and the screen closes.
                    ToastUtils2.showText(context, getString(R.string.course_screen_classover));
                    finish();
                }
            }
            getSupportLoaderManager().destroyLoader(loader.getId());
            // Starts the next poll; this loop is what keeps the pager in step with the teacher.
            loadActiveStatus();
        }
    }
}
