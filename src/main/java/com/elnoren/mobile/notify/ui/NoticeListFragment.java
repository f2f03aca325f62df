/*
 * Shows a paged list of notices from the server and lets the user open, pin, stop, recall and
 * delete them, or start a new one. onAttach reads the fragment arguments into the fields that
 * buildListUrl uses to choose a course list, a search list or the sent-notice list. loadMore works
 * out the next page from dataList minus the pinned rows, runs loader 88, then merges the pinned
 * notices and the page rows into dataList through addData. Single-row actions each run a one-shot
 * loader, or a NoticeTask for delete, and then patch dataList or reload it. EventBus handlers,
 * registered from onAttach until onDetach, keep rows in step with changes made on other screens,
 * and reloadList resets the paging cursor before any fresh load.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatSyncManager2;
import com.elnoren.mobile.common.BaseListFragment;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeTask;
import com.elnoren.mobile.notify.bean.Notices;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.mobile.notify.model.NoticeOperEvent;
import com.elnoren.mobile.notify.model.ValueHolder;
import com.elnoren.mobile.notify.widget.NoticeOpener;
import com.elnoren.util.AppPaths;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.FilterPopupWindow;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The adapter calls back into this fragment through NoticeActionListener for the swipe actions
 * (pin, stop, recall, delete), and the fragment also handles the title bar's right and back
 * buttons through View.OnClickListener.
 */
public class NoticeListFragment extends BaseListFragment<NoticeInfo> implements View.OnClickListener, NoticeAdapter.NoticeActionListener {

    /**
     * Each row action has its own loader id. Every action destroys its id before initLoader,
     * because initLoader reuses a loader that already exists under that id and would redeliver the
     * old result instead of sending a new request.
     */
    private static final int LOADER_TOP = 16;
    private static final int LOADER_STOP = 17;
    /**
     * A return from the search screen only sets needRefresh, whatever the result code, so the list
     * reloads in onResume.
     */
    private static final int REQUEST_CODE_SEARCH = 18;
    private static final int REQUEST_CODE_EDIT = 19;
    private static final int LOADER_RECALL = 15;
    /**
     * Passed to NoticeOpener when a row is opened; onActivityResult uses it to swap the returned
     * notice into the list.
     */
    public static final int REQUEST_NOTICE_DETAIL = 65299;
    /**
     * startCreateNotice launches through hostActivity.startActivityForResult, so this result goes
     * to the host activity and not to this fragment's onActivityResult.
     */
    public static final int REQUEST_CREATE_NOTICE = 65301;
    /**
     * Paging cursor taken from the server's last-get id. It is zero before the first page, and
     * zero after a load means no more data; reloadList resets it.
     */
    private int lastId;
    /**
     * loadMore subtracts this from dataList.size() so pinned rows do not shift the page number;
     * reloadList resets it to 0.
     */
    private int topCount; // 已加载的置顶通知条数，不计入分页
    private boolean showRightButton = true;
    /**
     * When non-empty, the title bar is hidden and buildListUrl uses a search URL; filterByKeyword
     * replaces it with the typed keyword.
     */
    private String sourceKey;
    private String courseId;
    private String courseName;
    private ArrayList<Clazz> clazzList;
    private String noticeTag;
    private String searchFilter = null;
    /**
     * Chooses the empty-list tip text in loadMore (0 to 3). The value 10, set by applyNoticeType,
     * makes buildListUrl reset the search filters.
     */
    private int showMode = 0;
    private String searchName;
    private String searchText;
    private String noticeType;
    /**
     * Passed through to the list URL builders: 1 when noticeTypeCode is 0 to 3, 0 for any other
     * code.
     */
    private int filterFlag;
    private ChatSyncManager2 chatManager;

