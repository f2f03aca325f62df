package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.widget.NoticeListAdapter;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.common.PrefsUtil;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.common.PreviewConfig;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor screen for composing a notice, or a note when currentMode is ExtraConstants.MODE_NOTE.
 * The recipients selected so far live in the static receiverListOne and receiverListTwo, so they
 * outlive a single instance of this screen.
 */
public class CreateNoticeActivity2 extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, ExpressionPanelListener, NotePanelFragment.VoiceRecordListener {
	private static final int CLOUD_DISK_REQUEST = 0xff55;
	public static final int REQUEST_CODE_CC_RECEIVER = 0xff28;
	public static final int REQUEST_CODE_RECEIVER = 65367;
    protected NoticeInfo notice;
	protected NoticeListAdapter noticeAdapter;
	private List<NoticeInfo> noticeList;
	/**
	 * Static, so the count is shared by every instance and survives this screen. The draft restore
	 * and the delete popup keep it in step with selectedImages.
	 */
	public static int imageCount = 0;

	private TopicGridView attachmentGrid;
    private RelativeLayout notePanelView;
	// 相册和照片相关
	private List<ImageItem> selectedImages;
	private List<ImageItem> imageItems;

	protected EditText contentEdit;
	protected EditText titleEdit;
	private View emptyHintView;

	private TextLengthWatcher titleWatcher;
	private TextLengthWatcher contentWatcher;
	private int maxImageCount = 9;
	private int noticeMode;
	private int courseIdMode;
	private NoticeInfo editingNotice;

	private Button addButton;
	private Button addCsButton;
	protected TextView anchorView;
	protected View panelView;
	protected View csLine;
	private ImageView notePanelToggle;
	protected TextView countView;
	private TextView sendView;
	private UserInfo userInfo;
	protected View contentView;
	protected View ccTab;
	protected View progressView;
	private TextView loadingTextView;
	private TextView backView;
	protected Context context;
	protected int noticeType;
	private View headerView;
	private WordWrapViewReceiver attachWrapReceiver;
	private WordWrapViewReceiver ccWrapView;
	private AttachmentViewLayout attachmentLayout;
	private NoteAttachmentHelper attachmentManager;
	private String sourceUrl;
	private int sendMode;

	private FrameLayout contentContainer;
	private LinearLayout unreadRemindLayout;
	private ImageView remindImageView;
	private TextView reminderView;
	private ListView noticeListView;
	private TextView hintView;
	private TextView allTextView;
	private LinearLayout allLayout;
	protected int currentMode = 0;

	private ContentView contentView2;
	private String draftKeySuffix;
	private SharedPreferences preferences;
	private boolean draftRestored = false;
	private boolean editMode = false;

