/*
 * Shows a paged list of notices for the current user or for one course, filtered by a popup on the
 * title bar, with swipe actions to pin, unpin, recall or delete a notice. Each filter method sets
 * showState, noticeType and the keyword fields and then calls reloadList. reloadList clears the
 * paging cursor lastNoticeId and topCount, and buildListUrl turns the filter fields into a request
 * URL. loadMore runs that URL through a loader, adds pinned notices first and regular notices
 * after them, and advances the cursor. EventBus handlers, registered between onAttach and
 * onDetach, patch dataList in place when notices change elsewhere.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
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
import com.elnoren.mobile.chat.util.ChatTimeUtils;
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
import com.elnoren.mobile.notify.widget.NoticeSendHeaderView;
import com.elnoren.mobile.common.PrefsUtil;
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
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * NoticeAdapter calls back into this fragment through NoticeActionListener when a row's swipe
 * action is used; the fragment then confirms the action and sends it to the server.
 */
public class NoticeListFragment2 extends BaseListFragment<NoticeInfo> implements View.OnClickListener, NoticeAdapter.NoticeActionListener {
	/**
	 * The host activity starts CreateNoticeActivity2 with this code, so its result goes to the
	 * activity and does not reach this fragment's onActivityResult.
	 */
	public static final int REQUEST_CREATE_NOTICE = 65301;
	/**
	 * Passed to NoticeOpener when a row is opened; onActivityResult checks for it to refresh the
	 * row that was viewed.
	 */
	public static final int REQUEST_VIEW_NOTICE = 65299;
	/**
	 * These three codes also serve as loader ids, which is why each action destroys its loader
	 * before initLoader.
	 */
	private static final int REQUEST_RECALL = 15;
	private static final int REQUEST_TOP = 16;
	private static final int REQUEST_UNTOP = 17;
	/**
	 * A result for this code only sets needReload, so the list reloads in the next onResume.
	 */
	private static final int REQUEST_SEARCH = 18;
	private static final int REQUEST_DELETE = 19;

	/**
	 * Read from the "showRightBtn" argument; it only matters when the course-without-class-list
	 * case in onActivityCreated does not hide the button.
	 */
	private boolean showRightButton = true;
	private int showState = 0; // 0-全部 1-只显示 收到的通知 2-只显示 收到的信件 3-只显示 审批
	private String tag;
	/**
	 * Lets onGoToTop press back only once for this fragment, even if more BackTopEvents arrive.
	 */
	private boolean goToTopHandled = false;
	/**
	 * keyword goes only into the received-notice URL, while keywordTwo goes only into
	 * getNoticeListUrl; the filter methods reset both.
	 */
	private String keyword = "";
	private String keywordTwo = "";
	private String noticeType;
	/**
	 * Taken from each successful page load; on the first page its insert time fills the send
	 * header.
	 */
	private NoticeInfo mySendNotice;
	private NoticeSendHeaderView sendHeaderView;
	/**
	 * Set to 1 by the courseTag branch of buildListUrl; after that, loadMore keeps the send header
	 * hidden even when mySendNotice exists.
	 */
	private int headerShown = 0;

	private String courseTag;
	private String sendType;
	/**
	 * Paging cursor from the server's lastGetId; 0 marks a fresh list before loading and, after a
	 * load, means there are no more pages.
	 */
	private int lastNoticeId;
	/**
	 * Increased by setTopNotices and cleared in reloadList, so the page number loadMore computes
	 * counts only regular notices.
	 */
	private int topCount; // 已加载的置顶通知条数，不计入分页
	private int listFlag;
	private ChatSyncManager2 chatUnreadManager;
	private String courseId;
	private String courseName;
	private ArrayList<Clazz> clazzList;
	private int fromType;
	/**
	 * Set by a search result or by a ValueHolder event with value 0, and cleared by reloadList;
	 * onResume reloads while it is set.
	 */
	private boolean needReload = false;
	private NoticeFilterPopup filterPopup;

	/**
	 * Mirrors showState (0 to 3) so the popup opens with the active filter marked.
	 */
	private int filterIndex;

