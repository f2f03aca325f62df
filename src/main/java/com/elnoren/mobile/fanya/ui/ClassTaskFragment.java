/*
 * Shows one class's tasks for a course as a swipeable list, split into an in-progress, a
 * not-started and an ended section, each of which may hold plan-group rows with their tasks. A
 * load starts a DataLoader under a fixed loader id; a complete listener parses the raw JSON on the
 * background thread into the Result, and a callbacks object then hands it to a handler on the main
 * thread. For the task list, parseTaskListResult and groupTasksByPlan build a map keyed by
 * section, handleTaskList stores it in the ClassTaskCache singleton, and buildGroupedItems
 * flattens it into items. items is the list the adapter draws, so fold, toggle and detail updates
 * edit it in place and then notify the adapter. endedItems, unfolded and activeTasks carry fold
 * and refresh state between these steps. The edit pages read items from the same cache, and
 * onActivityResult either reloads or copies group names back from it.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.AphoneLauncher;
import com.elnoren.fanya.aphone.ui.ClassPptHeaderView;
import com.elnoren.fanya.aphone.ui.TaskFoldFooterView;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.event.TopicChangedEvent;
import com.elnoren.mobile.editor.ui.EditorFragment;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskCache;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ui.TopicOpener;
import com.elnoren.mobile.live.FloatViewPrefs;
import com.elnoren.mobile.live.LYHelper;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTaskFragment extends BaseFragment {
    /**
     * Loader ids. Every request destroys its id before initLoader, so a new load with the new
     * arguments always runs. TASK_LIST, SYNC and MISSION go through TaskListLoaderCallbacks;
     * TASK_DETAIL and TASK_COUNT go through TaskDetailLoaderCallbacks.
     */
    private static final int LOADER_TASK_LIST = 33041;// 任务列表
    private static final int LOADER_MISSION = 33042;// 删除任务
    private static final int LOADER_TASK_DETAIL = 33045;// 任务详情
    private static final int LOADER_TASK_COUNT = 33046;// 任务计数
    private static final int LOADER_SYNC = 33047; //同步

    /**
     * Request codes for EditTaskActivity. onActivityResult handles all three the same way,
     * deciding from the cache's needReload flag.
     */
    private static final int REQUEST_EDIT_ITEM = 37137;
    private static final int REQUEST_ADD_TASK = 37138;
    private static final int REQUEST_EDIT_ALL = 37139;
    private static Set<Integer> loaderIds = new HashSet<>();

    /**
     * Set in onAttach and used as the Context for the adapter, intents and dialogs.
     */
    private Context hostActivity;
    private Clazz clazz;
    private Course course;
    private UserInfo userInfo; //用户信息

    private SmartRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView taskRecyclerView;
    private ClassTaskAdapter taskAdapter;
    private ClassPptHeaderView headerView;
    private TaskFoldFooterView footerView;

    private View loadingView;
    private TextView loadingText;
    private View reloadView;
    private TextView emptyView;
    private TextView emptyHintView;


    /**
     * Written only by handleTaskCount, so it stays 0 until a count load succeeds. updateEmptyState
     * uses it to choose which empty message to show.
     */
    private int courseTaskCount;// 课程任务数量

    /**
     * This exact list instance is handed to ClassTaskAdapter in initViews, so it is only ever
     * changed in place (clear, addAll, add, remove) and then followed by notifyDataSetChanged. It
     * is also passed by reference to ClassTaskCache for the edit pages.
     */
    private List<ClassTaskItem> items = new ArrayList<>();  //需要显示的数据集合
    /**
     * In-progress tasks the user has opened. onResume refreshes the first one, and
     * handleTaskDetail clears the whole list when that result arrives.
     */
    private List<ClassTask> activeTasks = new ArrayList<>();
    /**
     * Replaced on every build by buildGroupedItems with the ended section, including its header
     * row. refreshFoldedList re-appends it when the footer is tapped; pull-to-refresh and the
     * topic event clear it so that the footer reloads instead.
     */
    private ArrayList<ClassTaskItem> endedItems = new ArrayList<>(); //已结束的数据

    /**
     * When true, updateEmptyState shows the fold footer and hides the empty messages. It is set by
     * the adapter's onFoldChanged and reset to false by every reload path.
     */
    private boolean unfolded = false; //折叠标志

    private Attachment attachment;

    /**
     * The arguments must carry "clazz" and "course" as Parcelables, because onCreateView reads
     * them without a null check.
     */
    public static ClassTaskFragment newInstance(Bundle args) {
        ClassTaskFragment fragment = new ClassTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;

        // Registered for the whole attachment, not just the view's life; onDestroy unregisters.
        // updateMission relies on loadTaskList's isAdded guard.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With no container, no views are built and no load starts.
        if (container == null) {
            return null;
        }
        Bundle bundle = getArguments();
        clazz = bundle.getParcelable("clazz");
        course = bundle.getParcelable("course");
        View rootView = inflater.inflate(R.layout.class_task_list, null);
        // The current user's puid is part of every request URL built in this class.
        userInfo = LoginManager.getInstance(hostActivity).getCurrentUser();
        initViews(rootView);
        // Passing false shows the loading overlay for the first load.
        loadTaskList(false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is non-empty only after the user opened an in-progress task, so coming back
        // from that task re-fetches its detail.
        if (!activeTasks.isEmpty()) {
            loadTaskDetail();
        }
    }

    private void loadTaskDetail() {
        if (!isAdded()) {
            return;
        }
        // initLoader on its own would reuse a live loader with the old arguments; destroying it
        // first forces a new request.
        getLoaderManager().destroyLoader(LOADER_TASK_DETAIL);
        Bundle args = new Bundle();
        // Only the first tracked task is refreshed, and handleTaskDetail then clears the whole
        // list.
        ClassTask task = activeTasks.get(0);
        args.putString("apiUrl", ApiUrls.getTaskDetailUrl(task.getAid()));
        // The task is held by the callbacks so that handleTaskDetail can compare its old status
        // with the fetched one.
        getLoaderManager().initLoader(LOADER_TASK_DETAIL, args, new TaskDetailLoaderCallbacks(task));
    }

    public void loadTaskList(boolean needLoading) {
        // getLoaderManager needs an attached fragment; this can be reached from listeners and the
        // EventBus after detach.
        if (!isAdded()) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_TASK_LIST);

        Bundle args = new Bundle();
        // Differs from loadInitialTasks only in the last argument: "0,1,2" here, "0,1" there.
        String apiUrl = ApiUrls.getTaskListUrl(course.id, clazz.id, userInfo.getPuid(), "", "0,1,2");

        // needLoading true hides the overlay and false shows it. The pull-to-refresh, edit-result,
        // delete, sync and topic-event paths pass true; the first load and the reload button pass
        // false.
        if (needLoading) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_TASK_LIST, args, new TaskListLoaderCallbacks());
    }

    public void loadInitialTasks() {
        if (!isAdded()) {
            return;
        }
        // Only fills an empty list, and it also resets the fold flag before loading.
        if (!items.isEmpty()) {
            return;
        }
        unfolded = false;
        getLoaderManager().destroyLoader(LOADER_TASK_LIST);

        Bundle args = new Bundle();
        String apiUrl = ApiUrls.getTaskListUrl(course.id, clazz.id,
                userInfo.getPuid(), "", "0,1");
        loadingView.setVisibility(View.VISIBLE);
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_TASK_LIST, args, new TaskListLoaderCallbacks());
    }

    private void initViews(View rootView) {
        // Starts hidden; loadTaskList decides when to show it.
        loadingView = rootView.findViewById(R.id.view_loading);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        reloadView = rootView.findViewById(R.id.view_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload button retries the full list with the loading overlay shown.
                loadTaskList(false);
            }
        });
        emptyView = (TextView) rootView.findViewById(R.id.show_empty);
        emptyHintView = (TextView) rootView.findViewById(R.id.show_empty1);
        refreshLayout = (SmartRefreshLayout)rootView.findViewById(R.id.refresh_layout);
        // Pulling runs refreshListener; handleLoaderResult calls finishRefresh when any list, sync
        // or delete load completes.
        refreshLayout.setOnRefreshListener(refreshListener);

        headerView = new ClassPptHeaderView(getContext());
        taskRecyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.rv_task);
        footerView = new TaskFoldFooterView(getContext());
        // The footer starts hidden; updateEmptyState shows it only while unfolded is true.
        footerView.setFooterText(getContext().getString(R.string.un_fold_task));
        footerView.hide();
        taskRecyclerView.addFooterView(footerView);
        taskRecyclerView.addHeaderView(headerView);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClassPpt();
            }
        });

        taskRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the items field itself, which is why that list is never reassigned.
        taskAdapter = new ClassTaskAdapter(hostActivity, items);
        taskAdapter.setClassTaskListener(adapterListener);
        taskRecyclerView.setSwipeItemClickListener(itemClickListener);
        taskRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        taskRecyclerView.setSwipeItemLongClickListener(itemLongClickListener);
        // menuCreator decides the swipe buttons for each view type, and menuItemClickListener maps
        // the pressed button position back to an action.
        taskRecyclerView.setSwipeMenuCreator(menuCreator);
        taskRecyclerView.setAdapter(taskAdapter);
    }

    private void openQrCodeTask(ClassTask task) {
        // Opens the task's getQrCodeTransfer URL in the web viewer; the adapter's onTaskOpen
        // triggers this.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(task.getQrCodeTransfer());
        params.setUseClientTool(2);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    //长按添加
    private SwipeItemLongClickListener itemLongClickListener = new SwipeItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int adapterPosition) {
            // Only plan-group rows respond, by opening the add-task page; long presses on other
            // rows are ignored.
            ClassTaskItem classTaskItem = taskAdapter.getItem(adapterPosition);
            if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                //打开添加任务页面
                openAddTaskPage();
            }

        }
    };

    /**
     * Expanding inserts the group's tasks for the current state section just below the group row.
     * Collapsing removes every task row whose aid matches one of those tasks. Whether the group is
     * open in this section is read from the row below it, not from the fold flag the group shares
     * with its other sections; the flag is then set to match.
     */
    private void toggleGroupFold(ClassTaskItem classTaskItem, int adapterPosition) {
        TaskGroup taskGroup = classTaskItem.getTaskGroup();
        // Picks which of the group's three lists belongs to this copy of the group row. For
        // example, in [header 30578, groupA, t1, header 30577, groupA, t2], toggling groupA at
        // position 4 finds header 30577 at 3, giving status 0 and unStartList.
        int groupStatus = getGroupStatus(taskGroup, adapterPosition);
        List<ClassTaskItem> sectionList = groupStatus == 0 ? taskGroup.getUnStartList()
                : groupStatus == 1 ? taskGroup.getStartList() : taskGroup.getEndList();
        //折叠
        if (adapterPosition + 1 >= items.size() || !sectionList.contains(items.get(adapterPosition + 1))) {
            taskGroup.setFold(false);
            if (getGroupStatus(taskGroup, adapterPosition) == 0) {
                // Inserting at position + 1 puts the same item instances directly under the group
                // row, so a later collapse can find them.
                items.addAll(adapterPosition + 1, taskGroup.getUnStartList());
                taskAdapter.notifyDataSetChanged();
            } else if (getGroupStatus(taskGroup, adapterPosition) == 1) {
                items.addAll(adapterPosition + 1, taskGroup.getStartList());
                taskAdapter.notifyDataSetChanged();
            } else if (getGroupStatus(taskGroup, adapterPosition) == 2) {
                items.addAll(adapterPosition + 1, taskGroup.getEndList());
                taskAdapter.notifyDataSetChanged();
            }
        } else { //未折叠
            taskGroup.setFold(true);
            List<ClassTaskItem> itemList = new ArrayList<>();
            if (getGroupStatus(taskGroup, adapterPosition) == 0) {
                itemList.addAll(taskGroup.getUnStartList());
            } else if (getGroupStatus(taskGroup, adapterPosition) == 1) {
                itemList.addAll(taskGroup.getStartList());
            } else if (getGroupStatus(taskGroup, adapterPosition) == 2) {
                itemList.addAll(taskGroup.getEndList());
            }
            // Removal matches by aid across the whole list and only touches task rows. Any task
            // row with the same aid, wherever it sits, is removed too.
            for (ClassTaskItem item1 : itemList) {
                for (Iterator<ClassTaskItem> iterator = items.iterator(); iterator.hasNext();) {
                    ClassTaskItem item2 = iterator.next();
                    if (item2.getItemType() == ClassTaskItem.ITEM_TYPE_TASK &&
                            item2.getClassTask().getAid() == item1.getClassTask().getAid()) {
                        iterator.remove();
                    }
                }
            }
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取任务组的状态：按位置之前最近的分组头判断，0 未开始，1 进行中，2 已结束
     */
    private int getGroupStatus(TaskGroup taskGroup, int adapterPosition) {
        int status = 0;
        // subList is a view of the rows above the position; the loop reads items directly. If no
        // section header lies above, the status stays 0.
        List<ClassTaskItem> classTaskItems = items.subList(0, adapterPosition);
        int position = classTaskItems.size() - 1;
        for (int i = position; i >= 0; i--) {
            ClassTaskItem classTaskItem = items.get(i);
            if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                // These ids are the ones buildGroupedItems gives its three synthetic section
                // headers. Only the nearest header counts, because of the break.
                if (classTaskItem.getTaskGroup().getId() == 30577L) {
                    status = 0;
                } else if (classTaskItem.getTaskGroup().getId() == 30578L) {
                    status = 1;
                } else if (classTaskItem.getTaskGroup().getId() == 30579L) {
                    status = 2;
                }
                break;
            }
        }
        return status;
    }

    /**
     * folded true strips the ended section from the end of items; false appends endedItems back.
     * Both paths depend on ended being the last section.
     */
    private void refreshFoldedList(boolean folded) {
        if (folded) {
            // The number of rows that come before the ended section. For example, with 8 rows and
            // 3 ended rows (header plus 2 tasks), endedSize is 5. The header at index 5 sets
            // removedIndex to 5 and is removed, then every later non-header row is removed,
            // leaving 5 rows. If the ended section is the only section, endedSize is 0 and every
            // non-header row is removed.
            int endedSize = items.size() - endedItems.size();
            int removedIndex = 0;
            for (Iterator<ClassTaskItem> itemIterator = items.iterator(); itemIterator.hasNext();) {
                ClassTaskItem classTaskItem = itemIterator.next();
                if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                    if (classTaskItem.getTaskGroup().getId() == 30579L) {
                        // indexOf is read before the remove, so it gives the header's position in
                        // the list as it was.
                        removedIndex = items.indexOf(classTaskItem);
                        itemIterator.remove();
                    }
                } else {
                    if (removedIndex >= endedSize) {
                        itemIterator.remove();
                    }
                }

            }
        } else {
            // Adds the same instances that were cut, with their header row, back at the end.
            items.addAll(endedItems);
        }
        // The footer and empty-state views are updated before the adapter redraws.
        updateEmptyState();
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * 添加课件数组
     */
    private void openClassPpt() {
        // Opened by tapping the list header view.
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }
    /**
     * 编辑组
     */
    private void openEditTaskPage() {
        //缓存组的数据
        ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
        // The edit page gets the list through the ClassTaskCache singleton rather than intent
        // extras. The same editMode value goes into both the cache and the intent.
        cache.setTaskItems(items);
        cache.setType(1);
        cache.setEditMode(39171);
        cache.setCourse(course);
        cache.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39171);
        startActivityForResult(intent, REQUEST_EDIT_ALL);
    }

    /**
     * 添加任务
     */
    private void openAddTaskPage() {
        //缓存组的数据
        ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
        // Same hand-off as openEditTaskPage but with a different editMode and request code, so
        // onActivityResult sees REQUEST_ADD_TASK.
        cache.setTaskItems(items);
        cache.setType(1);
        cache.setEditMode(39170);
        cache.setCourse(course);
        cache.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39170);
        startActivityForResult(intent, REQUEST_ADD_TASK);
    }
    /**
     * 编辑Item
     */
    private void openEditItemPage(ClassTaskItem item) {
        ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
        cache.setTaskItems(items);
        // A single-item selection tells the edit page which row to act on.
        List<ClassTaskItem> editedItems = new ArrayList<>();
        editedItems.add(item);
        cache.setSelectedItems(editedItems);
        cache.setType(1);
        cache.setEditMode(39169);
        cache.setCourse(course);
        cache.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39169);
        startActivityForResult(intent, REQUEST_EDIT_ITEM);
    }


    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Only task rows react to a plain tap. Group rows open and close through the adapter's
            // onGroupToggle callback.
            ClassTaskItem classTaskItem = taskAdapter.getItem(position);
            if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {//task
                handleTaskClick(classTaskItem.getClassTask());
            }

        }
    };
    //菜单事件
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            //为了避免触发两次点击事件
            if (CommonUtils.isFastClick()) {
                return;
            }
            ClassTaskItem classTaskItem = taskAdapter.getItem(menuBridge.getAdapterPosition());
            if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {//task
                int menuPosition = menuBridge.getPosition();
                //未开始
                if (classTaskItem.getClassTask() != null && classTaskItem.getClassTask().getStatus() == 0) {
                    if (menuPosition == 0) {//排序
                        // Sort opens the whole-list edit page rather than acting on this row.
                        openEditTaskPage();
                        menuBridge.closeMenu();
                    } else if (menuPosition == 1) {//移动
                        openEditItemPage(classTaskItem);
                        menuBridge.closeMenu();
                    } else if (menuPosition == 2) {//删除
                        confirmDeleteTask(classTaskItem.getClassTask());
                        menuBridge.closeMenu();
                    }

                } else {//进行中和已结束
                    if (menuPosition == 0) {//移动
                        openEditItemPage(classTaskItem);
                        menuBridge.closeMenu();
                    } else if (menuPosition == 1) {//删除
                        confirmDeleteTask(classTaskItem.getClassTask());
                        menuBridge.closeMenu();
                    }

                }

            }
        }
    };
    //为SwipeRecyclerView设计了菜单创建器
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

            // View types are compared by the ordinal of ClassTaskAdapter.ItemType. Any view type
            // other than these two gets no swipe menu.
            if (viewType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK.ordinal()) {
                rightMenu.addMenuItem(createSwipeButton(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createSwipeButton(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            } else if (viewType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK_UN_START.ordinal()) {
                rightMenu.addMenuItem(createSwipeButton(getString(R.string.sort), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createSwipeButton(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createSwipeButton(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            }
        }
    };
    // 创建菜单
    private Paint measurePaint = new Paint();
    private SwipeMenuItem createSwipeButton(String text, int bgColor) {
        measurePaint.setTextSize(ScreenUtil.sp2px(getContext(), 16.0F));
        // The button width is the text width at 16sp plus 24dp. For example, at density 3 a label
        // measuring 96px becomes 96 + 72 = 168px.
        int width = (int) measurePaint.measureText(text) + ScreenUtil.dpToPx(getContext(), 24.0F);
        return new SwipeMenuItem(getContext()).setBackgroundColor(bgColor)
                .setText(text).setTextColor(Color.WHITE).setTextSize(16)
                .setWidth(width).setHeight(Color.WHITE);
    }


    //处理list item的点击事件
    private void handleTaskClick(ClassTask task) {
        // A row with no task does nothing.
        if (task == null) return;
        try {
            int status = task.getStatus();
            int aid = task.getAid();
            JSONObject object = null;
            // extraInfo is parsed only when present. Malformed JSON throws here, before any other
            // step, and the catch below ends the tap with no effect.
            if (!StringUtils2.isEmpty(task.getExtraInfo())) {
                object = new JSONObject(task.getExtraInfo());
            }
            // Queues in-progress tasks with a real aid for the onResume detail refresh. Tapping
            // again adds the task again, which is harmless because handleTaskDetail clears the
            // list.
            if (aid != 0 && task.getStatus() == 1) {
                // 如果是进行中的任务需要刷新
                activeTasks.add(task);
            }
            // Runs for every tap that gets past parsing, before the type dispatch below.
            logTaskEvent(task);
            // Dispatch is by activeType and status. A not-started task of type 17 or 31, and a
            // type 27 task whose status is not 1, fail their conditions and drop into the final
            // web-page branch.
            if (task.getActiveType() == 17 && status != 0) {
                if (object != null) {
                    handleLiveTask(task, object);
                }
            } else if (task.getActiveType() == 5) {
                if (status != 0) {
                    if (object != null) {
                        String topicId = object.optString("topicId");
                        String groupId = object.optString("groupId");
                        // The toast shows only when both ids are blank; with just one present the
                        // call below still runs.
                        if (StringUtils2.isBlank(topicId) && StringUtils2.isBlank(groupId)) {
                            ToastUtils2.showShort(getActivity(), "小组id不能为空");
                            return;
                        }
                        // Integer.valueOf throws NumberFormatException if topicId is blank while
                        // groupId is not. The catch below handles that.
                        TopicOpener.openTopic(hostActivity, groupId, "", "", Integer.valueOf(topicId), clazz.id, course.id, aid, status);
                    }
                } else {
                    openTopicDiscussion(task);
                }
            } else if (task.getActiveType() == 27 && status == 1) {
                AphoneLauncher launch = AphoneLauncher.getInstance();
                // Sets course on the shared clazz field before launching, and the next branch does
                // the same.
                clazz.course = course;
                launch.openCourse(hostActivity, clazz, true);
            } else if (task.getActiveType() == 31 && status != 0) {
                clazz.course = course;
                if (object != null) {
                    // The knowledge id is read from the "zjid" key of extraInfo and passed on with
                    // from = 2.
                    String knowledgeId = object.optString("zjid");
                    Intent intent = new Intent(hostActivity, StudentCourseActivity.class);
                    intent.putExtra("clazz", (Parcelable) clazz);
                    intent.putExtra("knowledgeId", knowledgeId);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
            } else {
                if (object != null) {
                    WebViewerParams params = new WebViewerParams();
                    // The page URL comes from the "url" key of extraInfo; if it is missing,
                    // optString gives an empty string.
                    params.setUrl(object.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(hostActivity, FanYaWebAppActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            }

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 讨论区域
     *
     * @param task 点击的任务
     */
    private void openTopicDiscussion(ClassTask task) {
        // Used for not-started topic tasks. The tapped task goes along as "editClassTask" next to
        // the course and class.
        Intent toTopicList = new Intent(getActivity(), ClassTopicDiscussionActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("curClazz", clazz);
        args.putParcelable("editClassTask", task); //点击当前的item
        toTopicList.putExtras(args);
        getActivity().startActivity(toTopicList);
    }

    private void logTaskEvent(ClassTask task) {
        // Tasks of activeType 5 are not cast; every other tapped task sends its raw extraInfo,
        // which may be empty, to ScreenCastManager.
        if (task.getActiveType() == 5) {
            return;
        }
        ScreenCastManager.getInstance().castToScreen(getContext(), task.getExtraInfo());
    }

    private void handleLiveTask(ClassTask task, JSONObject object) {
        // The live status comes from the "status" key. The "description" value is both the id
        // passed to FloatViewPrefs and the JSON that parseLiveParams turns into LiveParams.
        int liveStatus = object.optInt("status");
        String liveId = object.optString("description");
        // Any status other than 0, 1 or 3 takes the replay path; for example, status 2 with
        // ifReview 1 only shows the dialog.
        if (liveStatus != 0 && liveStatus != 1 && liveStatus != 3) {
            if (task.getIfReview() == 1) {
                ConfirmDialog dialog = new ConfirmDialog(hostActivity);
                dialog.setTitleText("此直播不支持回看")
                        .setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            } else {
                // Only one live session runs at a time, so a running session blocks the replay and
                // shows a tip.
                if (LYHelper.isLiveRunning()) {
                    LYHelper.showLiveRunningTip(hostActivity);
                    return;
                }
                FloatViewPrefs.openLiveReplay(hostActivity, liveId, task.getTypeTitle());
            }
        } else if (LYHelper.isLiveRunning()) {
            if (LYHelper.getLiveState() == 1) {
                LiveParams params = parseLiveParams(liveId, liveStatus);
                if (params == null) {
                    return;
                }
                // Compared with equals against the params of the current player; a match shows a
                // dialog instead of restarting playback.
                if (params.equals(LivePlayerManager.getInstance().getPlayer().getLiveParams())) {
                    ConfirmDialog dialog = new ConfirmDialog(getContext());
                    dialog.setTitleText("此直播正在观看")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog1, int which) {
                                    dialog1.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }
                try {
                    LivePlayerManager.getInstance().getPlayer().play(params, task.getTypeTitle());
                } catch (LiveException e) {
                    Log.e("live_tag", Log.getStackTraceString(e));
                }
            } else {
                LYHelper.showLiveRunningTip(hostActivity);
            }
        } else {
            // With no session running, a new live view is opened.
            FloatViewPrefs.openLive(hostActivity, liveId, task.getTypeTitle());
        }
    }

    public LiveParams parseLiveParams(String description, int times) {
        // The description is normalised by JsonParser and then mapped onto LiveParams; the times
        // argument does not affect the result.
        LiveParams params = null;
        // A missing description gives null, so the caller returns early.
        if (description != null) {
            description = JsonParser.getInstance().normalizeJson(description);
            params = JsonParser.getInstance().fromJson(description, LiveParams.class);
        }
        return params;
    }

    private void openSubmitPage(ClassTask task, int type) {
        // mode 1, the caller's type as "from" and the aid as a string go in the bundle, and
        // startFragment launches it.
        Intent intent = new Intent(getActivity(), EditorFragment.class);

        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", type);
        bundle.putString("aid", task.getAid() + "");
        intent.putExtras(bundle);
        startFragment(intent);
    }

    public void confirmDeleteTask(final ClassTask task) {
        // The delete request is sent only from the positive button; cancel just closes the dialog.
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.activity_delete_message)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTask(task);
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    private void deleteTask(ClassTask task) {
        loadingView.setVisibility(View.VISIBLE);
        // The loading text is switched to the operation message for the delete and is not set back
        // here.
        loadingText.setText(getResources().getString(R.string.mission_opration));
        getLoaderManager().destroyLoader(LOADER_MISSION);
        Bundle bundle = new Bundle();
        // The URL template is filled with the task's aid and 1. The task rides along in the
        // callbacks so handleDeleteResult receives it.
        String apiUrl = String.format(ApiUrls.getDeleteTaskUrl(), task.getAid(), 1);
        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_MISSION, bundle, new TaskListLoaderCallbacks(task));
    }

    /**
     * Two modes. While unfolded, the footer is shown and both empty messages are hidden. Otherwise
     * the footer is hidden and an empty message is shown only when both items and endedItems are
     * empty.
     */
    private void updateEmptyState() {
        if (unfolded) {
            footerView.show();
            // A new click listener replaces the previous one on each call. With endedItems empty,
            // a tap reloads the whole list; otherwise it just re-appends the ended rows.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unfolded = false;
                    if (endedItems.isEmpty()) {
                        loadTaskList(false);
                    } else {
                        // 展开已结束的
                        refreshFoldedList(false);
                    }
                }
            });
            emptyView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
        } else {
            footerView.hide();
            // Returning early here means the emptyView click listener is only set while the list
            // is empty.
            if (!items.isEmpty() || !endedItems.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                emptyHintView.setVisibility(View.GONE);
                return;
            }
            // When the count is above zero, two messages are shown, each with the part equal to
            // its "_1" string coloured blue. The start comes from indexOf and the end is start
            // plus that string's length.
            if (courseTaskCount > 0) {
                String noTaskTag = getString(R.string.course_no_task_tag1);
                String noTaskTag1 = getString(R.string.course_no_task_tag1_1);
                int i = noTaskTag.indexOf(noTaskTag1);
                SpannableStringBuilder styledSpan = new SpannableStringBuilder(noTaskTag);
                styledSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), i,
                        i + noTaskTag1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyView.setText(styledSpan);
                emptyView.setVisibility(View.VISIBLE);
                noTaskTag = getString(R.string.course_no_task_tag2);
                noTaskTag1 = getString(R.string.course_no_task_tag2_1);
                i = noTaskTag.indexOf(noTaskTag1);
                styledSpan = new SpannableStringBuilder(noTaskTag);
                styledSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), i,
                        i + noTaskTag1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyHintView.setText(styledSpan);
                emptyHintView.setVisibility(View.VISIBLE);

            } else {
                // When the count is zero, only the hint line is shown, as plain text.
                emptyView.setVisibility(View.GONE);
                String noTaskTag = getString(R.string.course_no_task_tag3);
                emptyHintView.setText(noTaskTag);
                emptyHintView.setVisibility(View.VISIBLE);
            }
            // Tapping the empty message offers to sync tasks from another class.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSyncFromClass();
                }
            });
        }
    }

    private void confirmSyncFromClass() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage("确认从其他班级同步活动?");
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                syncFromClass();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog.show();
    }

    private void syncFromClass() {
        // The sync result is parsed by parseSyncStatus and then handled by handleSyncResult, which
        // reloads the list.
        getLoaderManager().destroyLoader(LOADER_SYNC);
        Bundle bundle = new Bundle();
        String apiUrl = ApiUrls.getSyncTaskUrl(course.id, userInfo.getPuid(), clazz.id);
        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_SYNC, bundle, new TaskListLoaderCallbacks());
        loadingView.setVisibility(View.VISIBLE);
    }

    private void refreshHostList() {
        // Only acts when the host is a ClassTaskActivity; any other host is left alone.
        if (getActivity() instanceof ClassTaskActivity) {
            ((ClassTaskActivity)getActivity()).showAttachFragment();
        }
    }

    private List<MissionListData> groupMissions(List<Attachment> attachments, List<MissionGroup> groups) {
        // Builds one entry per group in group order, each holding the attachments whose
        // att_chat_course planId equals the group id. Attachments with no course data are skipped,
        // and a group with no matches still gets an entry with an empty list.
        List<MissionListData> items = new ArrayList<>();
        for(MissionGroup group : groups) {
            MissionListData item = new MissionListData();
            item.setMissionGroup(group);

            List<Attachment> missions = new ArrayList<>();
            for(Attachment att : attachments) {
                AttChatCourse courseMission = att.getAtt_chat_course();
                if(courseMission != null && StringUtils2.isEqual(group.getId(), courseMission.getPlanId())) {
                    missions.add(att);
                }
            }
            item.setMissionList(missions);
            items.add(item);
        }

        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the cache is consulted; resultCode and data are not read.
        if (requestCode == REQUEST_EDIT_ITEM || requestCode == REQUEST_ADD_TASK || requestCode == REQUEST_EDIT_ALL) {
            ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
            // 判断是否请求列表
            if(cache.needReload()) {
                loadTaskList(true);
            } else {
                restoreGroupNames(cache);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 还原组的名称
     * @param cache
     */
    private void  restoreGroupNames(ClassTaskCache cache) {
        // KEY_GROUPS is the list of plan-group rows stored by handleTaskList through setItemMap.
        // Each group row in items takes the name of the cached group with the same id.
        List<ClassTaskItem> groupItems = (List<ClassTaskItem>) cache.getItemMap().get(ClassTaskCache.KEY_GROUPS);
        for (Iterator<ClassTaskItem> iterator = items.iterator(); iterator.hasNext(); ) {
            ClassTaskItem item = iterator.next();
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                for (ClassTaskItem classTaskItem : groupItems) {
                    if (classTaskItem.getTaskGroup().getId() == item.getTaskGroup().getId()) {
                        item.getTaskGroup().setName(classTaskItem.getTaskGroup().getName());
                    }
                }
            }
        }
        taskAdapter.notifyDataSetChanged();
    }


    /**
     * Shared by the list, sync and delete loads. task is set only by deleteTask and is null for
     * the other two.
     */
    private class TaskListLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private ClassTask task;

        public TaskListLoaderCallbacks(ClassTask task) {
            this.task = task;
        }

        public TaskListLoaderCallbacks() {
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // The args bundle carries "apiUrl". The listener fills the Result on the background
            // thread before onLoadFinished delivers it here.
            DataLoader loader = new DataLoader(getActivity(), args);
            TaskListCompleteListener listener = new TaskListCompleteListener();
            loader.setOnCompleteListener(listener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoaderResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleLoaderResult(Loader<Result> loader, Result result) {
            // The loader is destroyed as soon as its result is used, so the same id can start a
            // new request. The overlay and refresh spinner are cleared for all three ids, whatever
            // the result.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            refreshLayout.finishRefresh();
            switch (loader.getId()) {
                case LOADER_TASK_LIST:
                    handleTaskList(result);
                    break;
                case LOADER_SYNC:
                    handleSyncResult(result);
                    break;
                case LOADER_MISSION:
                    handleDeleteResult(result, task);
                    break;
            }
        }
    }

    private void dispatchLoadResult(int loaderId, Result result, ClassTask task) {
        // Main-thread side of TaskDetailLoaderCallbacks, matching the parsing done in
        // TaskDetailCompleteListener.
        switch (loaderId) {
            case LOADER_TASK_COUNT:
                handleTaskCount(result);
                break;
            case LOADER_TASK_DETAIL: {
                handleTaskDetail(result, task);
                break;
            }
        }
    }



    private void handleTaskCount(Result result) {
        // Only acts on status 1, where parseTaskCount put an Integer into the data.
        if (result.getStatus() == 1) {
            courseTaskCount = (Integer) result.getData();
            updateEmptyState();
        }
    }

    private void handleTaskDetail(Result result, ClassTask task) {
        // Cleared whatever the result, so a failed detail load also drops the queued tasks.
        activeTasks.clear();
        if (result.getStatus() == 1) {
            ClassTask taskResult = (ClassTask) result.getData();
            // The row is replaced only when the status has not changed. For example, a task opened
            // with status 1 that the server now reports as 2 keeps its old row.
            if (taskResult.getStatus() == task.getStatus()) {
                // 状态没有变化的时候才有刷新的必要
                for (ClassTaskItem item : items) {
                    if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK &&
                            item.getClassTask().getAid() == taskResult.getAid()) {
                        item.setClassTask(taskResult);
                        break;
                    }
                }
            }
            taskAdapter.notifyDataSetChanged();
        }
    }

    private void handleDeleteResult(Result result, ClassTask task) {
        // Success resets the fold flag and reloads without the overlay; a failure does nothing
        // more here.
        if (result.getStatus() == 1) {
            unfolded = false;
            loadTaskList(true);
        }
    }

    /**
     * Used for detail and count loads. The no-argument constructor, used by loadTaskCount, leaves
     * task null.
     */
    private class TaskDetailLoaderCallbacks implements LoaderManager.LoaderCallbacks {


        ClassTask task;

        public TaskDetailLoaderCallbacks(ClassTask task) {
            this.task = task;
        }

        public TaskDetailLoaderCallbacks() {
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            TaskDetailCompleteListener listener = new TaskDetailCompleteListener();
            loader.setOnCompleteListener(listener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoaderResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleLoaderResult(Loader<Result> loader, Result result) {
            // Unlike TaskListLoaderCallbacks, this does not call finishRefresh.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            dispatchLoadResult(loader.getId(), result, task);
        }
    }

    /**
     * Runs on the loader thread. A blank body leaves the Result untouched; "status" 1 stores
     * "count" as the data, and anything else sets status 0.
     */
    private void parseTaskCount(Result result) {

        String json = result.getRawData();
        if (StringUtils2.isBlank(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("status");
            if (status == 1) {
                int count = object.optInt("count");
                result.setStatus(1);
                result.setData(count);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This response marks success with "result" rather than "status". On success the "data" object
     * is mapped onto a ClassTask; on failure "errorMsg" becomes the message.
     */
    private void parseTaskDetail(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isBlank(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            int res = object.optInt("result");
            if (res == 1) {
                result.setStatus(1);
                JSONObject jsonObject = object.optJSONObject("data");
                ClassTask task = (ClassTask) JsonParser.getInstance().fromJson(jsonObject.toString(), ClassTask.class);
                result.setData(task);
            } else {
                String errorMessage = object.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class TaskListCompleteListener implements DataLoader.OnCompleteListener {

        /**
         * Background half of TaskListLoaderCallbacks: each id gets its own parser, which fills the
         * Result before the main-thread handler reads it.
         */
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_TASK_LIST:
                    parseTaskListResult(context, result);
                    break;
                case LOADER_SYNC:
                    parseSyncStatus(result);
                    break;
                case LOADER_MISSION:
                    parseStatusMessage(context, result);
                    break;
            }
        }
    }

    /**
     * Only checks that a body came back; the status set by parseSyncStatus is not read before the
     * list is reloaded.
     */
    private void handleSyncResult(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isBlank(json)) {
            return;
        }
        unfolded = false;
        loadTaskList(true);
    }

    private class TaskDetailCompleteListener implements DataLoader.OnCompleteListener {

        /**
         * Background half of TaskDetailLoaderCallbacks, paired with dispatchLoadResult on the main
         * thread.
         */
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_TASK_COUNT:
                    parseTaskCount(result);
                    break;
                case LOADER_TASK_DETAIL: {
                    parseTaskDetail(result);
                    break;
                }
            }
        }
    }

    private void handleTaskList(Result result) {
        // On failure the message set by parseTaskListResult, taken from "errorMsg", is shown as a
        // toast.
        if (result.getStatus() == 1) {
            if (result != null) {
                Map<Integer, List<ClassTaskItem>> itemMap = (Map<Integer, List<ClassTaskItem>>) result.getData();
                // The raw section map is stored for the edit pages and for restoreGroupNames.
                ClassTaskCache.getInstance(getContext()).setItemMap(itemMap);
                // This local list shadows the field; the field is refilled in place so the adapter
                // keeps its reference.
                List<ClassTaskItem> items = buildGroupedItems(itemMap);
                if (items != null) {
                    this.items.clear();
                    this.items.addAll(items);
                    taskAdapter.notifyDataSetChanged();
                    // When the fold mode is on, the ended section just rebuilt is removed again
                    // straight away.
                    if (unfolded) {
                        refreshFoldedList(true);
                    }
                }

                updateEmptyState();
            }
        } else {
            ToastUtils2.showShort(getContext(), result.getMessage());
        }
    }

    private void loadTaskCount() {
        if (!isAdded()) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_TASK_COUNT);

        Bundle args = new Bundle();
        String apiUrl = ApiUrls.getTaskCountUrl(course.id, userInfo.getPuid(), clazz.id);
        args.putString("apiUrl", apiUrl);
        // The count load uses the detail callbacks without a task, so the result goes to
        // handleTaskCount.
        getLoaderManager().initLoader(LOADER_TASK_COUNT, args, new TaskDetailLoaderCallbacks());
    }

    private void parseSyncStatus(Result result) {
        // A blank body leaves the Result as it was; "status" 1 maps to 1 and anything else to 0.
        String json = result.getRawData();
        if (StringUtils2.isBlank(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("status");
            if (status == 1) {
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseStatusMessage(Context context, Result result) {
        String json = result.getRawData();
        if (StringUtils2.isBlank(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // status and message are copied as received; handleDeleteResult treats only 1 as
            // success.
            int status = object.optInt("status");
            String message = object.optString("message");
            result.setStatus(status);
            result.setMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseTaskListResult(Context context, Result result) {
        String json = result.getRawData();
        // An empty body leaves the Result untouched, so handleTaskList sees whatever status it
        // already had.
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("result") == 1) {
                String tipMsg = object.optString("msg");
                result.setMessage(tipMsg);
                result.setStatus(1);
                // "planList" holds the plan groups and "data" the tasks; either one may be missing
                // and then stays an empty list.
                JSONArray groupArray = object.optJSONArray("planList");
                JSONArray jsonArray = object.optJSONArray("data");
                List<ClassTask> tasks = new ArrayList();
                List<TaskGroup> groups = new ArrayList();

                if (jsonArray != null) {
                    tasks = (List<ClassTask>) JsonParser.getInstance().fromJson(jsonArray.toString(), new TypeToken<List<ClassTask>>() {
                    }.getType());
                }
                if (groupArray != null) {
                    groups = (List<TaskGroup>) JsonParser.getInstance().fromJson(groupArray.toString(), new TypeToken<List<TaskGroup>>() {
                    }.getType());
                }

                // The parsed lists are turned into the section map here, off the main thread.
                Map<Integer, List<ClassTaskItem>> classTaskItemMap = groupTasksByPlan(tasks, groups);
                result.setData(classTaskItemMap);
            } else {
                String tipMsg = object.optString("errorMsg");
                result.setMessage(tipMsg);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //任务列表回调
    private ClassTaskAdapter.ClassTaskListener adapterListener = new ClassTaskAdapter.ClassTaskListener() {
        @Override
        public void onFoldChanged(boolean fold) {
            // Set before refreshFoldedList so that its updateEmptyState call shows the footer.
            unfolded = true;
            refreshFoldedList(fold);
        }

        @Override
        public void onGroupToggle(ClassTaskItem classTaskItem, int position) {
            // The adapter passes the group row and its position; toggleGroupFold uses that
            // position to find the section.
            toggleGroupFold(classTaskItem, position);
        }

        @Override
        public void onTaskOpen(ClassTask item) {
            // The adapter's open action leads to the task's web page.
            openQrCodeTask(item);
        }

        @Override
        public void onTaskAction(ClassTask item) {

        }
    };

    /**
     * Copies the three sections from the map, gives each non-empty one a synthetic header row, and
     * concatenates them in the order in-progress, not-started, ended. For example, 2 not-started
     * rows and 3 ended rows give [header 30577, r1, r2, header 30579, e1, e2, e3], and endedItems
     * holds the last 4.
     */
    private List<ClassTaskItem> buildGroupedItems(Map<Integer, List<ClassTaskItem>> itemMap) {
        List<ClassTaskItem> progressItems = new ArrayList<ClassTaskItem>();
        // Replaced, not cleared, so that refreshFoldedList and the footer refer to the ended rows
        // of the latest build.
        endedItems = new ArrayList<>();
        List<ClassTaskItem> unstartItems = new ArrayList<ClassTaskItem>();
        List<ClassTaskItem> items = new ArrayList<ClassTaskItem>();
        // groupTasksByPlan always puts all three keys, so these get calls return lists.
        unstartItems.addAll(itemMap.get(ClassTaskCache.KEY_UN_START));
        progressItems.addAll(itemMap.get(ClassTaskCache.KEY_STARTED));
        endedItems.addAll(itemMap.get(ClassTaskCache.KEY_ENDED));
        // 未开始
        ClassTaskItem classTaskItem = new ClassTaskItem();
        TaskGroup unStart = new TaskGroup();
        // These fixed ids are what getGroupStatus and refreshFoldedList search for; the group type
        // is set to -1 for each header.
        unStart.setId(30577L);
        unStart.setName("未开始");
        unStart.setType(-1);
        classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        classTaskItem.setTaskGroup(unStart);
        if (!unstartItems.isEmpty()) {
            unstartItems.add(0, classTaskItem);
        }
        // 进行中
        ClassTaskItem classTaskItem1 = new ClassTaskItem();
        TaskGroup started = new TaskGroup();
        started.setId(30578L);
        classTaskItem1.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        started.setName("进行中");
        started.setType(-1);
        classTaskItem1.setTaskGroup(started);
        if (!progressItems.isEmpty()) {
            progressItems.add(0, classTaskItem1);
        }

        // 已结束
        ClassTaskItem classTaskItem2 = new ClassTaskItem();
        classTaskItem2.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        TaskGroup ended = new TaskGroup();
        ended.setId(30579L);
        ended.setName("已结束");
        ended.setType(-1);
        classTaskItem2.setTaskGroup(ended);
        if (!endedItems.isEmpty()) {
            endedItems.add(0, classTaskItem2);
        }

        // The ended section must come last, because refreshFoldedList cuts and re-appends it at
        // the end of the list.
        items.addAll(progressItems);
        items.addAll(unstartItems);
        items.addAll(endedItems);
        return items;
    }

    //task分组
    private Map<Integer, List<ClassTaskItem>> groupTasksByPlan(List<ClassTask> tasks, List<TaskGroup> groups) {
        // Copy of the tasks; every task matched to a group is removed from it, so the loops below
        // see only tasks with no matching group.
        List<ClassTask> list = new ArrayList<>();
        list.addAll(tasks);
        List<ClassTaskItem> progressItems = new ArrayList<ClassTaskItem>();
        List<ClassTaskItem> endItems = new ArrayList<ClassTaskItem>();
        List<ClassTaskItem> unstartItems = new ArrayList<ClassTaskItem>();
        Map<Integer, List<ClassTaskItem>> classTaskItemMap = new HashMap<>();
        List<ClassTaskItem> classTaskItems = new ArrayList<>();//任务分组
        // Every group gets a row in classTaskItems. Within a section, the group row goes in just
        // before that group's first task of that status. For example, group 7 holding A with
        // status 0 and B with status 1 gives unstart [g7, A] and progress [g7, B], with the same
        // group row in both.
        for (TaskGroup taskGroup : groups) {
            ClassTaskItem groupItem = new ClassTaskItem();
            groupItem.setGroups(groups);
            groupItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            groupItem.setTaskGroup(taskGroup);
            classTaskItems.add(groupItem);
            for (ClassTask task : tasks) {
                // A new item is made for each task on each group pass; it is kept only when the
                // planId matches.
                ClassTaskItem item = new ClassTaskItem();
                item.setGroups(groups);
                item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                item.setClassTask(task);
                if (task.getPlanId() == taskGroup.getId()) {
                    if (task.getStatus() == 0) {
                        //未开始
                        taskGroup.getUnStartList().add(item);
                        taskGroup.setFold(false);
                        if (!unstartItems.contains(groupItem)) {
                            unstartItems.add(groupItem);
                        }
                        unstartItems.add(item);
                        list.remove(task);
                    } else if (task.getStatus() == 1) {
                        //进行中
                        taskGroup.getStartList().add(item);
                        taskGroup.setFold(false);
                        if (!progressItems.contains(groupItem)) {
                            progressItems.add(groupItem);
                        }
                        progressItems.add(item);
                        list.remove(task);
                    } else {
                        //已结束
                        taskGroup.getEndList().add(item);
                        taskGroup.setFold(false);
                        if (!endItems.contains(groupItem)) {
                            endItems.add(groupItem);
                        }
                        endItems.add(item);
                        list.remove(task);
                    }
                }
            }
        }

        //把剩余的未开始的任务添加到未开始的列表中
        for (ClassTask task : list) {
            // Tasks left over go under the first row of their section, and only when that row is a
            // plan group. For example, with unstart [g7, A], a leftover not-started task C becomes
            // [g7, A, C] and is added to g7's unStartList. With no grouped task of its status, a
            // leftover task is left out of the map.
            if (!unstartItems.isEmpty()) {
                ClassTaskItem groupItem = unstartItems.get(0);
                if (groupItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                    if (task.getStatus() == 0) {
                        ClassTaskItem taskItem = new ClassTaskItem();
                        taskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                        taskItem.setClassTask(task);
                        unstartItems.add(taskItem);
                        if (!unstartItems.isEmpty()) {
                            groupItem.getTaskGroup().getUnStartList().add(taskItem);
                            groupItem.getTaskGroup().setFold(false);
                        }
                    }
                }
            }
        }

        //把剩余的进行中的任务添加到进行中的列表中
        for (ClassTask task : list) {
            // Same rule for leftover in-progress tasks, placed under the first group row of the
            // progress section.
            if (!progressItems.isEmpty()) {
                ClassTaskItem groupItem = progressItems.get(0);
                if (groupItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                    if (task.getStatus() == 1) {
                        ClassTaskItem taskItem = new ClassTaskItem();
                        taskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                        taskItem.setClassTask(task);
                        progressItems.add(taskItem);
                        if (!progressItems.isEmpty()) {
                            groupItem.getTaskGroup().getStartList().add(taskItem);
                            groupItem.getTaskGroup().setFold(false);
                        }
                    }
                }
            }
        }

        //把剩余的已结束的任务添加到结束的列表中
        for (ClassTask task : list) {
            // Same rule for leftover ended tasks (status 2), placed under the first group row of
            // the ended section.
            if (!endItems.isEmpty()) {
                ClassTaskItem groupItem = endItems.get(0);
                if (groupItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                    if (task.getStatus() == 2) {
                        ClassTaskItem taskItem = new ClassTaskItem();
                        taskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                        taskItem.setClassTask(task);
                        endItems.add(taskItem);
                        if (!endItems.isEmpty()) {
                            groupItem.getTaskGroup().getEndList().add(taskItem);
                            groupItem.getTaskGroup().setFold(false);
                        }
                    }
                }
            }
        }
        // All four keys are always written, even when a list is empty, which buildGroupedItems and
        // restoreGroupNames depend on.
        classTaskItemMap.put(ClassTaskCache.KEY_UN_START, unstartItems); //未开始
        classTaskItemMap.put(ClassTaskCache.KEY_STARTED, progressItems); //进行中
        classTaskItemMap.put(ClassTaskCache.KEY_ENDED, endItems); //已结束
        classTaskItemMap.put(ClassTaskCache.KEY_GROUPS, classTaskItems); //任务分组

        return classTaskItemMap;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMission(TopicChangedEvent event) {
        // Runs on the main thread. It consumes the event, then clears the ended rows so that the
        // footer reloads, and reloads the list without the overlay.
        event.consume();
        endedItems.clear();
        unfolded = false;
        loadTaskList(true);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregistering matches the register in onAttach. Clearing the singleton cache stops task
        // data from this screen from staying behind for the next one.
        ClassTaskCache.getInstance(getContext()).clear();
        super.onDestroy();
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Same reset as updateMission: the ended cache and fold flag are cleared before the
            // reload, and handleLoaderResult stops the spinner.
            endedItems.clear();
            unfolded = false;
            loadTaskList(true);
        }
    };

}