    private void showDiscardDialog() {
        com.elnoren.core.widget.ConfirmDialog dialogView =
                new com.elnoren.core.widget.ConfirmDialog(context);
        dialogView.setMessage("亲，您真的要放弃此次编辑吗？");
        dialogView
                .setPositiveButton(getString(R.string.Timeline_code_Sure),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // In edit mode, confirming only hides the progress view and stops
                                // the uploading state, so the screen stays open. Otherwise
                                // confirming closes the screen.
                                if (editMode) {
                                    progressView.setVisibility(View.GONE);
									setUploading(false);
                                } else {
                                    finish();
                                }
                            }
                        })

                .setNegativeButton(getString(R.string.Timeline_code_Cancel),
                        null).show();
    }

	protected View createContentView() {
		return getLayoutInflater().inflate(R.layout.create_notify_view2, null);
	}

	private void initViews() {
		noticeListView = (ListView) findViewById(R.id.listView);
		addButton = (Button) headerView.findViewById(R.id.btn_add);// 添加接收者(至)
		titleEdit = (EditText) headerView.findViewById(R.id.etTitle);// 标题
		contentEdit = (EditText) headerView.findViewById(R.id.etContent);// 内容

		// The hint is 14 dip regardless of the edit text's size. The span covers the whole string,
		// and SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading to text typed next to it.
		SpannableString ss = new SpannableString("正文");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentEdit.setHint(new SpannedString(ss));

		backView = (TextView) findViewById(R.id.tvCanncel);// 取消按钮
		sendView = (TextView) findViewById(R.id.tvSend);// 发送按钮
		attachmentGrid = (TopicGridView) headerView.findViewById(R.id.imgGridView);// 图片
		emptyHintView = findViewById(R.id.llImgChooseTip);// 添加图片提示
		notePanelToggle = (ImageView) findViewById(R.id.iv_operation);

		countView = (TextView) headerView.findViewById(R.id.tv_notice_title);
		contentView = headerView.findViewById(R.id.vg_receiver);
		contentView.setOnClickListener(this);
		panelView = headerView.findViewById(R.id.v_line_1);
		csLine = headerView.findViewById(R.id.view_cs);
		ccTab = headerView.findViewById(R.id.vg_receiver_cs);
		ccTab.setOnClickListener(this);
        addCsButton = (Button) headerView.findViewById(R.id.btn_add_cs);
        addCsButton.setOnClickListener(this);
		anchorView = (TextView) findViewById(R.id.tvTitle);
		attachmentLayout = (AttachmentViewLayout) headerView.findViewById(R.id.ll_add_attachment);
		attachmentLayout.setEditMode(true);
		attachmentLayout.setShowTailView(false);
		notePanelView = (RelativeLayout) findViewById(R.id.rlOperaPanel);
		contentContainer = (FrameLayout) findViewById(R.id.fl_footer_panel);
		unreadRemindLayout = (LinearLayout) headerView.findViewById(R.id.ll_UnreadNoticeRemind);
		reminderView = (TextView) headerView.findViewById(R.id.tv_UnreadNoticeRemind);
		unreadRemindLayout.setOnClickListener(this);
		remindImageView = (ImageView) findViewById(R.id.iv_remind);
		remindImageView.setOnClickListener(this);
		hintView = (TextView) findViewById(R.id.tv_unread_count);
        hintView.setVisibility(View.GONE);
		allTextView = (TextView) headerView.findViewById(R.id.tv_all);
		allLayout = (LinearLayout) headerView.findViewById(R.id.ll_all);
		// Note mode swaps the labels and the camera icon and skips the send-permission request.
		// Notice mode fetches reminder permissions, and sendMode 1 shows "done" instead of "send".
		if (currentMode == ExtraConstants.MODE_NOTE) {
            remindImageView.setBackgroundResource(R.drawable.note_pic_camera);
            contentEdit.setHint(getResources().getString(R.string.topic_content_hint));
            sendView.setText(getResources().getString(R.string.pcenter_notes_edit_finish));
            titleEdit.setHint(getResources().getString(R.string.note_attach_linker_title));
        } else {
            remindImageView.setBackgroundResource(R.drawable.icon_remind);
			loadNoticeSendAuth();
			if (sendMode == 1) {
				sendView.setText(R.string.commen_done);
				contentEdit.requestFocus();
			} else {
				sendView.setText(R.string.button_send);
			}
        }

		this.contentView2 = (ContentView) headerView.findViewById(R.id.contentView);
		ImageGridAdapter gridViewAdapter = new ImageGridAdapter(this);
		attachmentGrid.setAdpter(gridViewAdapter);
		attachmentGrid.setOnItemClickListener(new TopicGridView.ItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent();
				// The grid shows one more cell than there are selected images. The index equal to
				// the size is the trailing "add image" button, and every other index is an
				// existing image.
				if (position == selectedImages.size()) {// 添加图片,点击按钮事件
					ActivityUtils.hideSoftInput(CreateNoticeActivity2.this,
							attachmentGrid);
					chooseImages();// 添加图片逻辑
				} else {
					// 传递当前选择的图片集合（不包括添加图片的按钮）
					intent.setClass(CreateNoticeActivity2.this,
							AlbumGalleryActivity.class);//添加图片后，点击展开图片事件
					// Before the gallery opens, every non-null image is marked editable,
					// replaceable and showing options. A missing config gets a new one.
					applyPreviewConfigs();
					intent.putExtra("selectedBmp", (java.io.Serializable) selectedImages);
					intent.putExtra("position", position);// 图片位置
					startActivityForResult(intent, 65315);

				}
			}
		});

		attachmentGrid.setOnItemLongClickListener(new TopicGridView.ItemLongClickListener() {

			@Override
			public boolean onItemLongClick(View view, int position) {
				// Long-pressing the "add image" cell is not consumed, so no delete popup opens for
				// it.
				if (position == selectedImages.size()) {
					return false;
				}
				showDeletePopup(view, position);
				return true;
			}
		});

		addButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		sendView.setOnClickListener(this);
		// With a notice being edited, the send button is enabled and shown at once, without
		// waiting for the text watchers.
		if (editingNotice != null) {
			if (sendMode == 1) {
				sendView.setText(R.string.commen_done);
			} else {
				sendView.setText(R.string.button_send);
			}
			sendView.setTextColor(getResources().getColor(R.color.blue_0099ff));
			sendView.setClickable(true);
            sendView.setVisibility(View.VISIBLE);
        }
		notePanelToggle.setOnClickListener(this);

		// The arguments 0 and 1 tell the watchers apart, title and content respectively.
		titleWatcher = new TextLengthWatcher(0);
		contentWatcher = new TextLengthWatcher(1);

		titleEdit.addTextChangedListener(titleWatcher);
		contentEdit.addTextChangedListener(contentWatcher);

		progressView = findViewById(R.id.loading_view);
		loadingTextView = (TextView) findViewById(R.id.tvLoading);

		attachWrapReceiver = (WordWrapViewReceiver) headerView.findViewById(R.id.view_wordwrap);

		ccWrapView = (WordWrapViewReceiver) headerView
				.findViewById(R.id.view_wordwrap_cs);

		// The header is added before setAdapter is called. Older ListView versions reject
		// addHeaderView once an adapter has been set.
		noticeListView.addHeaderView(headerView);
		noticeListView.setDivider(null);
		noticeListView.setBackgroundColor(Color.parseColor("#ffffff"));

		//初始化适配器
		initAdapter(noticeList, context);

		noticeListView.setAdapter(noticeAdapter);
		attachWrapReceiver.inputView.setOnFocusChangeListener(this);
		ccWrapView.inputView.setOnFocusChangeListener(this);
	}

	/**
	 * Overridable so subclasses can supply a different list adapter. It must set noticeAdapter
	 * before setAdapter is called.
	 */
	protected void initAdapter(List<NoticeInfo> noticeList, Context context) {
		noticeAdapter = new NoticeListAdapter(noticeList, context);
	}

	private void applyPreviewConfigs() {
		if (selectedImages != null && !selectedImages.isEmpty()) {
			for (ImageItem item : selectedImages) {
				if (item == null) {
					continue;
				}
				PreviewConfig config = item.getConfig();
				if (config == null) {
					config = new PreviewConfig();
				}
				config.setEdit(1);
				config.setReplace(1);
				config.setShowOpt(1);
				item.setConfig(config);
			}
		}
	}

	private void showDeletePopup(View mAnchor, final int position) {
		View contentViewPopup = LayoutInflater.from(this).inflate(
				R.layout.pw_toolbar_1, null);
		final PopupWindow popupWindow = new PopupWindow(contentViewPopup,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		popupWindow.setOutsideTouchable(true);
		Button btn = (Button) contentViewPopup.findViewById(R.id.btn);
		btn.setText(getString(R.string.common_delete));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
				// position is captured when the popup opens. The list must not change while the
				// popup is showing, or this removes a different image. The counter is decremented
				// together with the list.
				selectedImages.remove(position);
				imageCount--;
				attachmentGrid.refresh();// 刷新界面
				refreshSendButton();
			}
		});

		// The popup is measured with unspecified specs so its natural size is known before it is
		// shown. That size is needed for the offsets.
		contentViewPopup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int menuHeight = contentViewPopup.getMeasuredHeight();
		int menuWidth = contentViewPopup.getMeasuredWidth();
		// Centers the popup horizontally over the tapped cell. When the popup is at least as wide
		// as the cell, the offset is 0 so it lines up with the left edge. Example: cell 200, popup
		// 120 gives offset 40.
		int hOff = (mAnchor.getWidth() - menuWidth) / 2;
		int winWidth = mAnchor.getWidth();
		if (winWidth > menuWidth)
			hOff = (mAnchor.getWidth() - menuWidth) / 2;
		else {
			hOff = 0;
		}

		// A vertical offset of minus the popup height minus the anchor height puts the popup
		// directly above the cell instead of below it.
		popupWindow.showAsDropDown(mAnchor, hOff, -menuHeight - mAnchor.getHeight());
		DialogManager.getInstance().register(popupWindow);
	}

	/**
	 * Restores the saved title, content, images, attachments and recipients from preferences.
	 * Every key carries the draft key suffix, so each draft has its own set of entries. A draft
	 * saved under another user id is cleared instead of loaded, so one account never sees another
	 * account's draft. Edit, forward and resend modes skip restoring entirely, because their
	 * content comes from the existing notice.
	 */
	protected void restoreDraft2() {
		String suffix = getDraftKeySuffix();

		String userid = preferences.getString("userId"+suffix, "");
		if (!userid.equals(userInfo.getId())) {
			clearDraft();
			return;
		}

		// This branch is empty on purpose. In these three modes nothing from the draft is applied.
		if (noticeMode == ExtraConstants.NOTICE_MODE_EDIT || noticeMode == ExtraConstants.NOTICE_MODE_FORWARD
				|| noticeMode == ExtraConstants.NOTICE_MODE_RESEND) {
		} else {
			String title = preferences.getString("topicTitle"+suffix, "");
			String noticeContent = preferences.getString("topicContent"+suffix, "");
			String imgPaths = preferences.getString("selectImg"+suffix, "");
			String attachmentString = preferences.getString("list_attachment"+suffix,
					"");
			Type type = new TypeToken<ArrayList<Attachment>>(){}.getType();
			if (!TextUtils.isEmpty(attachmentString)) {
				ArrayList<Attachment> attachmentList = (ArrayList<Attachment>) JsonParser.getInstance().fromJson(
						attachmentString, type);
				// The saved attachments are added only when noticeList is non-null. Without that,
				// the stored attachment JSON is parsed and then dropped.
				if (noticeList != null) {
					// Each saved Attachment becomes a one-element list, so the helper receives the
					// items one by one and unchanged.
					attachmentManager.addAttachments(attachmentList, new NoteAttachmentHelper.Converter<Attachment>() {
						@Override
						public List<Attachment> convert(Attachment data) {
							List<Attachment> list = new ArrayList<Attachment>();
							list.add(data);
							return list;
						}

						@Override
						public Class<Attachment> getItemClass() {
							return Attachment.class;
						}
					});
				}
			}
			// Recipients are restored only when this is not a course-id launch and the source URL
			// does not name a circle. In those two cases the recipients are presumably fixed by
			// the launch context, so restoring saved ones would mix in a second set.
			if (courseIdMode != 1 && (StringUtil.isEmpty(sourceUrl) || sourceUrl.indexOf("circleId") == -1)) {
				type = new TypeToken<ArrayList<Group>>() {
				}.getType();
				String receiverGroup = preferences.getString("receiver_group"+suffix, "");
				if (!TextUtils.isEmpty(receiverGroup)) {
					ArrayList<Group> groupList = (ArrayList<Group>) JsonParser.getInstance().fromJson(receiverGroup,
							type);
					// A parse result of null is skipped, so a stored value that cannot be parsed
					// adds nothing instead of failing.
					if (groupList != null)
						receiverListOne.list_group.addAll(groupList);
				}
				// Keys ending in "2" feed receiverListTwo, the second recipient row (the CC tab);
				// the others feed receiverListOne. Swapping them would move saved recipients into
				// the wrong row.
				String receiverGroup2 = preferences.getString("receiver_group2"+suffix, "");
				if (!TextUtils.isEmpty(receiverGroup2)) {
					ArrayList<Group> groupList2 = (ArrayList<Group>) JsonParser.getInstance().fromJson(receiverGroup2,
							type);
					if (groupList2 != null)
						receiverListTwo.list_group.addAll(groupList2);
				}
				type = new TypeToken<ArrayList<AttChatGroup>>() {
				}.getType();
				String receiverAttChatGroup = preferences.getString("receiver_attchatgroup"+suffix, "");
				if (!TextUtils.isEmpty(receiverAttChatGroup)) {
					ArrayList<AttChatGroup> chatGroupList = (ArrayList<AttChatGroup>) JsonParser.getInstance().fromJson(
							receiverAttChatGroup, type);
					if (chatGroupList != null)
						receiverListOne.list_chat_group.addAll(chatGroupList);
				}
				String receiverAttChatGroup2 = preferences.getString("receiver_attchatgroup2"+suffix, "");
				if (!TextUtils.isEmpty(receiverAttChatGroup2)) {
					ArrayList<AttChatGroup> chatGroupList2 = (ArrayList<AttChatGroup>) JsonParser.getInstance().fromJson(
							receiverAttChatGroup2, type);
					if (chatGroupList2 != null)
						receiverListTwo.list_chat_group.addAll(chatGroupList2);
				}
				type = new TypeToken<ArrayList<ContactsDepartmentInfo>>() {
				}.getType();
				String receiverClazz = preferences.getString("receiver_dept"+suffix, "");
				if (!TextUtils.isEmpty(receiverClazz)){
					ArrayList<ContactsDepartmentInfo> deptList = (ArrayList<ContactsDepartmentInfo>) JsonParser.getInstance().fromJson(receiverClazz,type);
					if (deptList != null)
						receiverListOne.list_dept.addAll(deptList);
				}
				String receiverClazz2 = preferences.getString("receiver_dept2"+suffix, "");
				if (!TextUtils.isEmpty(receiverClazz2)) {
					ArrayList<ContactsDepartmentInfo> deptList2 = (ArrayList<ContactsDepartmentInfo>) JsonParser.getInstance().fromJson(receiverClazz2, type);
					if (deptList2 != null)
						receiverListTwo.list_dept.addAll(deptList2);
				}
				// 联系人
				type = new TypeToken<ArrayList<ContactPersonInfo>>() {
				}.getType();
				String contactPersons = preferences.getString("receiver_contact"+suffix, "");
				if (!TextUtils.isEmpty(contactPersons)) {
					ArrayList<ContactPersonInfo> persons = (ArrayList<ContactPersonInfo>) JsonParser.getInstance().fromJson(
							contactPersons, type);
					if (persons != null) {
						// Contacts with an empty name are dropped before they are added, so the
						// recipient chips never show a blank entry.
						removeUnnamedPersons(persons);
						receiverListOne.addPersonList(persons);
					}
				}
				String contactPersons2 = preferences.getString("receiver_contact2"+suffix, "");
				if (!TextUtils.isEmpty(contactPersons2)) {
					ArrayList<ContactPersonInfo> persons2 = (ArrayList<ContactPersonInfo>) JsonParser.getInstance()
							.fromJson(contactPersons2,type);
					if (persons2 != null) {
						removeUnnamedPersons(persons2);
						receiverListTwo.addPersonList(persons2);
					}
				}

				type = new TypeToken<ArrayList<Clazz>>() {
				}.getType();
				String receiverClasses = preferences.getString("receiver_clazz"+suffix, "");
				if (!TextUtils.isEmpty(receiverClasses)) {
					ArrayList<Clazz> classes = (ArrayList<Clazz>) JsonParser.getInstance().fromJson(receiverClasses,
							type);
					if (classes != null)
						receiverListOne.list_clazz.addAll(classes);
				}
				String receiverClasses2 = preferences.getString("receiver_clazz2"+suffix, "");
				if (!TextUtils.isEmpty(receiverClasses2)) {
					ArrayList<Clazz> classes2 = (ArrayList<Clazz>) JsonParser.getInstance().fromJson(receiverClasses2,
							type);
					if (classes2 != null)
						receiverListTwo.list_clazz.addAll(classes2);
				}
			}
			if (title.length() > 0) {
				this.titleEdit.setText(title);
				this.titleEdit.setSelection(title.length());
			}
			if (noticeContent.length() > 0) {
				this.contentEdit.setText(noticeContent);
				this.contentEdit.setSelection(noticeContent.length());
			}
			// Paths are stored joined by ";". Files deleted since the draft was saved are skipped.
			// Example: "a.jpg;b.jpg" where only a.jpg still exists restores one image and sets
			// imageCount to 1.
			if (imgPaths.length() > 0) {

				// The hint is made visible on both branches.
				emptyHintView.setVisibility(View.VISIBLE);

				String[] paths = imgPaths.split(";");
				int count = 0;
				for (String path : paths) {
					ImageItem item = new ImageItem();
					item.setImagePath(path);

					if (new File(path).exists()) {
						selectedImages.add(item);
						count++;
					}
				}

				// imageCount is static and shared. It is overwritten here with the number of files
				// that still exist, not with the number of stored paths.
				imageCount = count;
				attachmentGrid.refresh();
			} else {
				emptyHintView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Asks the server which reminder channels this user may use. The remind icon is hidden only
	 * when email, SMS and voice reminders are all turned off. It returns early with a toast, and
	 * without a request, when there is no network or no logged-in user.
	 */
	private void loadNoticeSendAuth() {
	    String recourseId = PrefsUtil.getString(context,
				"ds", null);
	    String noticeId = PrefsUtil.getString(context, "noticeId_s",
				null);
		// 检查网络
		if (!FileDownloader.isNetworkAvailable(context)) {
			ToastUtils2.showNoNetwork(context);
			return;
		}

		if (LoginManager.getInstance(context).getCurrentUser() == null) {
            ToastUtils2.showText(context, "未登录");
			return;
		}

		String roleId = null;
		// Role "14" is sent only when the "ds" preference has a value. Otherwise the role is null.
		if (!TextUtils.isEmpty(recourseId)) {
			roleId = "14";
		}

		String url = ApiUrls.getNoticeSendAuthUrl(context, roleId, noticeId);
		new HttpTask<NoticeSendAuthInfo>(context, url, NoticeSendAuthInfo.class, new TaskCallback() {
			@Override
			public void onPostExecute(Object object) {
				TData result = (TData) object;
				// Only a result of 1 counts as success. Any other value shows the server's error
				// message, and the icon visibility stays as it was.
				if (result.getResult() == 1) {
					NoticeSendAuthInfo info = (NoticeSendAuthInfo) result.getData();
					if (info.getShowEmailRemindSet() == 0 && info.getShowSmsRemindSet() == 0 &&
							info.getShowVoiceRemindSet() == 0) {
						remindImageView.setVisibility(View.GONE);
					} else {
						remindImageView.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtils2.showText(context, result.getErrorMsg());
				}
			}
		}).execute();
    }

	/**
	 * Walks backward so removing an item does not shift the entries still to be checked.
	 */
	private void removeUnnamedPersons(List<ContactPersonInfo> persons) {
		if (persons == null)
			return;
		// 去除姓名为空的联系人
		for (int i = persons.size() - 1; i >= 0; i--) {
			if (TextUtils.isEmpty(persons.get(i).getName())) {
				persons.remove(i);
			}
		}
	}

	protected void openResourceSelector() {
		Intent intent = ResourceSelectorFragment.createIntent(this, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal());
		if (intent != null) {
			startActivityForResult(intent, 65319);
		}
	}

	/**
	 * Produces "data={\"general\":0}". It returns an empty string only if building the JSON fails.
	 */
	protected String buildGeneralParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("general", 0);
			return "data=" + object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * These two lists are static and restoreDraft2 only appends to them. Anything left over from
	 * an earlier screen stays in them unless it is cleared elsewhere.
	 */
	public static SelPersonInfo receiverListOne = new SelPersonInfo();
	public static SelPersonInfo receiverListTwo = new SelPersonInfo();

}