	private int unusedIndex;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used only by markNoticeRead to clear an unread counter.
		chatUnreadManager = new ChatSyncManager2(activity);
		Bundle b = getArguments();
		if (b != null) {
			courseTag = b.getString("");
			courseId = b.getString("courseId", "");
			courseName = b.getString("courseName");
			// Whether this list is null decides which class-notice URL is built and whether the
			// create button is hidden.
			clazzList = (ArrayList<Clazz>) b.getSerializable("clazzList");
			tag = b.getString("tag");
			showRightButton = b.getBoolean("showRightBtn", true);
			showState = b.getInt("isShow");
			fromType = b.getInt(ExtraConstants.EXTRA_FROM, 0);
		}
		// Paired with the unregister in onDetach, so @Subscribe handlers only run while the
		// fragment is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Each selection in the popup replaces every filter field and reloads; dismissing the popup
	 * puts the down arrow back on the title.
	 */
	NoticeFilterPopup.FilterListener filterListener = new NoticeFilterPopup.FilterListener() {

		@Override
		public void onDismiss() {
			titleBar.tvMainTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);

		}

		@Override
		public void onApprovalSelected() {
			filterApproval();

		}

		@Override
		public void onLetterSelected() {
			filterLetters();

		}

		@Override
		public void onNoticeSelected() {
			filterNotices();

		}

