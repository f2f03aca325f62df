/*
 * Routes a tapped Resource to the screen that shows it, choosing first by the resource's catalog
 * id and, for app entries, by the app id inside the parsed AppInfo. openResource either shows a
 * fragment through the FragmentHost, launches something directly, or builds an Intent that it
 * starts at the end. When autoOpen is on, that final start goes through openWithCallback, which
 * asks isLoginRequired first and holds the resource in pendingResource while a login runs;
 * reopenPending replays it. currentResource records the newest request, so a callback for an older
 * one gives way to it. A second path opens downloaded subject packages from local storage,
 * unzipping the zip under a modal dialog and showing the extracted index.html in a web viewer.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.fragment.FragmentHost;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.CommonUrls;
import com.elnoren.fanya.common.DeviceIdHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attention.ui.AttentionRequest;
import com.elnoren.mobile.bestbeautiful.ui.BestBeatifulLibActivity;
import com.elnoren.mobile.bookmark.BookMarkActivity;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.contacts.ui.ContactsPersonActivity;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupUnreadMessage;
import com.elnoren.mobile.group.branch.AppLauncher;
import com.elnoren.mobile.group.dao.GroupDao;
import com.elnoren.mobile.group.ui.TopicOpener;
import com.elnoren.mobile.helper.RecentResourceRecorder;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.home.ui.MyApps;
import com.elnoren.mobile.main.home.ui.MyJournals;
import com.elnoren.mobile.main.home.ui.MyLibrary;
import com.elnoren.mobile.main.home.ui.MyRss;
import com.elnoren.mobile.main.home.ui.MySubjects;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.microvideo.ui.TittleVideoActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;
import com.elnoren.mobile.resource.dao.ResourceControlManager;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.resource.ui.ResourceFolderFragment;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.sign.ui.StartSignActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.pref.AttachVideoHelper;
import com.elnoren.mobile.util.ZipExtractor;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.JsBridge;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.wifi.WiFiPunchMainActivity;
import com.elnoren.util.AppPaths;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.bookstore.ui.BookStoreActivity;
import com.gartetor.cloud.CloudDiskActivity;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ResourceOpener {
	/**
	 * Root for extracted packages; each package sits in a subfolder named by its key with the
	 * prefix stripped. The trailing separator lets names be appended directly.
	 */
	public static final String SUBSCRIPT_DIR = AppPaths.ROOT_PATH + File.separator + "subscript" + File.separator;
	/**
	 * Folder where a package's downloaded archive is expected, as <name>.zip; openLocalSubscript
	 * deletes it from here when extraction left no index.html.
	 */
	public static final String TEMP_DIR = AppPaths.ROOT_PATH + File.separator + "subscript" + File.separator + "temp" + File.separator;

	private Activity activity;
	private Context appContext;
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the opener.
	 */
	private Handler handler = new Handler();
	/**
	 * Newest resource passed to openResource, set even when busy. openWithCallback compares a
	 * finished check against it, and every completed open resets it to null.
	 */
	private Resource currentResource;
	private FragmentHost fragmentHost;
	private AccountService.AccountBinder loginCallback;
	/**
	 * Resource held while a login runs. isLoginRequired sets it when ensureLoggedIn returns true,
	 * and reopenPending replays it.
	 */
	private Resource pendingResource;
	private CompletionListener listener;
	private FolderShelfFragment folderShelfFragment;
	private Group currentGroup;
	private ArrayList<Group> groups;
	/**
	 * While true, openResource records the request in currentResource but routes nothing; each
	 * completed open sets it back to false.
	 */
	private boolean busy;
	/**
	 * When true, built intents start only after openWithCallback's login check; when false, they
	 * start at once with no check.
	 */
	private boolean autoOpen = true;
	private boolean interceptBack = false;
	/**
	 * True from the extractor's onStart until onSuccess or onFailure.
	 */
	private boolean unzipping = false;

	public ResourceOpener(Activity activity) {
		this.activity = activity;
		// The application context is used for analytics, control lookups and recent-resource
		// recording.
		appContext = activity.getApplicationContext();
	}

	public FolderShelfFragment getFolderShelfFragment() {
		return folderShelfFragment;
	}

	public void openResource(Resource res) {
		// Public entry point, treated as a fresh tap rather than a return from the login gate.
		openResource(res, false);
	}

	protected void openResource(Resource res, boolean fromLoginGateCallback) {
		// A finishing activity or a null resource ends the call before any state changes.
		if (activity == null || activity.isFinishing()) return;
		if (res == null) return;
		// Stored before the busy check, so the newest request is the one openWithCallback later
		// honours.
		currentResource = res;
		
		if (busy) return;
		
		Intent intent = null;

		// Shared-data entries need a FragmentHost. If ensureLoggedIn returns true, the attention
		// request is not shown and nothing is kept for reopenPending. Without a host, the call
		// returns and currentResource stays set.
		if (StringUtils2.isEqual(res.getCataid(), "SHAREDDATA_TAG")) {
			if (fragmentHost != null) {
				if (loginCallback != null && loginCallback.ensureLoggedIn(activity, 992)) {
					pendingResource = currentResource = null;
					busy = false;
					return;
				}

				AttentionRequest request = AttentionRequest.newInstance(true);
				fragmentHost.showFragment(request);
				pendingResource = currentResource = null;
				busy = false;
			}
			return;
		}

		// The folder shelf is built only after the login check passes. It receives the groups
		// given to setGroups and this opener, so taps inside it route back here.
		if (StringUtils2.isEqual(res.getCataid(), "100000017")) {
			if (fragmentHost != null) {
				openWithCallback(res, new ResourceCallback() {
					@Override
					public void onResult(Resource res) {
						folderShelfFragment = FolderShelfFragment.newInstance(
								ResourceUtils.parseFolderInfo(res), null, groups);
						folderShelfFragment.setResourceOpener(ResourceOpener.this);
						fragmentHost.showFragment(folderShelfFragment);
						pendingResource = currentResource = null;
						busy = false;
					}
				}, fromLoginGateCallback);
			}
		} 
		//文件夹
		else if (StringUtils2.isEqual(res.getCataid(), "100000014")) {
			if (fragmentHost != null) {
				openWithCallback(res, new ResourceCallback() {
					@Override
					public void onResult(Resource res) {
						// The folder's name and pid come from the resource's parsed folder info
						// and are handed to the new fragment.
						FolderInfo folderInfo = ResourceUtils.parseFolderInfo(res);
						ResourceFolderFragment folderFragment = ResourceFolderFragment
								.newInstance(folderInfo.getFolderName(), folderInfo.getPid());
						fragmentHost.showFragment(folderFragment);
						pendingResource = currentResource = null;
						busy = false;
					}
				}, fromLoginGateCallback);
			}
		} 
		else if (StringUtils2.isEqual(res.getCataid(), "100000013")
				|| StringUtils2.isEqual(res.getCataid(), "100000024")) {
			// These two catalog ids expect the parsed contents to be a Group. They open straight
			// through AppLauncher, with no login check and no recent-resource record, and an
			// isFolder value of 1 selects the folder view.
			Object obj = ResourceUtils.parseContents(res);
			if (obj == null) {
				return;
			}
			currentGroup = (Group) obj;
			if (currentGroup.getIsFolder() == 1) {
				AppLauncher.openFolder(activity, currentGroup);
			} else {
				AppLauncher.openGroup(activity, currentGroup);
			}
			return;
		}
		else if (StringUtils2.isEqual(res.getCataid(), "100000023")) {
			Object obj = ResourceUtils.parseContents(res);
			if (obj == null) {
				return;
			}
			// A notebook whose cid exists in the local NoteBookDao opens its own note list.
			// Otherwise the shared list is opened by cid and name.
			NoteBook noteBook = (NoteBook) obj;
			String uuid = noteBook.getCid();
			NoteBookDao noteBookDao = NoteBookDao.getInstance(activity);
			NoteBook nb = noteBookDao.getNoteBook(uuid);
			if (nb != null) {
				NoteListFragment.open(activity, noteBook);
			} else {
				Intent intents = new Intent(activity, ShareNoteListActivity.class);
				intents.putExtra("noteBookCid", noteBook.getCid());
				intents.putExtra("noteBookName", noteBook.getName());
				activity.startActivity(intents);
			}
			return;
		} else if (res.getCataid().equals("100000009") || res.getCataid().equals("100000003")) {
			Object obj = ResourceUtils.parseContents(res);
			// Contents that are not an AppInfo, including null, end the call with nothing opened.
			if (!(obj instanceof AppInfo)) {
				return;
			}
			AppInfo appInfo = (AppInfo) obj;
			// App ids are checked against string resources in this order, and the first match
			// wins. The yunpan and res_cloud ids build the same cloud file list intent.
			if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_xiaozu))) {//小组
				// The group app starts directly and returns, so it skips the login check, the busy
				// reset and recording.
				AppLauncher.startGroupApp(activity, "9144", null, null);
				return;
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_scan))) {//扫描
				intent = new Intent(activity, CaptureISBNLoading.class);
				intent.putExtra("CaptureIsbn", appInfo.getDescription());
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_scholarship))) {
				intent = new Intent(activity, ResourceChannelActivity.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_my_newspaper))) {//我的报纸
				intent = new Intent(activity, NpSubscribeMarketActivity.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_my_video))) {//视频
				intent = new Intent(activity, ContentCenterVideoActivity.class);
				// The video centre gets a synthetic catalogue with resource type 3 and catalogue
				// id "-3". The audio branch below uses 4 and "-4".
				RssCataInfo cataInfo = new RssCataInfo();
				cataInfo.setCataName("视频");
				cataInfo.setResourceType(3);
				cataInfo.setCataId("-3");
				intent.putExtra("cata", cataInfo);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_my_audio))) {//有声读物
				intent = new Intent(activity, ContentCenterAudioActivity.class);
				RssCataInfo cataInfo = new RssCataInfo();
				cataInfo.setCataName("有声读物");
				cataInfo.setResourceType(4);
				cataInfo.setCataId("-4");
				intent.putExtra("cata", cataInfo);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_open_course))) {
				intent = new Intent(activity, OpenCourseActivity.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_tittle_video))) {//题图视频
				intent = new Intent(activity, TittleVideoActivity.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_rss))) {
				intent = new Intent(activity, MyRss.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_subject))) {
				intent = new Intent(activity, MySubjects.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_journal))) {
				intent = new Intent(activity, MyJournals.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_app))) {
				intent = new Intent(activity, MyApps.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_library))) {
				intent = new Intent(activity, MyLibrary.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_cloud_dick))) {
				intent = new Intent(activity, CloudDiskActivity.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_best_library))) {
				intent = new Intent(activity, BestBeatifulLibActivity.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_sign))) {
				intent = new Intent(activity, StartSignActivity.class);
				intent.putExtra("User_Id", DeviceIdHelper.getUserId(activity));
			} else if (StringUtils2.isEqual(appInfo.getAppId(),
					activity.getResources().getString(R.string.site_id_shucheng))) {//书城
				intent = new Intent(activity, BookStoreActivity.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(),
					activity.getResources().getString(R.string.site_id_my_bookshelf))) {//我的书架
				intent = new Intent(activity, BookShelf.class);
				intent.putExtra("title", "书架");
			} else if (StringUtils2.isEqual(appInfo.getAppId(),
					activity.getResources().getString(R.string.site_id_res_book_mark))) {
				intent = new Intent(activity, BookMarkActivity.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(),
					activity.getResources().getString(R.string.site_id_res_course))) {
				// The course fragment is started immediately through ActivityLauncher and the
				// method returns. This branch bypasses openWithCallback's login check, and mode
				// 26928 is passed on as is.
				Intent courseIntent = new Intent(activity, ResCourseFragment.class);
				Bundle bundle = new Bundle();
				bundle.putInt("toolBar", 1);
				bundle.putInt("mode", 26928);
				courseIntent.putExtras(bundle);
				ActivityLauncher.start(activity, courseIntent);
				return;
			} else if (StringUtils2.isEqual(appInfo.getAppId(),
					activity.getResources().getString(R.string.site_id_res_cloud))) {
				intent = new Intent(activity, CloudFileListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("editMode", 0);
				intent.putExtra("args", bundle);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_yunpan))) {//云盘
				intent = new Intent(activity, CloudFileListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("editMode", 0);
				intent.putExtra("args", bundle);
			} else if (StringUtils2.isEqual(appInfo.getAppId(),
					activity.getResources().getString(R.string.site_id_res_down))) {
				intent = new Intent(activity, DownloadCenterActivity.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_res_myzhuanti))) {//我的专题
				Intent subjectIntent = new Intent(activity, ResZhuantiFragment.class);
				Bundle bundle = new Bundle();
				bundle.putInt("toolBar", 1);
				subjectIntent.putExtras(bundle);
				// Unlike the course branch, the subject screen is only wrapped into an Intent by
				// ActivityLauncher.buildIntent, so it still goes through the common start path at
				// the end.
				intent = ActivityLauncher.buildIntent(activity, subjectIntent);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_res_tongzhi))) {
				intent = new Intent(activity, NoticeListActivity.class);
			} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_wifi_punch_clock))) {
				intent = new Intent(activity, WiFiPunchMainActivity.class);
				// The punch-clock screen is started in a new task because of this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				// Any other app id opens the app's URL in a web viewer. A tool type of 2 selects
				// WebAppCommonViewer, any other value selects WebAppViewerActivity, and the same
				// value is passed on as useClientTool.
				int toolbarType = appInfo.getUseClientTool();
				if (toolbarType == 2) {
					intent = new Intent(activity, WebAppCommonViewer.class);
				} else {
					intent = new Intent(activity, WebAppViewerActivity.class);
				}
				WebViewerParams params = new WebViewerParams();
				params.setReferer(res.getReferer());
				params.setUseClientTool(toolbarType);
				params.setUrl(appInfo.getUrl());
				params.setTitle(appInfo.getName());
				params.setShowCloseBtnOnForwardPage(1);
				intent.putExtra("webViewerParams", params);
			}
		//课程
		} else if (StringUtils2.isEqual(res.getCataid(), "100000002")) {
			// A key containing "tea" opens the teacher view of the parsed Course; any other key
			// opens the student view of the parsed Clazz. Either way, isMirror == 1 switches the
			// current user to the replaced domain, and any other value resets the shared URLs with
			// nulls. This happens before the intent starts.
			if (res.getKey().contains("tea")) {
				//老师
				intent = new Intent(activity, TeacherCourseActivity.class);
				Course course = ResourceUtils.parseCourse(res);
				if (course.isMirror == 1) {
					LoginManager.getInstance(activity).getCurrentUser().replaceFanYaDomain();
				} else {
					CommonUrls.setDomains(null, null, null, null, null, null);
				}
				intent.putExtra("course", (Parcelable) course);
			} else {
				Clazz clazz = ResourceUtils.parseClazz(res);
				if (clazz.course.isMirror == 1) {
					LoginManager.getInstance(activity).getCurrentUser().replaceFanYaDomain();
				} else {
					CommonUrls.setDomains(null, null, null, null, null, null);
				}

				//学生
				intent = new Intent(activity, StudentCourseActivity.class);
				intent.putExtra("clazz", (Parcelable) clazz);
				intent.putExtra("knowledgeId", clazz.knowledgeId);
				intent.putExtra("from", clazz.comeFrom);
			}
		} else if (ResourceTypes.isAppType(res.getCataid())) {//应用类型资源处理
			Object obj = ResourceUtils.parseContents(res);
			if (!(obj instanceof AppInfo)) {
				return;
			}
			final AppInfo appInfo = (AppInfo) obj;

			if (res.getCataid().equals("0")) {//轻应用类型资源处理
				if (appInfo.getAppId().equals(activity.getString(R.string.site_id_my_bookshelf))) {//我的书架
					intent = new Intent(activity, BookShelf.class);
					intent.putExtra("title", appInfo.getName());
				} else if (StringUtils2.isEqual(appInfo.getAppId(), "tongxunlu")) {//通讯录
					intent = new Intent(activity, ContactsPersonActivity.class);
				} else if (StringUtils2.isEqual(appInfo.getAppId(), "fatongzhi")) {//新建通知
					intent = new Intent(activity, CreateNoticeActivity2.class);
				} else if (StringUtils2.isEqual(appInfo.getAppId(), activity.getString(R.string.site_id_yunpan))) {//云盘
					intent = new Intent(activity, CloudFileListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("editMode", 0);
					intent.putExtra("args", bundle);
				} else if (StringUtils2.isEqual(appInfo.getAppId(),activity.getResources().getString(R.string.site_id_my_download))) { //我的下载
					intent = new Intent(activity, DownloadCenterActivity.class);
				}
			} else if (StringUtils2.isEqual(res.getCataid(), "100000001") && res.getCfid() == -0xff01) {
				//专题
				intent = new Intent(activity, SubjectRedirectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("appInfo", appInfo);
				intent.putExtra("args", bundle);
			} else {
				// An analytics event is sent, and a tool type of 0 is raised to 2 for three
				// catalog ids. For example, an AppInfo with cataId "100000005" and useClientTool 0
				// opens WebAppCommonViewer with useClientTool 2, while the same app under another
				// cataId keeps 0 and opens WebAppViewerActivity.
				MobclickAgent.onEvent(appContext, "getIntoTheme");
				int toolbarType = appInfo.getUseClientTool();
				if (toolbarType == 0 && (StringUtils2.isEqual(appInfo.getCataId(), "100000001")
						|| StringUtils2.isEqual(appInfo.getCataId(), "100000006")
						|| StringUtils2.isEqual(appInfo.getCataId(), "100000005"))) {
					toolbarType = 2;
				}
				WebViewerParams params = new WebViewerParams();
				params.setReferer(res.getReferer());
				params.setUseClientTool(toolbarType);
				params.setUrl(appInfo.getUrl());
				params.setTitle(appInfo.getName());
        		params.setShowCloseBtnOnForwardPage(1);
				if (toolbarType == 2) {
					intent = new Intent(activity, WebAppCommonViewer.class);
				} else {
					intent = new Intent(activity, WebAppViewerActivity.class);
				}
				intent.putExtra("webViewerParams", params);
			}
		} else if (ResourceTypes.isChannelType(res.getCataid())) {
			// Channel contents must be RssChannelInfo. A channel catalog id other than the four
			// handled below leaves intent null.
			Object obj = ResourceUtils.parseContents(res);
			if (!(obj instanceof RssChannelInfo)) {
				return;
			}
			RssChannelInfo channelInfo = (RssChannelInfo) obj;
			if (res.getCataid().equals("100000005")) {
				WebViewerParams params = new WebViewerParams();
				params.setReferer(res.getReferer());
				params.setTitle(channelInfo.getChannel());
				// Both subscription pages load the same scribe index page with skey set to the
				// channel uuid. They differ only in stype: np here, rss in the next branch.
				params.setUrl(String.format("http://learn.app.example/webapp/scribe/index?skey=%s&stype=np",
						channelInfo.getUuid()));
				params.setUseClientTool(2);
				intent = new Intent(activity, WebAppCommonViewer.class);
				intent.putExtra("webViewerParams", params);
			} else if (res.getCataid().equals("100000008")) {
				WebViewerParams params = new WebViewerParams();
				params.setReferer(res.getReferer());
				params.setTitle(channelInfo.getChannel());
				params.setUrl(String.format("http://learn.app.example/webapp/scribe/index?skey=%s&stype=rss",
						channelInfo.getUuid()));
				params.setUseClientTool(2);
				intent = new Intent(activity, WebAppCommonViewer.class);
				intent.putExtra("webViewerParams", params);
			} else if (res.getCataid().equals("100000011")) {
				// The channel uuid becomes the video series id, and the player is told the request
				// comes from a subscription, with resource type and module id both 3.
				VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
				seriesInfo.setSerid(channelInfo.getUuid());
				seriesInfo.setTitle(channelInfo.getChannel());
				intent = new Intent(activity, SsvideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SeriesInfo", seriesInfo);
				bundle.putInt("videoType", 1);
				bundle.putString("from", "subscription");
				bundle.putInt("resourceType", 3);
				bundle.putInt("moduleId", 3);
				intent.putExtras(bundle);
			} else if (res.getCataid().equals("100000012")) {
				AudioChannelInfo audioInfo = new AudioChannelInfo();
				audioInfo.setDxid(channelInfo.getUuid());
				audioInfo.setName(channelInfo.getChannel());
				intent = new Intent(activity, AudioPlayerActivity3.class);
				intent.putExtra("audioInfo", audioInfo);
			}
		} else if (StringUtils2.isEqual(res.getCataid(), "100000016")) {
			// The raw content string of the resource is handed to the player unparsed, as its
			// video list.
			intent = new Intent(activity, SsvideoPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("videoType", 1);
			bundle.putBoolean("canTraceAfter", true);
			bundle.putInt("moduleId", 6);
			bundle.putString("from", "webapp");
			bundle.putString("videoListString", res.getContent());
			intent.putExtras(bundle);
		} else if (StringUtils2.isEqual(res.getCataid(), "100000015")) {
			Object obj = ResourceUtils.parseContents(res);
			if (!(obj instanceof ResWeb)) {
				return;
			}
			// The toolbar type is written both as useClientTool and as toolbarType, and it chooses
			// the viewer class as in the other web branches.
			ResWeb resWeb = (ResWeb) obj;
			int toolbarType = resWeb.getToolbarType();
			if (toolbarType == 2) {
				intent = new Intent(activity, WebAppCommonViewer.class);
			} else {
				intent = new Intent(activity, WebAppViewerActivity.class);
			}
			WebViewerParams params = new WebViewerParams();
			params.setReferer(res.getReferer());
			params.setUseClientTool(toolbarType);
			params.setToolbarType(toolbarType);
			params.setUrl(resWeb.getResUrl());
			params.setTitle(resWeb.getResTitle());
			params.setShowCloseBtnOnForwardPage(1);
			intent.putExtra("webViewerParams", params);
		} else if (StringUtils2.isEqual(res.getCataid(), "100000018")) {
			// Region contents are read directly from getContents() rather than through
			// parseContents; anything other than a Region returns.
			Object contents = res.getContents();
			if (!(contents instanceof Region)) {
				return;
			}
			Region region = (Region) contents;
			int toolbarType = region.getToolbarType();
			if (toolbarType == 2) {
				intent = new Intent(activity, WebAppCommonViewer.class);
			} else {
				intent = new Intent(activity, WebAppViewerActivity.class);
			}
			WebViewerParams params = new WebViewerParams();
			params.setReferer(res.getReferer());
			params.setUseClientTool(toolbarType);
			params.setUrl(region.getAppUrl());
			params.setTitle(region.getName());
			params.setShowCloseBtnOnForwardPage(1);
			intent.putExtra("webViewerParams", params);
		} else if (StringUtils2.isEqual(res.getCataid(), "100000019")) {
			Object obj = ResourceUtils.parseContents(res);
			if (!(obj instanceof YunPan)) {
				return;
			}
			YunPan yunPan = (YunPan) obj;
			intent =  new Intent(activity, CloudDetailsActivity.class);
			Bundle bundle = new Bundle();
			// The cloud-disk item is converted to the cloud file form that CloudDetailsActivity
			// reads from its extras.
			bundle.putParcelable("cloudFile", CloudDiskFileHelper.fromYunPan(yunPan));
			intent.putExtras(bundle);
		} else if (StringUtils2.isEqual(res.getCataid(), "100000020")) {
			ResTopic resGroup = (ResTopic) ResourceUtils.parseContents(res);
			// The topic id is parsed with Integer.parseInt, so a non-numeric id throws
			// NumberFormatException here.
			intent = TopicOpener.getTopicIntent(activity, resGroup.getCircleId(), resGroup.getBbsid(),
					resGroup.getCircleName(), Integer.parseInt(resGroup.getId()));
		} else if (StringUtils2.isEqual(res.getCataid(), "100000021")) {
			ResNote resNote = (ResNote) ResourceUtils.parseContents(res);
			intent = new Intent(activity, ShowNoteActivity.class);
			intent.putExtra("uId", resNote.getCreaterId());
			intent.putExtra("noteId", resNote.getCid());
		} else if (StringUtils2.isEqual(res.getCataid(), "100000026")) {
			// Null micro-course contents leave intent null. Otherwise the page opens in
			// WebAppViewerActivity, even though useClientTool is set to 2.
			MicroCourse microCourse = (MicroCourse) res.getContents();
			if (microCourse != null) {
				intent = new Intent(activity, WebAppViewerActivity.class);
				WebViewerParams params = new WebViewerParams();
				params.setReferer(res.getReferer());
				params.setUseClientTool(2);
				params.setUrl(microCourse.getUrl());
				params.setTitle(microCourse.getTitle());
				params.setShowCloseBtnOnForwardPage(1);
				intent.putExtra("webViewerParams", params);
			}
		}

		// No intent was built, so the call ends here with currentResource still set and busy
		// untouched.
		if (intent == null) {
			return;
		}
		
		// With autoOpen, the intent starts only inside the callback: after the login check passes
		// and the resource still matches currentResource. Recording via launchCourse happens after
		// the start in both branches.
		if (autoOpen) {
			final Intent pendingIntent = intent;
			openWithCallback(res, new ResourceCallback() {
				@Override
				public void onResult(Resource res) {
					startIntent(pendingIntent);
					pendingResource = currentResource = null;
					busy = false;
					launchCourse(appContext, res);
				}
			}, fromLoginGateCallback);
		} else {
			startIntent(intent);
			pendingResource = currentResource = null;
			busy = false;
			launchCourse(appContext, res);
		}
	}
	
	/**
	 * The package name is the key after its first underscore. For example, key "s_abc" gives name
	 * "abc" and the zip TEMP_DIR + "abc.zip". With a download task, the method opens the extracted
	 * folder if present and unzips otherwise; without a task, it opens only an existing folder. It
	 * returns true when it took one of those actions.
	 */
	private boolean tryOpenDownloaded(Resource res, AppInfo appInfo) {
		String subscriptName = stripKeyPrefix(res.getKey());
		DownloadManager downloadManager = DownloadManager.getInstance(activity);
		if (subscriptName != null) {
			File zipDirFile = null;
			String zipPath = "";
			zipPath = TEMP_DIR +subscriptName + ".zip";
			DownloadTask task = downloadManager.getTask(subscriptName);
			zipDirFile = new File(SUBSCRIPT_DIR + subscriptName);
			if (task != null) { 
				if (zipDirFile.exists()){
					openLocalSubscript(subscriptName, appInfo.getName());
				}else {
					unzipSubscript(zipPath, subscriptName, appInfo.getName());
				}
				return true;
			} else {
				if (zipDirFile.exists()){
					openLocalSubscript(subscriptName, appInfo.getName());
					return true;
				}
			}
		}
		return false;
	}
	
	private void launchCourse(Context context, Resource res) {
		// Only course resources are written to the recent-resource record.
		if (StringUtils2.isEqual(res.getCataid(), "100000002")) {
			RecentResourceRecorder.getInstance().record(context, res);
		}
	}
	
	/**
	 * Records the resource and returns 1 for the six listed catalog ids; returns 0 for anything
	 * else or for null. It opens nothing itself.
	 */
	public static int openSupportedResource(Context context, Resource res) {
		if (res == null) {
			return 0;
		}
		
		Context appContext = context.getApplicationContext();
		if (StringUtils2.isEqual(res.getCataid(), "100000001")
			|| StringUtils2.isEqual(res.getCataid(), "100000006")
			|| StringUtils2.isEqual(res.getCataid(), "100000005")
			|| StringUtils2.isEqual(res.getCataid(), "100000002")
			|| StringUtils2.isEqual(res.getCataid(), "100000015")
			|| StringUtils2.isEqual(res.getCataid(), "100000009")) {
			RecentResourceRecorder.getInstance().record(appContext, res);
			return 1;
		}
		return 0;
	}
	
	private GroupDao getGroupDao() {
		// The group store is scoped to the id of the currently logged-in user.
		return GroupDao.getInstance(activity, getCurrentUser().getId());
	}
	
	private UserInfo getCurrentUser() {
		return LoginManager.getInstance(activity).getCurrentUser();
	}
	
	private GroupUnreadMessage buildUnreadMessage(Group group) {
		// Copies the group's bbsid, name and last update time into a fresh unread-message entry.
		GroupUnreadMessage message = new GroupUnreadMessage();
		message.setGroupId(group.getBbsid());
		message.setGroupName(group.getName());
		message.setLastUpdateTime(group.getLastUpdateTime());
		return message;
	}
	
	private void openWithCallback(Resource res, ResourceCallback callback,
			boolean fromLoginGateCallback) {
		// When a login is required, nothing runs now; the resource waits in pendingResource or is
		// reopened by the login gate. Otherwise the callback runs only if res still matches
		// currentResource by catalog id and key. If a newer resource was requested meanwhile, that
		// one is opened instead, and a null currentResource makes that call return at once.
		if (!isLoginRequired(res, fromLoginGateCallback)) {
			if (activity == null || activity.isFinishing()) return;
			
			if (isSameResource(res, currentResource)) {
				callback.onResult(res);
			} else {
				openResource(currentResource);
			}
		}
	}
	
	/**
	 * App-type resources take needLogin and loginId from their AppInfo; other types take them from
	 * the ResControl stored for the catalog id. Without a control, the login gate is consulted
	 * only when fromLoginGateCallback is true. needLogin == 1 matters only when a loginCallback
	 * has been set; a true result from ensureLoggedIn parks res in pendingResource.
	 */
	private boolean isLoginRequired(Resource res, boolean fromLoginGateCallback) {
		int needLogin = 0;
		int loginId = 0;
		
		if (ResourceTypes.isAppType(res.getCataid())) {
			Object obj = ResourceUtils.parseContents(res);
			if (obj instanceof AppInfo) {
				AppInfo appInfo = (AppInfo) obj;
				needLogin = appInfo.getNeedLogin();
				loginId = appInfo.getLoginId();
			}
		} else {
			ResourceControlManager dao = ResourceControlManager.getInstance(appContext);
			ResControl control = dao.getControl(res.getCataid());
			if (control != null) {
				needLogin = control.getNeedLogin();
				loginId = control.getLoginId();
			} else {
				if (fromLoginGateCallback && !LoginGate.getInstance().isLoggedIn(activity)) {
					requestLoginThenOpen(res);
					return true;
				}
			}
		}
		
		if (needLogin == 1 && loginCallback != null) {
			if (loginCallback.ensureLoggedIn(activity, 992, loginId)) {
				pendingResource = res;
				return true;
			}
		}
		return false;
	}
	
	private void requestLoginThenOpen(Resource res) {
		LoginGate.getInstance().requestLogin(activity, new LoginGate.LoginCallback() {

			@Override
			public void onLoginResult(boolean isPreLogin) {
				// The reopen passes false, so this second pass does not ask the login gate again
				// and cannot loop through it.
				openResource(res, false);
			}
		});
	}
	
	private void startIntent(final Intent intent) {
		// The start is dropped if the activity went away while a login or callback was pending.
		if (activity == null || activity.isFinishing()) return;
		
		activity.startActivity(intent);
	}
	
	//设置fragment容器
	public void setFragmentHost(FragmentHost fragmentHost) {
		this.fragmentHost = fragmentHost;
	}

	public void setLoginCallback(AccountService.AccountBinder loginCallback) {
		this.loginCallback = loginCallback;
	}

	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}
	
	public void reopenPending() {
		// Replays the parked resource through the public path, as a fresh tap; nothing happens
		// when none is parked.
		if (pendingResource != null) {
			openResource(pendingResource);
		}
	}
	
	public void setInterceptBack(boolean intercept) {
		interceptBack = intercept;
	}
	
	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
	}

	public void setListener(CompletionListener listener) {
		this.listener = listener;
	}

	private String stripKeyPrefix(String keyStr) {
		String subscriptName = null;

		if (keyStr != null) {
			// Only the first underscore counts: "a_b_c" gives "b_c", "abc" gives "abc", and a null
			// key gives null.
			int position = keyStr.indexOf("_");
			if (position != -1) {
				subscriptName = keyStr.substring(position + 1);
			} else {
				subscriptName = keyStr;
			}
		}
		return subscriptName;
	}

	/**
	 * 打开下载并解压完成后的专题
	 * @param subscriptPath
	 */
	private void openLocalSubscript(String subscriptPath, String title) {
		String indexUrl = AppPaths.ROOT_PATH + File.separator + "subscript" + File.separator
				+ subscriptPath + File.separator + "index.html";
		String localPath = AppPaths.ROOT_PATH + File.separator + "subscript" + File.separator
				+ subscriptPath;
		String zipPath = AppPaths.ROOT_PATH + File.separator + "subscript" + File.separator + "temp" + File.separator
				+ subscriptPath + ".zip";

		// A missing index.html means extraction did not complete. The method then shows a toast,
		// deletes the extracted folder and the zip, refreshes the subscription list, and removes
		// the download task matched by name alone.
		File indexFile = new File(indexUrl);
		if (!indexFile.exists()) {//解压失败情况，删除解压的文件和下载任务
			ToastUtils2.showToast(activity, activity.getString(R.string.downloadres_localfilenotexists));
			File file = new File(localPath);
			File zipFile = new File(zipPath);
			if (file.exists()) {
				AttachVideoHelper.deleteFile(file);
			}
			if (zipFile.exists()) {
				AttachVideoHelper.deleteFile(zipFile);
			}
			MyAndFriendsSubDataFragment.notifyDataChanged(activity);
			DownloadTask task = new DownloadTask(subscriptPath, null, null, null, null, null,0);
			DownloadManager.getInstance(activity).deleteTask(task);
			return;
		}
		String url = "file://" + AppPaths.ROOT_PATH + File.separator + "subscript" + File.separator
				+ subscriptPath + File.separator + "index.html";
		WebViewerParams params = new WebViewerParams();
		params.setTitle(title);
		params.setUrl(url);
		params.setUseClientTool(1);
		Intent intent = new Intent(activity, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		intent.putExtra("isLocal", true);//自定义这是本地路径，
		// This static flag is switched before the launch, so the bridge treats the page that opens
		// as local.
		JsBridge.isRemotePage = false;
		activity.startActivity(intent);
	}

	/**
	 * 解压下载完的专题
	 */
	private void unzipSubscript(final String zipPath, final String subscriptName, final String title) {
		// The dialog is not cancelable and is shown from onStart. Success moves images, opens the
		// package and dismisses the dialog; failure dismisses it and offers a retry.
		ZipExtractor extractor = new ZipExtractor();
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setTitleText("提示");
		dialog.setMessage("专题包正在解压，请耐心等待");
		dialog.setCancelable(false);
		extractor.setListener(new ZipExtractor.Listener() {

			@Override
			public void onStart() {
				unzipping = true;
				dialog.show();
			}

			@Override
			public void onSuccess(File[] pathFile) {
				unzipping = false;
				findImageFile(subscriptName);
				openLocalSubscript(subscriptName,title);
				dialog.dismiss();
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onFailure() {
				unzipping = false;
				showUnzipFailed(zipPath, subscriptName, title);
				dialog.dismiss();
			}
		});

		File file = new File(zipPath);
		// If the zip is absent, no extraction starts and no dialog appears. Extraction goes into
		// SUBSCRIPT_DIR with a fixed password.
		if (file.exists()) {
			extractor.extract(file, SUBSCRIPT_DIR, "<ZIP_PASSWORD>", true);
		}
	}

	/**
	 * 显示专题解压失败弹窗
	 */
	private void showUnzipFailed(final String zipPath, final String subscriptName, final String title) {
		// Confirming retries the unzip with the same arguments. Cancel only closes the dialog and
		// leaves the zip in place.
		final ConfirmDialog failDialog = new ConfirmDialog(activity);
		failDialog.setMessage("专题解压失败，请重新点击进行解压！");

		failDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				unzipSubscript(zipPath, subscriptName, title);
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * 查找解压完的包中是否有images文件夹下的图片
	 * @param subscript
     */
	private void findImageFile(String subscript) {
		// Only the top level of the package folder is scanned. A file whose name contains a
		// backslash images prefix, for example "images\a.png", loses its first seven characters to
		// become "a.png" and is moved into the images subfolder.
		File dir = new File(SUBSCRIPT_DIR + subscript);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				String name = file.getName();
				if (name.contains("images\\")) {
					name = name.substring(7);
					copyImage(name,file.getName(), subscript);//将解压后的图片拷贝到本地下载好的专辑里
					continue;
				}
			}
		}
	}

	/**
	 * 将解压出来的图片拷贝到本地文件夹
	 * @param name 图片名
     * @param source 来源地址
     * @param subscript 要拷贝到的目标地址
     */
	private void copyImage(String name, String source, String subscript) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		File file =null;
		try {
			 // The source is looked up by its full on-disk name inside the package folder; if it
			 // is missing, the method returns without writing.
			 file = new File(SUBSCRIPT_DIR + File.separator + subscript, source);
			if (file.exists()) {
				bis = new BufferedInputStream(new FileInputStream(file));
			} else {
				return;
			}
			// The target is images/<name> inside the package. If that folder does not exist, the
			// FileOutputStream constructor throws, and the exception is printed.
			bos = new BufferedOutputStream(new FileOutputStream(new File(SUBSCRIPT_DIR + File.separator + subscript + File.separator + "images", name)));
			byte[] buf = new byte[1024];
			int len;
			while ((len = bis.read(buf)) != -1) {
				bos.write(buf, 0, len);
				bos.flush();
			}
			// The source file is deleted only after every chunk has been written, so a failed copy
			// leaves it in place.
			file.delete();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed in finally, each in its own try, so a failure closing one
			// does not skip the other.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private boolean isSameResource(Resource res1, Resource res2) {
		// Two resources match only when both are non-null and have the same catalog id and key; a
		// null on either side never matches.
		if (res1 != null && res2 != null) {
			if (StringUtils2.isEqual(res1.getCataid(), res2.getCataid())
				&& StringUtils2.isEqual(res1.getKey(), res2.getKey())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Holds the step to run once the login check has passed and the resource is still current.
	 */
	private interface ResourceCallback {
		void onResult(Resource res);
	}
	
	/**
	 * Listener stored through setListener.
	 */
	public interface CompletionListener {
		void onComplete();
	}
}
