/*
 * Shows the paged list of PPT activities for one course and class, and handles rename, delete,
 * bulk edit and opening each item in a web view. Every network call goes through a LoaderManager
 * loader with a fixed id. The loader is destroyed and re-created with new args. Its complete
 * listener fills in the shared Result from the raw response. A callbacks object then destroys the
 * loader and dispatches by id. The list load and the delete share DeletePptLoaderCallbacks, whose
 * deliverResult hands the result to handlePptListResult or handleDeleteResult. pptList and pageNo
 * are shared state: a list result clears pptList only when pageNo is 1, then appends the page and
 * advances pageNo when more rows remain, so load-more and reload just request pageNo again.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.editor.ui.EditorActivity;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.TaskListEvent;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.FloatViewPrefs;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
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

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassPptTaskListFragment extends BaseFragment {

    /**
     * Loader ids; each one names a request slot in this fragment's LoaderManager, and the
     * callbacks switch on them to route each result to its handler.
     */
    private static final int LOADER_ID_PPT_LIST = 33041;
    private static final int LOADER_ID_DELETE_PPT = 33042;

    private static final int LOADER_ID_CLASS_INFO = 33045;

    /**
     * Request codes matched in onActivityResult to decide between reloading the list and updating
     * one title in place.
     */
    private static final int REQUEST_TASK_EDIT = 37137;
    private static final int REQUEST_MISSION_NAME_EDIT = 37138;   // 编辑任务名称

    private static final int REQUEST_EDIT_ALL_PPT = 37140;   // 管理我的PPT

    /**
     * Rows asked for per page; also multiplied by pageNo to decide when paging ends.
     */
    private static final int PAGE_SIZE = 100;

    private static Set<Integer> pptIdSet = new HashSet<>();

    /**
     * Host activity captured in onAttach, used as the context for the adapter, dialogs and
     * intents.
     */
    private Context activityContext;
    private Clazz clazz;
    private Course course;
    private UserInfo userInfo;

    private Attachment attachment;

    private TextView emptyView;

    private View loadingView;

    private View reloadView;

    private SwipeMenuRecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;

    private LoadMoreFooter loadMoreView;

    private ClassPptAdapter adapter;

    /**
     * Backing list handed to ClassPptAdapter; it is cleared, appended to and filtered in place and
     * the adapter is notified afterwards, so it must stay the same instance.
     */
    private List<ClassPPT> pptList = new ArrayList<>();

    /**
     * Class ids whose chat course info is fetched on resume; only the first is used, and
     * handleClassInfoResult empties the list on any result.
     */
    private List<Integer> classIds = new ArrayList<>();

    /**
     * Page to request next; set to 1 by refresh and by edit results, and advanced by
     * handlePptListResult after a page that leaves more rows.
     */
    private int pageNo = 1;

    /**
     * The arguments must carry "clazz" and "course" parcelables, which onCreateView reads with no
     * null check and loadPptList needs for the URL.
     */
    public static ClassPptTaskListFragment newInstance(Bundle args) {
        ClassPptTaskListFragment fragment = new ClassPptTaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activityContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is built and no load is started.
        if (container == null) {
            return null;
        }

        Bundle bundle = getArguments();
        clazz = bundle.getParcelable("clazz");
        course = bundle.getParcelable("course");

        // Inflated with no parent, so layout attributes on the root are not resolved against the
        // container.
        final View rootView = inflater.inflate(R.layout.class_ppt_task_list, null);
        // userInfo must be set before loadPptList, which puts the user's puid in the URL.
        userInfo = LoginManager.getInstance(activityContext).getCurrentUser();

        initViews(rootView);
        // The first load is not silent, so the loading view shows, and it asks for page 1, the
        // initial pageNo.
        loadPptList(false, pageNo);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Class info is fetched only when ids are present, since loadClassInfo reads
        // classIds.get(0).
        if (!classIds.isEmpty()) {
            loadClassInfo();
        }
    }

    private void loadClassInfo() {
        if (!isAdded()) {
            return;
        }

        // initLoader reuses an existing loader with the same id and ignores new args, so the old
        // one is destroyed first to force a fresh request with these args.
        getLoaderManager().destroyLoader(LOADER_ID_CLASS_INFO);

        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getChatCourseUrl(classIds.get(0)));
        getLoaderManager().initLoader(LOADER_ID_CLASS_INFO, args, new ClassInfoLoaderCallbacks());
    }

    /**
     * silentLoading only decides whether the full-screen loading view is shown; the page is stored
     * in pageNo before the request so handlePptListResult can tell a first page, which replaces
     * the list, from a later one, which appends.
     */
    public void loadPptList(boolean silentLoading, int page) {
        if (!isAdded()) return;
        pageNo = page;
        if (silentLoading) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        getLoaderManager().destroyLoader(LOADER_ID_PPT_LIST);

        Bundle args = new Bundle();
        String url = ApiUrls.getPptListUrl(course.id, clazz.id, userInfo.getPuid(), page, PAGE_SIZE);
        args.putString("apiUrl", url);
        // The no-arg DeletePptLoaderCallbacks carries no PPT and a null entity, and its
        // deliverResult routes this loader's id to handlePptListResult.
        getLoaderManager().initLoader(LOADER_ID_PPT_LIST, args, new DeletePptLoaderCallbacks());
    }

    private void initViews(View rootView) {
        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries pageNo as it stands, so after an earlier successful page this fetches
                // the following page rather than restarting at 1.
                loadPptList(true, pageNo);
            }
        });
        emptyView = (TextView) rootView.findViewById(R.id.showEmpty);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView = rootView.findViewById(R.id.rv_ppt);
        // Each scroll state change re-evaluates whether the load-more footer should show.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });
        initLoadMore();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares pptList itself, so changes to the list need only a notify call.
        adapter = new ClassPptAdapter(activityContext, pptList);
        recyclerView.setSwipeItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        recyclerView.setSwipeItemLongClickListener(itemLongClickListener);

        recyclerView.setAdapter(adapter);
    }

    private void checkLoadMore() {
        // The footer is left alone while a page request is in flight.
        if (loadMoreView.isLoading()) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterItemCount();
        int headerCount = recyclerView.getHeaderItemCount();
        // Counts data rows only: header and footer items are taken out of the adapter count, then
        // one more is subtracted.
        int realItemCount = recyclerView.getAdapter().getItemCount() - footerCount - headerCount;
        realItemCount -= 1;
        // One less than the number of visible rows. E.g. 12 adapter items with 1 footer and no
        // header give realItemCount 10; with rows 0 to 7 visible this is 7, and 10 > 7 shows the
        // footer. With 9 items realItemCount is 7, not above 7, so it stays hidden.
        int visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition;
        // NO_POSITION, as from an empty layout, also hides the footer.
        if (realItemCount > visibleItemCount && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
            loadMoreView.showFooter();
        } else {
            loadMoreView.hideFooter();
        }
    }

    /**
     * The same LoadMoreFooter is both the added footer view and the view the list drives for
     * load-more state; it starts hidden until checkLoadMore finds more rows than fit on screen.
     */
    private void initLoadMore() {
        loadMoreView = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreView);
        recyclerView.setLoadMoreView(loadMoreView);
        recyclerView.setAutoLoadMore(true);
        loadMoreView.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreView.hideFooter();
    }

    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // pageNo already points at the next page here, because handlePptListResult advanced it
            // after the previous page.
            loadMoreView.showLoading();
            loadPptList(true, pageNo);
        }
    };

    private SwipeItemLongClickListener itemLongClickListener = new SwipeItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int adapterPosition) {
            // Any long-pressed row opens the bulk editor for the whole list, not just that row.
            ClassPPT task = adapter.getItem(adapterPosition);
            editAllPpt(task);// 跳转到编辑PPT页面
        }
    };

    private void editAllPpt(ClassPPT task) {
        // Posted sticky so the event stays on the bus for a subscriber that registers after this
        // post; onDestroy removes it.
        EventBus.getDefault().postSticky(new TaskListEvent(pptList));
        Intent intent = new Intent(getContext(), EditAllPptTaskActivity.class);
        startActivityForResult(intent, REQUEST_EDIT_ALL_PPT);
    }

    // 点击每一个ppt, 跳转到webview
    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            ClassPPT ppt = adapter.getItem(adapterPosition);
            openPptWebPage(ppt);
        }
    };

    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // Drops taps that CommonUtils.isFastClick reports as coming too quickly after the last
            // one.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ClassPPT task = adapter.getItem(menuBridge.getAdapterPosition());
            int menuPosition = menuBridge.getPosition();
            // Positions follow the order in which swipeMenuCreator adds the items: 0 is rename, 1
            // is delete.
            if (menuPosition == 0) {
                menuBridge.closeMenu();
                editMissionName(task);
            } else if (menuPosition == 1) {
                showDeleteDialog(task);
                menuBridge.closeMenu();
            }
        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Every row gets the same two right-side items in this order, which
            // menuItemClickListener relies on.
            rightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_edit)));
            rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
        }
    };

    private void editMissionName(ClassPPT task) {
        Intent intent = new Intent(getContext(), MissionNameEditActivity.class);
        intent.putExtra("task", task);
        startActivityForResult(intent, REQUEST_MISSION_NAME_EDIT);
    }

    /**
     * One Paint reused only for measuring menu titles; it never draws.
     */
    private Paint paint = new Paint();
    private SwipeMenuItem createMenuItem(String title, int color) {
        paint.setTextSize(ScreenUtil.sp2px(getContext(), 16));
        // Item width is the title's width at 16sp plus 24dp of padding, so longer titles get wider
        // buttons; the 16 is repeated in setTextSize below.
        int width = (int) paint.measureText(title) + ScreenUtil.dpToPx(getContext(), 24);

        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Pull-to-refresh restarts at page 1, so the next list result clears pptList before
            // appending.
            pageNo = 1;
            loadPptList(true, pageNo);
        }
    };

    private void openPptWebPage(ClassPPT ppt) {
        if (ppt == null) return;

        JSONObject jsonObj = null;
        try {
            // An empty extraInfo leaves jsonObj null and nothing opens.
            if (!StringUtils2.isEmpty(ppt.getExtraInfo())) {
                jsonObj = new JSONObject(ppt.getExtraInfo());
            }

            if (jsonObj != null) {
                WebViewerParams params = new WebViewerParams();
                // A missing "url" key does not stop the page from opening.
                String pptUrl = jsonObj.optString("url");
                params.setUrl(pptUrl);
                params.setUseClientTool(2);
                Intent intent = new Intent(activityContext, FanYaWebAppActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Statuses 1 and 3 take the live path; any other status takes the replay path, where
     * getIfReview() equal to 1 only shows a dialog saying the stream has no replay. On the live
     * path, when something is already playing, play type 1 switches the running player to the new
     * stream unless its params equal the current ones; any other play type only shows the playing
     * tip.
     */
    private void handleLiveTask(ClassTask task, JSONObject liveObj) {
        int status = liveObj.optInt("status");
        String desc = liveObj.optString("description");
        if (status != 1 && status != 3) {
            if (task.getIfReview() == 1) {
                ConfirmDialog dialog = new ConfirmDialog(activityContext);
                dialog.setMessage("此直播不支持回看").setPositiveButton(
                        getString(R.string.comment_done), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            } else {
                // Replay is not opened over a running player; the user gets the playing tip
                // instead.
                if (LiveHelper.isPlaying()) {
                    LiveHelper.showPlayingTip(activityContext);
                    return;
                }
                FloatViewPrefs.openReplay(activityContext, desc, task.getTypeTitle());
            }
        } else if (LiveHelper.isPlaying()) {
            if (LiveHelper.getPlayType() == 1) {
                LiveParams liveParams = parseLiveParams(desc, status);
                if (liveParams == null) {
                    return;
                }

                // LiveParams equality decides whether this is the stream already being watched.
                if (liveParams.equals(LivePlayerManager.getInstance().getPlayer().getLiveParams())) {
                    ConfirmDialog dialog = new ConfirmDialog(getContext());
                    dialog.setMessage("此直播正在观看")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }
                try {
                    LivePlayerManager.getInstance().getPlayer().switchLive(liveParams, task.getTypeTitle());
                } catch (LiveException e) {
                    Log.e("live_tag", Log.getStackTraceString(e));
                }
            } else {
                LiveHelper.showPlayingTip(activityContext);
            }
        } else {
            FloatViewPrefs.openLive(activityContext, desc, task.getTypeTitle());
        }
    }

    public LiveParams parseLiveParams(String desc, int status) {
        LiveParams liveParams = null;
        // A missing description gives null, and the switch is abandoned.
        if (desc != null) {
            // desc holds JSON; JsonParser normalizes it before mapping it onto LiveParams.
            String jsonString = JsonParser.getInstance().normalizeJson(desc);
            liveParams = JsonParser.getInstance().fromJson(jsonString, LiveParams.class);
        }
        return liveParams;
    }

    /**
     * Opens EditorActivity in mode 1 for the task's aid, passed as a string, with from forwarded
     * unchanged.
     */
    private void openTaskEditor(ClassTask task, int from) {
        Intent intent = new Intent(getActivity(), EditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", from);
        bundle.putString("aid", task.getAid() + "");
        intent.putExtras(bundle);
        startFragment(intent);
    }

    public void showDeleteDialog(final ClassPPT classTask) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        // Only the positive button deletes; the negative button has no listener of its own.
        confirmDialog.setMessage(R.string.delete_ppt).setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePpt(classTask);
            }
        }).setNegativeButton(R.string.dialog_cancel_button, null);
        confirmDialog.show();
    }

    /**
     * Sends the delete as a multipart form whose cPlanIds field holds the PPT's aid; the list
     * changes only once the result reaches handleDeleteResult with status 1.
     */
    private void deletePpt(final ClassPPT classTask) {
        try {
            getLoaderManager().destroyLoader(LOADER_ID_DELETE_PPT);

            Bundle args = new Bundle();
            String url = ApiUrls.getDeletePptUrl();

            MultipartEntity entity = new MultipartEntity();
            // StringBody's constructor declares UnsupportedEncodingException, hence the catch;
            // UTF-8 is a charset every Java platform must support.
            entity.addPart("cPlanIds", new StringBody("" + classTask.getAid(), Charset.forName("UTF-8")));

            args.putString("apiUrl", url);
            // The PPT and the entity ride on the callbacks object: onCreateLoader passes the
            // entity to DataLoader, and deliverResult uses the PPT to find the rows to drop.
            getLoaderManager().initLoader(LOADER_ID_DELETE_PPT, args, new DeletePptLoaderCallbacks(classTask, entity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    private void updateEmptyView() {
        // Called after every list result and every successful delete, so the tip matches the
        // current pptList.
        if (pptList.isEmpty()) {
            String tip = getResources().getString(R.string.course_no_ppt_activity);
            String tipHighlight = getResources().getString(R.string.course_no_ppt_activity_add);
            SpannableString ss = new SpannableString(tip);
            // The highlighted range is where the second string occurs inside the tip, so the tip
            // text must contain it.
            int start = tip.indexOf(tipHighlight);
            int end = start + tipHighlight.length();
            ss.setSpan(new ForegroundColorSpan(0xFF0099FF), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyView.setText(ss);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tip asks the host for upload options, but only when the host is
                    // a ClassPPTActivity.
                    reloadParentActivity();
                }
            });
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        checkLoadMore();
    }

    private void reloadParentActivity() {
        if (getContext() instanceof ClassPPTActivity) {
            ClassPPTActivity activity = (ClassPPTActivity) getContext();
            activity.showUploadOptions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful task edit restarts paging at page 1 so the whole list is fetched again.
        if (requestCode == REQUEST_TASK_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                // 刷新列表
                pageNo = 1;
                loadPptList(true, pageNo);
            }
        } else if (requestCode == REQUEST_MISSION_NAME_EDIT) {
            // The rename screen returns the edited PPT under "task"; only its title is copied into
            // the matching row, without a reload.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 编辑任务名称
                ClassPPT task = data.getParcelableExtra("task");
                if (task != null) {
                    // 处理用户更新完ppt的内容，对列表的更改
                    updatePptTitle(task);
                }
            }
        } else if (requestCode == REQUEST_EDIT_ALL_PPT) {
            // 刷新页面
            pageNo = 1;
            // The bulk editor result reloads page 1 whatever the result code, so the list is
            // refetched even when the editor was cancelled.
            loadPptList(true, pageNo);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updatePptTitle(ClassPPT task) {
        // Matches by aid and updates only the first match; the whole list is then rebound.
        for (ClassPPT ppt : pptList) {
            if (ppt.getAid() == task.getAid()) {
                ppt.setTitle(task.getTitle());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onLoaderResult(int id, Result result) {
        // Only the class-info loader is routed here; list and delete results are routed inside
        // DeletePptLoaderCallbacks.
        switch (id) {
            case LOADER_ID_CLASS_INFO:
                handleClassInfoResult(result);
                break;
            default:
                break;
        }

    }

    private void handleClassInfoResult(Result result) {
        // The ids are cleared on any result, so onResume fetches nothing until ids are added
        // again.
        classIds.clear();
        if (result.getStatus() == 1) {
            AttChatCourse course = (AttChatCourse) result.getData();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs from ClassInfoCompleteListener and sets the Result's status, data and message from the
     * raw JSON in place. A blank body leaves the Result as the loader made it. If "data" is
     * absent, toString throws after the status is already set to 1; the catch logs it, leaving
     * status 1 with no data.
     */
    private void parseClassInfo(Result result) {
        String rawData = result.getRawData();
        if (StringUtils2.isBlank(rawData)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(rawData);
            if (json.optInt("result") == 1) {
                result.setStatus(1);
                JSONObject dataObj = json.optJSONObject("data");
                result.setData(JsonParser.getInstance().fromJson(dataObj.toString(), AttChatCourse.class));
            } else {
                String error = json.optString("msg");
                result.setStatus(0);
                result.setMessage(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleDeleteResult(Result result, ClassPPT classTask) {
        // A failed delete leaves the list and the view untouched.
        if (result.getStatus() == 1) {
            if (classTask != null) {
                Iterator<ClassPPT> it = pptList.iterator();
                while (it.hasNext()) {
                    ClassPPT task = it.next();
                    // Every row with the deleted aid is removed, not just the first.
                    if (task.getAid() == classTask.getAid()) {
                        it.remove();
                    }
                }
            }
            adapter.notifyDataSetChanged();
            // Shows the empty tip once the last PPT is gone.
            updateEmptyView();
        }
    }

    // 处理拉取ppt列表的结果
    private void handlePptListResult(Result result) {
        if (result.getStatus() == 1) {
            ClassTaskData data = (ClassTaskData) result.getData();
            // pageNo still holds the requested page here; page 1 replaces the list, later pages
            // append.
            if (pageNo == 1) {
                pptList.clear();
            }
            // The rows covered by pageNo pages are compared against the total count. Equal or
            // higher, or a missing data body, ends paging; otherwise the next page is queued.
            if (data == null || data.getData() == null
                    || (long) pageNo * PAGE_SIZE >= data.getData().getTotalCount()) {
                // The second argument false tells both the list and the footer that no further
                // page exists.
                recyclerView.loadMoreFinish(false, false);
                loadMoreView.onLoadFinish(false, false);
            } else {
                // Example with 250 rows: page 1 covers 100 < 250, so pageNo becomes 2; page 2
                // covers 200 < 250, so it becomes 3; page 3 covers 300 >= 250, so paging ends with
                // pageNo left at 3. The long cast keeps the product from overflowing int.
                pageNo++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreView.onLoadFinish(false, true);
            }
            if (data != null && data.getData() != null) {
                List<ClassPPT> list = data.getData().getList();
                if (list != null) {
                    pptList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
            updateEmptyView();
        } else {
            // On failure the list keeps its rows and only a toast shows the message.
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    /**
     * Callbacks for the class-info request; each result is cast to Result and passed to
     * onLoaderResult.
     */
    private class ClassInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data /* Result */) {
            Result result = (Result) data;
            deliverResult(loader, result);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(ClassPptTaskListFragment.this.getActivity(), args);
            // The listener turns the raw response into status and data through parseClassInfo.
            loader.setOnCompleteListener(new ClassInfoCompleteListener());
            return loader;
        }

        public void deliverResult(Loader<Result> loader, Result result) {
            // The loader is destroyed once its result arrives, so the id is free for the next
            // request.
            ClassPptTaskListFragment.this.getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            ClassPptTaskListFragment.this.onLoaderResult(loader.getId(), result);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    private class ClassInfoCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_ID_CLASS_INFO: {
                    parseClassInfo(result);
                }
                break;
                default: {

                }
            }
        }
    }

    /**
     * Shared by the list request, built with the no-arg constructor (no PPT, no body), and the
     * delete request, built with a PPT and a multipart body.
     */
    private class DeletePptLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private ClassPPT classTask;

        private MultipartEntity mpe;

        @Override
        public void onLoadFinished(Loader loader, Object data /* Result */) {
            Result result = (Result) data;
            deliverResult(loader, result);
        }

        public DeletePptLoaderCallbacks(ClassPPT task) {
            classTask = task;
        }

        public DeletePptLoaderCallbacks(ClassPPT task, MultipartEntity mpe) {
            classTask = task;
            this.mpe = mpe;
        }

        public DeletePptLoaderCallbacks() {

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // mpe is null for the list request.
            DataLoader loader = new DataLoader(ClassPptTaskListFragment.this.getActivity(), args, mpe);
            loader.setOnCompleteListener(new PptCompleteListener());
            return loader;
        }

        public void deliverResult(Loader<Result> loader, Result result) {
            ClassPptTaskListFragment.this.getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            // Ends the pull-to-refresh animation for list and delete results alike, whether they
            // succeeded or not.
            refreshLayout.finishRefresh();
            switch (loader.getId()) {
                case LOADER_ID_PPT_LIST:
                    handlePptListResult(result);
                    break;
                case LOADER_ID_DELETE_PPT:
                    handleDeleteResult(result, classTask);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Parses the two requests made through DeletePptLoaderCallbacks, chosen by loader id.
     */
    private class PptCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_ID_PPT_LIST:
                    parsePptList(context, result);
                    break;
                case LOADER_ID_DELETE_PPT:
                    parseResultStatus(context, result);
                    break;
                default: {

                }
            }
        }
    }

    /**
     * Delete responses need only a status, which DataParser fills in.
     */
    private void parseResultStatus(Context context, Result result) {
        DataParser.parseResultStatus(context, result);
    }

    /**
     * Maps the raw JSON onto ClassTaskData; a result of 1 stores the data with status 1, anything
     * else stores the error message with status 0. An empty body, or a null from fromJson, leaves
     * the Result as the loader made it.
     */
    private void parsePptList(Context context, Result result) {
        String rawData = result.getRawData();
        if (StringUtils2.isEmpty(rawData)) {
            return;
        }

        ClassTaskData data = JsonParser.getInstance().fromJson(rawData, ClassTaskData.class);
        if (data != null) {
            if (data.getResult() == 1) {
                result.setData(data);
                result.setMessage(data.getMsg());
                result.setStatus(1);
            } else {
                result.setMessage(data.getErrorMsg());
                result.setStatus(0);

            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the TaskListEvent posted here goes; other sticky events on the bus stay.
        EventBus.getDefault().removeStickyEvent(TaskListEvent.class);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
