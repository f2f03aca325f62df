package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.loader.app.LoaderManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.email.view.recipients.TokenCompleteTextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.app.InputMethodHelper;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.ui.ChatUiHelper;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.dao.RecentPictureDao;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadTask;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.dao.NotifyHistoryLoader;
import com.elnoren.mobile.notify.widget.NoticeListAdapter;
import com.elnoren.mobile.notify.widget.NoticeResultDialog;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        ExpressionPanelListener, NotePanelFragment.VoiceRecordListener {
    public static final int REQUEST_CODE_IMAGE = 100;
    public static final int REQUEST_CODE_IMAGE_BROWSE = 101;
    public static final int REQUEST_CODE_SEARCH_RECEIVER = 65348;
    private static final int REQUEST_TAKE_PHOTO = 65313;
    private static final int REQUEST_ALBUM_PICK = 65314;
    private static final int REQUEST_PICK_NOTE_BOOK = 65315;
    private static final int REQUEST_PICK_NOTE = 65347;
    private static final int CLOUD_DISK_REQUEST = 65365;
    private static final int REQUEST_ADD_REMIND = 61222;
    private static final int REQUEST_EDIT_REMIND = 61252;
    private static final int REQUEST_CODE_PERMISSION = 6;
    private static final int REQUEST_CODE_VISIBILITY = 1080;
    private static final int REQUEST_SELECT_CONVERSATION = 65366;
    private static final int REQUEST_SELECT_GROUP = 65360;
    private static final int REQUEST_SELECT_COURSE = 65361;
    private static String operationTag = "operation";
    private static String voiceFragmentTag = "voice";
    private static final int REQUEST_CODE_PREVIEW = 99999;
    private static int atRequestCode = 65331;
    public static final int REQUEST_SELECT_RECEIVER = 65298;
    public static final int REQUEST_SELECT_CC = 65299;
    public static final int REQUEST_SELECT_COPY_TO = 65299;
    public static final int REQUEST_CODE_FORWARD = 65367;
    public static final int REQUEST_SELECT_CLAZZ = 65300;
    public static final int REQUEST_SELECT_GROUP_MEMBER = 65320;
    public static final int REQUEST_CODE_VOICE = 62247;
    public static final int RESULT_CODE_IMAGE = 101;
    public static final int FLAG_SINGLE_SELECT = 1;
    public static final int FLAG_MULTI_SELECT = 1;
    public static final int REQUEST_CODE_SETTING = 999;
    public static final int REQUEST_SELECT_NOTICE = 65317;
    public static final int REQUEST_SELECT_SCHEDULE = 65318;
    public static final int REQUEST_SELECT_FILE = 65319;
    public static final int REQUEST_SELECT_DEPARTMENT = 65320;
    public static final int REQUEST_CODE_GROUP = 65321;
    public static final int REQUEST_CODE_CONTACT = 65346;
    public static final int RESULT_NONE = 0;
    public static final int RESULT_OK_ITEM = 1;

    public static int imageCount;
    public static SelPersonInfo receiverListOne = new SelPersonInfo();
    public static SelPersonInfo receiverListTwo = new SelPersonInfo();

    protected View contentView;
    protected TextView countView;
    protected Context context;
    protected ChatUiHelper chatUiHelper;
    protected View ccTab;
    protected View panelView;
    protected View bottomView;
    protected NoticeListAdapter noticeAdapter;
    protected int contentMode;
    protected NoticeInfo replyNotice;
    NotePanelFragment notePanel;
    private WordWrapViewReceiver receiverWrapView;
    private WordWrapViewReceiver ccWrapView;
    private int courseIdMode;
    private int noticeMode;
    private NoticeResultDialog resultDialog;
    private AttachmentViewLayout attachmentLayout;
    private String pendingSelection;
    private String courseId;
    private NotifyHistoryLoader historyDao;
    private NoticeInfo editingNotice;
    private LoaderManager loaderManager;
    private ImageView notePanelToggle;
    private NoteAttachmentHelper attachmentManager;
    private String courseName;
    private String tag;
    private RelativeLayout notePanelView;
    private NoticeMenuFragment footerFragment;
    private TopicGridView attachmentGrid;
    private TextView hintView;
    private TextView reminderView;
    private Button addButton;
    private Button addCsButton;
    private NoticeUploadTask noticeSubmitTask;
    private Bundle savedBundle;
    private ArrayList<Attachment> attachments;
    private TextView loadingTextView;
    private SharedPreferences preferences;
    private UserInfo userInfo;
    private View toolbarView;
    private File cameraFile;
    private String photoPath;
    private View rootView;
    private View footerPanel;
    private List<ImageItem> selectedImages;
    private List<ImageItem> originalImages;
    private View emptyHintView;
    private TextLengthWatcher titleLengthWatcher;
    private TextLengthWatcher contentLengthWatcher;
    private int sendMode;
    private String remark;
    private int pendingCount;
    private boolean isTitleEmpty;
    private FrameLayout contentContainer;
    private LinearLayout unreadRemindLayout;
    private TextView remindTextView;
    private NoticeRemindInfo remindInfo;
    private ImageView remindImageView;
    private RecentPictureDao imageDao;
    private ContentView noteContentView;
    private ImageItem pendingImage;
    private UserInfo currentUser;
    private UUID uploadId;
    private ArrayList<ForwardPictureInfo> forwardPictures;
    private TextView titleView;
    private String draftText;
    private TextView allTextView;
    private LinearLayout allLayout;
    private String replySubject;
    private View headerView;
    private ListView noticeListView;
    private List<NoticeInfo> noticeList;
    private int fromCommon;
    protected TextView anchorView;
    protected EditText contentEdit;
    protected EditText titleEdit;
    protected View progressView;
    private boolean popupVisible = false;
    private boolean editMode = false;
    private boolean draftRestored = false;
    private boolean allowEdit = true;
    private int maxImageCount = 9;
    private Handler mainHandler = new Handler();
    private boolean canChangeReceiver = true;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
    protected int currentMode = 0;
    private List<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    private List<Clazz> selectedClasses = new ArrayList<Clazz>();
    public String noticeLabel = "通知";
    private int footerState = 100;
    private boolean chatMode = false;
    private boolean chatModeFlag = false;
    protected Handler uiHandler = new Handler();

    // Keeps the static receiver list in step with the tokens of the receiver input
    private TokenCompleteTextView.TokenListener<Parcelable> receiverTokenListener = new TokenCompleteTextView.TokenListener() {
        @Override
        public void onTokenRemoved(Object token) {
            removeToken((Parcelable) token);
        }

        @Override
        public void onTokenAdded(Object token) {
            addToken((Parcelable) token);
        }

        public void addToken(Parcelable parcelable) {
            CreateNoticeActivity2.receiverListOne.addItem(parcelable);
        }

        public void removeToken(Parcelable parcelable) {
            CreateNoticeActivity2.receiverListOne.removeItem(parcelable);
        }
    };

    // Keeps the static cc list in step with the tokens of the cc input
    private TokenCompleteTextView.TokenListener<Parcelable> ccTokenListener = new TokenCompleteTextView.TokenListener() {
        @Override
        public void onTokenRemoved(Object token) {
            removeToken((Parcelable) token);
        }

        @Override
        public void onTokenAdded(Object token) {
            addToken((Parcelable) token);
        }

        public void addToken(Parcelable parcelable) {
            CreateNoticeActivity2.receiverListTwo.addItem(parcelable);
        }

        public void removeToken(Parcelable parcelable) {
            CreateNoticeActivity2.receiverListTwo.removeItem(parcelable);
        }
    };
    private List<String> imagePaths = new ArrayList<>();
    private Handler delayHandler = new Handler();
    private GroupSelector.GroupCallback groupSelectListener = new GroupSelector.GroupCallback() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            CreateNoticeActivity2.this.addGroupsAsAttachments(list);
            CreateNoticeActivity2.this.refreshAttachmentView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        noticeList = new ArrayList<>();
        // Both receiver lists are static, so a previous instance's selections would leak into this
        // screen unless cleared before the intent extras are applied.
        receiverListOne.clear();
        receiverListTwo.clear();
        currentUser = LoginManager.getInstance(context).getCurrentUser();
        loaderManager = getSupportLoaderManager();

        rootView = createContentView();
        headerView = getLayoutInflater().inflate(R.layout.create_notify_view2_header, null);

        historyDao = new NotifyHistoryLoader(this);

        attachments = new ArrayList<Attachment>();
        setContentView(rootView);
        resultDialog = new NoticeResultDialog(this);
        preferences = getSharedPreferences("notice_info", Context.MODE_PRIVATE);

        Intent intent = getIntent();

        SelPersonInfo selPersonInfo2 = intent.getParcelableExtra("selPersonInfo");
        SelPersonInfo selPersonInfo3 = intent.getParcelableExtra("selPersonInfo1");
        ArrayList selSubjectItems = intent.getParcelableArrayListExtra("selSubjectItems");
        canChangeReceiver = intent.getBooleanExtra("canChangeReceiver", true);
        fromCommon = intent.getIntExtra("from_common", 0);
        sendMode = intent.getIntExtra("isShowCs", 0);
        tag = intent.getStringExtra("tag");
        currentMode = intent.getIntExtra(ExtraConstants.EXTRA_UI_FLAG, 0);
        replyNotice = getIntent().getParcelableExtra("replyNotice");

        if (replyNotice != null) {
            // Approval notices: prefix the approver's name when the reply is a plain approve/reject
            if (replyNotice.getSourceType() == 4001 ||
                    replyNotice.getSourceType() == 4002) {

                // Only the first line of the content is compared; the whole original text,
                // including any later lines, is kept after the prefix. A null content would throw
                // here.
                String result = replyNotice.getContent();
                String[] results = result.split("\n");
                String approvalResult = results[0];
                // The prefix is added only when the first line is exactly one of these two words;
                // any other first line leaves the content unchanged.
                boolean agree = approvalResult.equals("同意");
                boolean disagree = approvalResult.equals("拒绝");
                if (agree || disagree) {
                    String prefix = replyNotice.getCreaterName() + "的审批意见: ";
                    replyNotice.setContent(prefix + result);
                }
            }
            noticeList.add(replyNotice);
            // The replies are flattened into the same list right after the notice, then cleared on
            // the notice so they are not held twice.
            if(replyNotice.getReply() != null) {
                noticeList.addAll(replyNotice.getReply());
                replyNotice.setReply(null);
            }

        }

        // The intent's objects replace the static lists outright rather than merging, so the clear
        // above only matters when these extras are absent.
        if (null != selPersonInfo2)
            receiverListOne = selPersonInfo2;
        if (null != selPersonInfo3)
            receiverListTwo = selPersonInfo3;
        // Subject items are appended to whichever receiver list is in place after the replacement
        // above, so they also land in a list that came from the intent.
        if (null != selSubjectItems && !selSubjectItems.isEmpty())
            receiverListOne.addPersonList(selSubjectItems, 10);

        noticeMode = intent.getIntExtra(ExtraConstants.EXTRA_FROM, 0);
        savedBundle = intent.getBundleExtra("args");

        editingNotice = intent.getParcelableExtra("notice");
        userInfo = LoginManager.getInstance(this).getCurrentUser();

        originalImages = new ArrayList<ImageItem>();
        selectedImages = new ArrayList<ImageItem>();

        chatUiHelper = new ChatUiHelper(this);
        initViews();

        // Focus and the soft keyboard are requested after 300 ms so the views laid out in
        // initViews are attached first. By then courseIdMode has been read from the args bundle
        // further down in onCreate, so the check below sees its final value.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new notice whose receivers can be changed starts in the receiver input, unless
                // it is a course notice or the receiver row is hidden; editing, replying or a
                // fixed receiver list starts in the content input.
                if (editingNotice == null && replyNotice == null && canChangeReceiver) {

                    if (courseIdMode == 1) {
                        contentEdit.requestFocus();
                    } else {
                        if (currentMode == ExtraConstants.UI_FLAG_HIDE_RECEIVER) {
                            ActivityUtils.showSoftInput(context, contentEdit);
                        } else {
                            receiverWrapView.inputView.setFocusable(true);
                            InputMethodHelper.showInput(receiverWrapView.inputView);
                        }
                    }
                } else {
                    ActivityUtils.showSoftInput(context, contentEdit);
                }

            }
        }, 300);
        attachmentManager = new NoteAttachmentHelper(this);

        // courseIdMode stays 0 unless the args bundle is present and carries "mFrom"; only mode 1
        // preloads the class list and the course title.
        if (savedBundle != null) {
            courseIdMode = savedBundle.getInt("mFrom");
            List<Clazz> clazzList;
            if (courseIdMode == 1) {
                clazzList = savedBundle.getParcelableArrayList("clazzList");
                courseId = savedBundle.getString("courseid");
                courseName = savedBundle.getString("courseName");

                titleEdit.setText("《" + courseName + "》");
                // The same classes go into the receiver list and into selectedClasses, so a class
                // removed from the receiver view must also be removed from selectedClasses by the
                // item listener.
                receiverListOne.list_clazz.addAll(clazzList);
                refreshSendButton();
                selectedClasses.addAll(clazzList);
            }
        }

        chatUiHelper.setOnImagePickListener(new ChatUiHelper.OnImagePickListener() {
            @Override
            public void onImagePicked(String text) {
                if (pendingImage != null) {
                    // imageCount is static and counts selectedImages; once it reaches
                    // maxImageCount (9), further picks are refused with a toast instead of being
                    // added.
                    if (imageCount >= maxImageCount) {

                        String message = String.format(
                                CreateNoticeActivity2.this.getString(R.string.choose_pic_max_count), maxImageCount);
                        ToastUtils2.showToast(CreateNoticeActivity2.this, message);
                        return;
                    }
                    addImageFromPath(text);

                }
            }
        });
        attachmentManager.setAttachmentLayout(attachmentLayout);

        // An edited notice fills the fields from its own data; only a new notice restores the
        // saved draft.
        if (editingNotice != null) {
            populateFromEditingNotice();
        } else {
            restoreDraft();

        }

        // "ds" is written as "1" for course notices and as null otherwise, so a value left by an
        // earlier course notice is overwritten.
        String pref_send = courseIdMode == 1 ? "1" : null;

        PrefsUtil.putString(context, "ds", pref_send);
        if (fromCommon == 1) {
            anchorView.setText(R.string.pcenter_contents_sendNotice);
            PrefsUtil.putString(context, "sendCandidate_xr", "0");
        } else {
            if (courseIdMode == 1) {
                anchorView.setText(R.string.pcenter_contents_sendNotice);
                contentEdit.setHint("");
                PrefsUtil.putString(context, "sendCandidate_xr", "0");
            } else if (currentMode == ExtraConstants.UI_FLAG_HIDE_RECEIVER) {
                contentView.setVisibility(View.GONE);
                ccTab.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            } else {
                anchorView.setText(R.string.pcenter_notify_letter);
                contentEdit.setHint("");
                PrefsUtil.putString(context, "sendCandidate_xr", "100");
            }
        }
        // A non-null tag overrides the title, hint and "sendCandidate_xr" set by the branches
        // above, whatever fromCommon or courseIdMode were.
        if (tag != null) {
            anchorView.setText(R.string.pcenter_contents_sendNotice);
            contentEdit.setHint("");
            PrefsUtil.putString(context, "sendCandidate_xr", "0");
        }

        // These modes run after the draft or edited notice has been loaded, so the title, content
        // and receivers they set take precedence.
        if (noticeMode == ExtraConstants.FROM_SHARE) {
            initForwardMode();
        }

        if (noticeMode == ExtraConstants.FROM_TRANSFER) {
            initTransferMode();
        }

        if (noticeMode == ExtraConstants.FROM_REPLY) {
            initReplyMode();
        }
        if (noticeMode == ExtraConstants.FROM_REPLY_ALL) {
            initReplyAllMode();
        }

        // For an edited notice its attachments replace any list set by the mode handlers above.
        if (editingNotice != null) {
            attachmentList = editingNotice.getList_attachment();
        }

        // Forwarded pictures are added only for a new notice; they go through addImageFromPath, so
        // the static imageCount is updated.
        if (editingNotice == null && forwardPictures != null && !forwardPictures.isEmpty()) {
            for (int i = 0; i < forwardPictures.size(); i++) {
                ForwardPictureInfo imageItem = forwardPictures.get(i);
                if (!TextUtils.isEmpty(imageItem.getLocalPath())) {
                    addImageFromPath(imageItem.getLocalPath());
                }

            }
        }

        if (attachmentList != null) {
            replaceAttachments(attachmentList);
            refreshAttachmentView();
        }
        refreshSendButton();
        // canChangeReceiver may have been reset from the intent by the transfer or reply handlers.
        // The cc row is hidden only when it is both locked and empty.
        if (!canChangeReceiver) {
            addButton.setVisibility(View.GONE);
            contentView.setClickable(false);
            receiverWrapView.setCanChangeReceiver(false);
            addCsButton.setVisibility(View.GONE);
            ccTab.setClickable(false);
            ccWrapView.setCanChangeReceiver(false);
            if (receiverListTwo.getSize() == 0) {
                ccTab.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }
        }

        footerFragment = new NoticeMenuFragment();
        if (footerFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("UI_FLAG", currentMode);
            footerFragment.setArguments(bundle);
        }
        footerFragment.setCallback(this);
        if (editingNotice != null)
            unreadRemindLayout.setVisibility(View.GONE);

        // The views are given the receiver lists only now, because the mode handlers above may
        // have replaced the static objects; binding earlier would leave the views on stale
        // instances.
        receiverWrapView.setSelPersonInfo(receiverListOne);
        ccWrapView.setSelPersonInfo(receiverListTwo);

        setItemListeners();

    }

    /**
     * Receiver and cc views share the same handling: a removed person or class is dropped from the
     * local selections, and any change re-evaluates the send button.
     */
    private void setItemListeners() {

        // Receiver list listener
        receiverWrapView.setItemListener(new WordWrapViewReceiver.OnItemListener() {
            @Override
            public void onPersonRemoved(ContactPersonInfo contactPersonInfo) {
                removeContact(contactPersonInfo);
            }

            @Override
            public void onClazzRemoved(Clazz clazz) {
                selectedClasses.remove(clazz);
            }

            @Override
            public void onItemsChanged() {
                refreshSendButton();
            }
        });


        // Cc list listener
        ccWrapView.setItemListener(new WordWrapViewReceiver.OnItemListener() {
            @Override
            public void onPersonRemoved(ContactPersonInfo contactPersonInfo) {
                removeContact(contactPersonInfo);
            }

            @Override
            public void onClazzRemoved(Clazz clazz) {
                selectedClasses.remove(clazz);
            }

            @Override
            public void onItemsChanged() {
                refreshSendButton();
            }
        });
    }

    /**
     * Sets up forwarding from the intent. sourceType 0 is treated as a notice and sets fromCommon
     * to 1; any other value uses the letter title.
     */
    private void initForwardMode() {
        attachmentList = getIntent().getParcelableArrayListExtra("attachmentList");
        forwardPictures = getIntent().getParcelableArrayListExtra("pictureList");
        contentMode = getIntent().getIntExtra("sourceType", 0);
        if (contentMode == 0) {
            anchorView.setText(R.string.pcenter_contents_sendNotice);
            fromCommon = 1;
        } else {
            anchorView.setText(R.string.pcenter_notify_letter);
        }
    }


    /**
     * Sets the remark, if present, as the content and the intent title as the subject. Only the cc
     * list is replaced, taken from "selPersonInfo2"; the receiver list is kept.
     */
    protected void initTransferMode() {
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        replySubject = getIntent().getStringExtra("title");
        SelPersonInfo person1 = getIntent().getParcelableExtra("selPersonInfo2");
        remark = getIntent().getStringExtra("remark");
        if (!TextUtils.isEmpty(remark)) {
            contentEdit.setText(remark);

        }
        contentEdit.requestFocus();
        titleEdit.setText(replySubject);
        if (person1 != null) {
            receiverListTwo = person1;
        }
        receiverWrapView.inputView.setFocusable(true);
        InputMethodHelper.showInput(receiverWrapView.inputView);
        anchorView.setText("转发");

    }

    /**
     * Sets the title to "Re:" followed by the subject, or plain "Re:" when there is none.
     * Receivers come from "selPersonInfo" and cc from "selPersonInfo2", each only when present.
     */
    private void initReplyMode() {
        attachmentList = getIntent().getParcelableArrayListExtra("attachmentList");
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        SelPersonInfo person = getIntent().getParcelableExtra("selPersonInfo");
        SelPersonInfo person1 = getIntent().getParcelableExtra("selPersonInfo2");

        replySubject = getIntent().getStringExtra("title");
        contentMode = getIntent().getIntExtra("sourceType", 0);
        if (TextUtils.isEmpty(replySubject)) {
            titleEdit.setText("Re:");

        } else {

            titleEdit.setText("Re:" + replySubject);
        }
        anchorView.setText("回复");

        if (person != null) {
            receiverListOne = person;
        }

        if (person1 != null) {
            receiverListTwo = person1;
        }

        // Approval replies keep the original title and show a smaller grey hint
        if (replyNotice != null && replyNotice.getSourceType() == 4000) {

            if (!TextUtils.isEmpty(replySubject)) {
                titleEdit.setText(replySubject);
            }

            String hint = getString(R.string.common_approval_comments);
            SpannableString htl = new SpannableString(hint);
            // true: size in dp
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
            contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
            htl.setSpan(ass, 0, htl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentEdit.setHint(new SpannedString(htl));
        }
        contentEdit.requestFocus();

    }

    /**
     * Works like reply mode, but also hides the "all" layout and shows the receiver row.
     */
    private void initReplyAllMode() {
        attachmentList = getIntent().getParcelableArrayListExtra("attachmentList");
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        replySubject = getIntent().getStringExtra("title");
        contentMode = getIntent().getIntExtra("sourceType", 0);
        if (TextUtils.isEmpty(replySubject)) {
            titleEdit.setText("Re:");
        } else {

            titleEdit.setText("Re:" + replySubject);
        }
        allLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        anchorView.setText("回复全部");
        SelPersonInfo person = getIntent().getParcelableExtra("selPersonInfo");
        SelPersonInfo person1 = getIntent().getParcelableExtra("selPersonInfo2");

        if (person != null) {
            receiverListOne = person;
        }

        if (person1 != null) {
            receiverListTwo = person1;
        }

        // Approval replies keep the original title and show a smaller grey hint
        if (replyNotice != null && replyNotice.getSourceType() == 4000) {

            if (!TextUtils.isEmpty(replySubject)) {
                titleEdit.setText(replySubject);
            }

            String hint = getString(R.string.common_approval_comments);
            SpannableString htl = new SpannableString(hint);
            // true: size in dp
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
            contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
            htl.setSpan(ass, 0, htl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentEdit.setHint(new SpannedString(htl));
        }

        contentEdit.requestFocus();


    }

    /**
     * imageCount is reset from the list size rather than incremented, so it stays equal to
     * selectedImages.size() after each add.
     */
    private void addImageFromPath(String text) {

        ImageItem imageItem = new ImageItem();
        imageItem.setImagePath(text);
        selectedImages.add(imageItem);
        imageCount = selectedImages.size();
        attachmentGrid.notifyImagesChanged();
    }

    /**
     * Copies the title and content into the inputs with the cursor placed at the end. Images
     * loaded from the server go into both the selected and original lists, so later changes can be
     * compared against the originals.
     */
    private void populateFromEditingNotice() {
        String title = editingNotice.getTitle();
        String content = editingNotice.getContent();
        if (!StringUtil.isEmpty(title)) {
            titleEdit.setText(title);
            titleEdit.setSelection(title.length());
        }

        if (!StringUtil.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }

        List<TopicImage> attachmentList = editingNotice.getImgs();

        if (attachmentList != null && !attachmentList.isEmpty()) {

            for (int i = 0; i < attachmentList.size(); i++) {

                ImageItem imageItem = new ImageItem();
                TopicImage image = attachmentList.get(i);
                imageItem.setImgUrl(image.getImgUrl());
                imageItem.setImagePath(image.getLitimg());
                imageItem.setFromServer(true);
                selectedImages.add(imageItem);
                originalImages.add(imageItem);

            }
            // imageCount is set to the number of server images, which matches selectedImages only
            // because that list was empty before this call.
            imageCount = attachmentList.size();
            attachmentGrid.notifyImagesChanged();
        } else {
            emptyHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the pending image's token time; pendingImage must be non-null. commit() writes
     * synchronously on the calling thread.
     */
    private void recordLastPictureTime() {
        SharedPreferences preferences = context.getSharedPreferences("recent_picture",
                Context.MODE_PRIVATE);
        preferences.edit().putLong("last_picture_time", pendingImage.getTokenTime()).commit();
    }

}