		@Override
		public void onAllSelected() {
			resetToAll();

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloads that were requested while the fragment was away run here, once the user returns.
		if (needReload) {
			reloadList();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		// The returned wrapper, not contentView, becomes the fragment's root, so a swipe gesture
		// acts like the back key.
		SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
		swipeBackLayout.init();
		swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
			@Override
			public void onSwipeBack() {
				getActivity().onBackPressed();
			}
		});
		return swipeBackLayout.attachTo(contentView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleBar.btnRight.setBackgroundResource(R.drawable.ic_new_topic);
		titleBar.tvMainTitle.setOnClickListener(this);
		titleBar.btnRight.setOnClickListener(this);
		titleBar.btnBack.setOnClickListener(this);

		filterPopup = new NoticeFilterPopup(getActivity(), titleBar.tvMainTitle);
		// A course opened without a class list cannot create notices here, so the create button is
		// hidden.
		if (!StringUtils2.isEmpty(courseId) && clazzList == null) {
			titleBar.btnRight.setVisibility(View.GONE);
			noDataTipView.setTipText("");
		} else if (showRightButton) {
			titleBar.btnRight.setVisibility(View.VISIBLE);
		}
		// A non-empty courseTag hides the whole title bar; otherwise a search header is added
		// above the list.
		if (!StringUtils2.isEmpty(courseTag)) {
			titleBar.setVisibility(View.GONE);
		} else {
			addSearchHeader();
		}

		// Header row that opens the sent-notice list; loadMore shows or hides it depending on
		// mySendNotice and headerShown.
		sendHeaderView = new NoticeSendHeaderView(getContext());
		sendHeaderView.setIcon(R.drawable.ic_folder_private);
		sendHeaderView.setLabel(getString(R.string.message_notice_sendNotice));
		sendHeaderView.setLabelTextColor(getResources().getColor(R.color.color_333333));
		sendHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(hostActivity, NoticeEmitListActivity.class);
				startActivity(intent);
			}
		});
		// ListView gives a null item for this header in getItemAtPosition, so the item-click null
		// check skips it and only the header's own listener handles taps.
		listView.addHeaderView(sendHeaderView);
		listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoticeInfo msgInfo = (NoticeInfo) parent.getItemAtPosition(position);
				if (msgInfo != null) {
					// Rows whose sourceType is 3 do nothing when tapped.
					if (msgInfo.getSourceType() == 3) {
						return;
					}
					// 显示消息详情
					NoticeOpener.openNotice(msgInfo, getActivity(), REQUEST_VIEW_NOTICE);
				}
			}
		});
		if (searchBar != null) {
			searchBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(hostActivity, NoticeSearchActivity.class);
					// When arguments exist, putInt writes into the fragment's own argument bundle
					// rather than a copy, and that bundle is then passed to the search screen.
					Bundle b = getArguments();
					if (b == null) {
						b = new Bundle();
					}
					b.putInt("isShow", showState);

					intent.putExtras(b);
					startActivityForResult(intent, REQUEST_SEARCH);
				}
			});
		}

		// Starts the first load and sets showState to 0, whatever the "isShow" argument held; the
		// title is overwritten just after for course mode.
		resetToAll();
		if (!StringUtils2.isEmpty(courseId)) {
			titleBar.tvMainTitle.setText(getResources().getString(R.string.pcenter_contents_Notice));
		} else {
			titleBar.tvMainTitle.setText(getResources().getString(R.string.pcenter_notes_all));
		}

		// In course mode the title loses its arrow and is disabled, so it no longer reacts to
		// taps.
		if (!StringUtils2.isEmpty(courseId)) {
			titleBar.tvMainTitle.setCompoundDrawables(null, null, null, null);
			titleBar.tvMainTitle.setEnabled(false);
		}

	}

	/**
	 * Clears every filter, leaving noticeType null, so the request carries no notice type.
	 */
	public void resetToAll() {
		titleBar.tvMainTitle.setText(getResources().getString(R.string.pcenter_notes_all));
		filterIndex = 0;
		titleBar.tvMainTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		showState = 0; // 全部
		sendType = null;
		keyword = "";
		keywordTwo = "";
		noticeType = null;
		titleBar.tvMainTitle.setText(getResources().getString(R.string.pcenter_notes_all));
		reloadList();
	}

	/**
	 * Each filter method sets filterIndex, showState and a noticeType code together;
	 * buildListUrl's showState branch repeats the same codes, so the two must stay in step.
	 */
	public void filterNotices() {
		filterIndex = 1;
		titleBar.tvMainTitle.setText(getResources().getString(R.string.pcenter_contents_Notice));
		titleBar.tvMainTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		showState = 1; // 通知
		sendType = null;
		keyword = "";
		keywordTwo = "";
		noticeType = "0";
		titleBar.tvMainTitle.setText(getString(R.string.pcenter_contents_Notice));
		reloadList();
	}

	public void filterLetters() {
		filterIndex = 2;
		titleBar.tvMainTitle.setText(getResources().getString(R.string.pcenter_letter));
		titleBar.tvMainTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		showState = 2; // 信件
		sendType = null;
		keyword = "";
		keywordTwo = "";
		noticeType = "1000";
		titleBar.tvMainTitle.setText(getString(R.string.pcenter_letter));
		reloadList();
	}

	public void filterApproval() {
		filterIndex = 3;
		titleBar.tvMainTitle.setText(getResources().getString(R.string.pcenter_notice_shenpi));
		titleBar.tvMainTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		showState = 3; // 审批
		sendType = null;
		keyword = "";
		keywordTwo = "";
		noticeType = "4000";
		titleBar.tvMainTitle.setText(getString(R.string.pcenter_notice_shenpi));
		reloadList();
	}

	/**
	 * Passes the current filter so the popup marks it; a filterIndex outside 0 to 3 opens nothing.
	 */
	private void refreshFilter() {
		if (filterIndex == 0) {
			showFilterPopup(0);
		} else if (filterIndex == 1) {
			showFilterPopup(1);
		} else if (filterIndex == 2) {
			showFilterPopup(2);
		} else if (filterIndex == 3) {
			showFilterPopup(3);
		}
	}

	/**
	 * Toggles the popup: if it is open it closes and the arrow points down, otherwise it opens at
	 * index and the arrow points up.
	 */
	private void showFilterPopup(int index) {
		filterPopup.setFilterListener(filterListener);
		int resId;
		if (filterPopup.isShowing()) {
			resId = R.drawable.blue_ic_down;
			filterPopup.dismiss();
		} else {
			resId = R.drawable.blue_ic_up;
			filterPopup.show(index);
		}
		titleBar.tvMainTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);

	}

	/**
	 * Picks one of four URLs. With a courseId: a courseTag gives the course list, and otherwise
	 * the class list with "2" when clazzList is null or "1" when it is not. Without a courseId: a
	 * non-null courseTag gives the general list with fields taken from showState, and otherwise
	 * the received list. For example, showState 2 and courseTag "" give getNoticeListUrl with
	 * noticeType "1000".
	 */
	@Override
	protected String buildListUrl(int pageNum, int pageSize) {
		if (!StringUtils2.isEmpty(courseId)) {
			if (!StringUtils2.isEmpty(courseTag)) {
				return ApiUrls.getCourseNoticeListUrl(hostActivity, null, 10, courseTag, "courseId" + courseId, 30, null, pageNum, pageSize, lastNoticeId);
			} else if (clazzList == null) {
				return ApiUrls.getClassNoticeListUrl(hostActivity, "2", "courseId" + courseId, lastNoticeId);
			} else {
				return ApiUrls.getClassNoticeListUrl(hostActivity, "1", "courseId" + courseId, lastNoticeId);
			}

		} else {
			// This is a null check, not an emptiness check, so an empty courseTag still takes this
			// branch and hides the send header.
			if ((courseTag != null)) {
				if (showState == 0) { // 全部
					if (!StringUtils2.isEmpty(courseId)) {
						sendType = null;
						keywordTwo = "";
					} else {
						sendType = null;
						keywordTwo = "";
					}
				} else if (showState == 1) { // 通知
					sendType = null;
					keywordTwo = "";
					noticeType = "0";
				} else if (showState == 2) { // 信件
					sendType = null;
					keywordTwo = "";
					noticeType = "1000";
				} else if (showState == 3) { // 审批
					sendType = null;
					keywordTwo = "";
					noticeType = "4000";
				}
				// Recording headerShown here makes the next successful load keep the header
				// hidden.
				sendHeaderView.hideHeader();
				headerShown = 1;
				return ApiUrls.getNoticeListUrl(hostActivity, keywordTwo, 10, courseTag, tag, 30, null, pageNum, pageSize, lastNoticeId, sendType, noticeType, listFlag);
			} else {
				// This list pages only by the lastNoticeId cursor; pageNum and pageSize are not
				// passed.
				return ApiUrls.getReceivedNoticeListUrl(hostActivity, lastNoticeId, keyword, noticeType, listFlag);
			}
		}
	}

	@Override
	protected Class<NoticeInfo> getDataClass() {
		return NoticeInfo.class;
	}

	@Override
	protected BaseAdapter createAdapter() {
		// The adapter reads the shared dataList, so later edits to the list appear after
		// notifyDataSetChanged.
		NoticeAdapter adapter = new NoticeAdapter(hostActivity, dataList);
		adapter.setNoticeActionListener(this);
		return adapter;
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.btnRight) {
			openCreateNotice();
		} else if (v == titleBar.btnBack) {
			hostActivity.onBackPressed();
		} else if (v == titleBar.tvMainTitle) {
			// In course mode the title opens the one-entry FilterPopupWindow; otherwise it toggles
			// the four-way NoticeFilterPopup.
			if (!StringUtils2.isEmpty(courseId)) {
				showFilterMenu();
			} else {
				refreshFilter();
			}
		}
	}

	private void showFilterMenu() {
		// Only one entry is added, so only the first branch of the selection handler can match.
		List<String> filterList = new ArrayList<String>();

		filterList.add(getString(R.string.pcenter_contents_Notice));

		final FilterPopupWindow menu = new FilterPopupWindow();
		menu.init(getActivity(), filterList);
		menu.showAtAnchor(titleBar.tvMainTitle, 49);
		menu.setOnItemSelectedListener(new FilterPopupWindow.OnItemSelectedListener() {

			@Override
			public void onItemSelected(String filterStr) {
				// Quick repeated taps return before dismiss, so the menu stays open.
				if (CommonUtils.isFastClick()) {
					return;
				}
				if (StringUtils2.isEqual(filterStr, getString(R.string.pcenter_contents_Notice))) {
					// Unlike the filter methods, this sets the keywords to null instead of empty
					// strings before reloading.
					showState = 0;
					sendType = null;
					keyword = null;
					keywordTwo = null;
					titleBar.tvMainTitle.setText(getResources().getString(R.string.pcenter_contents_Notice));
					reloadList();

				} else if (StringUtils2.isEqual(filterStr, getString(R.string.pcenter_contents_Unread))) {

				} else if (StringUtils2.isEqual(filterStr, "")) {

				} else if (StringUtils2.isEqual(filterStr, "")) {

				}
				menu.dismiss();
			}
		});

	}

	/**
	 * Opens CreateNoticeActivity2 in one of three ways: with course data when a courseId is set,
	 * with the host intent's "extraArgs" when a tag is set, and otherwise with the FROM_NOTICE
	 * marker.
	 */
	public void openCreateNotice() {
		if (!StringUtils2.isEmpty(courseId)) {
			Intent createNoticeIntent = new Intent(hostActivity, CreateNoticeActivity2.class);
			Bundle b = new Bundle();
			b.putSerializable("clazzList", clazzList);
			b.putString("courseid", courseId);
			b.putString("courseName", courseName);
			b.putInt("mFrom", 1);
			createNoticeIntent.putExtra("args", b);
			hostActivity.startActivityForResult(createNoticeIntent, NoticeListFragment2.REQUEST_CREATE_NOTICE);
		} else if (!StringUtils2.isBlank(tag)) {
			Intent createNoticeIntent = new Intent(hostActivity, CreateNoticeActivity2.class);
			Bundle extras = hostActivity.getIntent().getBundleExtra("extraArgs");
			if (extras != null) {
				createNoticeIntent.putExtras(extras);
			}
			hostActivity.startActivityForResult(createNoticeIntent, NoticeListFragment2.REQUEST_CREATE_NOTICE);
		} else {
			Intent createNoticeIntent = new Intent(hostActivity, CreateNoticeActivity2.class);
			// Adds the "from_common" flag only when the fragment was opened with EXTRA_FROM equal
			// to FROM_COMMON.
			if(fromType == ExtraConstants.FROM_COMMON)
				createNoticeIntent.putExtra("from_common", 1);

			createNoticeIntent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
			hostActivity.startActivityForResult(createNoticeIntent, NoticeListFragment2.REQUEST_CREATE_NOTICE);
		}
	}

	/**
	 * Type 1 removes the notice, type 2 marks it read, and type 3 moves it to the end of the list.
	 * This fragment receives its own type 1 event from deleteNotice and its own type 3 event from
	 * recall.
	 */
	@Subscribe
	public void onNoticeOper(NoticeOperEvent event) {
		if (event.getType() == 1) {
			if (dataList != null) {
				dataList.remove(event.getNotice());
				adapter.notifyDataSetChanged();
			}
		} else if (event.getType() == 2) {
			NoticeInfo notice = event.getNotice();
			markNoticeRead(notice);
		} else if (event.getType() == 3) {
			if (dataList != null) {
				NoticeInfo notice = event.getNotice();
				// Re-adds the notice only when it was present, so notices from other lists are not
				// appended; removal depends on NoticeInfo equality.
				if (dataList.remove(notice)) {
					dataList.add(notice);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Subscribe
	public void onGoToTop(BackTopEvent event) {
		if (goToTopHandled) {
			return;
		}
		// Reacts only to tab 4 and only while this fragment is visible to the user.
		if (event.getTab() == 4 && getUserVisibleHint()) {
			goToTopHandled = true;
			hostActivity.onBackPressed();
		}
	}

	/**
	 * A nonzero value is a notice id: the first row with that id is marked processed and redrawn.
	 * Zero instead requests a full reload on the next resume.
	 */
	@Subscribe
	public void refreshList(ValueHolder value) {
		int value2 = value.getValue();
		if (value2 != 0) {
			Iterator<NoticeInfo> iterator = dataList.iterator();
			while (iterator.hasNext()) {
				NoticeInfo item = iterator.next();
				if (item.getId() == value2) {
					item.setIsProcess(1);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			needReload = true;
		}
	}

	// 撤回
	@Override
	public void showRecallDialog(final NoticeInfo info) {
		if (info.getSourceType() == 1000) {
			ConfirmDialog dialog = new ConfirmDialog(getActivity());
			dialog.setMessage(getString(R.string.message_notice_recall_message)).setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					recallNotice(info);
				}
			}).setNegativeButton(getString(R.string.comment_cancle), null);
			dialog.show();
			DialogManager.getInstance().addDialog(dialog);
		} else if (info.getSourceType() == 4000) {
			ConfirmDialog dialog = new ConfirmDialog(getActivity());
			dialog.setMessage(getString(R.string.message_notice_recall_message)).setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					recallNotice(info);
				}
			}).setNegativeButton(getString(R.string.comment_cancle), null);
			dialog.show();
			DialogManager.getInstance().addDialog(dialog);
		} else {
			ConfirmDialog dialog = new ConfirmDialog(getActivity());
			dialog.setMessage(getString(R.string.message_notice_recall_message)).setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					recallNotice(info);
				}
			}).setNegativeButton(getString(R.string.comment_cancle), null);
			dialog.show();
			DialogManager.getInstance().addDialog(dialog);
		}
	}

	// 置顶
	@Override
	public void setNoticeTop(final NoticeInfo info) {
		listView.closeOpenedItems();
		if (!FileDownloader.isNetworkAvailable(hostActivity)) {
			ToastUtils2.showNoNetwork(hostActivity);
			return;
		}
		if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
			ToastUtils2.showToast(hostActivity, "");
			return;
		}
		try {
			// initLoader reuses an existing loader with the same id and ignores the new args, so
			// the old one is destroyed first so this notice's URL is used.
			loaderManager.destroyLoader(REQUEST_TOP);
			reloadView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);

			String url = ApiUrls.getTopNoticeUrl(hostActivity, info.getId());
			Bundle args = new Bundle();
			args.putString("url", url);
			loaderManager.initLoader(REQUEST_TOP, args, new TopCallbacks(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取消置顶
	@Override
	public void closeNotice(final NoticeInfo info) {
		listView.closeOpenedItems();
		if (!FileDownloader.isNetworkAvailable(hostActivity)) {
			ToastUtils2.showNoNetwork(hostActivity);
			return;
		}
		if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
			ToastUtils2.showToast(hostActivity, "");
			return;
		}
		try {
			loaderManager.destroyLoader(REQUEST_UNTOP);
			reloadView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);

			String url = ApiUrls.getUntopNoticeUrl(hostActivity, info.getId());
			Bundle args = new Bundle();
			args.putString("url", url);
			loaderManager.initLoader(REQUEST_UNTOP, args, new UntopCallbacks(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after the user confirms the recall dialog; it uses the same guard and loader steps as
	 * pinning, with RecallCallbacks handling the reply.
	 */
	private void recallNotice(final NoticeInfo info) {
		listView.closeOpenedItems();
		if (!FileDownloader.isNetworkAvailable(hostActivity)) {
			ToastUtils2.showNoNetwork(hostActivity);
			return;
		}
		if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
			ToastUtils2.showToast(hostActivity, "");
			return;
		}
		try {
			loaderManager.destroyLoader(REQUEST_RECALL);
			reloadView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);

			String url = ApiUrls.getRecallNoticeUrl(hostActivity, info.getId());
			Bundle args = new Bundle();
			args.putString("url", url);
			loaderManager.initLoader(REQUEST_RECALL, args, new RecallCallbacks(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除
	@Override
	public void showDeleteDialog(final NoticeInfo info) {
		if (info.getSourceType() == 1000) {
			new ConfirmDialog(hostActivity).setMessage(getString(R.string.message_notice_delete_message)).setNegativeButton(getString(R.string.comment_cancle), null).setPositiveButton(getString(R.string.delete_resource),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteNotice(info);
						}
					}).show();
		} else if (info.getSourceType() == 4000) {
			new ConfirmDialog(hostActivity).setMessage(getString(R.string.message_notice_delete_message)).setNegativeButton(getString(R.string.comment_cancle), null).setPositiveButton(getString(R.string.delete_resource),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteNotice(info);
						}
					}).show();
		} else {
			new ConfirmDialog(hostActivity).setMessage(getString(R.string.message_notice_delete_message)).setNegativeButton(getString(R.string.comment_cancle), null).setPositiveButton(getString(R.string.delete_resource),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteNotice(info);
						}
					}).show();
		}
	}

	/**
	 * Finds the row by id, marks it read and copies the read count. The list is redrawn and unread
	 * counter 3 is cleared only when send_sign is 0; otherwise the change shows at the next
	 * redraw.
	 */
	public void markNoticeRead(final NoticeInfo reciverNotice) {
		// update unread status
		Iterator<NoticeInfo> iterator = dataList.iterator();
		while (iterator.hasNext()) {
			NoticeInfo notice = iterator.next();
			if (notice.getId() == reciverNotice.getId()) {
				notice.setIsread(1);
				notice.setCount_read(reciverNotice.getCount_read());
				break;
			}
		}
		if (reciverNotice.getSend_sign() == 0) {
			adapter.notifyDataSetChanged();
			// 清除消息未读数
			chatUnreadManager.clearUnreadCount(3);
		}
	}

	/**
	 * Deletes through a NoticeTask rather than a loader. On result 1 the row is removed and the
	 * unread broadcast and a type 1 event are sent; in every case with a reply, a toast shows the
	 * server text or a fallback.
	 */
	public void deleteNotice(final NoticeInfo notice) {
		listView.closeOpenedItems();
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
				String text = "";
				TMsg tMsg = (TMsg) result;
				// A null result shows no toast, but the loading view is still hidden below.
				if (tMsg != null) {
					if (tMsg.getResult() == 1) {
						// The server's message is preferred; the fallback text is chosen by the
						// notice's sourceType.
						text = (String) tMsg.getMsg();
						if (StringUtils2.isEmpty(text)) {
							if (notice.getSourceType() == 1000) {
								text = "\u5220\u9664\u4fe1\u4ef6\u6210\u529f";
							} else if (notice.getSourceType() == 4000) {
								text = "\u5220\u9664\u5ba1\u6279\u6210\u529f";
							} else {
								text = "\u5220\u9664\u901a\u77e5\u6210\u529f";
							}
						}
						if (dataList != null) {
							dataList.remove(notice);
							adapter.notifyDataSetChanged();
						}
						hostActivity.sendBroadcast(new Intent(AppPaths.ACTION_PREFIX + "updateUnreadMsg"));
						EventBus.getDefault().post(new NoticeOperEvent(notice, 1));
					} else {
						text = tMsg.getErrorMsg();
						if (StringUtils2.isEmpty(text)) {
							if (notice.getSourceType() == 1000) {
								text = "";
							} else if (notice.getSourceType() == 4000) {
								text = "";
							} else {
								text = "";
							}
						}
					}
					ToastUtils2.showToast(hostActivity, text);
				}
				loadingView.setVisibility(View.GONE);
			}
		});
		task.execute(url);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The id of the viewed notice is read from preferences under "noticeId_s"; if a row with
		// that id is loaded, the list is redrawn so its new state shows.
		if (requestCode == REQUEST_VIEW_NOTICE) {
			String noticeId = PrefsUtil.getString(hostActivity, "noticeId_s", null);
			for (int i = 0; i < dataList.size(); i++) {
				if (noticeId.equals("" + dataList.get(i).getId())) {
					adapter.notifyDataSetChanged();
					break;
				}
			}

		}
		if (requestCode == REQUEST_SEARCH) {
			needReload = true;
		}
	}

	/**
	 * The cursor and top count are cleared before super.reloadList, so the request it triggers is
	 * built as a first page; needReload is cleared only afterwards.
	 */
	@Override
	protected void reloadList() {
		lastNoticeId = 0;
		topCount = 0;
		super.reloadList();
		needReload = false;
	}

	/**
	 * Loads the next page on loader id 88. The page number comes from the count of regular
	 * notices, and the result is parsed as TNoticeData.
	 */
	@Override
	protected void loadMore() {
		if (adapter.getCount() == 0) {
			reloadView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
		// Destroying id 88 first makes initLoader build a new DataLoader with this URL instead of
		// returning the previous page again.
		loaderManager.destroyLoader(88);
		// 按已加载条数（不含置顶通知）计算要请求的页码
		int pageSize = (dataList.size() - topCount) / 20;
		// Example: 45 loaded with 5 pinned leaves 40, 40/20=2, plus 1 gives page 3; with 43
		// regular, 43/20=2, plus 1 is 3, and the remainder 3 adds 1, giving page 4.
		pageSize = pageSize + 1;
		if ((dataList.size() - topCount) % 20 > 0) {
			pageSize = pageSize + 1;
		}
		String url = buildListUrl(pageSize, 20);
		Bundle args = new Bundle();
		args.putString("url", url);
		// The same URL is stored under both "url" and "apiUrl" in the loader args.
		args.putString("apiUrl", url);
		loaderManager.initLoader(88, args, new LoaderManager.LoaderCallbacks<Result>() {
			@Override
			public Loader<Result> onCreateLoader(int id, Bundle args) {
				return new DataLoader(hostActivity, args);
			}

			@Override
			public void onLoadFinished(Loader<Result> loader, Result result) {
				// The loader is destroyed on finish so the next loadMore starts from a clean id.
				loaderManager.destroyLoader(loader.getId());
				loadingView.setVisibility(View.GONE);
				noDataTipView.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// Parsing fills result's data as TNoticeData before the status check reads it.
				DataParser.parseObject(getActivity(), result, TNoticeData.class);
				if (result.getStatus() == 1) {
					reloadView.setVisibility(View.GONE);

					TNoticeData data = (TNoticeData) result.getData();
					mySendNotice = data.getMySendNotice();
					// The send header is only updated on a first-page load.
					if (lastNoticeId == 0) {
						if (mySendNotice == null) {
							sendHeaderView.hideHeader();
						} else {
							if (headerShown == 1) {
								sendHeaderView.hideHeader();
							} else {
								sendHeaderView.showHeader();
							}
							sendHeaderView.setTvTime(ChatTimeUtils.formatTime(mySendNotice.getInsertTime(), getContext()));
						}
					}
					// With an empty list, a new adapter is created and set before rows are added.
					if (dataList.isEmpty()) {
						adapter = createAdapter();
						listView.setAdapter(adapter);
					}
					// Pinned notices are added before the page's regular notices and counted in
					// topCount.
					setTopNotices(data.getTopNotices());
					Notices notices = data.getNotices();

					if (notices != null) {
						List<NoticeInfo> list = notices.getList();
						// The server cursor drives paging; a reply without notices sets it to 0,
						// which ends paging.
						lastNoticeId = notices.getLastGetId();
						addData(list);
					} else {
						lastNoticeId = 0;
					}
					// An empty result shows a tip chosen by showState and turns off load-more.
					if (dataList.isEmpty()) {
						setEmptyMessage(result.getMessage());
						if (showState == 0) {
							noDataTipView.setTipText("");
						} else if (showState == 1) {
							noDataTipView.setTipText("\u6682\u65e0\u5df2\u6536\u901a\u77e5");
						} else if (showState == 2) {
							noDataTipView.setTipText("\u6682\u65e0\u5df2\u6536\u4fe1\u4ef6");
						} else if (showState == 3) {
							noDataTipView.setTipText(getString(R.string.no_receive_approval));
						}
						noDataTipView.setVisibility(View.VISIBLE);
						listView.setHasMoreData(false);
						listView.setLoadMoreEnabled(false);
					} else {
						adapter.notifyDataSetChanged();
						if (lastNoticeId == 0) {
							listView.setHasMoreData(false);
						} else {
							listView.setHasMoreData(true);
						}
						if (canLoadMore()) {
							// The footer is shown after a 10 ms post rather than at once.
							listView.postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.showLoadMoreFooter(true, null);
								}
							}, 10);
						} else {
							listView.showLoadMoreFooter(false, null);
						}
					}
					onLoadComplete();
				} else {
					// A failed load only offers a retry view when nothing is shown yet; the retry
					// calls loadMore with the same filters.
					if (dataList.isEmpty()) {
						reloadView.setVisibility(View.VISIBLE);
						reloadView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadMore();
							}
						});
					}
				}
			}

			@Override
			public void onLoaderReset(Loader<Result> loader) {
			}
		});
	}

	/**
	 * Marks each pinned notice as top and adds its count to topCount. Example: 3 pinned and 20
	 * regular give topCount 3, so the next page is worked out from 20.
	 */
	private void setTopNotices(List<NoticeInfo> notices) {
		if (notices == null) {
			return;
		}
		for (int i = 0; i < notices.size(); i++) {
			notices.get(i).setTop(1);
		}
		topCount += notices.size();
		addData(notices);
	}

	/**
	 * Applies a successful pin locally by moving the notice to the top of the list, without a
	 * reload.
	 */
	private final class TopCallbacks implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {
		private NoticeInfo notice;

		public TopCallbacks(NoticeInfo notice) {
			this.notice = notice;
		}

		@Override
		public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
			switch (id) {
			case REQUEST_TOP:
				return new DepDataLoader<NoticeInfo>(hostActivity, args, NoticeInfo.class, false);
			default:
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
			loaderManager.destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			if (data.getResult() == 1) {
				if (dataList != null) {
					notice.setTop(1);
					dataList.remove(notice);
					// remove followed by add at 0 moves the notice to the front; if it was not in
					// the list it is inserted anyway.
					dataList.add(0, notice);
					adapter.notifyDataSetChanged();
				}
			} else {
				ToastUtils2.showToast(hostActivity, data.getErrorMsg());
			}
		}

		@Override
		public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
		}
	}

	/**
	 * On success the whole list is reloaded; on failure the server's error is shown.
	 */
	private final class UntopCallbacks implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {
		private NoticeInfo notice;

		public UntopCallbacks(NoticeInfo notice) {
			this.notice = notice;
		}

		@Override
		public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
			switch (id) {
			case REQUEST_UNTOP:
				return new DepDataLoader<NoticeInfo>(hostActivity, args, NoticeInfo.class, false);
			default:
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
			loaderManager.destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			if (data.getResult() == 1) {
				reloadList();
			} else {
				ToastUtils2.showToast(hostActivity, data.getErrorMsg());
			}
		}

		@Override
		public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
		}
	}

	/**
	 * On success the notice is marked with status 1 and takes the returned logo when one is
	 * present; a type 3 event is posted and the list is reloaded even when dataList is null.
	 */
	private final class RecallCallbacks implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {
		private NoticeInfo notice;

		public RecallCallbacks(NoticeInfo notice) {
			this.notice = notice;
		}

		@Override
		public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
			switch (id) {
			case REQUEST_RECALL:
				return new DepDataLoader<NoticeInfo>(hostActivity, args, NoticeInfo.class, false);
			default:
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
			loaderManager.destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			if (data.getResult() == 1) {
				if (dataList != null) {
					NoticeInfo noticeInfo = data.getData();
					notice.setStatus(1);
					if (noticeInfo != null && !StringUtils2.isEmpty(noticeInfo.getLogo())) {
						notice.setLogo(noticeInfo.getLogo());
					}
					adapter.notifyDataSetChanged();
					EventBus.getDefault().post(new NoticeOperEvent(notice, 3));
				}
				reloadList();
				ToastUtils2.showToast(hostActivity, data.getMsg());
			} else {
				ToastUtils2.showToast(hostActivity, data.getErrorMsg());
			}
		}

		@Override
		public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
		}
	}

	/**
	 * The keyword is kept in courseTag and the list is cleared before super runs, so buildListUrl
	 * sees the new value and, without a courseId, a non-null keyword selects getNoticeListUrl.
	 */
	@Override
	public void filterByKeyword(String str) {
		dataList.clear();
		courseTag = str;
		super.filterByKeyword(str);
	}

	/**
	 * Returning false leaves back-key handling to the host activity.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

}