    /**
     * The 1000 default survives only when there are no arguments. With a Bundle that lacks
     * "notice_type", getInt returns 0, so applyNoticeType takes the code-0 branch.
     */
    private int noticeTypeCode = 1000;
    private int noticeListType;
    /**
     * Set on the first matching BackTopEvent so onGoToTop presses back only once.
     */
    private boolean hasGoneToTop = false;
    private String courseIdAlt;
    private int fromType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        chatManager = new ChatSyncManager2(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {

            sourceKey = bundle.getString("");
            courseId = bundle.getString("courseId", "");
            courseName = bundle.getString("courseName");
            // Whether this is null decides the course URL variant in buildListUrl ("2" without
            // classes, "1" with them) and whether the right button stays visible for a course.
            clazzList = (ArrayList<Clazz>) bundle.getSerializable("clazzList");
            noticeTag = bundle.getString("tag");
            showRightButton = bundle.getBoolean("showRightBtn", true);
            showMode = bundle.getInt("isShow");
            noticeTypeCode = bundle.getInt("notice_type");
            noticeListType = bundle.getInt("noticelist_type");
            courseIdAlt = bundle.getString("couseId");
            fromType = bundle.getInt(ExtraConstants.EXTRA_FROM, 0);

        }
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * needRefresh is set by a return from search or by a ValueHolder event with value 0; the
     * reload is deferred to here so it happens when the list is on screen again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            reloadList();
        }
    }

    /**
     * The base view is wrapped in a SwipeBackLayout, which becomes the fragment's root; a
     * swipe-back gesture is turned into the activity's back press.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {

            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(v);
    }

    /**
     * Sets up the title bar, row clicks and the search bar, then applyNoticeType starts the first
     * load, so every view used by reloadList must be ready before that last call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar.tvMainTitle.setText(getResources().getString(R.string.message_notice_sendNotice));
        titleBar.btnRight.setBackgroundResource(R.drawable.ic_new_topic);
        titleBar.btnRight.setOnClickListener(this);
        titleBar.btnBack.setOnClickListener(this);
        // The new-notice button is hidden only for a course list opened without a class list.
        // Otherwise it is shown when showRightBtn allows it, and when that flag is false its
        // visibility is left as it was.
        if (StringUtils2.isEmpty(courseId) || clazzList != null) {
            if (showRightButton) {
                titleBar.btnRight.setVisibility(View.VISIBLE);
            }
        } else {
            titleBar.btnRight.setVisibility(View.GONE);
            noDataTipView.setTipText("");
        }

        // With a sourceKey the fragment shows search results, so it has neither a title bar nor
        // its own search header.
        if (!StringUtils2.isEmpty(sourceKey)) {
            titleBar.setVisibility(View.GONE);
        } else {
            addSearchHeader();
        }
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NoticeInfo notice = (NoticeInfo) adapterView.getItemAtPosition(position);
                if (notice != null) {
                    if (notice.getSourceType() == 3) {//该类型不响应点击
                        return;
                    }
                    // The request code lets onActivityResult replace this row with the updated
                    // notice returned by the detail screen.
                    NoticeOpener.openNotice(notice, getActivity(), REQUEST_NOTICE_DETAIL);
                }
            }
        });

        if (searchBar != null) {
            searchBar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The fragment's own arguments are forwarded so the search screen gets the
                    // same course, tag and type values. When arguments exist, putInt writes
                    // "isShow" into that same arguments Bundle.
                    Intent intent = new Intent(hostActivity, NoticeEmitSearchActivity.class);
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt("isShow", showMode);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_SEARCH);
                }
            });
        }
        applyNoticeType();
    }

    /**
     * Maps noticeTypeCode to the search text, notice type, title and filterFlag, then reloads.
     * Codes 0 to 3 use filterFlag 1 and a null searchText. Any other code, such as the 1000
     * default, sets showMode 10 and filterFlag 0, and its searchText and noticeType differ from
     * the code-0 branch.
     */
    private void applyNoticeType() {
        if (noticeTypeCode == 0) {
            searchText = null;
            noticeType = null;
            titleBar.tvMainTitle.setText("");
            filterFlag = 1;
            reloadList();
        } else if (noticeTypeCode == 1) {
            searchText = null;
            noticeType = "";
            titleBar.tvMainTitle.setText("");
            filterFlag = 1;
            reloadList();
        } else if (noticeTypeCode == 2) {
            searchText = null;
            noticeType = "";
            titleBar.tvMainTitle.setText(getString(R.string.pcenter_letter));
            filterFlag = 1;
            reloadList();
        } else if (noticeTypeCode == 3) {
            searchText = null;
            noticeType = "";
            titleBar.tvMainTitle.setText("");
            filterFlag = 1;
            reloadList();
        } else {
            showMode = 10;
            searchText = "";
            noticeType = null;
            filterFlag = 0;
            reloadList();
        }
    }


    /**
     * Picks one of three endpoints. With a courseId it gives a keyword search or the course list.
     * Without one, any non-null sourceKey gives the filtered search and a null key gives the sent
     * list. page and size reach only the two search URLs; the course and sent lists page by lastId
     * alone. Example: courseId "c1", no sourceKey, clazzList null gives the course URL with "2"
     * and "courseIdc1".
     */
    @Override
    protected String buildListUrl(int page, int size) {
        if (!StringUtils2.isEmpty(courseId)) {
            if (!StringUtils2.isEmpty(sourceKey)) {//有key的话，按名字搜索
                return ApiUrls.getNoticeSearchUrl(hostActivity, null, 10, sourceKey, "courseId" + courseId, 30, null, page, size, lastId);
            } else {
                if (clazzList == null) {
                    return ApiUrls.getCourseNoticeListUrl(hostActivity, "2", "courseId" + courseId, lastId);
                } else {
                    return ApiUrls.getCourseNoticeListUrl(hostActivity, "1", "courseId" + courseId, lastId);
                }
            }
        } else {
            // This branch tests for null, not emptiness, so an empty sourceKey still takes the
            // filtered search URL.
            if (sourceKey != null) {
                // Mode 10 also sets noticeTypeCode to 1000, so none of the code branches below
                // match and filterFlag stays 0 for every later page.
                if (showMode == 10) {
                    searchFilter = null;
                    searchName = "";
                    noticeType = null;
                    filterFlag = 0;
                    noticeTypeCode = 1000;
                }
                if (noticeTypeCode == 0) {
                    searchFilter = null;
                    searchName = null;
                    noticeType = null;
                    filterFlag = 1;
                } else if (noticeTypeCode == 1) {
                    searchFilter = null;
                    searchName = null;
                    noticeType = "";
                    filterFlag = 1;
                } else if (noticeTypeCode == 2) {
                    searchFilter = null;
                    searchName = null;
                    noticeType = "";
                    filterFlag = 1;
                } else if (noticeTypeCode == 3) {
                    searchFilter = null;
                    searchName = null;
                    noticeType = "";
                    filterFlag = 1;
                }
                return ApiUrls.getFilteredNoticeSearchUrl(hostActivity, searchName, 10, sourceKey, noticeTag, 30, null, page, size, lastId, searchFilter, noticeType, filterFlag);
            } else {
                return ApiUrls.getSentNoticeListUrl(hostActivity, lastId, searchText, noticeType, filterFlag);
            }
        }
    }


    @Override
    protected Class<NoticeInfo> getDataClass() {
        return NoticeInfo.class;
    }

    /**
     * Registering this fragment as the action listener is what routes the adapter's swipe buttons
     * to showRecallDialog, setNoticeTop, closeNotice and showDeleteDialog.
     */
    @Override
    protected BaseAdapter createAdapter() {
        NoticeAdapter adapter = new NoticeAdapter(hostActivity, dataList);
        adapter.setNoticeActionListener(this);
        return adapter;
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.btnRight) {
            startCreateNotice();
        } else if (v == titleBar.btnBack) {
            hostActivity.onBackPressed();
        }
    }

    /**
     * 筛选
     */
    private void showFilterMenu() {
        // The selection is matched by comparing label text with the same string resources, so the
        // order of this list does not matter. Each choice sets showMode 0 to 3, which loadMore
        // uses for the empty tip, updates the title and reloads. A tap rejected by isFastClick
        // returns before dismiss, so the popup stays open.
        List<String> filterList = new ArrayList<>();
        filterList.add(getString(R.string.pcenter_notes_all));
        filterList.add(getString(R.string.pcenter_contents_Notice));
        filterList.add(getString(R.string.pcenter_letter));
        filterList.add(getString(R.string.pcenter_notice_shenpi));

        final FilterPopupWindow popup = new FilterPopupWindow();
        popup.init(getActivity(), filterList);
        popup.showAtAnchor(titleBar.tvMainTitle, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        popup.setOnItemSelectedListener(new FilterPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String filter) {
                if (CommonUtils.isFastClick()) return;
                if (StringUtils2.isEquals(filter, getString(R.string.pcenter_notes_all))) {
                    showMode = 0;
                    searchFilter = null;
                    searchText = "";
                    searchName = "";
                    noticeType = null;
                    titleBar.tvMainTitle.setText(getResources().getString(R.string.pcenter_notes_all));
                    reloadList();
                } else if (StringUtils2.isEquals(filter, getString(R.string.pcenter_contents_Notice))) {
                    showMode = 1;
                    searchFilter = null;
                    searchText = "";
                    searchName = "";
                    noticeType = "";
                    titleBar.tvMainTitle.setText(getString(R.string.pcenter_contents_Notice));
                    reloadList();
                } else if (StringUtils2.isEquals(filter, getString(R.string.pcenter_letter))) {//信件
                    showMode = 2;
                    searchFilter = null;
                    searchText = "";
                    searchName = "";
                    noticeType = "";
                    titleBar.tvMainTitle.setText(getString(R.string.pcenter_letter));
                    reloadList();
                } else if (StringUtils2.isEquals(filter, getString(R.string.pcenter_notice_shenpi))) {//审批
                    showMode = 3;
                    searchFilter = null;
                    searchText = "";
                    searchName = "";
                    noticeType = "";
                    titleBar.tvMainTitle.setText(getString(R.string.pcenter_notice_shenpi));
                    reloadList();
                }
                popup.dismiss();

            }
        });
    }

    /**
     * 发起通知
     */
    public void startCreateNotice() {
        // Three launches. With a course, the classes, course id, name and mFrom 1 go inside a
        // Bundle under "args". With a tag, the host intent's "extraArgs" are copied as extras.
        // Otherwise the intent carries EXTRA_FROM CODE_19, plus noticeTypeCode as "from_common"
        // only when fromType equals REQUEST_CODE_J.
        if (!StringUtils2.isEmpty(courseId)) {
            Intent intent = new Intent(hostActivity, CreateNoticeActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("clazzList", clazzList);
            bundle.putString("courseid", courseId);
            bundle.putString("courseName", courseName);
            bundle.putInt("mFrom", 1);
            intent.putExtra("args", bundle);
            hostActivity.startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        } else {
            if (!StringUtils2.isBlank(noticeTag)) {
                Intent intent = new Intent(hostActivity, CreateNoticeActivity2.class);
                Bundle args = hostActivity.getIntent().getBundleExtra("extraArgs");
                if (args != null) {
                    intent.putExtras(args);
                }
                hostActivity.startActivityForResult(intent, REQUEST_CREATE_NOTICE);
            } else {
                Intent intent = new Intent(hostActivity, CreateNoticeActivity2.class);
                if (fromType == ExtraConstants.REQUEST_CODE_J) {
                    intent.putExtra("from_common", noticeTypeCode);
                }
                intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.CODE_19);
                hostActivity.startActivityForResult(intent, REQUEST_CREATE_NOTICE);
            }
        }
    }


    /**
     * Type 1 removes the notice, type 2 marks it read, and type 3 moves it to the end of the list.
     * Removal matches by equals, and a type-3 notice is re-added only if it was found. This
     * fragment also receives its own posts from deleteNotice and RecallCallback; with the default
     * posting mode they run synchronously.
     */
    @Subscribe
    public void onNoticeOper(NoticeOperEvent event) {
        if (event.getType() == 1) {//删除通知
            if (dataList == null)
                return;
            dataList.remove(event.getNotice());
            adapter.notifyDataSetChanged();
        } else if (event.getType() == 2) {
            markAsRead(event.getNotice());
        } else if (event.getType() == 3) {//通知状态更新
            if (dataList == null)
                return;
            NoticeInfo notice = event.getNotice();
            if (dataList.remove(notice)) {
                dataList.add(notice);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a type-4 event while this fragment is visible to the user leaves the screen;
     * hasGoneToTop stops repeats.
     */
    @Subscribe
    public void onGoToTop(BackTopEvent backTopEvent) {
        if (hasGoneToTop)
            return;
        if (backTopEvent.getType() == 4 && getUserVisibleHint()) {//置顶
            hasGoneToTop = true;
            hostActivity.onBackPressed();
        }
    }

    /**
     * A non-zero value marks the first row with that id as processed and redraws. Zero asks for a
     * full reload, which waits for onResume.
     */
    @Subscribe
    public void refreshList(ValueHolder valueHolder) {
        int id = valueHolder.getValue();
        if (id != 0) {
            for (NoticeInfo noticeInfo : dataList) {
                if (noticeInfo.getId() == id) {
                    noticeInfo.setIsProcess(1);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            needRefresh = true;
        }
    }

    /**
     * Source types 1000, 4000 and all others get the same confirm dialog. Confirming calls
     * recallNotice, cancel has a null listener, and the shown dialog is registered with
     * DialogManager.
     */
    @Override
    public void showRecallDialog(final NoticeInfo notice) {
        if (notice.getSourceType() == 1000) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice(notice);
                        }
                    })
                    .setNegativeButton(getString(R.string.comment_cancle), null);
            confirmDialog.show();
            DialogManager.getInstance().addDialog(confirmDialog);
        } else if (notice.getSourceType() == 4000) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice(notice);
                        }
                    })
                    .setNegativeButton(getString(R.string.comment_cancle), null);
            confirmDialog.show();
            DialogManager.getInstance().addDialog(confirmDialog);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice(notice);
                        }
                    })
                    .setNegativeButton(getString(R.string.comment_cancle), null);
            confirmDialog.show();
            DialogManager.getInstance().addDialog(confirmDialog);
        }
    }

    /**
     * Closes the swiped row, then stops without a request if there is no network or no logged-in
     * user. TopCallback keeps the notice so that a successful response can move that same object
     * to the top.
     */
    @Override
    public void setNoticeTop(NoticeInfo notice) {
        listView.closeOpenedItem();
        if (!FileDownloader.isNetworkAvailable(hostActivity)) {
            ToastUtils2.showNoNetwork(hostActivity);
            return;
        }
        if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
            ToastUtils2.showText(hostActivity, "");
            return;
        }
        try {
            loaderManager.destroyLoader(LOADER_TOP);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            String url = ApiUrls.getTopNoticeUrl(hostActivity, notice.getId());
            Bundle bundle = new Bundle();
            bundle.putString("url", url);

            loaderManager.initLoader(LOADER_TOP, bundle, new TopCallback(notice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Follows the same pattern as setNoticeTop with the stop URL; on success StopCallback reloads
     * the whole list instead of patching the row.
     */
    @Override
    public void closeNotice(NoticeInfo notice) {
        listView.closeOpenedItem();
        if (!FileDownloader.isNetworkAvailable(hostActivity)) {
            ToastUtils2.showNoNetwork(hostActivity);
            return;
        }
        if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
            ToastUtils2.showText(hostActivity, "");
            return;
        }
        try {
            loaderManager.destroyLoader(LOADER_STOP);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            String url = ApiUrls.getStopNoticeUrl(hostActivity, notice.getId());
            Bundle bundle = new Bundle();
            bundle.putString("url", url);

            loaderManager.initLoader(LOADER_STOP, bundle, new StopCallback(notice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from the recall dialog's confirm button; it uses the same network and login
     * checks and the destroy-then-init pattern as the other row actions.
     */
    private void recallNotice(NoticeInfo notice) {
        listView.closeOpenedItem();
        if (!FileDownloader.isNetworkAvailable(hostActivity)) {
            ToastUtils2.showNoNetwork(hostActivity);
            return;
        }
        if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
            ToastUtils2.showText(hostActivity, "");
            return;
        }
        try {
            loaderManager.destroyLoader(LOADER_RECALL);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            String url = ApiUrls.getRecallNoticeUrl(hostActivity, notice.getId());
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(LOADER_RECALL, bundle, new RecallCallback(notice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All source types get the same delete confirmation. Unlike the recall dialog, it is not added
     * to DialogManager.
     */
    @Override
    public void showDeleteDialog(final NoticeInfo notice) {
        if (notice.getSourceType() == 1000) {
            new ConfirmDialog(hostActivity).setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNotice(notice);
                        }
                    }).show();
        } else if (notice.getSourceType() == 4000) {
            new ConfirmDialog(hostActivity).setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNotice(notice);
                        }
                    }).show();
        } else {
            new ConfirmDialog(hostActivity).setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNotice(notice);
                        }
                    }).show();
        }
    }

    /**
     * Keeps the notice being recalled so that a successful response can update that object in
     * place.
     */
    private final class RecallCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {
        private NoticeInfo notice;

        public RecallCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_RECALL) {
                return new DepDataLoader<>(hostActivity, args, NoticeInfo.class, false);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            handleRecallResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }

        /**
         * Destroys its loader first so the next recall sends a new request. On result 1 it marks
         * the held notice with status 1, copies a non-empty returned logo, redraws, and posts a
         * type-3 event, which moves the row to the end. It then reloads and shows the server's
         * message; that reload runs even when dataList is null.
         */
        public void handleRecallResult(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            loaderManager.destroyLoader(LOADER_RECALL);
            loadingView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                if (dataList != null) {
                    NoticeInfo result1 = result.getData();
                    notice.setStatus(1);
                    if (result1 != null && !StringUtils2.isEmpty(result1.getLogo())) {
                        notice.setLogo(result1.getLogo());
                    }

                    adapter.notifyDataSetChanged();

                    EventBus.getDefault().post(new NoticeOperEvent(notice, 3));

                }
                reloadList();
                ToastUtils2.showText(hostActivity, result.getMsg());
            } else {
                ToastUtils2.showText(hostActivity, result.getErrorMsg());
            }
        }
    }

    /**
     * Holds the notice only for symmetry with the other callbacks; on success the list is reloaded
     * from the server, and only a failure shows a toast.
     */
    private final class StopCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {
        private NoticeInfo notice;

        public StopCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_STOP) {
                return new DepDataLoader<>(hostActivity, args, NoticeInfo.class, false);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            handleStopResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }

        public void handleStopResult(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            loaderManager.destroyLoader(LOADER_STOP);
            loadingView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                reloadList();
            } else {
                ToastUtils2.showText(hostActivity, result.getErrorMsg());
            }
        }
    }


    /**
     * Holds the notice that will be moved to the top of the list.
     */
    private final class TopCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {
        private NoticeInfo notice;

        public TopCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TOP) {
                return new DepDataLoader<NoticeInfo>(hostActivity, args, NoticeInfo.class, false);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            handleTopResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }

        /**
         * On success the notice is flagged top and moved to index 0, and no reload is done;
         * topCount is left unchanged.
         */
        public void handleTopResult(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            loaderManager.destroyLoader(LOADER_TOP);
            loadingView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                if (dataList != null) {
                    notice.setTop(1);
                    dataList.remove(notice);
                    dataList.add(0, notice);
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils2.showText(hostActivity, result.getErrorMsg());
            }
        }
    }

    /**
     * Copies the read flag and count onto the first row with the same id. Only when send_sign is 0
     * does it redraw and refresh chatManager's unread count; otherwise the changed row shows at
     * the next redraw.
     */
    public void markAsRead(NoticeInfo notice) {
        for (NoticeInfo info : dataList) {
            if (info.getId() == notice.getId()) {
                info.setIsread(1);
                info.setCount_read(notice.getCount_read());
                break;
            }
        }
        if (notice.getSend_sign() == 0) {
            adapter.notifyDataSetChanged();
            chatManager.refreshUnreadCount(3);
        }
    }

    /**
     * The loading view is shown in onPreExecute and hidden after every result. A null TMsg gives
     * no toast. On result 1 the row is removed, the "updateUnreadMsg" broadcast is sent and a
     * type-1 NoticeOperEvent is posted; its removal in onNoticeOper then finds nothing. The
     * hard-coded text is the fallback when the server sends no message.
     */
    public void deleteNotice(final NoticeInfo notice) {
        listView.closeOpenedItem();
        NoticeTask task = new NoticeTask();
        String url = ApiUrls.getDeleteNoticeUrl(hostActivity, notice.getId());
        task.setCallback(new TaskCallback() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                TMsg tmsg = (TMsg) result;
                if (tmsg != null) {
                    String msg = null;
                    if (tmsg.getResult() == 1) {
                        msg = (String) tmsg.getMsg();
                        if (StringUtils2.isEmpty(msg)) {
                            msg = "删除通知成功";
                        }
                        if (dataList != null) {
                            dataList.remove(notice);
                            adapter.notifyDataSetChanged();
                        }
                        hostActivity.sendBroadcast(new Intent(AppPaths.ACTION_PREFIX + "updateUnreadMsg"));
                        EventBus.getDefault().post(new NoticeOperEvent(notice, 1));
                    } else {
                        msg = tmsg.getErrorMsg();
                        if (StringUtils2.isEmpty(msg)) {
                            msg = "";
                        }
                    }

                    ToastUtils2.showText(hostActivity, msg);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
        task.execute(url);
    }


    /**
     * A returned detail notice replaces the first row with the same id at the same index, so the
     * list position is kept; data is read only when the result is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NoticeListFragment.REQUEST_NOTICE_DETAIL && resultCode == Activity.RESULT_OK) {
            // 更新已读数
            NoticeInfo notice = data.getParcelableExtra("notice");
            if (notice != null) {
                int id = notice.getId();
                for (int i = 0; i < dataList.size(); i++) {
                    NoticeInfo noticeInfo = dataList.get(i);
                    if (noticeInfo.getId() == id) {
                        dataList.remove(i);
                        dataList.add(i, notice);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        }
        if (requestCode == REQUEST_CODE_SEARCH) {
            needRefresh = true;
        }
    }

    /**
     * Set by a return from search and by a ValueHolder event with value 0; cleared by reloadList.
     */
    private boolean needRefresh = false;

    /**
     * lastId and topCount must be zero before super.reloadList so the next URL and page start from
     * the beginning. needRefresh is cleared afterwards, so any reload also satisfies a pending
     * refresh.
     */
    @Override
    protected void reloadList() {
        lastId = 0;
        topCount = 0;
        super.reloadList();
        needRefresh = false;
    }


    /**
     * Page worked example: 45 rows with 5 pinned leaves 40 regular rows, 40/20+1 = 3 with
     * remainder 0, so page 3. With 43 regular rows, 43/20+1 = 3 and remainder 3 adds one more,
     * giving page 4. An empty list gives page 1.
     */
    @Override
    protected void loadMore() {
        if (adapter.getCount() == 0) {
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        // Destroying loader 88 first makes initLoader build a new DataLoader for this URL instead
        // of returning the cached result of the previous page.
        loaderManager.destroyLoader(88);

        int page = (dataList.size() - topCount) / 20 + 1;

        if ((dataList.size() - topCount) % 20 > 0) {
            page += 1;
        }
        String url = buildListUrl(page, 20);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("apiUrl", url);

        loaderManager.initLoader(88, bundle, new LoaderManager.LoaderCallbacks() {

            @Override
            public void onLoadFinished(Loader loader, Object result) {
                handleLoadResult(loader, (Result) result);
            }

            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                return new DataLoader(hostActivity, args);
            }

            @Override
            public void onLoaderReset(Loader loader) {
            }

            // Parses the raw result into TNoticeData. When the list is empty, as after a reload,
            // the adapter is rebuilt. Pinned notices are appended before the page rows, so on the
            // first page they come first. A null notices block sets lastId to 0, which ends
            // paging.
            public void handleLoadResult(Loader<Result> loader, Result result) {
                loaderManager.destroyLoader(88);
                loadingView.setVisibility(View.GONE);
                noDataTipView.setVisibility(View.GONE);
                listView.onRefreshComplete();

                DataParser.parseObject(getActivity(), result, TNoticeData.class);


                if (result.getStatus() == 1) {
                    reloadView.setVisibility(View.GONE);

                    TNoticeData tdata = (TNoticeData) result.getData();
                    if (dataList.isEmpty()) {
                        adapter = createAdapter();
                        listView.setAdapter(adapter);
                    }
                    addTopNotices(tdata.getTopNotices());
                    Notices notices = tdata.getNotices();
                    if (notices != null) {
                        List<NoticeInfo> nnList = notices.getList();
                        lastId = notices.getLastGetId();
                        addData(nnList);
                    } else {
                        lastId = 0;
                    }
                    // Tip text is set only for showMode 0 to 3; other modes, such as 10, keep the
                    // tip set before this point.
                    if (dataList.isEmpty()) {
                        setEmptyMessage(result.getMessage());
                        if (showMode == 0) {
                            noDataTipView.setTipText("");
                        } else if (showMode == 1) {
                            noDataTipView.setTipText("暂无已发通知");
                        } else if (showMode == 2) {
                            noDataTipView.setTipText("暂无已发信件");
                        } else if (showMode == 3) {
                            noDataTipView.setTipText("暂无已发审批");
                        }
                        noDataTipView.setVisibility(View.VISIBLE);
                        listView.setHasMoreData(false);
                        listView.setFooterVisible(false);
                    } else {
                        adapter.notifyDataSetChanged();
                        // The server's last-get id is the only sign of more data: zero means the
                        // end has been reached.
                        if (lastId == 0) {
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }

                        if (canLoadMore()) {
                            listView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    listView.setFooterState(true, null);
                                }
                            }, 10);

                        } else {
                            listView.setFooterState(false, null);
                        }
                    }

                    onLoadComplete();
                } else {
                    // On failure the existing rows are kept; only an empty list shows the reload
                    // view, whose click retries loadMore.
                    if (dataList.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                loadMore();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Each pinned notice is flagged top and counted in topCount before being appended, so
     * loadMore's page number counts only regular rows. A null list changes nothing.
     */
    private void addTopNotices(List<NoticeInfo> topNotices) {
        if (topNotices == null) {
            return;
        }
        for (int i = 0; i < topNotices.size(); i++) {
            NoticeInfo info = topNotices.get(i);
            info.setTop(1);
        }
        topCount += topNotices.size();
        addData(topNotices);
    }

    /**
     * The list is cleared and the keyword stored as sourceKey before the base filter runs, so
     * buildListUrl takes a search branch for the new load.
     */
    @Override
    public void filterByKeyword(String searchWay) {
        dataList.clear();
        this.sourceKey = searchWay;
        super.filterByKeyword(searchWay);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
