/*
 * Shows a student's mission list for one course class, loaded from the server and grouped by
 * mission group, and sends a tap on a mission to the matching screen: live player, topic, chat,
 * knowledge pager, notice or web page. Each request runs through LoaderManager under its own
 * loader id. The loader's completion listener turns the raw body into a Result using a parse
 * method chosen by that id, and MissionLoaderCallbacks then passes the Result to the matching
 * handle method. Server data is kept in missionDataList and flattened into itemList, the rows the
 * adapter shows between a topic header and a footer. Collapsing a group removes its rows from
 * itemList and records it in currentGroupItem, and the footer then offers to expand it again. The
 * hosting activity must be a StudentCourseActivity, because unread counts and refreshes are
 * reported to it by cast.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.fanya.aphone.ui.chapter.ChapterHolder;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.fanya.ui.FanYaWebAppActivity;
import com.elnoren.mobile.group.branch.AppLauncher;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.live.FloatViewPrefs;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentMissionFragment extends Fragment {

    /**
     * Loader ids. Each request type has its own id, so results are told apart in both the parse
     * step and onLoadResult. A new request of one type replaces only the pending request of that
     * same type.
     */
    private static final int LOADER_LIVE_STATUS = 34710;
    private static final int LOADER_CHAT_STATUS = 34711;
    private static final int LOADER_MISSION_LOOK = 34712;
    private static final int LOADER_MISSION_LIST = 34713;
    private static final int LOADER_RECENT_TOPIC = 34816;
    /**
     * Request code for the knowledge pager started from a knowledge-point mission.
     */
    private static final int REQUEST_KNOWLEDGE = 34448;
    /**
     * Role values for openWebPage. MODE_STUDENT (2) opens FanYaWebAppActivity; any other role
     * opens WebAppCommonViewer.
     */
    public static final int MODE_STUDENT = 0x2;
    public static final int MODE_TEACHER = 0x3;

    private SwipeMenuRecyclerView recyclerView;
    private View loadingView;
    private CourseMissionAdapter adapter;
    private TextView emptyView;
    private Course course;
    private Clazz clazz;
    private UserInfo userInfo;
    private String classId;

    private LoadMoreFooter footer;
    /**
     * Group header the user last collapsed. Only one is tracked, and it decides whether the footer
     * shows the expand action. It is cleared on a fresh reload.
     */
    private CourseMissionItem currentGroupItem;
    private StudentTopicLabel topicLabel;

    /**
     * Groups with their missions as last parsed from the server; expandGroup rebuilds rows from
     * here.
     */
    private List<StudentMissionData> missionDataList = new ArrayList<>();
    /**
     * Flattened rows for the adapter: type 24720 is a group header and 24721 is a mission. Unlike
     * missionDataList, it loses the rows of a collapsed group.
     */
    private List<CourseMissionItem> itemList = new ArrayList<>();

    /**
     * The arguments only need to exist. The fragment reads course and class from CourseHolder and
     * takes just an optional classId string from the bundle.
     */
    public static StudentMissionFragment newInstance(Bundle arguments) {
        StudentMissionFragment fragment = new StudentMissionFragment();

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_mission, container, false);
        Bundle arguments = getArguments();

        userInfo = LoginManager.getInstance(getContext()).getCurrentUser();
        // Course and class are read from CourseHolder only when arguments exist, so a fragment
        // built without arguments ends up with null course and clazz.
        if (arguments != null) {
            course = CourseHolder.course;
            clazz = CourseHolder.clazz;
            classId = arguments.getString("classId");
        }

        // finish() does not return from this method, so initViews still runs and later calls find
        // their views; loadMissions returns at once when clazz is null.
        if (course == null || clazz == null) {
            ToastUtils2.showToast(getContext(), "参数错误");
            getActivity().finish();
        }

        // initViews must come before loadMissions, which shows loadingView.
        initViews(view);
        loadMissions(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the header label is refreshed after returning from another
        // screen.
        loadRecentTopic();
    }

    /**
     * Rebuilds itemList from missionDataList, undoing any collapse, and reports the unread count
     * to the activity. Example: groups with 3 and 0 missions give one header and three mission
     * rows, and the empty group gets no header. Unread missions are counted over all of
     * missionDataList here, while countUnread only sees rows in itemList.
     */
    private void refreshList(boolean refresh) {
        List<CourseMissionItem> temp = new ArrayList<>();
        int unread = 0;

        for (StudentMissionData data : missionDataList) {
            StudentMissionGroup group = data.getGroup();
            List<StudentMission> mission = data.getChildList();

            // 分组头
            if (mission != null && !mission.isEmpty()) {
                // A header is added only for a group that has missions.
                CourseMissionItem groupItem = new CourseMissionItem();

                groupItem.setType(24720);
                groupItem.setGroup(group);
                groupItem.setFold(false);
                temp.add(groupItem);
            }

            // 任务点
            for (StudentMission missionItem : mission) {
                CourseMissionItem item = new CourseMissionItem();

                item.setType(24721);
                // isLook 0 marks an unread mission.
                if (missionItem.getIsLook() == 0) {
                    unread++;
                }
                item.setMission(missionItem);
                temp.add(item);
            }
        }

        itemList.clear();
        itemList.addAll(temp);
        // With no rows, the empty text is shown and the footer hidden; otherwise the footer shows
        // its end state.
        if (itemList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            footer.hideFooter();
        } else {
            emptyView.setVisibility(View.GONE);
            footer.showEnd();
        }

        ((StudentCourseActivity) getContext()).updateUnreadCount(unread);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches recent forum topics for the class's bbsid to fill the header label. A class without
     * a bbsid skips the request, and the label keeps whatever it had.
     */
    private void loadRecentTopic() {
        if (clazz == null || StringUtils2.isEmpty(clazz.bbsid)) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // initLoader would otherwise reuse an existing loader with this id, along with its old
        // arguments and cached result, so it is destroyed first. Every request in this class
        // follows the same pattern.
        getLoaderManager().destroyLoader(LOADER_RECENT_TOPIC);

        Bundle args = new Bundle();
        // This local shadows the classId field. It is the literal prefix "classId" followed by
        // clazz.id, so clazz.id 123 gives "classId123".
        String classId = "classId" + clazz.id;

        args.putString("apiUrl",
                ApiUrls.getRecentTopicUrl(userInfo.getPuid(), "",
                        clazz.bbsid, classId));
        // The no-argument callbacks carry neither a refresh flag nor a mission, and
        // handleRecentTopics needs neither.
        getLoaderManager().initLoader(LOADER_RECENT_TOPIC, args,
                new MissionLoaderCallbacks());
    }

    /**
     * Requests the mission list for the class. fresh travels in the callbacks, so
     * handleMissionList knows whether to notify the activity and forget the collapsed group.
     */
    public void loadMissions(boolean fresh) {
        if (clazz == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_MISSION_LIST);

        Bundle args = new Bundle();
        String puid = userInfo.getPuid();

        // The URL template is filled with course id, class id and puid, in that order. The classId
        // argument is used over clazz.id when it is non-empty.
        args.putString("apiUrl", String.format(FanyaUrls.getStudentMissionUrl(),
                clazz.course.id, StringUtils2.isEmpty(classId) ? clazz.id : classId, puid));

        getLoaderManager().initLoader(LOADER_MISSION_LIST, args,
                new MissionLoaderCallbacks(fresh));
    }

    private void initViews(View view) {
        recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.rv_mission);
        // A single loading view is shared by all requests, and every finished loader hides it.
        loadingView = view.findViewById(com.gartetor.core.R.id.loading);
        loadingView.setVisibility(View.GONE);

        footer = new LoadMoreFooter(getContext());
        topicLabel = new StudentTopicLabel(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The topic label sits as a header above the mission rows; tapping it opens the class
        // forum.
        recyclerView.addHeaderView(topicLabel);
        topicLabel.setOnClickListener(new StudentTopicLabel.LabelClickListener() {
            @Override
            public void onLabelClick() {
                openTopicGroup();
            }
        });
        recyclerView.addFooterView(footer);
        footer.hideFooter();
        // The footer's look is recomputed whenever the scroll state changes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                onListScrolled();
            }
        });

        // The adapter is built over itemList; each later change to itemList is followed by
        // notifyDataSetChanged.
        adapter = new CourseMissionAdapter(getContext(), itemList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemListener);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
    }

    /**
     * Opens the class's forum group. AppLauncher receives course.clazzList; when that list is null
     * or empty it is filled with a minimal Clazz holding only the current name and id. That entry
     * stays in the shared Course afterwards.
     */
    private void openTopicGroup() {
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<>();
        }
        if (course.clazzList.isEmpty()) {
            Clazz temp = new Clazz();

            temp.name = clazz.name;
            temp.id = clazz.id;
            course.clazzList.add(temp);
        }

        Intent intent = AppLauncher.createIntent(getContext(), null, clazz.bbsid,
                null, course.id, 0, 0, course.clazzList);

        startActivity(intent);
    }

    /**
     * Mission rows open their mission. A tap on a group header makes it the tracked
     * currentGroupItem, replacing any earlier one, and collapses it.
     */
    private CourseMissionAdapter.OnItemClickListener itemListener = new CourseMissionAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(CourseMissionItem item) {
            if (item.getType() == 24721) {
                onMissionClick(item.getMission());
            }
        }

        @Override
        public void onGroupClick(CourseMissionItem item) {
            currentGroupItem = item;

            // 折叠任务组
            collapseGroup(item);
        }
    };

    /**
     * Chooses the footer state. A tracked group that is folded gets the expand action, and a
     * tracked group that is not folded gets the normal footer. With no tracked group, the footer
     * shows normal when the rows overflow the screen and end when they all fit. Example: count 10
     * with positions 0 to 5 visible gives 9 > 5, so the rows overflow and the footer is normal;
     * count 6 with 0 to 5 visible gives 5 > 5, false, so the footer shows end.
     */
    private void onListScrolled() {
        final int lastVisiblePosition =
                ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
        final int firstVisiblePosition =
                ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
        // When nothing is laid out, lastVisiblePosition is -1, and that case falls into the
        // at-the-end branch.
        int count = recyclerView.getAdapter().getItemCount();

        // 列表没滚动到底部
        if ((count - 1) > lastVisiblePosition - firstVisiblePosition
                && lastVisiblePosition != -1) {
            if (null != currentGroupItem) {
                if (currentGroupItem.isFold()) {
                    footer.showExpand();
                } else {
                    footer.showNormal();
                }
            } else {
                footer.showNormal();
            }
        } else {
            if (null != currentGroupItem) {
                // 分组折叠状态
                if (currentGroupItem.isFold()) {
                    footer.showExpand();
                } else {
                    footer.showNormal();
                }
            } else {
                // 滚动到底部
                footer.showEnd();
            }
        }
    }

    // 折叠
    private void collapseGroup(CourseMissionItem item) {
        // Removes the tapped group from itemList, header included, so the group vanishes until the
        // footer's expand action restores it. Mission rows are matched by their groupId and header
        // rows by their group's id.
        item.setFold(true);

        StudentMissionGroup group = item.getGroup();
        // An Iterator is used because removing from itemList inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<CourseMissionItem> iterator = itemList.iterator();

        while (iterator.hasNext()) {
            CourseMissionItem it = iterator.next();

            if (it.getType() == 24721) {
                if (it.getMission().getGroupId() == group.getId()) {
                    iterator.remove();
                }
            } else {
                // Any row that is not a mission is treated as a header, since itemList only holds
                // these two types.
                StudentMissionGroup g = it.getGroup();

                if (group.getId() == g.getId()) {
                    iterator.remove();
                }
            }
        }
        // setGroupFold works on currentGroupItem, which onGroupClick set to this same item just
        // before.
        setGroupFold(true);
    }

    // 设置折叠标志
    private void setGroupFold(boolean fold) {
        // Requires currentGroupItem to be set. Folding switches the footer to its expand action
        // and makes a footer tap call expandGroup; unfolding resets the footer.
        currentGroupItem.setFold(fold);
        adapter.notifyDataSetChanged();
        if (fold) {
            footer.showExpand();
            footer.setFooterClickListener(new LoadMoreFooter.OnFooterClickListener() {
                @Override
                public void onFooterClick() {
                    expandGroup();
                }
            });
        } else {
            footer.reset();
        }
    }

    private void expandGroup() {
        // Restores the tracked group by rebuilding its header and missions from missionDataList
        // and appending them to the end of itemList. The group therefore reappears after the
        // remaining groups, not in its former place. The new header is a fresh object;
        // currentGroupItem still points to the removed one, which setGroupFold then marks as
        // unfolded.
        List<CourseMissionItem> temp = new ArrayList<>();

        for (int i = 0; i < missionDataList.size(); i++) {
            StudentMissionData item = missionDataList.get(i);
            StudentMissionGroup group = item.getGroup();

            if (currentGroupItem != null) {
                if (currentGroupItem.getGroup().getId() == group.getId()) {
                    // 分组任务
                    List<StudentMission> mission = item.getChildList();

                    // A group with no missions adds nothing, matching refreshList.
                    if (!mission.isEmpty()) {
                        CourseMissionItem groupItem = new CourseMissionItem();

                        groupItem.setType(24720);
                        groupItem.setGroup(group);
                        groupItem.setFold(false);
                        temp.add(groupItem);

                        // 任务点
                        for (StudentMission m : mission) {
                            CourseMissionItem mi = new CourseMissionItem();

                            mi.setType(24721);
                            mi.setMission(m);
                            temp.add(mi);
                        }
                    }
                }
            }
        }
        itemList.addAll(temp);
        setGroupFold(false);
    }

    private void onMissionClick(StudentMission mission) {
        // Ignores a tap that follows the previous one too quickly, then updates the read state and
        // opens the screen for the mission's activeType.
        if (CommonUtils.isFastClick()) {
            return;
        }

        // A mission with a server id is marked read through the server, and only while it is still
        // unread. A mission without an id is marked read locally, and the unread count is
        // recomputed at once.
        if (!StringUtils2.isEmpty(mission.getId())) {
            if (mission.getIsLook() == 0) { // 未阅读
                loadMissionLook(mission);
            }
        } else {
            // 本地设置阅读
            mission.setIsLook(1);
            adapter.notifyDataSetChanged();
            // 更新跟踪未读数量
            ((StudentCourseActivity) getContext()).updateUnreadCount(countUnread());
        }

        // activeType picks the target. 17 checks live status first, 5 opens a topic, 27 a
        // teacher-student interaction, 31 the knowledge pager and 34 a notice. 30 opens the
        // student web view with &from=1, and any other value opens the common web viewer.
        if (mission.getActiveType() == 17) { // 直播
            loadLiveStatus(mission);
        } else if (mission.getActiveType() == 5) { // 话题
            try {
                String extraInfo = mission.getExtraInfo();
                if (!StringUtils2.isEmpty(extraInfo)) {
                    JSONObject json = new JSONObject(extraInfo);
                    String groupId = json.optString("groupId");
                    // Integer.valueOf throws on a missing or non-numeric topicId; the catch below
                    // prints it and no screen opens.
                    int topicId = Integer.valueOf(json.optString("topicId"));
                    openTopic("", groupId, topicId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (mission.getActiveType() == 27) { //师生互动
            try {
                String extraInfo = mission.getExtraInfo();
                JSONObject json = new JSONObject(extraInfo);
                String chatid = json.optString("chatId");

                // status为1时查询互动状态，否则打开网页
                if (mission.getStatus() == 1) {
                    // The mission travels with the request, so handleChatResult can still open its
                    // URL.
                    checkChatStatus(chatid, mission);
                } else {
                    // Role 2 equals MODE_STUDENT, so this opens FanYaWebAppActivity.
                    openWebPage("", 2, mission.getUrl());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mission.getActiveType() == 31) { //知识点
            try {
                String extra = mission.getExtraInfo();
                JSONObject json = new JSONObject(extra);
                // The chapter id is handed over through the static ChapterHolder, not the intent,
                // so it must be set before the pager starts.
                ChapterHolder.chapterId = json.optString("zjid");

                Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);

                intent.putExtra("from", "student");
                intent.putExtra("comes", 2);
                startActivityForResult(intent, REQUEST_KNOWLEDGE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (mission.getActiveType() == 34) { // 通知
            String extraInfo = mission.getExtraInfo();

            if (!StringUtils2.isEmpty(extraInfo)) {
                this.openNotice(extraInfo);
            }

        } else if (mission.getActiveType() == 30) {
            // &from=1 is appended as is, so a URL .../page?id=7 becomes .../page?id=7&from=1.
            openWebPage(
                    "",
                    MODE_STUDENT,
                    mission.getUrl() + "&from=1");
        } else {
            // Role 1 is not MODE_STUDENT, so this opens WebAppCommonViewer.
            openWebPage("", 1, mission.getUrl());
        }
    }

    /**
     * Counts unread mission rows in itemList only, so missions of a collapsed group are left out
     * until the group is expanded or the list reloads.
     */
    private int countUnread() {
        int count = 0;
        for (CourseMissionItem item : itemList) {
            if (item.getType() == 24721
                    && item.getMission().getIsLook() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds the params object passed to both web viewers: title, url and a client tool flag of 1.
     */
    public WebViewerParams buildWebParams(String title, int role, String url) {
        WebViewerParams params = new WebViewerParams();

        params.setTitle(title);
        params.setUseClientTool(1);
        params.setUrl(url);
        return params;
    }

    public void openWebPage(String title, int role, String url) {
        WebViewerParams params = this.buildWebParams(title, role, url);
        Intent intent;

        if (role == MODE_STUDENT) {
            intent = new Intent(getContext(), FanYaWebAppActivity.class);
        } else {
            intent = new Intent(getContext(), WebAppCommonViewer.class);
        }

        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * TopicBodyActivity receives its values in a nested Bundle stored under "args". from is fixed
     * at 2, and the caller here passes an empty bbs id.
     */
    private void openTopic(String mBBSId, String groupId, int topicId) {
        Intent intent = new Intent(getContext(), TopicBodyActivity.class);
        Bundle args = new Bundle();

        args.putInt("from", 2);
        args.putString("groupId", groupId);
        args.putString("groupBBSId", mBBSId);
        args.putInt("topicId", topicId);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /**
     * 打开通知
     */
    public void openNotice(String arg) {
        JSONObject json;
        try {
            // The string is parsed as a JSONObject first, so a malformed value ends in the
            // JSONException catch. Gson then maps it to NoticeInfo, and only the notice id is
            // forwarded.
            json = new JSONObject(arg);
            NoticeInfo noticeInfo = JsonParser.getGson().fromJson(json.toString(), NoticeInfo.class);
            Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("noticeId", noticeInfo.getId());
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the header label only on status 1 with data; otherwise the label keeps its previous
     * content.
     */
    private void handleRecentTopics(Result r) {
        if (r.getStatus() == 1) {
            StudentTopicLabel.GroupRecentData data = (StudentTopicLabel.GroupRecentData) r.getData();
            if (data != null) {
                topicLabel.setData(data);
            }
        }
    }

    /**
     * Asks the server to record that the mission was viewed. The mission travels in the callbacks,
     * so handleLookResult updates that same object.
     */
    private void loadMissionLook(StudentMission m) {
        getLoaderManager().destroyLoader(LOADER_MISSION_LOOK);
        Bundle args = new Bundle();

        args.putString("apiUrl", String.format(FanyaUrls.getMissionLookUrl(),
                m.getId(), userInfo.getPuid()));
        getLoaderManager().initLoader(LOADER_MISSION_LOOK, args,
                new MissionLoaderCallbacks(m));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Queries the status of the interaction for chatId; the first URL placeholder is filled with
     * an empty string.
     */
    private void checkChatStatus(String chatId, StudentMission mission) {
        getLoaderManager().destroyLoader(LOADER_CHAT_STATUS);
        Bundle args = new Bundle();

        args.putString("apiUrl", String.format(FanyaUrls.getChatStatusUrl(),
                "", chatId));
        getLoaderManager().initLoader(LOADER_CHAT_STATUS, args,
                new MissionLoaderCallbacks(mission));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The mission's description map becomes LiveParams through a Gson round trip, map to JSON to
     * object, to get the stream name and video id for the status URL.
     */
    private void loadLiveStatus(StudentMission m) {
        getLoaderManager().destroyLoader(LOADER_LIVE_STATUS);
        Bundle args = new Bundle();

        HashMap des = m.getDescription();
        String desc = JsonParser.getGson().toJson(des);
        LiveParams params = JsonParser.getGson().fromJson(desc, LiveParams.class);

        args.putString("apiUrl", FanyaUrls.getLiveStatusUrl(
                params.getStreamName(), params.getVdoid()));
        getLoaderManager().initLoader(LOADER_LIVE_STATUS, args,
                new MissionLoaderCallbacks(m));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only on status 1. A fresh load notifies the activity and forgets the collapsed group
     * before the rows are rebuilt. Null data keeps the previous missionDataList but still rebuilds
     * the rows.
     */
    private void handleMissionList(Result r, boolean fresh) {
        if (r.getStatus() == 1) {
            if (fresh) {
                ((StudentCourseActivity) getContext()).onMissionRefresh();
                currentGroupItem = null;
            }

            // No rows are rebuilt when the class has no course.
            if (clazz.course == null) {
                return;
            }

            List<StudentMissionData> data = (List<StudentMissionData>) r.getData();

            if (data != null) {
                missionDataList.clear();
                missionDataList.addAll(data);
            }
            refreshList(fresh);
        }
    }

    /**
     * Stores the server's islook value on the mission (0 when the field was missing), then
     * refreshes the rows and the activity's unread count.
     */
    private void handleLookResult(Result r, StudentMission m) {
        if (r.getStatus() == 1) {
            if (r.getStatus() == 1) {
                m.setIsLook((Integer) r.getData());

                adapter.notifyDataSetChanged();
                ((StudentCourseActivity) getContext()).updateUnreadCount(countUnread());
            }
        }
    }

    /**
     * The Result data holds the server's own status field, because parseChatResult sets the Result
     * status to 1 for any parsed body. A value of 1 opens the course chat with openMission true;
     * any other value opens the mission's page in the student web view.
     */
    private void handleChatResult(Result r, StudentMission m) {
        if (r.getStatus() == 1) {
            int status = (int) r.getData();

            if (status != 1) {
                openWebPage("", MODE_STUDENT, m.getUrl());
            } else {
                openCourseChat(clazz, true);
            }
        }
    }

    /**
     * livestatus 4 is the replay case. There, ifreview 1 only shows a notice dialog; otherwise a
     * live that is already showing is brought forward, or the user confirms before openLive starts
     * the replay. For other statuses with no live showing, openLive starts it. With a live showing
     * in window mode 1, matching LiveParams show a dialog and different ones switch the current
     * player; any other window mode brings the current live forward.
     */
    private void handleLiveResult(Result r, StudentMission m) {
        if (r.getStatus() == 1) {
            LiveStatus liveStatus = (LiveStatus) r.getData();
            final HashMap data = m.getDescription();
            final String desc = JsonParser.getGson().toJson(data);

            if (liveStatus.getLivestatus() == 4) { // 回看
                if (liveStatus.getIfreview() == 1) { // 不支持回看
                    ConfirmDialog dialog = new ConfirmDialog(getContext());

                    dialog.setMessage("此直播不支持回看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // 支持回看，
                    if (LiveHelper.isLiveShowing()) {
                        LiveHelper.showCurrentLive(getContext());
                        return;
                    }

                    ConfirmDialog dialog = new ConfirmDialog(getContext());

                    dialog.setMessage(getContext().getString(R.string.live_reply)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openLive(desc, 4, m.getNameTwo());
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } else { // 直播
                if (LiveHelper.isLiveShowing()) {
                    if (LiveHelper.getWindowMode() == 1) {
                        // 小窗口，检查是否同一个直播
                        if (desc == null) {
                            return;
                        }
                        LiveParams params = JsonParser.getGson().fromJson(desc, LiveParams.class);

                        // Whether it is the same live depends on LiveParams.equals.
                        if (params.equals(LivePlayerManager.getInstance().getCurrentPlayer().getLiveParams())) {
                            // 同一个直播
                            ConfirmDialog dialog = new ConfirmDialog(getContext());

                            dialog.setMessage("此直播正在观看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            return;
                        }

                        // 切换直播
                        try {
                            // A failed switch is only logged, and the current live keeps playing
                            // whatever it had.
                            LivePlayerManager.getInstance().getCurrentPlayer().switchLive(params, m.getNameTwo());
                        } catch (LiveException e) {
                            Log.e("live_tag", Log.getStackTraceString(e));
                        }
                    } else {
                        LiveHelper.showCurrentLive(getContext());
                    }
                } else {
                    openLive(desc, liveStatus.getLivestatus(), m.getNameTwo());
                }
            }
        }
    }

    /**
     * 打开信息聊天室
     */
    public void openCourseChat(Clazz clazz, boolean openMission) {
        // A class without a chatid goes to LargeCourseMessageActivity and others to
        // CourseChatActivity. Both get the same ChatCourseInfo, its chatid as imGroupName, and the
        // course-mission origin flag.
        Intent intent;

        if (StringUtils2.isEmpty(clazz.chatid)) {
            intent = new Intent(getContext(), LargeCourseMessageActivity.class);
        } else {
            intent = new Intent(getContext(), CourseChatActivity.class);
        }

        ChatCourseInfo info = buildChatInfo(clazz);

        intent.putExtra("chatCourseInfo", info);
        intent.putExtra("imGroupName", info.getChatid());
        intent.putExtra("openMission", openMission);

        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_COURSE_MISSION);
        startActivity(intent);
    }

    // 转换班级信息
    private ChatCourseInfo buildChatInfo(Clazz clazz) {
        // Copies class and course fields into ChatCourseInfo with the teacher flag always false;
        // clazz.course must be non-null.
        ChatCourseInfo info = new ChatCourseInfo();

        info.setBbsid(clazz.bbsid);
        info.setChatid(clazz.chatid);
        info.setIsTeacher(false);
        info.setClassid(clazz.id);
        info.setCourseid(clazz.course.id);
        info.setCoursename(clazz.course.name);
        info.setTeacherfactor(clazz.course.teacherfactor);
        info.setImageUrl(clazz.course.imageurl);
        info.setClassscore(clazz.course.classscore);
        return info;
    }

    /**
     * Status 4 starts a replay and any other status starts the live, both from the same JSON
     * description.
     */
    private void openLive(String desc, int liveStatus, String nameTwo) {
        if (liveStatus == 4) {
            // 跳转回看界面
            FloatViewPrefs.startReplay(getContext(), desc, nameTwo);
        } else {
            FloatViewPrefs.startLive(getContext(), desc, nameTwo);
        }
    }

    /**
     * One callbacks type serves all five loaders, and the constructor used decides which field is
     * set. refresh is set for the mission list, mission for the look, live and chat requests, and
     * neither for recent topics.
     */
    private class MissionLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private boolean refresh;
        private StudentMission mission;

        public MissionLoaderCallbacks(boolean refresh) {
            this.refresh = refresh;
        }

        public MissionLoaderCallbacks() {
            super();
        }

        public MissionLoaderCallbacks(StudentMission mission) {
            super();
            this.mission = mission;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // ParseCompleteListener turns the raw body into typed data before the Result reaches
            // onLoadFinished.
            DataLoader loader = new DataLoader(getContext(), args);

            loader.setOnCompleteListener(new ParseCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadResult((Loader<Result>) loader, (Result) data);
        }

        public void onLoadResult(Loader<Result> loader, Result r) {
            // Destroying the finished loader keeps LoaderManager from delivering the same Result
            // again to later callbacks, and lets the next request with this id start from scratch.
            getLoaderManager().destroyLoader(loader.getId());
            // The loading view is hidden on any completion, even while another request is still
            // running.
            loadingView.setVisibility(View.GONE);

            int loaderId = loader.getId();

            switch (loaderId) {
                case LOADER_MISSION_LIST:
                    // 任务列表
                    handleMissionList(r, refresh);
                    break;
                case LOADER_MISSION_LOOK:
                    // 已读状态
                    handleLookResult(r, mission);
                    break;
                case LOADER_LIVE_STATUS:
                    // 直播信息
                    handleLiveResult(r, mission);
                    break;
                case LOADER_CHAT_STATUS:
                    // 师生互动信息
                    handleChatResult(r, mission);
                    break;
                case LOADER_RECENT_TOPIC:
                    handleRecentTopics(r);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Turns the list response into grouped data, and a blank body leaves the Result untouched.
     * With status 1, each entry of activeList becomes a StudentMission and each entry of
     * groupList, when present, a StudentMissionGroup; groupMissions then pairs them. Any other
     * status is copied without data.
     */
    private void parseMissionData(Result r) {
        String data = r.getRawData();

        if (StringUtils2.isBlank(data)) {
            return;
        } else {
            try {
                JSONObject json = new JSONObject(data);
                int status = json.optInt("status");

                if (status == 1) {
                    // optJSONArray yields null for a missing key. With no activeList the loop
                    // throws, the catch prints it, and the Result keeps its incoming status and
                    // data.
                    JSONArray array = json.optJSONArray("activeList");
                    JSONArray groupArray = json.optJSONArray("groupList");


                    Gson gson = JsonParser.getGson();
                    List<StudentMissionGroup> groupList = new ArrayList<>();
                    List<StudentMission> missionList = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = array.optJSONObject(i);

                        missionList.add(gson.fromJson(temp.toString(),
                                StudentMission.class));

                    }
                    // Without a groupList, groupList stays empty, groupMissions returns no groups,
                    // and every mission is dropped.
                    if (groupArray != null) {
                        // 包含任务分组了
                        for (int i = 0; i < groupArray.length(); i++) {
                            JSONObject temp = groupArray.optJSONObject(i);

                            groupList.add(JsonParser.getGson().fromJson(temp.toString(),
                                    StudentMissionGroup.class));
                        }
                    }
                    List<StudentMissionData> dataList = this.groupMissions
                            (missionList, groupList);
                    r.setStatus(status);
                    r.setData(dataList);
                } else {
                    r.setStatus(status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 对每个分组的子任务分类
    private List<StudentMissionData> groupMissions(List<StudentMission> childList,
                                                   List<StudentMissionGroup> groupList) {
        // Builds one entry per group in groupList order, each holding the missions whose groupId
        // equals the group's id. Example: groups 1 and 2 with missions in groups 1, 1 and 3 give
        // group 1 with two missions and group 2 with none, and the group 3 mission is dropped. A
        // null or empty childList gives an empty list.
        List<StudentMissionData> dataList = new ArrayList<>();

        if (childList != null && childList.size() > 0) {
            StudentMissionData data;

            for (StudentMissionGroup group : groupList) {
                data = new StudentMissionData();
                data.setGroup(group);
                List<StudentMission> temp = new ArrayList<>();

                for (StudentMission m : childList) {
                    if (group.getId() == m.getGroupId()) {
                        temp.add(m);
                    }
                }
                data.setChildList(temp);
                dataList.add(data);
            }
        }
        return dataList;
    }

    /**
     * An empty body sets status 0. Otherwise the server's status and islook (0 when absent) are
     * stored, and a body that is not JSON is only printed.
     */
    private void parseLookResult(Result r) {
        int status;
        String data;
        JSONObject json;

        try {
            data = r.getRawData();
            if (StringUtils2.isEmpty(data)) {
                r.setStatus(0);
            } else {
                json = new JSONObject(data);
                status = json.optInt("status");
                int isLook = json.optInt("islook");

                r.setStatus(status);
                r.setData(isLook);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any body that parses as JSON gets Result status 1, and the server's status goes into the
     * data for handleChatResult. An empty body gives status 0.
     */
    private void parseChatResult(Result r) {
        String data;
        int status;

        try {
            data = r.getRawData();
            if (StringUtils2.isEmpty(data)) {
                r.setStatus(0);
            } else {
                JSONObject json = new JSONObject(data);

                status = json.optInt("status");
                r.setStatus(1);
                r.setData(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank body leaves the Result untouched. Otherwise the body is read as LiveStatus and the
     * status is set to 1 without checking any status field in the body.
     */
    private void parseLiveStatus(Result r) {
        String data = r.getRawData();

        if (StringUtils2.isBlank(data)) {
            return;
        } else {
            LiveStatus status;

            status = JsonParser.getGson().fromJson(data, LiveStatus.class);
            r.setData(status);
            r.setStatus(1);
        }
    }

    /**
     * Picks the parser by loader id, matching the dispatch in onLoadResult. Recent topics go
     * through the generic DataParser into GroupRecentData, which handleRecentTopics casts back.
     */
    private class ParseCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result r) {
            switch (id) {
                case LOADER_MISSION_LIST:
                    // 任务列表
                    parseMissionData(r);
                    break;
                case LOADER_MISSION_LOOK:
                    // 已读状态
                    parseLookResult(r);
                    break;
                case LOADER_LIVE_STATUS:
                    // 直播信息
                    parseLiveStatus(r);
                    break;
                case LOADER_CHAT_STATUS:
                    // 师生互动信息
                    parseChatResult(r);
                    break;
                case LOADER_RECENT_TOPIC:
                    DataParser.parseObject(context, r, StudentTopicLabel.GroupRecentData.class);
                    break;
            }
        }
    }
}
