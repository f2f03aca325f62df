/*
 * Runs a compose screen that gathers a title, a body, pictures, attachments and two receiver
 * holders, then publishes, updates or returns them. Input lands in the two text fields, in
 * selectedImages (drawn by ImageGridAdapter) and in attachmentManager. After each change,
 * refreshSendButton checks again whether sending is allowed. The send button branches three ways.
 * An existing notice goes through uploadNotice and loader 6 as a multipart update. The topic
 * editor uploads its pictures and hands an EditorDiscussionResult back. Everything else runs
 * submitNotice, which builds a NoticeUploadParam, posts it and, on success, sends red packets,
 * links reminders and records receiver history. Leaving goes through onBackPressed, which either
 * finishes or stores a draft in the notice_info preferences under a key suffix from
 * getDraftKeySuffix; restoreDraft reads those keys back in onCreate.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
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
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.android.common.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.email.view.recipients.TokenCompleteTextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseExpressionActivity;
import com.elnoren.mobile.app.InputMethodHelper;
import com.elnoren.mobile.app.KeyboardUtil;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.event.ChatVoiceEvent;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChatUiHelper;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.ui.RedPacketSendActivity;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskCallback;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.CloudDiskIconHelper;
import com.elnoren.mobile.clouddisk.CloudPopupMenu;
import com.elnoren.mobile.clouddisk.CloudFileUploadTask;
import com.elnoren.mobile.clouddisk.UploadProgressPopup;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.fanya.ui.FanYaWebAppActivity;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.fanya.ui.SelTeacherReceiverActivity;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NoteAttachmentFactory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.dao.RecentPictureDao;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.helper.ImageUploader;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.RealNameGuard;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper.Converter;
import com.elnoren.mobile.note.NoteAttachmentHelper.Callback;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.ui.MicroCourseListFragment;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.notify.CircleNoticeUploadTask;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.NoticeUploadTask;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.dao.NotifyHistoryLoader;
import com.elnoren.mobile.notify.model.ValueHolder;
import com.elnoren.mobile.notify.widget.NoticeListAdapter;
import com.elnoren.mobile.notify.widget.NoticeRetryDialog;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.pref.AttachVideoHelper;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.util.ReminderHelper;
import com.elnoren.video.log.Logger2;
import com.gartetor.cache.ImageCache;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.task.HttpTask;
import com.gartetor.task.JsonPostTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor screen for composing a notice, or a note when currentMode is ExtraConstants.MODE_NOTE:
 * new notices, edits, replies and drafts, plus an editor mode (ExtraConstants.TOPIC_EDITOR) that
 * returns its title, text and image paths to the caller. A notice has a title, content, up to
 * maxImageCount images, attachments, receivers and a remind setting.
 * The recipients selected so far live in the static receiverListOne and receiverListTwo, so they
 * outlive a single instance of this screen.
 * Circle mode goes through CircleNoticeUploadTask and every other mode through NoticeUploadTask.
 * Both run on one single-thread executor, so submissions never overlap.
 */
public class CreateNoticeActivity2 extends BaseExpressionActivity implements View.OnClickListener, View.OnFocusChangeListener,
        ExpressionPanelListener, NotePanelFragment.VoiceRecordListener, FooterFragment.Callback {
    /**
     * Plain request and result constants follow. Several distinct names share one value, and
     * onActivityResult dispatches on the value alone, so two names with the same number reach the
     * same branch.
     */
    public static final int REQUEST_CODE_IMAGE = 100;

    public static final int REQUEST_CODE_IMAGE_BROWSE = 101;

    public static final int REQUEST_CODE_SEARCH_RECEIVER = 65348;

    /**
     * Request code for JCameraActivity. Its result carries a JCameraResult whose opt mode 1 holds
     * captured image URIs and whose opt mode 2 holds a video URI.
     */
    private static final int REQUEST_TAKE_PHOTO = 65313;

    /**
     * Request code for AlbumActivity, used by openAlbumPicker and by the choose_pick button. The
     * returned list replaces selectedImages instead of being appended.
     */
    private static final int REQUEST_ALBUM_PICK = 65314;

    /**
     * Same value as the literal 65315 that the image grid uses to open AlbumGalleryActivity, so
     * the gallery's edited image list comes back through the 65315 branch of onActivityResult.
     */
    private static final int REQUEST_PICK_NOTE_BOOK = 65315;

    /**
     * Same value as the code openCloudFileList starts with; the 65347 branch reads a "data" bundle
     * holding "selectedCloudList" and turns those files into attachments.
     */
    private static final int REQUEST_PICK_NOTE = 65347;

    /**
     * Shares 65365 with REQUEST_CODE_WEB_UPLOAD, so the page opened by openWebAppPage reports back
     * here; the branch parses the "value" string into cloud-disk files for the current user.
     */
    private static final int CLOUD_DISK_REQUEST = 65365;

    /**
     * onActivityResult treats 61222 as a returned image list ("selectedImages"), trimmed to nine
     * entries, not as a remind result.
     */
    private static final int REQUEST_ADD_REMIND = 61222;

    /**
     * openFileManager starts with 61252; that branch converts the returned files with
     * CloudDiskFileHelper.toAttachments, or toasts when the list is empty.
     */
    private static final int REQUEST_EDIT_REMIND = 61252;

    private static final int REQUEST_CODE_PERMISSION = 6;

    private static final int REQUEST_CODE_VISIBILITY = 1080;

    /**
     * chooseReceivers starts the teacher picker with 65366 in course mode; the matching branch
     * fills receiverListTwo.
     */
    private static final int REQUEST_SELECT_CONVERSATION = 65366;

    /**
     * pickLocation starts the map with 65360; the returned attachments are appended one by one.
     */
    private static final int REQUEST_SELECT_GROUP = 65360;

    /**
     * Request code for the micro-course picker; its attachments are inserted one at a time.
     */
    private static final int REQUEST_SELECT_COURSE = 65361;

    /**
     * Fragment tag under which showFooterPanel adds footerFragment, and under which
     * showNoteFragment finds it to hide it.
     */
    private static String operationTag = "operation";

    /**
     * Tag of the NotePanelFragment recorder; each place that closes or restarts recording looks it
     * up by this tag and removes it, so at most one recorder stays attached.
     */
    private static String voiceFragmentTag = "voice";

    private static final int REQUEST_CODE_PREVIEW = 99999;

    /**
     * Holds 65331; a result under that value hands its data URI to pickAttachmentFromUri.
     */
    private static int atRequestCode = 65331;

    public static final int REQUEST_SELECT_RECEIVER = 65298;

    public static final int REQUEST_SELECT_CC = 65299;

    /**
     * Same value as REQUEST_SELECT_CC; selectReceivers starts the general receiver picker with
     * 65299, and that result only brings the keyboard back to the receiver input after 200 ms.
     */
    public static final int REQUEST_SELECT_COPY_TO = 65299;

    /**
     * Equal to REQUEST_CODE_SELECT_RECEIVER and several other 65367 constants, so any result under
     * this value reopens the keyboard on the cc input.
     */
    public static final int REQUEST_CODE_FORWARD = 65367;

    /**
     * Course-mode receiver picker code: its result replaces the class list and the type-7 persons
     * of receiverListOne.
     */
    public static final int REQUEST_SELECT_CLAZZ = 65300;

    /**
     * 65320 is also the value of REQUEST_CODE_WEB_ATTACHMENT, REQUEST_CODE_LIVE and
     * REQUEST_SELECT_DEPARTMENT, so every page started with one of them returns through the
     * web-attachment branch.
     */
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

    /**
     * Static picture count that ImageGridAdapter uses to size the grid. Every change to
     * selectedImages must update it, or the grid and the list disagree; onDestroy sets it back to
     * 0.
     */
    public static int imageCount;

    /**
     * These two lists are static and restoreDraft only appends to them. Anything left over from
     * an earlier screen stays in them unless it is cleared elsewhere.
     */
    public static SelPersonInfo receiverListOne = new SelPersonInfo();

    // 抄送人
    public static SelPersonInfo receiverListTwo = new SelPersonInfo();


    protected View contentView;

    protected TextView countView;

    protected Context context;

    protected ChatUiHelper imagePopup;

    protected View ccTab;

    protected View panelView;

    protected View bottomView;

    protected NoticeListAdapter noticeAdapter;

    /**
     * Value of the "sourceType" extra in forward and reply modes; in forward mode 0 selects the
     * send-notice title and sets fromCommon to 1.
     */
    protected int contentMode;

    /**
     * Notice the user replies to. onCreate puts it and its replies at the head of noticeList, and
     * also stores it in noticeInfo.
     */
    protected NoticeInfo replyNotice;

    NotePanelFragment notePanel;

    private WordWrapViewReceiver attachWrapReceiver;

    private WordWrapViewReceiver ccWrapView;

    /**
     * Read from the "mFrom" value of savedBundle. At 1 the screen works with course classes: bbs
     * ids instead of circle ids, source type 14, the class and teacher pickers, course draft keys
     * and the background post of buildNoticeJson.
     */
    private int courseIdMode;

    /**
     * EXTRA_FROM value. It picks the forward, transfer, reply or reply-all setup, the circle
     * upload path in submitNotice, and whether restoreDraft skips the saved draft.
     */
    private int noticeMode;

    /**
     * Shown by both upload paths when the server answers -1 or -2; only the ordinary path
     * resubmits after confirmation.
     */
    private NoticeRetryDialog resultDialog;

    private AttachmentViewLayout attachmentLayout;

    /**
     * Receives the string chosen in the retry dialog before submitNotice runs again.
     */
    private String pendingSelection;

    /**
     * Course id from savedBundle; when non-empty, buildUploadParam tags the notice "courseId" plus
     * this id and sends source type "14".
     */
    private String courseId;

    private NotifyHistoryLoader historyDao;

    /**
     * The "notice" extra. When set, the screen edits that notice: send goes through uploadNotice,
     * restoreDraft is skipped, saveDraft does nothing and the remind row is hidden.
     */
    private NoticeInfo editingNotice;

    private LoaderManager loaderManager;

    private ImageView notePanelToggle;

    /**
     * Holds the notice's attachments and draws them into attachmentLayout after bindLayout.
     * Drafts, the upload param and the update request all read the attachment JSON from here.
     */
    private NoteAttachmentHelper attachmentManager;

    private String courseName;

    private String tag;

    private RelativeLayout notePanelView;

    /**
     * Footer fragment with the attachment entries; it reports picks through onAttachItemClick
     * because the activity is its Callback.
     */
    private FooterFragment footerFragment;

    /**
     * Picture grid; refresh() re-reads ImageGridAdapter, which draws from selectedImages and
     * imageCount.
     */
    private TopicGridView attachmentGrid;

    private TextView hintView;

    private TextView reminderView;

    private Button addButton;

    private Button addCsButton;

    /**
     * Kept so onBackPressed can cancel the submission while it runs.
     */
    private NoticeUploadTask noticeSubmitTask;

    /**
     * The "args" bundle; when present, its "mFrom", class list, course id and course name set up
     * course mode.
     */
    private Bundle savedBundle;

    private ArrayList<Attachment> attachments;

    private TextView loadingTextView;

    /**
     * The notice_info preference file that holds drafts. It also stores the last picture time that
     * checkPendingImage compares against.
     */
    private SharedPreferences preferences;

    private UserInfo userInfo;

    private View toolbarView;

    /**
     * 存储添加图片
     */
    private File cameraFile;

    private String photoPath;

    private View rootView;

    private View footerPanel;

    // 相册和照片相关
    private List<ImageItem> selectedImages;

    /**
     * Server pictures of the edited notice. isSameImages compares selectedImages with this list,
     * so any change to the pictures counts as an edit.
     */
    private List<ImageItem> originalImages;

    /**
     * Hint view for adding pictures; refreshSendButton and restoreDraft make it visible, and
     * showViewsDelayed hides it for 30 ms.
     */
    private View emptyHintView;

    private TextLengthWatcher titleWatcher;

    private TextLengthWatcher contentWatcher;

    /**
     * Value of the "isShowCs" extra; at 1 the send button reads "done" instead of "send".
     */
    private int sendMode;

    private String remark;

    private int pendingCount;

    /**
     * Set by onBackPressed. In reply modes the title counts as empty while it still equals "Re:",
     * "Re:" plus the subject, or the subject itself.
     */
    private boolean isTitleEmpty;

    private FrameLayout contentContainer;

    private LinearLayout unreadRemindLayout;

    private TextView remindTextView;

    /**
     * Remind settings returned by NoticeUnreadRemindtimeActivity. If its email or SMS time is
     * still in the future, the change checks treat the form as changed.
     */
    private NoticeRemindInfo remindInfo;

    private ImageView remindImageView;

    /**
     * Opened in onResume and closed and nulled in onPause, so checkPendingImage only works while
     * the screen is resumed.
     */
    private RecentPictureDao imageDao;

    private ContentView contentView2;

    /**
     * Newest recent picture offered in the popup by checkPendingImage; the popup's click handler
     * adds a picture only while this is set.
     */
    private ImageItem pendingImage;

    private UserInfo currentUser;

    /**
     * Idempotency id sent as uuid. buildUploadParam creates it only when null, so resubmissions
     * after a failure or a retry dialog reuse it; a successful submit resets it.
     */
    private UUID uploadId;

    /**
     * Pictures passed in forward mode; those with a local path are added to the grid in onCreate.
     */
    private ArrayList<ForwardPictureInfo> forwardPictures;

    private TextView titleView;

    private String draftText;

    private TextView allTextView;

    private LinearLayout allLayout;

    private String replySubject;

    private View headerView;

    private ListView noticeListView;

    /**
     * Reply thread shown under the form: the replied notice followed by its replies.
     * buildUploadParam turns their ids into the reply floor.
     */
    private List<NoticeInfo> noticeList;

    /**
     * The "from_common" extra; 1 selects the send-notice title and writes "0" into
     * "sendCandidate_xr".
     */
    private int fromCommon;

    protected TextView anchorView;

    protected EditText contentEdit;

    protected EditText titleEdit;

    protected View progressView;

    /**
     * Despite its name, true while an ordinary submission runs (set by setSaving). Send clicks are
     * ignored and the back button cancels noticeSubmitTask.
     */
    private boolean popupVisible = false;

    /**
     * True while the edit upload through loader 6 runs (set by setUploading); dialogs and the back
     * button then clear it instead of leaving.
     */
    private boolean editMode = false;

    private boolean draftRestored = false;

    /**
     * One-shot flag: the first recycled grid cell at position 0 gets its bitmap cleared once, then
     * the flag stays false.
     */
    private boolean allowEdit = true;

    /**
     * Upper bound for pictures, shared by the grid, the album picker, the camera and the popup
     * check.
     */
    private int maxImageCount = 9;

    private Handler mainHandler = new Handler();

    /**
     * False locks both receiver rows; onCreate then hides the add buttons and, when there are no
     * cc receivers, the whole cc row.
     */
    private boolean canChangeReceiver = true;

    /**
     * Shut down in onDestroy; every submit checks isShutdown before executing on it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Attachments from the intent or from the edited notice; onCreate hands them to
     * replaceAttachments once.
     */
    private ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();

    protected int currentMode = 0;

    /**
     * Persons picked through the course pickers. buildNoticeJson groups their puids by class id,
     * and removeContact drops persons when their tokens are removed.
     */
    private List<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();

    /**
     * Classes picked in course mode; buildNoticeJson adds each one with an empty student list.
     */
    private List<Clazz> selectedClasses = new ArrayList<Clazz>();

    /**
     * Word used in result and title text such as the failure message and the "unchanged" toast.
     */
    public String noticeLabel = "通知";

    // 100：图片面板，101：语音面板
    private int footerState = 100;

    // 正在录音
    private boolean chatMode = false;

    // 录音已完成但尚未上传
    private boolean chatModeFlag = false;

    /**
     * Posts the delayed focus in onCreate, the picture popup timing and the keyboard reopening
     * after picker results.
     */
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
            // The tokens write straight into the static holder, so buildUploadParam and the draft
            // code see them without any extra sync.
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

    /**
     * Called by GroupSelector after pickGroups. The chosen groups go through replaceByType and the
     * attachment view is redrawn, which re-checks the send button.
     */
    private GroupSelector.GroupCallback groupSelectListener = new GroupSelector.GroupCallback() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            CreateNoticeActivity2.this.addGroupsAsAttachments(list);
            CreateNoticeActivity2.this.refreshAttachmentView();
        }
    };


    /**
     * Builds the screen in a fixed order. First the static holders are cleared and the extras
     * read, because initViews depends on them. Then the views are created, then course, edit or
     * draft state is loaded. The mode-specific setups run next and may swap the receiver holders,
     * and only after that are the holders bound to the receiver views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        noticeList = new ArrayList<>();
        // Clearing first drops receivers left over from another screen; the extras below may then
        // replace the holder objects outright.
        receiverListOne.clear();
        receiverListTwo.clear();
        currentUser = LoginManager.getInstance(context).getCurrentUser();
        loaderManager = getSupportLoaderManager();

        rootView = createContentView();
        headerView = getLayoutInflater().inflate(R.layout.create_notify_view2_header, null);

        historyDao = new NotifyHistoryLoader(this);

        attachments = new ArrayList<Attachment>();
        setContentView(rootView);
        resultDialog = new NoticeRetryDialog(this);
        preferences = getSharedPreferences("notice_info", Context.MODE_PRIVATE);

        Intent intent = getIntent();

        // Two optional holders preset the receiver and cc lists; selSubjectItems adds persons of
        // list type 10 to the receiver list.
        SelPersonInfo selPersonInfo2 = intent.getParcelableExtra("selPersonInfo");
        SelPersonInfo selPersonInfo3 = intent.getParcelableExtra("selPersonInfo1");
        ArrayList selSubjectItems = intent.getParcelableArrayListExtra("selSubjectItems");
        canChangeReceiver = intent.getBooleanExtra("canChangeReceiver", true);
        fromCommon = intent.getIntExtra("from_common", 0);
        sendMode = intent.getIntExtra("isShowCs", 0);
        tag = intent.getStringExtra("tag");
        currentMode = intent.getIntExtra(ExtraConstants.EXTRA_UI_FLAG, 0);
        replyNotice = getIntent().getParcelableExtra("replyNotice");
        // noticeInfo doubles as the reply target: buildUploadParam reads its approve-notice id,
        // and finishWithResult posts its id.
        noticeInfo = replyNotice;

        if (replyNotice != null) {
            // Approval notices: prefix the approver's name when the reply is a plain approve/reject
            if (replyNotice.getSourceType() == 4001 ||
                    replyNotice.getSourceType() == 4002) {

                // Only the first line is tested. For example, content "同意\nfine" gains the
                // approver prefix, while "fine\n同意" is left as it is.
                String result = replyNotice.getContent();
                String[] results = result.split("\n");
                String approvalResult = results[0];
                boolean agree = approvalResult.equals("同意");
                boolean disagree = approvalResult.equals("拒绝");
                if (agree || disagree) {
                    String prefix = replyNotice.getCreaterName() + "的审批意见: ";
                    replyNotice.setContent(prefix + result);
                }
            }
            // The replies are copied into noticeList and then detached from replyNotice, so the
            // list holds the thread once, in order: replied notice first, replies after.
            noticeList.add(replyNotice);
            if(replyNotice.getReply() != null) {
                noticeList.addAll(replyNotice.getReply());
                replyNotice.setReply(null);
            }

        }

        // An extra replaces the static holder instead of merging into it, so the earlier clear
        // only matters when no holder is passed.
        if (null != selPersonInfo2)
            receiverListOne = selPersonInfo2;
        if (null != selPersonInfo3)
            receiverListTwo = selPersonInfo3;
        // buildUploadParam later reads persons of type 10 into tozhuantiids, so subject items
        // reach the server through that field.
        if (null != selSubjectItems && !selSubjectItems.isEmpty())
            receiverListOne.addPersonList(selSubjectItems, 10);

        noticeMode = intent.getIntExtra(ExtraConstants.EXTRA_FROM, 0);
        // Kept because the course-mode block below reads "mFrom", "clazzList", "courseid" and
        // "courseName" from it.
        savedBundle = intent.getBundleExtra("args");

        editingNotice = intent.getParcelableExtra("notice");
        userInfo = LoginManager.getInstance(this).getCurrentUser();

        originalImages = new ArrayList<ImageItem>();
        selectedImages = new ArrayList<ImageItem>();

        imagePopup = new ChatUiHelper(this);
        // Must run before anything below that touches titleEdit, contentEdit, anchorView or the
        // receiver views. It also reads currentMode, sendMode and editingNotice, which is why
        // those are set first.
        initViews();

        // Runs after 300 ms so the views are laid out. A new notice with editable receivers
        // focuses the receiver input, or the content field in course or hidden-receiver mode;
        // edits, replies and locked receivers focus the content. courseIdMode is read when the
        // task runs, after the block below has set it.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editingNotice == null && replyNotice == null && canChangeReceiver) {

                    if (courseIdMode == 1) {
                        contentEdit.requestFocus();
                    } else {
                        if (currentMode == ExtraConstants.UI_FLAG_HIDE_RECEIVER) {
                            ActivityUtils.showSoftInput(context, contentEdit);
                        } else {
                            attachWrapReceiver.inputView.setFocusable(true);
                            InputMethodHelper.showInput(attachWrapReceiver.inputView);
                        }
                    }
                } else {
                    ActivityUtils.showSoftInput(context, contentEdit);
                }

            }
        }, 300);
        // Created after initViews and before restoreDraft, which adds the saved attachments
        // through it.
        attachmentManager = new NoteAttachmentHelper(this);

        if (savedBundle != null) {
            // Course mode puts the course name in 《》 as the title, adds the bundle's classes to
            // the receivers and records them in selectedClasses for buildNoticeJson.
            courseIdMode = savedBundle.getInt("mFrom");
            List<Clazz> clazzList;
            if (courseIdMode == 1) {
                clazzList = savedBundle.getParcelableArrayList("clazzList");
                courseId = savedBundle.getString("courseid");
                courseName = savedBundle.getString("courseName");

                titleEdit.setText("《" + courseName + "》");
                receiverListOne.list_clazz.addAll(clazzList);
                refreshSendButton();
                selectedClasses.addAll(clazzList);
            }
        }

        // For example, with 9 of 9 pictures the popup click shows the limit toast and adds
        // nothing; with 3 it appends the popup's path.
        imagePopup.setOnImageClickListener(new ChatUiHelper.OnImageClickListener() {
            @Override
            public void onImageClick(String text) {
                if (pendingImage != null) {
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
        // After binding, refreshAttachmentView and the add methods draw into attachmentLayout.
        attachmentManager.bindLayout(attachmentLayout);

        // An edit loads the notice's text and pictures; anything else tries the saved draft for
        // the current key suffix.
        if (editingNotice != null) {
            populateFromEditingNotice();
        } else {
            restoreDraft();

        }

        // "ds" becomes "1" in course mode and null otherwise; loadNoticeSendAuth turns a non-empty
        // value into role id "14".
        String pref_send = courseIdMode == 1 ? "1" : null;

        PrefsUtil.putString(context, "ds", pref_send);
        // Precedence: fromCommon 1 first, then course mode, then hidden-receiver mode (which hides
        // both receiver rows and the title count), then the default letter title.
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
        // A non-null tag overrides whatever title and hint were chosen above.
        if (tag != null) {
            anchorView.setText(R.string.pcenter_contents_sendNotice);
            contentEdit.setHint("");
            PrefsUtil.putString(context, "sendCandidate_xr", "0");
        }

        // These setups may replace receiverListOne, receiverListTwo and attachmentList, so they
        // must run before replaceAttachments and setSelPersonInfo below.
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

        // For an edit, the notice's own attachments replace whatever a mode setup loaded.
        if (editingNotice != null) {
            attachmentList = editingNotice.getList_attachment();
        }

        // Only forwarded pictures with a local path are added; edits keep the server pictures that
        // populateFromEditingNotice loaded.
        if (editingNotice == null && forwardPictures != null && !forwardPictures.isEmpty()) {
            for (int i = 0; i < forwardPictures.size(); i++) {
                ForwardPictureInfo imageItem = forwardPictures.get(i);
                if (!TextUtils.isEmpty(imageItem.getLocalPath())) {
                    addImageFromPath(imageItem.getLocalPath());
                }

            }
        }

        // Null when no mode or edit supplied a list; otherwise the helper takes the list and the
        // view is redrawn.
        if (attachmentList != null) {
            replaceAttachments(attachmentList);
            refreshAttachmentView();
        }
        refreshSendButton();
        // Locked receivers: both add buttons are hidden and both rows stop taking clicks or edits.
        // The cc row disappears entirely when it is empty.
        if (!canChangeReceiver) {
            addButton.setVisibility(View.GONE);
            contentView.setClickable(false);
            attachWrapReceiver.setCanChangeReceiver(false);
            addCsButton.setVisibility(View.GONE);
            ccTab.setClickable(false);
            ccWrapView.setCanChangeReceiver(false);
            if (receiverListTwo.getSize() == 0) {
                ccTab.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }
        }

        // Carries currentMode as "UI_FLAG". It is only attached to fl_footer_panel later, by the
        // panel toggle or showFooterPanel.
        footerFragment = new FooterFragment();
        if (footerFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("UI_FLAG", currentMode);
            footerFragment.setArguments(bundle);
        }
        footerFragment.setCallback(this);
        // An edit cannot change the unread-remind setting from this row.
        if (editingNotice != null)
            unreadRemindLayout.setVisibility(View.GONE);

        // Bound only after every step above that can replace the holder objects, so the views show
        // the final ones.
        attachWrapReceiver.setSelPersonInfo(receiverListOne);
        ccWrapView.setSelPersonInfo(receiverListTwo);

        setItemListeners();

    }


    /**
     * Both rows share the same rules. A removed person leaves selectedPersons only in course mode
     * (see removeContact), a removed class leaves selectedClasses, and any change re-checks the
     * send button.
     */
    private void setItemListeners() {

        // Receiver list listener
        attachWrapReceiver.setItemListener(new WordWrapViewReceiver.SelectionListener() {
            @Override
            public void onPersonRemoved(ContactPersonInfo contactPersonInfo) {
                removeContact(contactPersonInfo);
            }

            @Override
            public void onClazzRemoved(Clazz clazz) {
                selectedClasses.remove(clazz);
            }

            @Override
            public void onChanged() {
                refreshSendButton();
            }
        });


        // Cc list listener
        ccWrapView.setItemListener(new WordWrapViewReceiver.SelectionListener() {
            @Override
            public void onPersonRemoved(ContactPersonInfo contactPersonInfo) {
                removeContact(contactPersonInfo);
            }

            @Override
            public void onClazzRemoved(Clazz clazz) {
                selectedClasses.remove(clazz);
            }

            @Override
            public void onChanged() {
                refreshSendButton();
            }
        });
    }


    /**
     * Reads the forwarded attachments and pictures; onCreate adds both later. sourceType 0 picks
     * the send-notice title and sets fromCommon to 1.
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
     * Transfer keeps the original title and puts the remark in the content. A passed holder
     * replaces only the cc list. The receiver input is focused so the user can add targets.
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
            // Replaces the holder object rather than copying into it; setSelPersonInfo in onCreate
            // later binds this object to the cc view.
            receiverListTwo = person1;
        }
        attachWrapReceiver.inputView.setFocusable(true);
        InputMethodHelper.showInput(attachWrapReceiver.inputView);
        anchorView.setText("转发");

    }


    /**
     * Reply setup. It adds "Re:" to the title, may replace both receiver holders from the extras,
     * and loads the forwarded attachments.
     */
    private void initReplyMode() {
        attachmentList = getIntent().getParcelableArrayListExtra("attachmentList");
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        SelPersonInfo person = getIntent().getParcelableExtra("selPersonInfo");
        SelPersonInfo person1 = getIntent().getParcelableExtra("selPersonInfo2");

        replySubject = getIntent().getStringExtra("title");
        contentMode = getIntent().getIntExtra("sourceType", 0);
        // For example, subject "Plan" gives "Re:Plan", and a missing subject gives "Re:".
        // onBackPressed treats both as an unchanged title.
        if (TextUtils.isEmpty(replySubject)) {
            titleEdit.setText("Re:");

        } else {

            titleEdit.setText("Re:" + replySubject);
        }
        anchorView.setText("回复");

        // Replacing the holders here is what shows the original sender and cc list in the reply.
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
     * Same as the reply setup, but it also hides the "all" row and shows the receiver row. The
     * holders normally carry every original recipient.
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
        // The receiver row may have been hidden by the hidden-receiver mode, so it is shown again
        // for reply-all.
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
     * Appends without checking maxImageCount; the popup handler checks imageCount first, while
     * forwarded pictures are added as they come.
     */
    private void addImageFromPath(String text) {

        ImageItem imageItem = new ImageItem();
        imageItem.setImagePath(text);
        selectedImages.add(imageItem);
        imageCount = selectedImages.size();
        attachmentGrid.refresh();
    }


    /**
     * Fills the form from editingNotice. Its server pictures go into both selectedImages and
     * originalImages, so an untouched edit compares as unchanged.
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
                // imgUrl is the value isSameImages compares; the small-image path goes in as the
                // display path, which the grid adapter resolves through ImageCache.
                imageItem.setImgUrl(image.getImgUrl());
                imageItem.setImagePath(image.getLitimg());
                imageItem.setFromServer(true);
                selectedImages.add(imageItem);
                originalImages.add(imageItem);

            }
            // Set from the server list size, because every server picture is kept.
            imageCount = attachmentList.size();
            attachmentGrid.refresh();
        } else {
            emptyHintView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Writes into the "recent_picture" file, while getLastPictureTime and saveLastPictureTime use
     * notice_info.
     */
    private void recordLastPictureTime() {
        SharedPreferences preferences = context.getSharedPreferences("recent_picture",
                Context.MODE_PRIVATE);
        preferences.edit().putLong("last_picture_time", pendingImage.getTokenTime()).commit();
    }

	/**
	 * 0xff28 is 65320, the same value as REQUEST_CODE_WEB_ATTACHMENT.
	 */
	public static final int REQUEST_CODE_CC_RECEIVER = 0xff28;

	/**
	 * Same value as the other 65367 codes; its result reopens the keyboard on the cc input.
	 */
	public static final int REQUEST_CODE_RECEIVER = 65367;

    protected NoticeInfo notice;

	private List<ImageItem> imageItems;

	protected View csLine;

	/**
	 * Send or done label. refreshSendButton switches its color between blue and grey and its
	 * clickability.
	 */
	private TextView sendView;

	private TextView backView;

	/**
	 * buildUploadParam sends this as source_type when noticeType2 is 1. The publish methods
	 * declare their own local noticeType, which hides this field inside them.
	 */
	protected int noticeType;

	/**
	 * When it contains "circleId", drafts use the _circleIdType suffix, receivers are not saved or
	 * restored, and buildUploadParam sends it as the tag.
	 */
	private String sourceUrl;

	/**
	 * Passed to RecentPictureDao.saveToRecent when a camera picture is recorded.
	 */
	private String draftKeySuffix;


    /**
     * During an edit upload, confirming only hides the progress and clears editMode. Otherwise it
     * closes the screen without saving anything.
     */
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


	/**
	 * Subclasses can supply another root layout. It must still contain every id that initViews
	 * looks up directly, and the header views come from create_notify_view2_header.
	 */
	protected View createContentView() {
		return getLayoutInflater().inflate(R.layout.create_notify_view2, null);
	}


	/**
	 * Views under the toolbar come from the root; the form comes from headerView. headerView
	 * becomes the list header, so the form scrolls with the reply thread below it.
	 */
	private void initViews() {
		noticeListView = (ListView) findViewById(R.id.listView);
		addButton = (Button) headerView.findViewById(R.id.btn_add);// 添加接收者(至)
		titleEdit = (EditText) headerView.findViewById(R.id.etTitle);// 标题
		contentEdit = (EditText) headerView.findViewById(R.id.etContent);// 内容

		// The hint gets a 14 dp size span and light grey, so it looks smaller than typed text;
		// note mode later replaces it with a plain hint.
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
		bottomView = csLine; // the line under the cc row, hidden with it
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
		// In note mode the remind button doubles as a camera button. Otherwise the send-auth
		// request decides whether the remind button is shown.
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
		// The adapter draws from selectedImages and imageCount; both are fields, so later
		// reassignments in onActivityResult are picked up on refresh.
		ImageGridAdapter gridViewAdapter = new ImageGridAdapter(this);
		attachmentGrid.setAdpter(gridViewAdapter);
		attachmentGrid.setOnItemClickListener(new TopicGridView.ItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent();
				// The adapter shows one extra cell after the pictures, so position equal to the
				// list size is the add button.
				if (position == selectedImages.size()) {// 添加图片,点击按钮事件
					ActivityUtils.hideSoftInput(CreateNoticeActivity2.this,
							attachmentGrid);
					openAlbumPicker();// 添加图片逻辑
				} else {
					// 传递当前选择的图片集合（不包括添加图片的按钮）
					intent.setClass(CreateNoticeActivity2.this,
							AlbumGalleryActivity.class);//添加图片后，点击展开图片事件
					// Each item gets edit, replace and option flags before the gallery opens, so
					// it can modify the list it returns under 65315.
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
				// The add cell has no delete menu; returning false lets the long press fall
				// through.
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
		// Starting value for an edit; refreshSendButton in onCreate greys it out again while
		// nothing differs from the notice.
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

		// Both watchers only call refreshSendButton; the constructor argument tells title from
		// content.
		titleWatcher = new TextLengthWatcher(0);
		contentWatcher = new TextLengthWatcher(1);

		titleEdit.addTextChangedListener(titleWatcher);
		contentEdit.addTextChangedListener(contentWatcher);

		progressView = findViewById(R.id.loading_view);
		loadingTextView = (TextView) findViewById(R.id.tvLoading);

		attachWrapReceiver = (WordWrapViewReceiver) headerView.findViewById(R.id.view_wordwrap);

		ccWrapView = (WordWrapViewReceiver) headerView
				.findViewById(R.id.view_wordwrap_cs);

		// The header must be added before setAdapter so it becomes the list's first row.
		noticeListView.addHeaderView(headerView);
		noticeListView.setDivider(null);
		noticeListView.setBackgroundColor(Color.parseColor("#ffffff"));

		//初始化适配器
		initAdapter(noticeList, context);

		noticeListView.setAdapter(noticeAdapter);
		// Focusing either input swaps which add button is visible; see onFocusChange.
		attachWrapReceiver.inputView.setOnFocusChangeListener(this);
		ccWrapView.inputView.setOnFocusChangeListener(this);
	}


	/**
	 * Subclasses may supply another adapter, but they must assign noticeAdapter, because initViews
	 * passes it to setAdapter right after this call.
	 */
	protected void initAdapter(List<NoticeInfo> noticeList, Context context) {
		noticeAdapter = new NoticeListAdapter(noticeList, context);
	}


	/**
	 * Marks every picture as editable, replaceable and with options before it is previewed; null
	 * items are skipped, and items without a config get a new one.
	 */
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


	/**
	 * Opens a one-button delete menu above a grid cell.
	 */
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
				// The position was captured when the menu opened. The count is decremented rather
				// than recomputed, so it stays right only while it matched the list size
				// beforehand.
				selectedImages.remove(position);
				imageCount--;
				attachmentGrid.refresh();// 刷新界面
				refreshSendButton();
			}
		});

		// Measuring with unspecified specs gives the menu's natural size before it is shown.
		contentViewPopup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int menuHeight = contentViewPopup.getMeasuredHeight();
		int menuWidth = contentViewPopup.getMeasuredWidth();
		// Centers the menu over the cell. For a 120 px cell and an 80 px menu the offset is 20; a
		// menu wider than the cell gets offset 0.
		int hOff = (mAnchor.getWidth() - menuWidth) / 2;
		int winWidth = mAnchor.getWidth();
		if (winWidth > menuWidth)
			hOff = (mAnchor.getWidth() - menuWidth) / 2;
		else {
			hOff = 0;
		}

		// A y offset of minus the menu height minus the cell height moves the drop-down from below
		// the cell to just above it.
		popupWindow.showAsDropDown(mAnchor, hOff, -menuHeight - mAnchor.getHeight());
		// Registered so the shared dialog manager can dismiss it together with other popups.
		DialogManager.getInstance().register(popupWindow);
	}


	/**
	 * Reads the draft stored under getDraftKeySuffix. A draft from another account is wiped. Edit,
	 * forward and resend modes leave the draft alone. Otherwise text, attachments, pictures and
	 * (outside course and circle mode) both receiver lists are added to the current state.
	 */
	protected void restoreDraft() {
		String suffix = getDraftKeySuffix();

		String userid = preferences.getString("userId"+suffix, "");
		// Stops a draft from one account appearing for another; the mismatching keys are removed.
		if (!userid.equals(userInfo.getId())) {
			clearDraft();
			return;
		}

		// The empty branch is deliberate: these modes keep their own content, and the draft is
		// neither read nor removed.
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
				if (noticeList != null) {
					// The converter returns each attachment unchanged in a one-element list, so
					// saved attachments come back as they were stored.
					attachmentManager.addItems(attachmentList, new Converter<Attachment>() {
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
			// Same condition saveDraft uses when writing receivers, so both sides agree on when
			// receiver keys exist. Everything read here is appended to the holders.
			if (courseIdMode != 1 && (StringUtil.isEmpty(sourceUrl) || sourceUrl.indexOf("circleId") == -1)) {
				type = new TypeToken<ArrayList<Group>>() {
				}.getType();
				String receiverGroup = preferences.getString("receiver_group"+suffix, "");
				if (!TextUtils.isEmpty(receiverGroup)) {
					ArrayList<Group> groupList = (ArrayList<Group>) JsonParser.getInstance().fromJson(receiverGroup,
							type);
					if (groupList != null)
						receiverListOne.list_group.addAll(groupList);
				}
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
						// Stored persons without a name are dropped before being added.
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
			// The cursor goes to the end of the restored text, as it does for an edited notice.
			if (title.length() > 0) {
				this.titleEdit.setText(title);
				this.titleEdit.setSelection(title.length());
			}
			if (noticeContent.length() > 0) {
				this.contentEdit.setText(noticeContent);
				this.contentEdit.setSelection(noticeContent.length());
			}
			// saveDraft joined the paths with ";". A path is kept only if the file still exists,
			// and imageCount counts the kept ones: "a.jpg;b.jpg" with b.jpg deleted restores one
			// picture.
			if (imgPaths.length() > 0) {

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

				imageCount = count;
				attachmentGrid.refresh();
			} else {
				emptyHintView.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Asks the server which remind channels the user may use. The remind button stays only if
	 * email, SMS or voice remind is offered. With no network or no login it stops after a toast.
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

		// A non-empty "ds" value (course mode) sends role id "14"; otherwise no role id is sent.
		String roleId = null;
		if (!TextUtils.isEmpty(recourseId)) {
			roleId = "14";
		}

		String url = ApiUrls.getNoticeSendAuthUrl(context, roleId, noticeId);
		new HttpTask<NoticeSendAuthInfo>(context, url, NoticeSendAuthInfo.class, new TaskCallback() {
			@Override
			public void onPostExecute(Object object) {
				TData result = (TData) object;
				// If all three options are 0 the remind button is hidden; any other combination
				// shows it.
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
	 * Removes persons whose name is empty, in place.
	 */
	private void removeUnnamedPersons(List<ContactPersonInfo> persons) {
		if (persons == null)
			return;
		// 去除姓名为空的联系人
		for (int i = persons.size() - 1; i >= 0; i--) {
			// Walking from the end means a removal never shifts an unvisited element under the
			// index.
			if (TextUtils.isEmpty(persons.get(i).getName())) {
				persons.remove(i);
			}
		}
	}


	/**
	 * The resource picker reports back under 65319, where the "selectedResource" list of the
	 * result bundle becomes attachments.
	 */
	protected void openResourceSelector() {
		Intent intent = ResourceSelectorFragment.createIntent(this, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal());
		if (intent != null) {
			startActivityForResult(intent, 65319);
		}
	}


	/**
	 * Returns the fixed post body data={"general":0} that every web attachment page receives, or
	 * "" if building the JSON fails.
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

    private static final int REQUEST_CODE_65365 = 65365;

    public static final int REQUEST_CODE_65367 = 65367;

    /**
     * Same value as REQUEST_CODE_WEB_ATTACHMENT, so attachments returned by the live page go
     * through the web-attachment branch.
     */
    public static final int REQUEST_CODE_LIVE = 65320;

    private boolean isEdited = false;


    /**
     * Passes the current list so the picker can show it as selected and return the complete new
     * list under REQUEST_ALBUM_PICK.
     */
    private void openAlbumPicker() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", (Serializable) selectedImages);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, REQUEST_ALBUM_PICK);
    }


    /**
     * Selected notes (type 2) and notebooks (type 10) are passed so the picker opens with them
     * ticked; its result comes back under 65317.
     */
    private void pickNotes() {
        Intent intent = new Intent(this, NoteListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putParcelableArrayListExtra("listSelectedNote", attachmentManager.getSelected(Note.class, 2));
        intent.putParcelableArrayListExtra("listSelectedNoteBook", attachmentManager.getSelected(NoteBook.class, 10));
        startFragmentForResult(intent, 65317);
    }


    /**
     * Red packet page with stype "5"; the single attachment it returns under 65346 is added if not
     * null.
     */
    protected void pickRedPacket() {
        Intent intent2 = new Intent(this, RedPacketSendActivity.class);
        RedPaperParam params = new RedPaperParam();
        params.setStype("5");
        intent2.putExtra("attachs", params);
        intent2.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE_RED_PACKET);
        this.startFragmentForResult(intent2, 65346);
    }


    /**
     * Opens AddRemindActivity; the returned RemindBean becomes a type-27 attachment whose remind
     * id is copied from the bean.
     */
    protected void pickRemind() {
        Intent intent = new Intent(this, AddRemindActivity.class);
        intent.putExtra("fromFlag", 1);
        startActivityForResult(intent, 62247);
    }


    /**
     * Starts the picker with empty selections, so it never shows earlier picks as ticked.
     */
    private void pickMicrocourse() {
        Intent intent = new Intent(this, MicroCourseListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList());
        intent.putExtra("selectedItems", new ArrayList());
        this.startFragmentForResult(intent, REQUEST_SELECT_COURSE);

    }


    /**
     * Live only starts after the real-name check confirms the user.
     */
    private void startLive() {
        RealNameGuard.checkRealName(this, new RealNameGuard.RealNameListener() {
            @Override
            public void onVerified() {
                openLiveBroadcast();
            }
        });
    }


    /**
     * Joins a running live if there is one and refuses during a voice call. Otherwise it opens the
     * live web app, whose result returns under REQUEST_CODE_LIVE.
     */
    protected void openLiveBroadcast() {
        if (LiveHelper.isLiving()) {
            LiveHelper.showCurrentLive(context);
        } else if (VoiceCallManager.isCallActive()) {
            ToastUtils2.showText(this, "正在语音通话，请稍后再试");
        } else {
            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls.getWebAppUrl(this, 2);
            params.setUrl(url);
            params.setUseClientTool(1);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_CODE_LIVE);
        }
    }


    /**
     * The position argument is a string resource id of the tapped footer entry. While a background
     * video upload runs ("UPLOADTASKSTATE"), video shows the upload state and every other entry
     * only shows a wait toast.
     */
    @Override
    public void onAttachItemClick(int position) {
        boolean isCompressVideo = (boolean) PrefsUtil.get(CreateNoticeActivity2.this,"UPLOADTASKSTATE",false);
        // Video is handled first because its in-progress feedback is anchored to the send view
        // instead of being a toast.
        if (position==R.string.attach_video){
            if (isCompressVideo){
                AttachVideoHelper.showUploading(this,sendView);
            }else {
                AttachVideoHelper.pickVideo(this);
            }
        }else {
            if (isCompressVideo){
                ToastUtils2.showText(this,"视频上传中,请稍后...");
            }else {
                if (position == R.string.attach_take_pic) {
                    openCameraForImages();
                }
                else if (position == R.string.attach_picture) {
                    openAlbumPicker();
                }
                else if (position == R.string.attach_note) {
                    pickNotes();
                }
                else if(position == R.string.attach_vote) {
                    openVotePage();
                }
                else if(position == R.string.attach_my){
                    openResourceSelector();
                }
                else if(position == R.string.attach_yun_pan){
                    openCloudFileList();
                }
                else if(position == R.string.attach_qa){
                    openFanYaToolPage();
                }
                else if(position == R.string.attach_sign_in){
                    openHomepageNoticePage();
                }else if (position == R.string.attach_preemptive_answer){
                    openResolutionPage();
                }else if (position == R.string.attach_sel_person){
                    openCollectionPage();
                }
                else if (position == R.string.attach_red_packet){
                    pickRedPacket();
                }else if (position == R.string.attach_live){
                    startLive();
                }else if (position == R.string.attach_remind){
                    pickRemind();
                }else if (position == R.string.attach_voice){
                    startVoiceInput();
                }else if (position == R.string.attach_group){
                    pickGroups();
                }else if (position == R.string.attach_chat_group){
                    pickChatGroups();
                }
                else if (position == R.string.attach_local_file) {
                    showUploadSourcePicker();
                }else if (position == R.string.attach_location){
                    pickLocation();
                }else if (position == R.string.attach_microcourse){
                    pickMicrocourse();
                }
            }
        }
    }




    /**
     * The map returns an attachment list under 65360.
     */
    private void pickLocation() {
        startActivityForResult(new Intent(this, MyLocationMapActivity.class), 65360);
    }


    /**
     * Chat groups come back under 65348 as ConversationInfo items and are turned into attachments.
     */
    protected void pickChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE_CHAT_GROUP);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65348);
    }


    /**
     * The callback must be set before opening, because GroupSelector reports through
     * groupSelectListener, not through onActivityResult.
     */
    protected void pickGroups() {
        GroupSelector.getInstance().setCallback(groupSelectListener);
        GroupSelector.open(this);
    }


    /**
     * Voice input is a recorder fragment in the footer panel, not a separate screen.
     */
    protected void startVoiceInput() {
        showVoiceFragment();
    }




    /**
     * Keeps exactly one add button visible: the one for whichever receiver input got focus. Losing
     * focus changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            if(v == attachWrapReceiver.inputView){
                addCsButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }else{
                if(v == ccWrapView.inputView){
                    addCsButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                }
            }
        }
    }



    /**
     * Enables or disables send. In no-receiver mode a title, content or any picture is enough. For
     * a new notice, receivers plus some content, attachment or picture are required. For an edit,
     * something must differ from the notice. Each disabled state also shows the picture hint.
     */
    private void refreshSendButton() {

        // For example, a title of only spaces trims to empty, so with no content and no pictures
        // the button goes grey.
        if(currentMode == ExtraConstants.MODE_NO_RECEIVER){
            if(titleEdit.getText().toString().trim().length()>0){
                sendView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                sendView.setClickable(true);
            }else if(contentEdit.getText().toString().trim().length()>0){
                sendView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                sendView.setClickable(true);
            }else if (selectedImages!=null&&selectedImages.size()>0){
                sendView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                sendView.setClickable(true);
            }else{
                sendView.setTextColor(getResources().getColor(R.color.gray_999999));
                sendView.setClickable(false);
                emptyHintView.setVisibility(View.VISIBLE);
            }
        }else{
            // Example: body "hi" but no receivers keeps send disabled; adding one receiver enables
            // it.
            if (editingNotice == null) {
                if ((titleEdit.getText().toString().trim().length()<=0
                        && contentEdit.getText().toString().trim().length()<=0
                        && attachmentLayout.getChildCount()<=0
                        && (selectedImages == null || selectedImages.isEmpty()))
                        || receiverListOne.getSize()<=0){
                    sendView.setTextColor(getResources().getColor(R.color.gray_999999));
                    sendView.setClickable(false);
                    emptyHintView.setVisibility(View.VISIBLE);
                }else{
                    sendView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                    sendView.setClickable(true);
                }
            } else {
                // Turning null into "" lets the equals checks below compare with a trimmed empty
                // field.
                if (TextUtils.isEmpty(editingNotice.getTitle())) {
                    editingNotice.setTitle("");
                }
                if (TextUtils.isEmpty(editingNotice.getContent())) {
                    editingNotice.setContent("");
                }
                // Unchanged means: same trimmed title and content, the same picture URLs, no
                // attachment change, and no remind time still in the future. The same test is
                // repeated in onClick and onBackPressed.
                if (titleEdit.getText().toString().trim().equals(editingNotice.getTitle())
                        && contentEdit.getText().toString().trim().equals(editingNotice.getContent())
                        && isSameImages(selectedImages, originalImages)
                        && !hasDraftChanges()
                        && (remindInfo == null || (remindInfo.getSend_email_time()-System.currentTimeMillis()<=0 && (remindInfo.getSend_msg_time() - System.currentTimeMillis()<=0)))
                ) {
                    sendView.setTextColor(getResources().getColor(R.color.gray_999999));
                    sendView.setClickable(false);
                    emptyHintView.setVisibility(View.VISIBLE);
                } else {
                    sendView.setTextColor(getResources().getColor(R.color.blue_0099ff));
                    sendView.setClickable(true);
                }
            }
        }
    }


    /**
     * Posts a new notice. A running recording needs confirmation first, and there must be network.
     * The circle mode uses uploadNoticeTask; every other mode uses a NoticeUploadTask on the
     * single executor.
     */
    private void submitNotice() {
        // confirmDiscardRecording clears chatMode before calling back in, so the retry passes this
        // check.
        if (chatMode) {
            confirmDiscardRecording(new Runnable() {
                @Override
                public void run() {
                    submitNotice();
                }
            });
            return;
        }
        if (!FileDownloader.isNetworkAvailable(this)) {
            ToastUtils2.showNoNetwork(this);
            return;
        }
        // Null means no logged-in user; buildUploadParam has already shown the toast.
        final NoticeUploadParam uploadParam = buildUploadParam();
        if (uploadParam == null) {
            return;
        }

        // The circle path has its own result handling: no setSaving, and the retry dialog does not
        // resubmit.
        if(noticeMode == ExtraConstants.MODE_CIRCLE){
            uploadNoticeTask(uploadParam);
        }else {
            // A new task per attempt; the field keeps the latest so the back button can cancel it.
            noticeSubmitTask = new NoticeUploadTask();
            noticeSubmitTask.setCallback(new TaskListener() {
                // setSaving(true) blocks further send clicks and makes the back button cancel this
                // task.
                @Override
                public void onPreExecute() {
                    setSaving(true);
                    progressView.setVisibility(View.VISIBLE);
                    loadingTextView.setText("正在发布...");
                }

                @Override
                public void onUpdateProgress(Object progress) {

                }

                @Override
                public void onPostExecute(Object result) {
                    // The screen may have closed while the task ran; touching its views then is
                    // skipped.
                    if (ActivityUtils.isFinished(CreateNoticeActivity2.this)) {
                        return;
                    }
                    progressView.setVisibility(View.GONE);

                    String jsonStr = (String) result;
                    String notice = "发布" + noticeLabel;
                    String msg = notice + "失败";
                    // rs stays 0 when the response is blank or cannot be parsed, and then neither
                    // success nor the retry dialog applies. Unlike the circle path, this path
                    // shows no toast for such a response.
                    int rs = 0;
                    int noticeID = 0;
                    System.out.println("create   json   str   " + jsonStr);
                    // Results: 1 is success; -1 or -2 opens the retry dialog with the server
                    // message; any other value shows the message as a toast.
                    if (!StringUtil.isBlank(jsonStr)) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            rs = jsonObj.optInt("result");
                            if (rs != 1) {
                                msg = jsonObj.optString("errorMsg");
                                // Confirming the dialog stores the pick and submits again with the
                                // same uploadId.
                                if (rs == -1 || rs == -2) {
                                    resultDialog.reset();
                                    resultDialog.setMessage(msg);
                                    resultDialog
                                            .setOnConfirmListener(new NoticeRetryDialog.OnConfirmListener() {

                                                @Override
                                                public void onConfirm(String pickStr) {
                                                    pendingSelection = pickStr;
                                                    submitNotice();
                                                    resultDialog.dismiss();
                                                }
                                            });
                                    resultDialog.showDialog();
                                } else {
                                    ToastUtils2.showText(CreateNoticeActivity2.this, msg);
                                }
                            } else {
                                // Draft removal comes first, so a later crash or close cannot
                                // bring back a notice that was already posted.
                                clearDraft();
                                JSONObject dataObj = jsonObj
                                        .optJSONObject("data");
                                noticeID = dataObj.optInt("id");
                                sendRedPackets(noticeID + "", uploadParam);
                                // Reset only on success, so the next notice gets a fresh UUID
                                // while failed attempts kept theirs.
                                uploadId = null;
                                // Course mode also posts the created notice, together with the
                                // class and student grouping, to the notice data URL in the
                                // background.
                                if (courseIdMode == 1) {
                                    postNoticeJson(dataObj.toString());
                                }
                                // Example: notice id 42 with one receiver class gives true, so the
                                // follow-up notice request runs; id 0 always gives false.
                                boolean isSendNotice = (noticeID != 0 && (
                                        !receiverListOne.list_clazz.isEmpty()
                                                ||
                                                !receiverListTwo.list_clazz.isEmpty()
                                                ||
                                                !getAttachments().isEmpty()));
                                List<Attachment> mRemindList = collectRemindAttachments();
                                // The follow-up request finishes the screen itself, so this path
                                // returns without clearing the saving flag.
                                if (isSendNotice || !mRemindList.isEmpty()) {
                                    publishNoticeWithReminders(noticeID, isSendNotice, mRemindList);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only success finishes; other outcomes just clear the saving flag so the user
                    // can try again.
                    if (rs == 1) {
                        finishWithResult(noticeID);
                    }
                    setSaving(false);
                }
            });
            // After onDestroy the executor is shut down, and a late submit is dropped rather than
            // rejected.
            if (!executor.isShutdown()) {
                noticeSubmitTask.executeOnExecutor(executor, uploadParam);
            }
        }

    }


    /**
     * Posts in circle mode with CircleNoticeUploadTask. Unlike submitNotice it never sets the
     * saving flag. Its retry dialog only stores the pick. Blank responses and non-retry failures
     * end in a toast.
     */
    private void uploadNoticeTask(NoticeUploadParam uploadParam){
        CircleNoticeUploadTask uploadTask = new CircleNoticeUploadTask();
        uploadTask.setCallback(new TaskListener() {
            // Without setSaving(true) here, the back button does not cancel this task.
            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
                loadingTextView.setText("发布中.....");
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }

            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinished(CreateNoticeActivity2.this)) {
                    return;
                }
                progressView.setVisibility(View.GONE);
                String jsonStr = (String) result;
                String notice = "发布" + noticeLabel;
                // The raw response is the default message, replaced by the server error or a
                // network text below.
                String msg = jsonStr;
                int rs = 0;
                int noticeID = 0;
                System.out.println("create   json   str   " + jsonStr);
                if (!StringUtil.isBlank(jsonStr)) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        rs = jsonObj.optInt("result");
                        if (rs == 1) {
                            clearDraft();
                            JSONObject dataObj = jsonObj
                                    .optJSONObject("data");
                            noticeID = dataObj.optInt("id");
                            sendRedPackets(noticeID + "", uploadParam);
                            List<Attachment> mRemindList = collectRemindAttachments();
                            if (!mRemindList.isEmpty()) {
                                // Reminders make the follow-up request, which finishes the screen.
                                // Without reminders the message is set, but rs is 1, so the screen
                                // finishes without showing it.
                                publishNoticeWithReminders(noticeID, false, mRemindList);
                                return;
                            } else {
                                msg = notice + "失败";
                            }
                        } else {
                            msg = jsonObj.optString("errorMsg");
                            // -1 and -2 both show the retry dialog, and also the toast at the end.
                            if (rs == -1 || rs == -2) {
                                resultDialog.reset();
                                resultDialog.setMessage(msg);
                                resultDialog.setOnConfirmListener(new NoticeRetryDialog.OnConfirmListener() {

                                    @Override
                                    public void onConfirm(String pickStr) {
                                        // Only stores the choice; nothing here submits again.
                                        pendingSelection = pickStr;
                                        resultDialog.dismiss();
                                    }
                                });
                                resultDialog.showDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    msg = "网络不给力，请稍候再试";
                }

                // Every failure, including a retry case, ends in a toast with the resolved
                // message.
                if (rs == 1) {
                    finishWithResult(noticeID);
                }  else {
                    ToastUtils2.showText(CreateNoticeActivity2.this,msg);
                }
                setSaving(false);

            }
        });
        if (!executor.isShutdown()) {
            uploadTask.executeOnExecutor(executor, uploadParam);
        }
    }


    /**
     * Returns the type-27 attachments whose reminder has not been created yet: remind id 0 and a
     * RemindBean still attached.
     */
    private List<Attachment> collectRemindAttachments() {
        List<Attachment> mAttachList = attachmentManager.getSelected(Attachment.class, 27);
        List<Attachment> mRemindList = new ArrayList<>();
        if (null != mAttachList && !mAttachList.isEmpty()) {
            for (Attachment att : mAttachList) {
                AttRemind remind = att.getAtt_remind();
                // Reminders that already have an id, or no bean, are left out and need no
                // creation.
                if (remind != null && remind.getRemindId() == 0 && remind.getRemindBean() != null) {
                    mRemindList.add(att);
                }
            }
        }
        return mRemindList;
    }


    /**
     * Fires and forgets: a new thread posts puid and the combined JSON; the response is ignored
     * and an empty input does nothing.
     */
    private void postNoticeJson(final String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // buildNoticeJson returns null on a JSON error; "" is posted instead.
                String json2 = buildNoticeJson(json);
                json2= json2 == null ? "" : json2;
                final List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("puid", userInfo.getPuid()));
                params.add(new BasicNameValuePair("data",json2));
                String urlstring = ApiUrls.getNoticeDataUrl();
                FileDownloader.post(urlstring, params);
            }
        }).start();
    }


    public static final int REQUEST_CODE_SELECT_PERSON = 0xff28;

    public static final int REQUEST_CODE_SELECT_CLASS_PERSON = 0xff57;

    protected NoticeInfo noticeInfo;


    /**
     * One entry of the "classes" array: a class id plus the students it applies to, as joined
     * puids.
     */
    class FanyaNoticeMissionItemModle implements Serializable {
        private String cid, stuid;

        public FanyaNoticeMissionItemModle(String cid, String stuid) {
            this.cid = cid;
            this.stuid = stuid;
        }


    }


    /**
     * Builds {"classes":[...],"message":<notice JSON>}. Selected persons are grouped by class id.
     * For example, persons p1 and p2 in c1 and p3 in c2 give c1→"p1,p2" and c2→"p3". Then every
     * selected class is added with an empty student list. The class order from the HashMap is
     * unspecified.
     */
    private String buildNoticeJson(String message) {
        Map<String, String> map = new HashMap<String, String>();

        List<FanyaNoticeMissionItemModle> noticeItems = new ArrayList<FanyaNoticeMissionItemModle>();
        // group the selected persons' puids by class id
        for (int i = 0; selectedPersons.size() > i; i++) {
            ContactPersonInfo cpi = selectedPersons.get(i);
            String classId = cpi.getClassId();
            // Persons without a class id are left out of the grouping.
            if (!TextUtils.isEmpty(classId)) {
                if (map.containsKey(classId))
                    map.put(classId, map.get(classId) + "," + cpi.getPuid());
                else
                    map.put(classId, cpi.getPuid());
            }
        }
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> item = iterator.next();
            noticeItems.add(new FanyaNoticeMissionItemModle(item.getKey(), item.getValue()));
        }
        // Whole classes follow the grouped persons, with "" meaning all students.
        for (Clazz clazz : selectedClasses) {
            noticeItems.add(new FanyaNoticeMissionItemModle(clazz.id, ""));
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The entries go through the app's JSON serializer and are parsed back so they can sit
            // inside the JSONObject.
            JSONArray jsonArray = new JSONArray(JsonParser.getInstance().toJson(noticeItems));
            jsonObject.put("classes", jsonArray);
            jsonObject.put("message", new JSONObject(message));
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Attaches the red packets (selected under type 19) to the new notice. Each entry pairs the
     * packet id with one shared RedPaperParam: notice id, display title and stype "5". They are
     * posted on the executor, after the submission that called this.
     */
    private void sendRedPackets(String id, NoticeUploadParam param) {
        ArrayList<Attachment> attaches = attachmentManager.getSelected(Attachment.class, 19);
        if (attaches == null || attaches.isEmpty()) return;

        RedPaperParam redPaperParam = new RedPaperParam();
        // The notice id arrives as a string because callers append "" to the int.
        redPaperParam.setSid(id);
        redPaperParam.setName(getUploadTitle(param));
        redPaperParam.setStype("5");

        JSONArray redArray = new JSONArray();
        try {
            for (Attachment attach : attaches) {
                AttRedPacket att = attach.getAtt_red_packet();
                JSONObject json = new JSONObject();
                json.put("id", att.getId());
                // The param is serialized once per packet; every entry carries the same text.
                json.put("attachs", JsonParser.getInstance().toJson(redPaperParam));
                redArray.put(json);
            }
            if (redArray.length() > 0) {
                String url = ApiUrls.getRedPacketAttachUrl();
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("redpacketAttach", redArray.toString()));
                JsonPostTask task = new JsonPostTask(getApplicationContext(), url, params,
                        RedpacketAttchResult.class, new TaskCallback() {
                });
                // A shut-down executor means the screen is gone, and the post is skipped.
                if (!executor.isShutdown()) {
                    task.executeOnExecutor(executor);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Picks a display title for the red packets: the title, otherwise the content, then a fixed
     * picture label, then an attachment or red-packet label, and finally noticeLabel.
     */
    private String getUploadTitle(NoticeUploadParam param) {
        String title = param.getTitle();
        if (!TextUtils.isEmpty(title)) return title;

        if (!TextUtils.isEmpty(param.getContent())) {
            // Content longer than 30 characters is cut to its first 28 plus "...". A 40-character
            // body gives 31 characters; a 30-character body stays whole.
            if (param.getContent().length() > 30)
                return param.getContent().substring(0, 28) + "...";
            else
                return param.getContent();
        }

        if (param.getImageItems() != null && param.getImageItems().size() > 0) {
            return "[\u56fe\u7247]";
        }

        // Any attachment that is not a red packet yields the attachment label; only when every
        // attachment is a red packet does the red-packet label win.
        ArrayList<Attachment> att = attachmentManager.getAttachments();
        if (att != null && !att.isEmpty()) {
            for (Attachment attach : att) {
                if (attach.getAtt_red_packet() == null) {
                    return "[\u9644\u4ef6]";
                }
            }
            return "[\u7ea2\u5305]";
        }
        return noticeLabel;
    }


    /**
     * Records this send's receivers as history for the current user. Target type 1 is used for
     * groups, 4 for classes, 2 for departments, 3 for persons and 5 for chat groups. Null entries
     * are skipped.
     */
    private void saveSelectionHistory(SelPersonInfo info) {
        String puid = LoginManager.getInstance(this).getCurrentUser().getId();
        ArrayList<Group> groupList = info.list_group;
        ArrayList<Clazz> clazzList = info.list_clazz;
        ArrayList<ContactsDepartmentInfo> departmentList = info.list_dept;
        ArrayList<ContactPersonInfo> personList = info.list_person;
        ArrayList<AttChatGroup>  chatGroupList=info.list_chat_group;
        List<NotifyHistory> histories = new ArrayList<>();
        // Every entry gets the current time, so all receivers of one send share nearly the same
        // update time.
        if (groupList != null) {
            for (Group group : groupList) {
                if (group != null) {
                    NotifyHistory history = new NotifyHistory();
                    history.setUserId(puid);
                    history.setId(group.getId());
                    history.setTargetType(1);
                    history.setJson(JsonParser.getInstance().toJson(group));
                    history.setUpdateTime(System.currentTimeMillis());
                    histories.add(history);
                }
            }
        }
        if (clazzList != null) {
            for (Clazz clazz : clazzList) {
                if (clazz != null) {
                    NotifyHistory history = new NotifyHistory();
                    history.setUserId(puid);
                    history.setId(clazz.id);
                    history.setTargetType(4);
                    history.setJson(JsonParser.getInstance().toJson(clazz));
                    history.setUpdateTime(System.currentTimeMillis());
                    histories.add(history);
                }
            }
        }
        if (departmentList != null) {
            for (ContactsDepartmentInfo dept : departmentList) {
                if (dept != null) {
                    NotifyHistory history = new NotifyHistory();
                    history.setUserId(puid);
                    history.setId(dept.getId());
                    history.setTargetType(2);
                    history.setJson(JsonParser.getInstance().toJson(dept));
                    history.setUpdateTime(System.currentTimeMillis());
                    histories.add(history);
                }
            }
        }
        if (personList != null) {
            for (ContactPersonInfo person : personList) {
                if (person != null) {
                    NotifyHistory history = new NotifyHistory();
                    history.setUserId(puid);
                    history.setId(person.getPuid());
                    history.setTargetType(3);
                    history.setJson(JsonParser.getInstance().toJson(person));
                    history.setUpdateTime(System.currentTimeMillis());
                    histories.add(history);
                }
            }
        }
        if (chatGroupList != null) {
            for (AttChatGroup cg : chatGroupList) {
                if (cg != null) {
                    NotifyHistory history = new NotifyHistory();
                    history.setUserId(puid);
                    history.setId(cg.getGroupId());
                    history.setTargetType(5);
                    history.setJson(JsonParser.getInstance().toJson(cg));
                    history.setUpdateTime(System.currentTimeMillis());
                    histories.add(history);
                }
            }
        }

        // Nothing selected in this holder means nothing is written and no trimming runs.
        if(histories.isEmpty())
            return;

        // A single receiver is saved as its own entry. Several are bundled into one entry of type
        // 6, whose id comes from createReceverGroupId and whose JSON holds the whole list.
        if(histories.size()==1)
        {
            historyDao.saveHistory(histories.get(0));
        } else{
            // several receivers are stored together as one receiver group entry
            NotifyHistory history = new NotifyHistory();
            history.setUserId(puid);
            history.setTargetType(6);
            history.setListReceverGroup(histories);
            history.createReceverGroupId();
            history.setJson(JsonParser.getInstance().toJson(histories));
            history.setUpdateTime(System.currentTimeMillis());
            historyDao.saveHistory(history);
        }

        trimNotifyHistory();
    }


    /**
     * Keeps at most 30 history entries for the user. For example, 33 entries delete the first
     * three in the order getHistories returns them.
     */
    private void trimNotifyHistory() {
        String puid = LoginManager.getInstance(this).getCurrentUser().getId();
        List<NotifyHistory> histories = historyDao.getHistories(puid);
        int maxCount = 30;
        // Deletion uses each entry's user id, id and target type as its key.
        if (histories.size() > maxCount) {
            int size = histories.size() - maxCount;
            for (int i = 0; i < size; i++) {
                NotifyHistory nh = histories.get(i);
                if (nh != null)
                    historyDao.deleteHistory(nh.getUserId(), nh.getId(), nh.getTargetType());
            }
        }
    }


    /**
     * Saves history for both holders, posts a ValueHolder event, sets RESULT_OK and closes. The
     * argument is not read.
     */
    protected void finishWithResult(int type) {
        saveSelectionHistory(receiverListOne);
        saveSelectionHistory(receiverListTwo);

        // The event carries the replied notice's id, or 0 for a new notice.
        int noticeId = noticeInfo != null ? noticeInfo.getId() : 0;
        EventBus.getDefault().post(new ValueHolder(noticeId));

        setResult(RESULT_OK);
        finish();
    }


    /**
     * Sends the follow-up notice request for the created notice. On success it reports the active
     * attachments and creates the pending reminders, linking each one to the notice. The screen
     * finishes whatever the result.
     */
    private void publishNoticeWithReminders(final int requestCode, final boolean handleReminder,
                                            final List<Attachment> attachList) {
        progressView.setVisibility(View.VISIBLE);
        int noticeType = 1;
        String uploadUrl = ApiUrls.getNoticeUrl(this, requestCode, noticeType);

        JsonPostTask<NoticeInfo> task = new JsonPostTask<NoticeInfo>(this, uploadUrl, NoticeInfo.class, null) {

            @Override
            protected TMsg<NoticeInfo> request(String... params) {
                // Runs on the task's worker thread, so the extra post below blocks only that
                // thread.
                TMsg<NoticeInfo> result = super.request(params);
                if (result.getResult() == 1) {
                    String statUrl = ApiUrls.getStudyControlUrl();
                    List<NameValuePair> parLis = buildActiveParams("" + requestCode);
                    if (null != parLis && !parLis.isEmpty()) {
                        String str = FileDownloader.post(statUrl, parLis);
                        Log.d("CreateNoticeActivity2", "publishStudyControl:" + str);
                    }
                }
                return result;
            }

            @Override
            protected void onResult(TMsg<NoticeInfo> result) {
                // Reminder linking happens on the main thread in onResult, after the notice data
                // is back.
                if (result.getResult() == 1) {
                    final NoticeInfo data = result.getMsg();
                    if (!attachList.isEmpty()) {
                        String relation = null;
                        List<RemindBean> remindBeans = new ArrayList<>();
                        List<Attachment> newRemindAttachments = new ArrayList<>();
                        for (Attachment attachment : attachList) {
                            // The relation JSON is built once from the created notice and reused
                            // for every reminder.
                            if (relation == null) {
                                Attachment att = ForwardHelper.createAttachment(data);
                                relation = JsonParser.getInstance().toJson(att);
                            }

                            AttRemind attRemind = attachment.getAtt_remind();
                            if (attRemind == null) continue;

                            // Remind id 0 means the reminder is still local: its bean is queued
                            // for creation. A saved reminder only gets its relation updated.
                            if (attRemind.getRemindId() == 0) {
                                if (attRemind.getRemindBean() != null) {
                                    newRemindAttachments.add(attachment);
                                    remindBeans.add(attRemind.getRemindBean());
                                }
                            } else {
                                // Saved reminders are keyed by their creation time when the
                                // relation is updated.
                                ReminderHelper.updateRemindRelation(CreateNoticeActivity2.this,
                                        attachment.getAtt_remind().getCreatTime(), relation);
                            }
                        }

                        // Creates all pending reminders in one call with the same relation.
                        if (!remindBeans.isEmpty()) {
                            List<RemindBean> revertBeans = ReminderHelper.addReminds(CreateNoticeActivity2.this, remindBeans, relation);
                            for (Attachment attachment : newRemindAttachments) {
                                AttRemind attRemind = attachment.getAtt_remind();
                                for (RemindBean bean : revertBeans) {
                                    // Matching uses ==, so only beans returned as the same objects
                                    // get their id copied and their bean cleared.
                                    if (bean == attRemind.getRemindBean()) {
                                        attRemind.setRemindId(bean.getId());
                                        attRemind.setRemindBean(null);
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached on failure too, so the screen always closes after this request.
                finishWithResult(requestCode);
            }
        };
        task.execute();
    }


    /**
     * Like publishNoticeWithReminders without reminders. On success with receiver classes it
     * shares the notice into their chats, and that path finishes the screen.
     */
    private void publishNotice(final int requestCode) {
        progressView.setVisibility(View.VISIBLE);
        int noticeType = 1;
        String uploadUrl = ApiUrls.getNoticeUrl(this, requestCode, noticeType);

        JsonPostTask<NoticeInfo> task = new JsonPostTask<NoticeInfo>(this, uploadUrl, NoticeInfo.class, null) {


            @Override
            protected TMsg<NoticeInfo> request(String... params) {
                TMsg<NoticeInfo> result = super.request(params);
                if (result.getResult() == 1) {
                    String statUrl = ApiUrls.getStudyControlUrl();
                    List<NameValuePair> parLis = buildActiveParams("" + requestCode);
                    if (null != parLis && !parLis.isEmpty()) {
                        String str = FileDownloader.post(statUrl, parLis);
                        Log.d("CreateNoticeActivity2", "publishStudyControl:" + str);
                    }
                }
                return result;
            }

            @Override
            protected void onResult(TMsg<NoticeInfo> result) {
                if (result.getResult() == 1) {
                    final NoticeInfo data = result.getMsg();
                    // sendNoticeToChats calls finishWithResult when sending ends, so this returns
                    // instead of finishing twice.
                    if (data != null && !receiverListOne.list_clazz.isEmpty()) {
                        sendNoticeToChats(data);
                        return;
                    }
                }
                finishWithResult(requestCode);
            }
        };
        task.execute();
    }


    /**
     * Builds the single "data" field for the study-control post, listing the type-15 attachment
     * ids. It returns null when there are none.
     */
    private List<NameValuePair> buildActiveParams(String requestCode) {
        ArrayList<Attachment> attachments = getAttachments();
        if (attachments.isEmpty()) return null;

        List<NameValuePair> parameters = new ArrayList<>();
        try {
            JSONObject jTag = new JSONObject();
            // The id is a string, so notice 55 with attachments 3 and 4 gives
            // {"noticeid":"55","activeids":[{"activeid":3},{"activeid":4}]}.
            jTag.put("noticeid", requestCode);
            JSONArray jTxt = new JSONArray();
            for (Attachment attachment : attachments) {
                JSONObject jt = new JSONObject();
                jt.put("activeid", attachment.getId());
                jTxt.put(jt);
            }
            jTag.put("activeids", jTxt);
            parameters.add(new BasicNameValuePair("data", jTag.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parameters;
    }


    /**
     * Sends the notice as attachment messages to the chat of every receiver class that has a chat
     * id, then finishes. If no attachments are built it returns without finishing.
     */
    private void sendNoticeToChats(final NoticeInfo noticeInfo) {
        List<Attachment> atts = NoteAttachmentFactory.createAttachments(this, noticeInfo);
        if (atts == null || atts.isEmpty())
            return;

        ChatMessageSender chatManager = new ChatMessageSender(this);

        // Classes without a chat id are skipped.
        for (Clazz clazz : receiverListOne.list_clazz) {
            String cid = clazz.chatid;
            if (!TextUtils.isEmpty(cid))
                chatManager.addChatId(cid);
        }
        // The screen finishes when sending ends, whatever the send result.
        chatManager.sendAttachments(atts, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                finishWithResult(noticeInfo.getId());
            }
        });
    }



    /**
     * Writes popupVisible, which guards send clicks and the back button during a submission.
     */
    private void setSaving(boolean saving) {
        this.popupVisible = saving;
    }


    /**
     * Writes editMode, which guards send clicks and dialogs during an edit upload.
     */
    private void setUploading(boolean uploading) {
        this.editMode = uploading;
    }


	/**
	 * Same 0xff28 (65320) value as the other picker codes named above.
	 */
	public final static int REQUEST_CODE_SELECT = 0xff28;

	/**
	 * At 1 the notice type takes priority: draft keys use _noticeType, checkChangesBeforeExit
	 * compares those keys first, and buildUploadParam keeps the noticeType source type instead of
	 * "1000".
	 */
	private int noticeType2;


	/**
	 * Sent unchanged as pcode with every new notice.
	 */
	private String pcode;


	private View attachmentPanel;


	/**
	 * Turns the form and both holders into a NoticeUploadParam: comma-joined receiver ids, JSON
	 * arrays of departments and subject persons, text, reply floor, remind flags, a cc list,
	 * source type, tag, attachments JSON and the image items. Returns null after a toast when
	 * nobody is logged in.
	 */
	protected NoticeUploadParam buildUploadParam() {
		NoticeUploadParam data = new NoticeUploadParam();
		String touids = "";
		String tocircles = "";
		String tobbsids = "";
		String toclazzids = "";
		String topuids = "";

		JSONArray toZhuantiIds = new JSONArray();
		JSONArray toDeptIds = new JSONArray();
		// Lets the holders bring their derived lists up to date before they are read below.
		receiverListOne.updateData(true);
		receiverListTwo.updateData(true);
		// In course mode each group contributes its bbs id, otherwise its circle id. "g1,g2," is
		// trimmed to "g1,g2" further down.
		for (int i = 0; i < receiverListOne.list_group.size(); i++) {
			if (courseIdMode == 1)
				tobbsids += receiverListOne.list_group.get(i).getBbsid() + ",";
			else
				tocircles = tocircles
						+ receiverListOne.list_group.get(i).getId() + ",";
		}

		try {
			for (ContactsDepartmentInfo ci : receiverListOne.list_dept) {
				JSONObject param = new JSONObject();
				param.put("deptId", ci.getId());
				param.put("deptName", ci.getName());
				toDeptIds.put(param);

			}
			// Persons stored under type 10 (subject items from the intent) become {id: uid, name}
			// entries of tozhuantiids.
			for (ContactPersonInfo contactPersonInfo : receiverListOne
					.getPersonList(10)) {
				JSONObject param = new JSONObject();
				param.put("id", contactPersonInfo.getUid());
				param.put("name", contactPersonInfo.getName());
				toZhuantiIds.put(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called again before the uid and puid sets are read from the holder.
		receiverListOne.updateData(true);

		// touids holds persons known only by uid plus all members of chat groups; topuids holds
		// every person with a puid.
		Set<String> touidList = getToUids();
		Set<String> topuidList = getToPuids();

		for (String uid : touidList) {
			touids += uid + ",";
		}
		for (String puid : topuidList) {
			topuids += puid + ",";
		}

		for (Clazz clazz : receiverListOne.list_clazz) {
			toclazzids += clazz.id + ",";
		}

		// Each list loses its trailing comma only when it is non-empty, so an empty list is sent
		// as "".
		if (tocircles.length() > 0)
			tocircles = tocircles.substring(0, tocircles.length() - 1);

		if (tobbsids.length() > 0)
			tobbsids = tobbsids.substring(0, tobbsids.length() - 1);

		if (touids.length() > 0)
			touids = touids.substring(0, touids.length() - 1);

		if (toclazzids.length() > 0)
			toclazzids = toclazzids.substring(0, toclazzids.length() - 1);

		if (userInfo == null) {
			ToastUtils2.showToast(this, "未登录");
			return null;
		}

		String uid = userInfo.getId();
		String title =  titleEdit.getText().toString().trim();

		// Created once and kept across failed attempts; see the uploadId field.
		if (uploadId == null) {
			uploadId = UUID.randomUUID();
		}

		// Unlike the title, the content is sent without trimming.
		String content = contentEdit.getText().toString();

		data.setUid(uid);
		data.setTouids(touids);
		data.setPuid(ApiUrls.getPuid(this));
		data.setTopuids(topuids);
		data.setUuid(uploadId.toString());
		data.setTocircles(tocircles);
		data.setTobbsids(tobbsids);
		data.setToclazzids(toclazzids);
		data.setTozhuantiids(toZhuantiIds);
		data.setTitle(title);
		data.setContent(content);
		data.setTodeptids(toDeptIds);
		data.setPcode(pcode);
		// The circle id is the same comma-joined string as tocircles.
		data.setCircleId(tocircles);
		// Approval notices (source types 4001 and 4002) also send the id of their linked approve
		// notice.
		if (noticeInfo != null
				&& (noticeInfo.getSourceType() == 4001 || noticeInfo
						.getSourceType() == 4002)) {
			data.setApproveNoticeId(noticeInfo.getApproveNotice().getId());
		}
		// The transfer flag is "1" for every notice built here.
		data.setTransfer("1");

		// Ids of the thread, newest reply first. Thread ids 10, 11 and 12 give "12,11,10,",
		// keeping the trailing comma.
		StringBuilder replyFloor = new StringBuilder();
		List<String> numbers = new ArrayList<String>();
		for (NoticeInfo noticeInfo : noticeList) {
			numbers.add("" + noticeInfo.getId());
		}
		Collections.reverse(numbers);
		for (String number : numbers) {
			replyFloor.append(number);
			replyFloor.append(",");
		}
		data.setReplyFloor(replyFloor.toString());
		// Without remind settings, none of the remind fields are set on the param.
		if (remindInfo != null) {

			data.setSend_msg_sms(remindInfo.getSend_msg_sms());// 是否发送短信
			data.setSend_msg_email(remindInfo.getSend_msg_email());// 是否发送邮件
			data.setSend_msg_time(remindInfo.getSend_msg_time());// 发送短信时间
			data.setSend_email_time(remindInfo.getSend_email_time());// 发送邮件时间

			data.setSend_msg_voice(remindInfo.getSend_msg_voice());// 是否语音提醒
			data.setSend_voice_time(remindInfo.getSend_voice_time());// 语音提醒时间
			data.setSend_msg_app(remindInfo.getSend_msg_app());// 是否应用提醒
			data.setSend_app_time(remindInfo.getSend_app_time());// 应用提醒时间
		}

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// One map per puid, read from list_person by position. A null or empty email, phone or fid
		// is sent as "".
		for (int i = 0; i < topuidList.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (receiverListOne.list_person.get(i).getEmail() == null
					|| receiverListOne.list_person.get(i).getEmail().length() == 0) {
				map.put("email", "");
			} else {
				map.put("email", receiverListOne.list_person.get(i).getEmail());
			}
			if (receiverListOne.list_person.get(i).getPhone() == null
					|| receiverListOne.list_person.get(i).getPhone().length() == 0) {
				map.put("phone", "");
			} else {
				map.put("phone", receiverListOne.list_person.get(i).getPhone());
			}

			if (receiverListOne.list_person.get(i).getFid() == null
					|| receiverListOne.list_person.get(i).getFid().length() == 0) {
				map.put("fid", "");
			} else {
				map.put("fid", receiverListOne.list_person.get(i).getFid());
			}
			map.put("name", receiverListOne.list_person.get(i).getName());
			map.put("puid", receiverListOne.list_person.get(i).getPuid());
			list.add(map);
		}
		data.setMapList(list);

		// The cc list tags each entry with a type: 3 department, 4 class, 2 group, 1 person.
		List<Map<String, String>> l2 = new ArrayList<Map<String, String>>();
		for (int i = 0; i < receiverListTwo.list_dept.size(); i++) {
			Map<String, String> dept = new HashMap<String, String>();
			dept.put("name", receiverListTwo.list_dept.get(i).getName());
			dept.put("deptId", receiverListTwo.list_dept.get(i).getId());
			dept.put("type", "3");
			l2.add(dept);
		}

		for (int i = 0; i < receiverListTwo.list_clazz.size(); i++) {
			Map<String, String> clazz = new HashMap<String, String>();
			clazz.put("name", receiverListTwo.list_clazz.get(i).name);
			clazz.put("clazzId", receiverListTwo.list_clazz.get(i).id);
			clazz.put("type", "4");
			l2.add(clazz);
		}
		for (int i = 0; i < receiverListTwo.list_group.size(); i++) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("name", receiverListTwo.list_group.get(i).getName());
			group.put("circleId", receiverListTwo.list_group.get(i).getId());
			group.put("type", "2");
			l2.add(group);
		}

		for (int i = 0; i < receiverListTwo.list_person.size(); i++) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("name", receiverListTwo.list_person.get(i).getName());
			param.put("puid", receiverListTwo.list_person.get(i).getPuid());
			param.put("type", "1");
			l2.add(param);
		}

		data.setToccList(l2);
		// Source type: noticeType when noticeType2 is 1, otherwise "1000". A course id then forces
		// "14", and a circle sourceUrl returns it to noticeType.
		data.setSource_type(noticeType + "");
		if(noticeType2 != 1){
			data.setSource_type("1000");
		}
		// Course id wins over sourceUrl for the tag, so both cannot be sent.
		if (!TextUtils.isEmpty(courseId)) {
			data.setTag("courseId" + courseId);
			data.setSource_type("14");
		} else if (!TextUtils.isEmpty(sourceUrl)) {
			data.setTag(sourceUrl);
			if(sourceUrl.indexOf("circleId")!=-1)
			data.setSource_type(noticeType+"");
		}
		data.setMoocUrl(userInfo.getMoocDomain());
		// Null from the helper means no attachments field is sent.
		ArrayList<Attachment> attachments = attachmentManager.getAttachments();
		if(attachments!=null){
			String json = JsonParser.getInstance().toJson(attachments);
			data.setAttachments(json);
		}
		// The image items themselves go to the task, which reads their paths and upload flags.
		data.setImageItems(selectedImages);
		return data;
	}



	/**
	 * Collects ids that go out as touids. Persons with a uid but no puid are added, plus every
	 * member and the owner of each chat group found locally; the set removes duplicates.
	 */
	private Set<String> getToUids() {
		Set<String> set = new HashSet<String>();
		List<ContactPersonInfo> personInfo = receiverListOne.getList_person_all();
		for (ContactPersonInfo item : personInfo) {
			if (!StringUtils.isEmpty(item.getUid())
					&& StringUtils.isEmpty(item.getPuid())) {
				set.add(item.getUid());
			}
		}
		// Groups not found locally, or with no member list, add nobody.
		List<AttChatGroup> chatGroups = receiverListOne.list_chat_group;
		for (AttChatGroup item : chatGroups) {
			EMGroup emGroup = ChatGroupManager.getGroup(item.getGroupId());
			if (null == emGroup) {
				continue;
			}
			List<String> memberIds = emGroup.getMembers();
			if (null == memberIds) {
				continue;
			}
			memberIds.add(emGroup.getOwner());
			for (String uid : memberIds) {
				set.add(uid);
			}
		}
		return set;
	}


	/**
	 * Puids of every person in the receiver holder, without duplicates.
	 */
	private Set<String> getToPuids() {
		Set<String> set = new HashSet<String>();
		List<ContactPersonInfo> personInfo = receiverListOne.getList_person_all();
		for (ContactPersonInfo item : personInfo) {
			if (!StringUtils.isEmpty(item.getPuid())) {
				set.add(item.getPuid());
			}
		}
		return set;
	}


	/**
	 * Reopens the recent-picture store for checkPendingImage. It tells the voice fragment to
	 * resume if a recording was running, and redraws both receiver rows, since picker screens may
	 * have changed the static holders.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		imageDao = new RecentPictureDao();
		imageDao.open(this);
		// Only when recording has started but not finished.
		if (chatMode && !chatModeFlag) {
			EventBus.getDefault().post(new ChatVoiceEvent(false));
		}
		clearFirstWrapView();
		clearSecondWrapView();
	}


	/**
	 * Closes the store opened in onResume and nulls it, so checkPendingImage must not run while
	 * paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the open in onResume.
		imageDao.close();
		imageDao = null;
		if (chatMode && !chatModeFlag) {
			EventBus.getDefault().post(new ChatVoiceEvent(true));
		}
		ActivityUtils.hideSoftInput(this, getCurrentFocus());
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	// 与保存的草稿比较，无变化则直接退出，否则提示保存草稿
	@SuppressWarnings("unchecked")
	private void checkChangesBeforeExit() {
		// Decides between finishing and the save-draft dialog by comparing the form with the
		// stored draft. The key set is chosen in the same order getDraftKeySuffix uses:
		// noticeType2, course mode, non-circle, then circle.
		Type groupType = new TypeToken<ArrayList<Group>>() {
		}.getType();
		Type deptType = new TypeToken<ArrayList<ContactsDepartmentInfo>>() {
		}.getType();
		Type contactType = new TypeToken<ArrayList<ContactPersonInfo>>() {
		}.getType();
		Type clazzType = new TypeToken<ArrayList<Clazz>>() {
		}.getType();

		ArrayList<Group> list_group_save = (ArrayList<Group>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_group_noticeType", ""),
						groupType);
		ArrayList<ContactsDepartmentInfo> list_dept_save = (ArrayList<ContactsDepartmentInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_dept_noticeType", ""),
						deptType);
		ArrayList<ContactPersonInfo> list_contact_save = (ArrayList<ContactPersonInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_contact_noticeType", ""),
						contactType);
		ArrayList<Clazz> list_clazz_save = (ArrayList<Clazz>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_clazz_noticeType", ""),
						clazzType);

		ArrayList<Group> list_group2_save = (ArrayList<Group>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_group2_noticeType", ""),
						groupType);
		ArrayList<ContactsDepartmentInfo> list_dept2_save = (ArrayList<ContactsDepartmentInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_dept2_noticeType", ""),
						deptType);
		ArrayList<ContactPersonInfo> list_contact2_save = (ArrayList<ContactPersonInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_contact2_noticeType", ""),
						contactType);
		ArrayList<Clazz> list_clazz2_save = (ArrayList<Clazz>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_clazz2_noticeType", ""),
						clazzType);

		// Course drafts store only persons and classes, so only those lists are compared in that
		// branch.
		ArrayList<ContactPersonInfo> list_contact_save2 = (ArrayList<ContactPersonInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_contact_courseidType", ""),
						contactType);
		ArrayList<Clazz> list_clazz_save2 = (ArrayList<Clazz>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_clazz_courseidType", ""),
						clazzType);
		ArrayList<ContactPersonInfo> list_contact2_save2 = (ArrayList<ContactPersonInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_contact2_courseidType", ""),
						contactType);
		ArrayList<Clazz> list_clazz2_save2 = (ArrayList<Clazz>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_clazz2_courseidType", ""),
						clazzType);
		// Unsuffixed keys belong to the default, non-circle draft.
		ArrayList<Group> list_group = (ArrayList<Group>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_group", ""), groupType);
		ArrayList<ContactsDepartmentInfo> list_dept = (ArrayList<ContactsDepartmentInfo>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_dept", ""), deptType);
		ArrayList<ContactPersonInfo> list_contact = (ArrayList<ContactPersonInfo>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_contact", ""), contactType);
		ArrayList<Clazz> list_clazz = (ArrayList<Clazz>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_clazz", ""), clazzType);

		ArrayList<Group> list_group2 = (ArrayList<Group>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_group2", ""), groupType);
		ArrayList<ContactsDepartmentInfo> list_dept2 = (ArrayList<ContactsDepartmentInfo>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_dept2", ""), deptType);
		ArrayList<ContactPersonInfo> list_contact2 = (ArrayList<ContactPersonInfo>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_contact2", ""), contactType);
		ArrayList<Clazz> list_clazz2 = (ArrayList<Clazz>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_clazz2", ""), clazzType);

		 // Every branch also needs unchanged attachments and pictures before it finishes without
		 // asking.
		 if (noticeType2 == 1) {
			if (titleEdit.getText().toString().trim()
					.equals(preferences.getString("topicTitle_noticeType", ""))
					&& contentEdit
					.getText()
					.toString()
					.trim()
					.equals(preferences.getString(
							"topicContent_noticeType", ""))
					&& isSameList(receiverListOne.list_group, list_group_save)
					&& isSameList(receiverListOne.list_dept, list_dept_save)
					&& isSameList(receiverListOne.list_person,
					list_contact_save)
					&& isSameList(receiverListOne.list_clazz, list_clazz_save)
					&& isSameList(receiverListTwo.list_group, list_group2_save)
					&& isSameList(receiverListTwo.list_dept, list_dept2_save)
					&& isSameList(receiverListTwo.list_person,
					list_contact2_save)
					&& isSameList(receiverListTwo.list_clazz, list_clazz2_save)
					&& !hasDraftChanges()
					&& isSameImages(selectedImages,originalImages) // 是否有图片发生改变
					) {
				finish();
			}
			else {
				showSaveDraftDialog();
			}
		}else if (courseIdMode == 1) {

			// The course branch ignores groups and departments because course drafts never store
			// them.
			if (titleEdit.getText().toString().trim()
					.equals(preferences.getString("topicTitle_courseidType", ""))
					&& contentEdit
					.getText()
					.toString()
					.trim()
					.equals(preferences.getString(
							"topicContent_courseidType", ""))
					&& isSameList(receiverListOne.list_person,
					list_contact_save2)
					&& isSameList(receiverListOne.list_clazz, list_clazz_save2)
					&& isSameList(receiverListTwo.list_person,
					list_contact2_save2)
					&& isSameList(receiverListTwo.list_clazz, list_clazz2_save2)
					&& !hasDraftChanges()
					&& isSameImages(selectedImages,originalImages) // 是否有图片发生改变
					) {
				finish();
			}
			else {
				showSaveDraftDialog();
			}
		} else if (StringUtil.isEmpty(sourceUrl)
				|| sourceUrl.indexOf("circleId") == -1) {
			// The default branch compares all four list kinds in both holders.
			if (titleEdit.getText().toString().trim()
					.equals(preferences.getString("topicTitle", ""))
					&& contentEdit.getText().toString().trim()
					.equals(preferences.getString("topicContent", ""))
					&& isSameList(receiverListOne.list_group, list_group)
					&& isSameList(receiverListOne.list_dept, list_dept)
					&& isSameList(receiverListOne.list_person, list_contact)
					&& isSameList(receiverListOne.list_clazz, list_clazz)
					&& isSameList(receiverListTwo.list_group, list_group2)
					&& isSameList(receiverListTwo.list_dept, list_dept2)
					&& isSameList(receiverListTwo.list_person, list_contact2)
					&& isSameList(receiverListTwo.list_clazz, list_clazz2)
					&& !hasDraftChanges()
					&& isSameImages(selectedImages,originalImages) // 是否有图片发生改变
					) {
				finish();
			}
			else{
				showSaveDraftDialog();
			}

		} else {

			// Circle drafts have no receivers, so only text, attachments and pictures are
			// compared.
			if (titleEdit.getText().toString().trim()
					.equals(preferences.getString("topicTitle_circleIdType", ""))
					&& contentEdit
					.getText()
					.toString()
					.trim()
					.equals(preferences.getString(
							"topicContent_circleIdType", ""))
					&& !hasDraftChanges()
					&& isSameImages(selectedImages,originalImages) // 是否有图片发生改变
					) {
				finish();
			}
			else {
				showSaveDraftDialog();
			}
		}
	}


    public static final int REQUEST_EDIT_NOTICE = 65367;

    public static final int REQUEST_ATTACH_FILE = 65320;

    public static final int REQUEST_ATTACH_NOTEBOOK = 65321;

    private static final int REQUEST_ATTACH_CHAT = 61222;



    /**
     * Routes taps for the toolbar, the picture sheet, the panel toggle, the receiver rows and the
     * remind views. The send button picks edit, topic-editor or ordinary submission.
     */
    @Override
    public void onClick(View view) {
        if(view == backView) {//返回
            onBackPressed();
        } else if(view == sendView) {//发送
            // The analytics event is logged before any check, so it also counts blocked sends.
            MobclickAgent.onEvent(this, "sendMail");
            //后台上传任务进行中
            boolean vbl = (boolean) PrefsUtil.get(this, "UPLOADTASKSTATE", false);
            // While a background video upload runs, every send is refused with a tip.
            if (vbl) {
                AttachVideoHelper.showUploadingTip(this, sendView);
                return;
            }
            // An unchanged edit only shows a toast; the check matches refreshSendButton.
            if (editingNotice != null) {
                if (TextUtils.isEmpty(editingNotice.getTitle())) {
                    editingNotice.setTitle("");
                }
                if (TextUtils.isEmpty(editingNotice.getContent())) {
                    editingNotice.setContent("");
                }
                if (titleEdit.getText().toString().trim().equals(editingNotice.getTitle()) &&
                        contentEdit.getText().toString().trim().equals(editingNotice.getContent()) &&
                        isSameImages(selectedImages, originalImages) && !hasDraftChanges() &&
                        (remindInfo == null || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0 && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0))) {
                    ToastUtils2.showText(context, noticeLabel + "没有变化");
                    ActivityUtils.hideSoftInput(this, sendView);
                    return;
                }
                // A second tap during the running edit upload is ignored.
                if (editMode)//编辑模式，点击无效
                    return;

                ActivityUtils.hideSoftInput(this, sendView);
                uploadNotice();

            } else if (currentMode == ExtraConstants.TOPIC_EDITOR) {//发布编辑器
                // The topic editor never posts a notice; it uploads the pictures and returns their
                // paths to the caller.
                ActivityUtils.hideSoftInput(this, sendView);
                uploadImages(selectedImages);
                Log.e("TAG", "发布话题编辑器");
            } else {
                // A submission is already running; see the popupVisible field.
                if (popupVisible)
                    return;
                ActivityUtils.hideSoftInput(this, sendView);
                submitNotice();

            }
        } else if (view.getId() == R.id.choose_camera) {//拍照
            // The camera is gated by maxImageCount and storage state inside openCameraForImages.
            openCameraForImages();
            hideNotePanel();
        } else if (view.getId() == R.id.choose_pick) {//从相册选图片
            Intent intent = new Intent();
            intent.setClass(this, AlbumActivity.class);
            intent.putExtra("selectedBmp", (Serializable) selectedImages);
            intent.putExtra("imgMaxSize", maxImageCount);
            intent.putExtra("canChooseOriginalImg", 1);
            startActivityForResult(intent, REQUEST_ALBUM_PICK);
            hideNotePanel();
        } else if (view.getId() == R.id.choose_canncel || view.getId() == R.id.rlMain) {
            //取消，不处理
        } else if (view.getId() == R.id.iv_operation) {
            // A recent photo may be offered before the panel opens.
            checkPendingImage();
            // While recording, closing the panel needs the discard dialog; opening it needs
            // nothing extra.
            if (chatMode) {
                if (footerState == 100) {
                    showNotePanel();
                } else if (footerState == 101) {
                    showDiscardVoiceDialog();
                }
            } else {
                // footerState 100 means the panel is closed: the footer fragment is put in place
                // and the panel opens. 101 closes it and brings the keyboard back.
                if (footerState == 100) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, footerFragment).commitAllowingStateLoss();
                    showNotePanel();
                } else if (footerState == 101) {
                    hideNotePanel();
                    restoreFooterState();
                }
            }
        } else if (view == contentView) {
            showReceiverTab();
        } else if (view == ccTab) {
            showCcTab();
        } else if (view == addButton) {
            selectReceivers();
        } else if (view == addCsButton) {
            chooseReceivers();
        } else if (view.getId() == R.id.ivDis) {
            ActivityUtils.hideSoftInput(this, findViewById(R.id.ivDis));
        } else if (view.getId() == R.id.ll_UnreadNoticeRemind) {
            // Request code 1 is handled as a remind result when resultCode is 101.
            Intent intent = new Intent(this, NoticeUnreadRemindtimeActivity.class);
            intent.putExtra("noticeRemindInfo", remindInfo);
            startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.iv_remind) {
            if (currentMode == ExtraConstants.TOPIC_EDITOR) {
                openCameraForImages();
                hideNotePanel();
            } else {
                Intent intent = new Intent(this, NoticeUnreadRemindtimeActivity.class);
                intent.putExtra("noticeRemindInfo", remindInfo);
                startActivityForResult(intent, 1);
            }
        } else if (view.getId() == R.id.btn_remove) {
            // Clears the whole static holder; the row view is not redrawn here.
            receiverListOne.clear();
        } else if (view.getId() == R.id.btn_remove_cs) {
            receiverListTwo.clear();
        }
    }


    /**
     * Shows the footer panel in its current state. It adds footerFragment once under operationTag,
     * hides any recorder, and opens or closes the panel according to footerState.
     */
    private void showFooterPanel() {
        // Looking the fragment up by tag first avoids adding the same fragment twice.
        if (getSupportFragmentManager().findFragmentByTag(operationTag) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, footerFragment, operationTag).commitAllowingStateLoss();
        }
        Fragment voiceTemp = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (voiceTemp != null) {
            getSupportFragmentManager().beginTransaction().hide(voiceTemp).commitAllowingStateLoss();
        }
        hintView.setVisibility(View.GONE);
        // Voice events below follow the same chatMode and chatModeFlag rules as the other panel
        // methods.
        if (footerState == 100) {
            getSupportFragmentManager().beginTransaction().show(footerFragment).commitAllowingStateLoss();
            showNotePanel();
        } else if (footerState == 101) {
            hideNotePanel();
            if (chatMode || chatModeFlag) {
                hintView.setVisibility(View.VISIBLE);
            }
            restoreFooterState();
        }
        if (chatMode && !chatModeFlag) {
            EventBus.getDefault().post(new ChatVoiceEvent(false));
        }

    }



    /**
     * Shows the recorder panel instead of the footer fragment. notePanel must already exist, which
     * only happens after showVoiceFragment.
     */
    private void showNoteFragment() {
        Fragment chatTemp = getSupportFragmentManager().findFragmentByTag(operationTag);
        if (chatTemp != null) {
            getSupportFragmentManager().beginTransaction().hide(chatTemp).commitAllowingStateLoss();
        }
        getSupportFragmentManager().beginTransaction().show(notePanel).commitAllowingStateLoss();
        showNotePanel();
        hintView.setVisibility(View.GONE);
        if (chatMode && !chatModeFlag) {
            EventBus.getDefault().post(new ChatVoiceEvent(true));
        }
    }


    /**
     * Brings the keyboard back to the focused input once the footer panel has closed.
     */
    private void restoreFooterState() {
        // Falls back to the content field when nothing has focus.
        View focus = getCurrentFocus();
        ActivityUtils.showSoftInput(context, focus != null ? focus : contentEdit);
    }

    /**
     * Dismisses the picture hint of an earlier photo so the new one is shown in its place.
     */
    private void resetPanelState() {
        if (imagePopup.isShowing()) {
            imagePopup.dismiss();
        }
    }

    /**
     * Shows the receiver input with its add button and hides the cc input, then focuses it with
     * the keyboard.
     */
    private void showReceiverTab() {
        addButton.setVisibility(View.VISIBLE);
        addCsButton.setVisibility(View.GONE);
        attachWrapReceiver.inputView.setVisibility(View.VISIBLE);
        ccWrapView.inputView.setVisibility(View.GONE);
        attachWrapReceiver.inputView.requestFocus();
        KeyboardUtil.showSoftInput(attachWrapReceiver.inputView);
    }


    /**
     * Mirror of showReceiverTab for the cc row.
     */
    private void showCcTab() {
        addButton.setVisibility(View.GONE);
        addCsButton.setVisibility(View.VISIBLE);
        attachWrapReceiver.inputView.setVisibility(View.GONE);
        ccWrapView.inputView.setVisibility(View.VISIBLE);
        ccWrapView.inputView.requestFocus();
        KeyboardUtil.showSoftInput(ccWrapView.inputView);

    }


    /**
     * Uploads the given pictures and, on success, returns title, detail and uploaded paths as an
     * EditorDiscussionResult with RESULT_OK. A failure only hides the progress and shows a toast.
     */
    private void uploadImages(List<ImageItem> selectedImages) {
        progressView.setVisibility(View.VISIBLE);
        List<String> paths = new ArrayList<>();
        if (selectedImages != null && selectedImages.size() > 0) {
            for (int i = 0; i < selectedImages.size(); i++) {
                paths.add(selectedImages.get(i).getImagePath());
            }
        }
        // The callback runs after the upload; its paths are appended to uploadedPaths, which the
        // result carries.
        ImageUploader.upload(this, paths, new ImageUploader.Callback() {
            @Override
            public void onSuccess(List<String> paths) {
                progressView.setVisibility(View.GONE);
                // uploadedPaths is a field, so paths from an earlier successful upload of this
                // screen would remain.
                for (String item : paths) {
                    uploadedPaths.add(item);
                }
                EditorDiscussionResult result = new EditorDiscussionResult();
                String title = titleEdit.getText().toString().trim();
                String detail = contentEdit.getText().toString().trim();
                result.title = title;
                result.detail = detail;
                result.images = uploadedPaths;
                Intent intent = new Intent();
                intent.putExtra("EDResult", result);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                progressView.setVisibility(View.GONE);
                ToastUtils2.showText(CreateNoticeActivity2.this, "发送失败，请稍后重试");
            }
        });
    }



    /**
     * Defaults to 0, so the first recent picture ever seen counts as new.
     */
    protected long getLastPictureTime() {
        return preferences.getLong("last_picture_time", 0);
    }


    /**
     * commit writes synchronously, so a check right after sees the new time.
     */
    protected void saveLastPictureTime(long lastImgTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_picture_time", lastImgTime);
        editor.commit();
    }


    // 十分钟内新拍的图片，在底部面板上方弹出提示
    protected void checkPendingImage() {
        // Offers the newest recent photo in a popup above the footer. This only happens if it is
        // newer than the last one offered and no older than ten minutes. It shows after 300 ms and
        // is dismissed at 5.3 s, leaving it up for about five seconds.
        pendingImage = imageDao.getLatestImage();
        if (pendingImage == null)
            return;
        long lastImgTime = getLastPictureTime();
        // A photo already offered once is never offered again.
        if (pendingImage.getTokenTime() <= lastImgTime)
            return;
        // Example: a photo taken 11 minutes ago is older than 600,000 ms and is skipped; one taken
        // 4 minutes ago is shown.
        if (System.currentTimeMillis() - pendingImage.getTokenTime() > 10 * 60 * 1000)
            return;
        // The time is stored before display, so a photo with no usable path still counts as
        // offered.
        saveLastPictureTime(pendingImage.getTokenTime());
        String imagePath = pendingImage.getImagePath();
        if (StringUtils2.isEmpty(imagePath)) {
            imagePath = pendingImage.getImagePath();
        }
        if (StringUtils2.isEmpty(imagePath)) {
            return;
        }
        // The popup's image is loaded with Glide, and the path is kept for the click handler.
        Glide.with(this).load(imagePath).into(imagePopup.imageView);
        imagePopup.setImagePath(imagePath);

        resetPanelState();

        // The delay lets the footer panel lay out, since its height positions the popup.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinished(CreateNoticeActivity2.this)) {
                    return;
                }
                // For example, a 300 px footer plus 55 dp (165 px at 3x density) gives a 465 px
                // bottom offset, 12 dp from the left.
                int bottomPadding = findViewById(R.id.fl_footer_panel).getHeight() + DisplayUtil.dp2px(CreateNoticeActivity2.this, 55f);
                // 83：左下角
                imagePopup.showAtLocation(contentView2, 83,
                        DisplayUtil.dp2px(CreateNoticeActivity2.this, 12f), bottomPadding);
                DialogManager.getInstance().register(imagePopup);
            }
        }, 300);

        // Dismisses after 5300 ms, unless the screen is already gone.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinished(CreateNoticeActivity2.this)) {
                    return;
                }
                imagePopup.dismiss();
            }
        }, 5300);
    }


    protected NoticeInfo currentNotice;


    /**
     * Only the attachment helper's own change flag is consulted.
     */
    private boolean hasDraftChanges() {
        return attachmentManager.hasChanged();
    }

    private static final int REQUEST_ATTACH_NOTE = 65347;

    private static final int REQUEST_ATTACH_GROUP = 61252;

    
    /**
     * Sends the edited notice through loader 6. A running recording needs confirmation first;
     * network and login are also required. The progress shows and editMode is set until
     * onNoticeUploaded.
     */
    private void uploadNotice() {
        if(chatMode){
            confirmDiscardRecording(new Runnable() {
                @Override
                public void run() {
                    uploadNotice();
                }
            });
            return;
        }
        if (!FileDownloader.isNetworkAvailable(this)) {
            ToastUtils2.showNoNetwork(this);
            return;
        }
        if (userInfo == null) {
            ToastUtils2.showText(context, "未登录");
            return;
        }
        try {
            // initLoader reuses an existing loader with the same id. Destroying it first ensures a
            // new request with the current form.
            loaderManager.destroyLoader(6);
            setUploading(true);

            progressView.setVisibility(View.VISIBLE);
            loadingTextView.setText("正在更新...");
            String url = ApiUrls.getUpdateNoticeUrl(context);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // The callbacks carry the notice being edited, for its id.
            loaderManager.initLoader(6, bundle, new NoticeUploadCallbacks(editingNotice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    // 图片上传
    private ContentBody buildImageBody(String path) {
        // Builds a multipart image part: the picture is decoded with sampling, scaled so its
        // shorter side is at most 1080, compressed to JPEG quality 60 and named after the last
        // path segment. It returns null on an out-of-memory error or a failed decode, and callers
        // skip the part.
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(path);
        } catch (OutOfMemoryError e) {
            Logger2.error("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        if (bitmap == null)
            return null;

        // Decoding with sampling alone leaves the size up to twice the target; this step brings it
        // down to 1080.
        bitmap = scaleBitmap(bitmap);
        if (bitmap == null)
            return null;
        ByteArrayOutputStream bao = compressToStream(bitmap);
        // "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path without "/" keeps its whole name.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        ByteArrayBody result = new ByteArrayBody(bao.toByteArray(), fileName);
        bitmap.recycle();
        try {
            bao.flush();
            bao.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * JPEG quality 60 in memory; the caller recycles the bitmap and closes the stream.
     */
    private ByteArrayOutputStream compressToStream(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bao);
        return bao;
    }


    /**
     * Caps the shorter side at 1080. A 4000x3000 bitmap scales by height to 1080; 800x600 is
     * returned untouched.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < width) {
            if (height > 1080)
                bitmap = BitmapUtil.scaleByHeight(bitmap, 1080);
        } else {
            if (width > 1080)
                bitmap = BitmapUtil.scaleByWidth(bitmap, 1080);
        }
        return bitmap;
    }


    /**
     * Reads only the bounds first, then decodes with an integer sample size based on the shorter
     * side.
     */
    public Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Integer division: a 3000 px shorter side gives 3000/1080 = 2, so the decode is about
        // 1500 px and scaleBitmap shrinks it the rest of the way.
        int ratio = 1;
        if (height < width) {
            if (height > 1080)
                ratio = height / 1080;
        } else {
            if (width > 1080)
                ratio = width / 1080;
        }
        options.inJustDecodeBounds = false;
        // A sample size of 1 decodes at full size.
        options.inSampleSize = ratio;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(pathName, options);
    }


    /**
     * UTF-8 text part; null only if the charset is unsupported.
     */
    private ContentBody buildStringBody(String value) {
        StringBody result = null;
        try {
            result = new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }


    // 比较两组图片的地址是否一致
    public boolean isSameImages(List<ImageItem> selectedImages, List<ImageItem> originalImages) {
        // The size check runs first. Then each selected URL must appear somewhere in the
        // originals, order ignored. Originals u1,u2 match u2,u1, and u1,u1 also passes because
        // only membership is checked.
        if (selectedImages.size() != originalImages.size())
            return false;
        // Combined with &=, so one missing URL makes the result false.
        boolean isSame = true;
        // O(m*n)
        for (int i = 0; i < selectedImages.size(); i++) {
            String url = selectedImages.get(i).getImgUrl();
            boolean flag = false;
            for (int j = 0; j < originalImages.size(); j++) {
                if (TextUtils.equals(url, originalImages.get(j).getImgUrl())) {
                    flag = true;
                    break;
                }
            }
            isSame &= flag;
        }
        return isSame;
    }


    /**
     * Course mode opens the class picker with the current classes and type-7 persons ticked
     * (result under REQUEST_SELECT_CLAZZ); any other mode opens the general picker under 65299.
     */
    private void selectReceivers() {
        if (courseIdMode == 1) {
            Intent intent = new Intent(this, SelClazzReceiverActivity.class);
            intent.putExtra("selectedClazzItems", receiverListOne.list_clazz);
            intent.putParcelableArrayListExtra("selectedItems", receiverListOne.getPersonList(7));
            startActivityForResult(intent, REQUEST_SELECT_CLAZZ);
        } else {
            startActivityForResult(new Intent(this, SelReceiverActivity.class), 65299);
        }
    }

    /**
     * Paths returned by ImageUploader; uploadImages puts them into the editor result.
     */
    private List<String> uploadedPaths = new ArrayList<>();

    /**
     * Same value as the other 65367 constants; chooseReceivers uses it, and its result reopens the
     * cc keyboard.
     */
    public static final int REQUEST_CODE_SELECT_RECEIVER = 65367;

    /**
     * Shared by every web tool page here and by the live page; the result's "attachmentList" is
     * handed to the attachment helper.
     */
    public static final int REQUEST_CODE_WEB_ATTACHMENT = 65320;

    protected int pageMode;
 // 图片显示控件
    private TextView stopUploadView;

    private TextView tipView;


    private boolean returnedFromWeb;

    private View containerView;



    private void chooseReceivers() {
        // courseIdMode 1 opens the teacher receiver picker and passes it the current type-7
        // persons so they show as already selected. Its result comes back under 65366.
        if (courseIdMode == 1) {
            Intent intent = new Intent(this, SelTeacherReceiverActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putParcelableArrayListExtra("selectedItems", receiverListTwo
                    .getPersonList(7));
            startActivityForResult(intent, 65366);
        } else {
            // Outside course mode the general cc picker is used; it writes into the static holders
            // itself, and onResume redraws the rows.
            startActivityForResult(new Intent(this, SelReceiverScActivity.class), REQUEST_CODE_SELECT_RECEIVER);
        }
    }


    /**
     * Opens the Q&A tool page with client tool mode 2 and the general post body; its attachments
     * return under REQUEST_CODE_WEB_ATTACHMENT.
     */
    protected void openFanYaToolPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getFanYaToolUrl(this, 2));
        params.setUseClientTool(2);
        params.setPostData(buildGeneralParams());
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_ATTACHMENT);
    }


    /**
     * Same pattern as the Q&A page, for the vote page.
     */
    protected void openVotePage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getVoteUrl(this, 2));
        params.setPostData(buildGeneralParams());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_ATTACHMENT);
    }


    /**
     * Uses the generic viewer with client tool mode 1 instead of the FanYa viewer with mode 2.
     */
    protected void openHomepageNoticePage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getHomepageNoticeUrl(this, 2));
        params.setUseClientTool(1);
        params.setPostData(buildGeneralParams());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_ATTACHMENT);
    }


    /**
     * Same setup as the homepage notice page, pointing at the resolution page.
     */
    protected void openResolutionPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getResolutionUrl(this, 2));
        params.setUseClientTool(1);
        params.setPostData(buildGeneralParams());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_ATTACHMENT);
    }


    /**
     * Same setup again, for the collection page.
     */
    protected void openCollectionPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getCollectionUrl(this, 2));
        params.setUseClientTool(1);
        params.setPostData(buildGeneralParams());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_ATTACHMENT);
    }


    /**
     * Opens the camera only when the grid has room and external storage is mounted. The camera
     * gets maxImageCount as its limit; during a voice call it gets feature set 257 and a tip.
     */
    private void openCameraForImages() {
        if (selectedImages.size() >= maxImageCount) {
            ToastUtils2.showToast(this, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        // Camera pictures are stored on external storage, so an unmounted card stops the camera
        // before it opens.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(this, com.elnoren.mobile.R.string.msg_no_sdcard);
            return;
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.setMaxCount(maxImageCount);
        // A call in progress changes the camera's feature set instead of blocking the camera
        // outright.
        if (VoiceCallManager.isCallActive()) {
            builder.setFeatures(257);
            builder.setDisabledTip("正在语音通话，请稍后再试");
        }
        JCameraActivity.startCameraWithConfig(this, builder.build(), REQUEST_TAKE_PHOTO);
    }


    /**
     * Decides what back does, in order. A running video upload asks whether to stop. A running
     * edit or submit is cancelled. An edit is compared with the notice. A new notice is compared
     * with an empty form. What remains ends in confirmLeaveEdit, in clearing the draft, or in
     * saveDraft.
     */
    @Override
    public void onBackPressed() {
        // The flag is written by the video upload helper; while it is set, back never leaves the
        // screen.
        boolean taskRunning = (Boolean) PrefsUtil.get(this, "UPLOADTASKSTATE", Boolean.valueOf(false));
        if (taskRunning) {
            AttachVideoHelper.showStopUploadDialog(this, sendView);
            return;
        }
        // During an edit upload, back only cancels the waiting state; the loader result may still
        // arrive.
        if (editingNotice != null && editMode) {
            progressView.setVisibility(View.GONE);
            setUploading(false);
            return;
        } else if (popupVisible) {
            cancelTask(noticeSubmitTask);
            progressView.setVisibility(View.GONE);
            setSaving(false);
            return;
        }
        if (popupVisible)
            return;

        // Edits never save a draft: unchanged edits close, changed ones ask for confirmation.
        if (editingNotice != null) {
            if (TextUtils.isEmpty(editingNotice.getTitle())) {
                editingNotice.setTitle("");
            }

            if (TextUtils.isEmpty(editingNotice.getContent())) {
                editingNotice.setContent("");
            }
            // Same unchanged test as in refreshSendButton and onClick.
            if (titleEdit.getText().toString().trim().equals(editingNotice.getTitle()) &&
                    contentEdit.getText().toString().trim().equals(editingNotice.getContent()) &&
                    isSameImages(selectedImages, originalImages) && !hasDraftChanges() &&
                    (remindInfo == null || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0 && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0))
                    ) {
                clearDraft();
                finish();
            } else {
                confirmLeaveEdit();
                ActivityUtils.hideSoftInput(this, backView);
            }
        } else {

            // In reply modes the generated title does not count as user input.
            if (noticeMode == ExtraConstants.NOTICE_REPLY || noticeMode == ExtraConstants.NOTICE_REPLY_ALL || noticeMode == ExtraConstants.NOTICE_REPLY_QUOTE) {
                // For example, with subject "Plan", the titles "Re:", "Re:Plan" and "Plan" all
                // count as empty; any edit to them counts as content.
                if (titleEdit.getText().toString().trim().equals("Re:") || titleEdit.getText().toString().trim().equals("Re:" + replySubject) || StringUtil.isEmpty(replySubject) || titleEdit.getText().toString().trim().equals(replySubject)) {
                    isTitleEmpty = true;
                } else {
                    isTitleEmpty = false;
                }
            } else {
                isTitleEmpty = titleEdit.getText().toString().length() == 0;
            }
            // Empty means: no title or body, unchanged pictures and attachments, no future remind,
            // and no receivers in either holder.
            if (isTitleEmpty &&
                    contentEdit.getText().toString().length() == 0 &&
                    isSameImages(selectedImages, originalImages) && !hasDraftChanges() &&
                    (remindInfo == null || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0 && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0)) &&
                    (receiverListOne.list_group == null || receiverListOne.list_group.size() == 0)
                    && (receiverListOne.list_person == null || receiverListOne.list_person.size() == 0)
                    && (receiverListOne.list_clazz == null || receiverListOne.list_clazz.size() == 0)
                    && (receiverListOne.list_dept == null || receiverListOne.list_dept.size() == 0)
                    && (receiverListTwo.list_group == null || receiverListTwo.list_group.size() == 0)
                    && (receiverListTwo.list_person == null || receiverListTwo.list_person.size() == 0)
                    && (receiverListTwo.list_clazz == null || receiverListTwo.list_clazz.size() == 0)
                    && (receiverListTwo.list_dept == null || receiverListTwo.list_dept.size() == 0)) {
                finish();
            } else {
                // The 400 ms delay follows clearing focus and hiding the keyboard, so the dialog
                // or draft save runs after the keyboard is gone.
                backView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (titleEdit != null)
                            titleEdit.clearFocus();
                        if (contentEdit != null)
                            contentEdit.clearFocus();
                        ActivityUtils.hideSoftInput(CreateNoticeActivity2.this, backView);

                        //没有编辑信息，没有改动提醒时间，不保存草稿，直接关闭页面
                        if (currentMode == ExtraConstants.TOPIC_EDITOR) {
                            confirmLeaveEdit();
                        } else if (noticeMode == ExtraConstants.NOTICE_DRAFT && titleEdit.getText().toString().length() == 0 &&
                                contentEdit.getText().toString().length() == 0 &&
                                (remindInfo == null || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0 && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0)) &&
                                isSameImages(selectedImages, originalImages)
                                && !hasDraftChanges()) {
                            // An empty draft-mode screen removes its stored draft instead of
                            // saving an empty one.
                            clearDraft();
                            finish();
                        } else {
                            //保存草稿
                            saveDraft();
                        }
                    }
                }, 400);

            }
        }
    }

    /**
     * Compares lists by membership with equals, ignoring order. Null and empty count as equal;
     * empty against non-empty does not. Equal sizes are required: [a,b] matches [b,a], and [a,a]
     * also matches [a,b] because only membership is checked.
     */
    public static <Q> boolean isSameList(List<Q> list1, List<Q> list2) {
        // Null and empty are treated alike, so a draft that never stored a list matches an empty
        // holder.
        if ((list1 == null || list1.isEmpty()) && (list2 == null || list2.isEmpty())) {
            return true;
        } else if (list1 != null && !list1.isEmpty() && list2 != null && !list2.isEmpty()) {
            if (list1.size() != list2.size()) {
                return false;
            } else {
                // Every element of the first list is searched in the second; the first miss
                // returns false.
                for (int i = 0; i < list1.size(); i++) {
                    Q listNumber_one = list1.get(i);
                    for (int j = 0; j < list2.size(); j++) {
                        if (listNumber_one.equals(list2.get(j))) {
                            // 当 第一个list中的其中一个元素在第二个list中存在，则退出循环，并显示一个log
                            System.out.println("有一个元素的值是相等的");
                            break;
                        } else if (j == list2.size() - 1) {
                            // 当 第一个list中的元素 与 第二个list中的每一个元素比对之后都不存在时，显示一个log，并退出循环
                            System.out.println("没有一个元素是相等的");
                            return false;
                        }
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }


    // Used to save the image when restart activity.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the camera file only if none is set yet, so a value set during this run wins.
        super.onRestoreInstanceState(savedInstanceState);
        if (cameraFile == null) {
            cameraFile = (File) savedInstanceState.getSerializable("mTakePhoto");
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so the camera file survives the activity being recreated while the camera screen
        // is open.
        super.onSaveInstanceState(outState);
        outState.putSerializable("mTakePhoto", cameraFile);
    }


    /**
     * Applies the result of every picker and page started here, keyed only by request code.
     * Picture branches set flag, and the end of the method then redraws the grid and re-checks
     * send. Attachment branches redraw through the helper themselves.
     */
    @RequiresApi(api = 19)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set by picture branches; the grid refresh at the end is done once for all of them.
        boolean flag = false;
        // Camera results: opt mode 1 appends pictures, opt mode 2 turns the video URI into an
        // attachment.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    // The result object carries its own mode, so photos and video share one
                    // request code.
                    switch (result.getOptMode()) {
                        case 1:
                            List<Uri> imageUris = result.getImageUris();
                            if (imageUris == null || imageUris.isEmpty()) {
                                return;
                            }
                            for (Uri uri : imageUris) {
                                String imagePath = uri.getSchemeSpecificPart();
                                ImageItem imageItem = new ImageItem();
                                imageItem.setImagePath(imagePath);
                                selectedImages.add(imageItem);
                            }
                            // The last captured file becomes cameraFile, and scanSavedImage
                            // records it as a recent picture.
                            cameraFile = new File(imageUris.get(imageUris.size() - 1).getSchemeSpecificPart());
                            // Set from the list size, so every captured image is counted.
                            imageCount = selectedImages.size();
                            refreshSendButton();

                            // Records the picture in the recent list and asks the media scanner to
                            // index it.
                            scanSavedImage();
                            flag = true;
                            break;
                        case 2:
                            // Video goes through the same parser as other picked URIs and arrives
                            // as an attachment.
                            pickAttachmentFromUri(result.getVideoUri());
                            break;
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM_PICK) {
            // A cancelled picker leaves the current pictures alone.
            if (resultCode == RESULT_OK) {
                // The picker returns the whole image list, replacing selectedImages instead of
                // appending to it.
                selectedImages = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                refreshSendButton();
                imageCount = selectedImages.size();
                flag = true;
            }


        } else if (requestCode == 65315) {
            // The gallery returns the edited list, which replaces the current one as the album
            // picker's does.
            if (resultCode == RESULT_OK) {
                selectedImages = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                refreshSendButton();
                imageCount = selectedImages.size();
                flag = true;
            }
        } else if (requestCode == REQUEST_SELECT_CLAZZ) {
            // Class and type-7 person selections replace the previous ones in receiverListOne and
            // in the lists buildNoticeJson reads.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<Clazz> list4 = data.getParcelableArrayListExtra("selectedClazzItems");
                    if (list4 != null) {
                        receiverListOne.list_clazz.clear();
                        receiverListOne.list_clazz.addAll(list4);
                        selectedClasses.clear();
                        selectedClasses.addAll(list4);
                    }
                    if (list != null) {
                        // Persons are stored under list type 7, the same type chooseReceivers
                        // reads back when reopening the teacher selector.
                        receiverListOne.setPersonList(list, 7);
                        selectedPersons.clear();
                        selectedPersons.addAll(list);
                    }
                }

            }
        } else if (requestCode == 65366) {
            // The teacher picker's selections go into receiverListTwo.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList<ContactPersonInfo> list = data
                            .getParcelableArrayListExtra("selectedItems");
                    ArrayList<Clazz> list4 = data.getParcelableArrayListExtra("selectedClazzItems");
                    if (list4 != null) {
                        // Teacher selections go into their own holder but share selectedClasses
                        // and selectedPersons with ordinary receivers, so the last selector used
                        // overwrites them.
                        receiverListTwo.list_clazz.clear();
                        receiverListTwo.list_clazz.addAll(list4);
                        selectedClasses.clear();
                        selectedClasses.addAll(list4);
                    }
                    if (list != null) {
                        receiverListTwo.setPersonList(list, 7);
                        selectedPersons.clear();
                        selectedPersons.addAll(list);
                    }
                }

            }
        } else if (requestCode == 65317) {
            // Notes and notebooks come back as separate lists, and each list is added through its
            // own converter.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList listSeletedNote = data.getParcelableArrayListExtra("listSelectedNote");
                    ArrayList listSelectedNoteBook = data.getParcelableArrayListExtra("listSelectedNoteBook");
                    if (listSeletedNote != null) {
                        addNotes(listSeletedNote);
                    }
                    if (listSelectedNoteBook != null) {
                        addNoteBooks(listSelectedNoteBook);
                    }
                    refreshAttachmentView();
                    refreshSendButton();
                }
            }
        } else if (requestCode == 65348) {
            // Chat groups arrive as ConversationInfo items and each becomes one attachment.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    List conversations = data.getParcelableArrayListExtra("selectedItems");
                    if (conversations != null) {
                        addConversationsAsAttachments(conversations);
                    }
                    refreshAttachmentView();
                }
            }
        } else if (requestCode == 65319) {
            // This branch does not check resultCode; a missing bundle or list changes nothing.
            if (data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList listSelectedNote = bundle
                            .getParcelableArrayList("selectedResource");
                    if (listSelectedNote != null) {
                        addResources(listSelectedNote);
                        refreshAttachmentView();
                        refreshSendButton();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_WEB_ATTACHMENT) {
            // Web pages return their attachments as a parcelable list; they are handed to
            // replaceByType.
            if (data != null) {
                List<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachmentArrayList((ArrayList<Attachment>) attachmentList);
                    refreshAttachmentView();
                    refreshSendButton();
                }
            }
        } else if (requestCode == 65346) {
            // A single red-packet attachment; null is ignored by addAttachmentIfNotNull.
            if (data != null && resultCode == RESULT_OK) {
                addAttachmentIfNotNull((Attachment) data.getParcelableExtra("attachment"));
                refreshAttachmentView();
                refreshSendButton();
            }
        } else if (requestCode == 65347) {
            // Cloud files picked in edit mode arrive in a bundle under "selectedCloudList".
            if (data != null && resultCode == RESULT_OK) {
                Bundle result = data.getBundleExtra("data");
                if (result != null) {
                    ArrayList listSelectedNote = result.getParcelableArrayList("selectedCloudList");
                    if (listSelectedNote != null) {
                        addCloudDiskFiles(listSelectedNote);
                        refreshAttachmentView();
                        refreshSendButton();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_WEB_ATTACHMENT) {
            if (data != null && resultCode == RESULT_OK) {
                List<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachmentsWithCallback((ArrayList<Attachment>) attachmentList);
                    bindAttachmentCallbacks();
                }
            }
        } else if (requestCode == CLOUD_DISK_REQUEST) {
            // The web upload page returns a string that CloudDiskFileHelper parses for the current
            // user.
            if (data != null && resultCode == RESULT_OK) {
                String crdValue = data.getStringExtra("value");
                ArrayList<CloudDiskFile1> list = CloudDiskFileHelper.parseSelectedFiles(crdValue, LoginManager
                        .getInstance(this).getCurrentUser());
                if (list != null) {
                    addCloudDiskFiles(list);
                    refreshAttachmentView();
                    refreshSendButton();
                }
            }
        } else if (requestCode == 62247) {
            // The remind becomes a type-27 attachment. Its remind id is copied from the bean, so a
            // bean that is not yet saved (id 0) is created after posting.
            if (data != null && resultCode == RESULT_OK) {
                RemindBean bean = data.getParcelableExtra("reminder");
                if (bean != null) {
                    AttRemind attRemind = new AttRemind();
                    attRemind.setHappenTime(bean.happenTime);
                    attRemind.setRemindContent(bean.remindContent);
                    attRemind.setCreatTime(bean.getCreatTime());
                    attRemind.setRemindId(bean.getId());
                    attRemind.setRemindTime(bean.getRemindTime());
                    attRemind.setRemindBean(bean);
                    Attachment attachment = new Attachment();
                    // Type 27 is what collectRemindAttachments selects.
                    attachment.setAttachmentType(27);
                    attachment.setAtt_remind(attRemind);
                    addSingleAttachment(attachment);
                    refreshAttachmentView();
                }
            }
        } else if (requestCode == 1) {
            // The remind settings screen answers with 101; the row then lists the chosen channels.
            if (resultCode == 101) {
                remindInfo = (NoticeRemindInfo) data.getParcelableExtra("noticeRemindInfo");
                if (remindInfo != null) {
                    // Email and SMS together give "邮件短信"; channels are concatenated in this fixed
                    // order without separators.
                    String remind = "";
                    if (remindInfo.getSend_msg_email() == 1) {
                        remind = remind + "邮件";
                    }
                    if (remindInfo.getSend_msg_sms() == 1) {
                        remind = remind + "短信";
                    }
                    if (remindInfo.getSend_msg_voice() == 1) {
                        remind = remind + "电话";
                    }
                    if (remindInfo.getSend_msg_app() == 1) {
                        remind = remind + "应用内";
                    }
                    reminderView.setText(remind);
                    refreshSendButton();
                }
            }
        } else if (requestCode == 61222 && resultCode == RESULT_OK) {
            // At the limit the whole returned list is ignored; the existing pictures stay.
            if (imageCount >= maxImageCount) {
                ToastUtils2.showToast(this, String.format(getString(com.elnoren.mobile.R.string.choose_pic_max_count),
                        Integer.valueOf(maxImageCount)));
                return;
            }
            // The returned list replaces the current pictures; more than nine are cut to the first
            // nine.
            ArrayList pickedImages = (ArrayList) data.getSerializableExtra("selectedImages");
            if (pickedImages != null) {
                selectedImages.clear();
                selectedImages.addAll(pickedImages);
                // 最多保留前 9 张
                if (selectedImages.size() > 9) {
                    ArrayList list = new ArrayList<>();
                    list.addAll(pickedImages.subList(0, 9));
                    selectedImages.clear();
                    selectedImages.addAll(list);
                }
                imageCount = selectedImages.size();
                flag = true;
            }
        } else if (requestCode == 65331) {
            // A picked URI is parsed into an attachment.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                pickAttachmentFromUri(uri);
            }
        } else if (requestCode == 65332) {
            // Same as above, with the URI given as the "video_uri" string.
            if (resultCode == RESULT_OK) {
                pickAttachmentFromUri(Uri.parse(data.getStringExtra("video_uri")));
            }
        } else if (requestCode == 61252) {
            // Files from the file manager become attachments; an empty result shows a failure
            // toast.
            if (resultCode == RESULT_OK && data != null) {
                ArrayList selectedFiles = data.getParcelableArrayListExtra("data");
                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                    addAttachmentList(CloudDiskFileHelper.toAttachments(selectedFiles));
                    refreshAttachmentView();
                } else {
                    ToastUtils2.showToast(this, "选择文件失败!");
                }
            }
        } else if (requestCode == 65299) {
            // The general receiver picker edits the static holders directly, so only the keyboard
            // needs restoring.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showSoftInput(context, attachWrapReceiver.inputView);
                }
            }, 200);
        }else if (requestCode == REQUEST_CODE_SELECT_RECEIVER) {
            // Same for the cc picker.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showSoftInput(context, ccWrapView.inputView);
                }
            }, 200);
        }
        else if (requestCode == 65360) {
            // Each returned attachment is added and the view redrawn once per item.
            if (resultCode == RESULT_OK && data != null) {
                List<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    for (Attachment attachment : attachments) {
                        appendAttachment(attachment);
                        refreshAttachmentView();
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_COURSE) {
            // Same as the location branch, using insertAttachment.
            if (resultCode == RESULT_OK && data != null) {
                List<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    for (Attachment attachment : attachments) {
                        insertAttachment(attachment);
                        refreshAttachmentView();
                    }
                }
            }
        }
        // Picture branches end here, so the grid and the send button update once.
        if (flag) {
            attachmentGrid.refresh();
            refreshSendButton();
        }
    }


    private Button publishButton;


    public static final int REQUEST_CODE_SELECT_RESOURCE = 65367;


    private View topView;


    private TextLengthWatcher leftPanelMenu;


    private static final int REQUEST_CODE_WEB_UPLOAD = 65365;


    /**
     * Hands one attachment to the helper with an identity converter. The trailing null check has
     * no effect.
     */
    private void appendAttachment(Attachment attachment) {
        attachmentManager.addItem(attachment, new Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;
    }


    /**
     * Same as appendAttachment; the micro-course branch uses this one.
     */
    private void insertAttachment(Attachment attachment) {

        attachmentManager.addItem(attachment, new Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;

    }


    /**
     * Each conversation is turned into one attachment through ForwardHelper.
     */
    private void addConversationsAsAttachments(List<ConversationInfo> list) {
        attachmentManager.addItems(list, new Converter<ConversationInfo>() {
            @Override
            public List<Attachment> convert(ConversationInfo source) {
                Attachment attachment = ForwardHelper.toAttachment(source);
                List<Attachment> result = new ArrayList<>();
                result.add(attachment);
                return result;
            }

            @Override
            public Class<ConversationInfo> getItemClass() {
                return ConversationInfo.class;
            }
        });
        if (list == null) return;

    }


    private Handler uiHandler2 = new Handler();


    /**
     * Uploads an imported file to "/Upload-Files" in the cloud disk with a progress popup. On
     * result 1 it adds a type-18 cloud-disk attachment; any other result shows the failure state
     * and the server error.
     */
    private void uploadImportFile(final ImportFileInfo importInfo) {
        final UploadProgressPopup progressPopup = new UploadProgressPopup(this, anchorView);
        // The task and the popup are both final, so the popup's buttons act on this same task.
        final CloudFileUploadTask uploadTask = new CloudFileUploadTask(importInfo, "/Upload-Files", this);
        progressPopup.setListener(new UploadProgressPopup.ProgressActionListener() {

            @Override
            public void onCancelClicked() {
                uploadTask.cancel(true);
            }

            // Reload runs the same task again.
            @Override
            public void onReloadClicked() {
                if (uploadTask != null) {
                    uploadTask.execute();
                }
            }
        });
        uploadTask.setCallback(new CloudFileUploadTask.UploadCallback() {

            @Override
            public void onStart() {
                progressPopup.show();
            }

            @Override
            public void onResult(com.gartetor.loader.Result result) {
                // A result after the screen closed is dropped.
                if (isFinishing()) return;
                String json = result.getRawData();
                try {
                    JSONObject obj = new JSONObject(json);
                    int status = obj.optInt("result");
                    // The success state is shown for any parsable response, before the status is
                    // checked below.
                    progressPopup.showSuccess();
                    uiHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressPopup.dismiss();
                        }
                    }, 1000);
                    // Status 1 adds the uploaded file as an attachment built from the import info,
                    // the folder and the current user.
                    if (status == 1) {
                        Attachment attachment = new Attachment();
                        attachment.setAtt_clouddisk(CloudDiskIconHelper.buildCloudDiskFile(
                                importInfo,
                                "/Upload-Files",
                                userInfo));
                        // Type 18 is the attachment type used here for cloud-disk files.
                        attachment.setAttachmentType(18);
                        addSingleAttachment(attachment);
                        refreshAttachmentView();
                    } else {
                        progressPopup.showFailure();
                        uiHandler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressPopup.dismiss();
                            }
                        }, 1000);
                        ToastUtils2.showToast(context, obj.optString("errorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int current, int total) {
                progressPopup.updateProgress(current, total);
            }
        });
        uploadTask.execute();
    }


    /**
     * Each group becomes one attachment and the list goes to replaceByType; used by
     * groupSelectListener.
     */
    private void addGroupsAsAttachments(List<Group> groups) {
        attachmentManager.replaceByType(groups, new Converter<Group>() {
            @Override
            public List<Attachment> convert(Group source) {
                Attachment attachment = ForwardHelper.toAttachment(source);
                List<Attachment> result = new ArrayList<>();
                result.add(attachment);
                return result;
            }

            @Override
            public Class<Group> getItemClass() {
                return Group.class;
            }
        });
    }


    /**
     * Parses a picked media URI into an attachment. The send view is the anchor for the helper's
     * feedback, and errors with a message show a toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void pickAttachmentFromUri(Uri uri) {
        // The progress view is hidden both before and after parsing.
        progressView.setVisibility(View.GONE);
        AttachVideoHelper.parseFromUri(this, uri, new AttachVideoHelper.ResultCallback() {
            @Override
            public void onResult(Attachment attachment) {
                progressView.setVisibility(View.GONE);
                addAttachmentItem(attachment);
                refreshAttachmentView();
            }

            @Override
            public void onError(String errorMsg) {
                progressView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils2.showToast(CreateNoticeActivity2.this, errorMsg);
                }
            }
        }, sendView, true);
    }


    /**
     * Identity converter; used for attachments parsed from URIs.
     */
    private void addAttachmentItem(Attachment attachment) {
        attachmentManager.addItem(attachment, new Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;
    }


    /**
     * Identity converter via replaceByType; used for file-manager results.
     */
    private void addAttachmentList(List<Attachment> attachmentList) {
        attachmentManager.replaceByType(attachmentList, new Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }


    /**
     * Identity converter via addItem; used for reminders, cloud uploads and recordings.
     */
    private void addSingleAttachment(Attachment attachment) {
        attachmentManager.addItem(attachment, new Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;

    }


    /**
     * Redraws the attachments and re-checks send both now and whenever the helper reports a
     * change.
     */
    private void bindAttachmentCallbacks() {
        attachmentManager.refresh(new NoteAttachmentHelper.Callback() {
            @Override
            public void onChanged() {
                refreshSendButton();
            }
        });
        refreshSendButton();
    }


    /**
     * Identity converter via replaceByType.
     */
    private void addAttachmentsWithCallback(List<Attachment> attachmentList) {
        attachmentManager.replaceByType(attachmentList, new Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });

    }


    /**
     * Converts each cloud file on its own; the helper list is cast to the attachment list type.
     */
    private void addCloudDiskFiles(final ArrayList<com.elnoren.mobile.clouddisk.bean.CloudDiskFile1> files) {
        if (files == null) return;
        attachmentManager.replaceByType(files, new Converter<CloudDiskFile1>() {
            @Override
            public List<Attachment> convert(CloudDiskFile1 source) {
                // Each file is wrapped in a one-element list so CloudDiskFileHelper can convert
                // it.
                return (ArrayList) CloudDiskFileHelper.toAttachments(new ArrayList<>(Collections.singletonList(source)));
            }

            @Override
            public Class<CloudDiskFile1> getItemClass() {
                return CloudDiskFile1.class;
            }
        });
    }


    /**
     * Returns early on null, before any call to the helper.
     */
    private void addAttachmentIfNotNull(Attachment attachment) {
        if (attachment == null) return;
        attachmentManager.addItem(attachment, new Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;
    }


    /**
     * Resources that ForwardHelper cannot convert yield an empty list and add nothing.
     */
    private void addResources(ArrayList<Resource> resourceList) {
        attachmentManager.replaceByType(resourceList, new Converter<Resource>() {
            @Override
            public List<Attachment> convert(Resource source) {
                Attachment attachment = ForwardHelper.toAttachment(source, LoginManager.getInstance(CreateNoticeActivity2.this).getCurrentUser());
                List<Attachment> result = new ArrayList<>();
                // Null conversions are left out rather than added as null entries.
                if (attachment != null) {
                    result.add(attachment);
                }
                return result;
            }

            @Override
            public Class<Resource> getItemClass() {
                return Resource.class;
            }
        });
    }


    /**
     * A note may expand into several attachments through NoteAttachmentFactory.
     */
    private void addNotes(ArrayList<Note> noteList) {
        attachmentManager.addItems(noteList, new Converter<Note>() {
            @Override
            public List<Attachment> convert(Note source) {
                return NoteAttachmentFactory.createAttachments(CreateNoticeActivity2.this, source, true);
            }

            @Override
            public Class<Note> getItemClass() {
                return Note.class;
            }
        });
    }


    /**
     * Each notebook becomes one attachment.
     */
    private void addNoteBooks(ArrayList<NoteBook> noteBookList) {
        attachmentManager.addItems(noteBookList, new Converter<NoteBook>() {
            @Override
            public List<Attachment> convert(NoteBook source) {
                Attachment attachment = ForwardHelper.toAttachment(source);
                List<Attachment> result = new ArrayList<>();
                result.add(attachment);
                return result;
            }

            @Override
            public Class<NoteBook> getItemClass() {
                return NoteBook.class;
            }
        });
    }


    /**
     * Redraws the attachment layout; the callback re-checks send when the helper reports a change,
     * and the check also runs right away.
     */
    private void refreshAttachmentView() {
        attachmentManager.refresh(new NoteAttachmentHelper.Callback() {
            @Override
            public void onChanged() {
                refreshSendButton();
            }
        });
        refreshSendButton();
    }


    /**
     * Null input is ignored; otherwise the notice's attachments go to replaceByType unchanged.
     */
    private void replaceAttachments(List<Attachment> noticeAttachments) {
        if (noticeAttachments == null) return;
        attachmentManager.replaceByType(noticeAttachments, new Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }


    /**
     * 扫描刚保存的图片
     */
    private void scanSavedImage() {
        // Records the latest camera file as a recent picture under draftKeySuffix, then broadcasts
        // a media-scan request for it; errors are only logged.
        new Thread() {
            @Override
            public void run() {
                // Nothing happens if the camera did not leave a file.
                if (cameraFile.exists()) {
                    try {
                        RecentPictureDao recentPictureDao = new RecentPictureDao();
                        recentPictureDao.saveToRecent(
                                CreateNoticeActivity2.this,
                                draftKeySuffix,
                                cameraFile.getAbsolutePath());
                        CreateNoticeActivity2.this.sendBroadcast(
                                new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                        Uri.fromFile(cameraFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.run();
    }


    /**
     * For a NoticeUploadTask, the request is cancelled and the callback detached first, so a late
     * result cannot touch the screen; then the task itself is cancelled.
     */
    private void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            if (task instanceof NoticeUploadTask) {
                NoticeUploadTask ut = (NoticeUploadTask) task;
                ut.cancelRequest();
                ut.setCallback((TaskListener) null);
            }
            task.cancel(true);
        }
    }


    /**
     * Cleans up shared state so the next screen starts empty: the static count and holders, the
     * image lists and the group selector. The executor is shut down so queued posts are dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除临时选取的图片.
        imageCount = 0;
        // These lists are per instance, but the grid adapter and drafts read them, so they are
        // emptied too.
        this.selectedImages.clear();
        this.originalImages.clear();
        receiverListOne.clear();
        receiverListTwo.clear();
        // shutdownNow also interrupts a task already running.
        executor.shutdownNow();

        GroupSelector.getInstance().clear();
    }


    /**
     * Saves under the suffix for the current mode.
     */
    protected void saveDraft() {
        String suffix = getDraftKeySuffix();
        saveDraft(suffix);
    }


    /**
     * Picks the draft key suffix. noticeType2 1 wins, then course mode, then a circle sourceUrl;
     * otherwise the suffix is "" and the plain keys are used.
     */
    private String getDraftKeySuffix() {
        String suffix = "";
        if (noticeType2 == 1) {
            suffix = "_noticeType";
        } else if (courseIdMode == 1) {
            suffix = "_courseidType";
        } else if (!StringUtil.isEmpty(sourceUrl) && sourceUrl.indexOf("circleId") != -1) {
            suffix = "_circleIdType";
        }
        return suffix;
    }


    /**
     * Writes the form as a draft under the given suffix; edits never save. Text is trimmed and the
     * first imageCount picture paths are joined with ";". In non-course, non-circle mode every
     * non-empty receiver list is saved as JSON.
     */
    protected void saveDraft(String suffixStr) {
        // Edits are compared with their notice instead and never leave a draft.
        if (editingNotice != null) {
            return;
        }
        final String content = titleEdit.getText().toString().trim();
        final String content2 = contentEdit.getText().toString().trim();
        String images = "";
        // Three pictures a, b, c give "a;b;c"; no separator follows the last path.
        for (int i = 0; i < imageCount; i++) {
            if (i == imageCount - 1) {
                images += selectedImages.get(i).getImagePath();
                break;
            }
            images += selectedImages.get(i).getImagePath() + ";";
        }
        // Old keys are removed first because empty lists are not written. Otherwise a list emptied
        // since the last save would come back.
        removeDraftKeys(suffixStr);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("topicTitle" + suffixStr, content);
        editor.putString("topicContent" + suffixStr, content2);
        editor.putString("selectImg" + suffixStr, images);
        // restoreDraft only uses the draft when this id matches the logged-in user.
        editor.putString("userId" + suffixStr, userInfo.getId());

        if (attachmentManager.getAttachments() != null && !attachmentManager.getAttachments().isEmpty()) {
            editor.putString("list_attachment" + suffixStr, JsonParser.getInstance().toJson(attachmentManager.getAttachments()));
        }
        // Same condition restoreDraft uses when reading receivers.
        if (courseIdMode != 1 && (StringUtil.isEmpty(sourceUrl) || sourceUrl.indexOf("circleId") == -1)) {
            if (!receiverListOne.list_group.isEmpty()) {
                editor.putString("receiver_group" + suffixStr, JsonParser.getInstance().toJson(receiverListOne.list_group));
            }
            if (!receiverListOne.list_dept.isEmpty()) {
                editor.putString("receiver_dept" + suffixStr, JsonParser.getInstance().toJson(receiverListOne.list_dept));
            }
            if (!receiverListOne.list_person.isEmpty()) {
                editor.putString("receiver_contact" + suffixStr, JsonParser.getInstance().toJson(receiverListOne.list_person));
            }
            if (!receiverListOne.list_clazz.isEmpty()) {
                editor.putString("receiver_clazz" + suffixStr, JsonParser.getInstance().toJson(receiverListOne.list_clazz));
            }
            if (!receiverListOne.list_chat_group.isEmpty()) {
                editor.putString("receiver_attchatgroup" + suffixStr, JsonParser.getInstance().toJson(receiverListOne.list_chat_group));
            }
            if (!receiverListTwo.list_group.isEmpty()) {
                editor.putString("receiver_group2" + suffixStr, JsonParser.getInstance().toJson(receiverListTwo.list_group));
            }
            if (!receiverListTwo.list_dept.isEmpty()) {
                editor.putString("receiver_dept2" + suffixStr, JsonParser.getInstance().toJson(receiverListTwo.list_dept));
            }
            if (!receiverListTwo.list_person.isEmpty()) {
                editor.putString("receiver_contact2" + suffixStr, JsonParser.getInstance().toJson(receiverListTwo.list_person));
            }
            if (!receiverListTwo.list_clazz.isEmpty()) {
                editor.putString("receiver_clazz2" + suffixStr, JsonParser.getInstance().toJson(receiverListTwo.list_clazz));
            }
            if (!receiverListTwo.list_chat_group.isEmpty()) {
                editor.putString("receiver_attchatgroup2" + suffixStr, JsonParser.getInstance().toJson(receiverListTwo.list_chat_group));
            }
            editor.commit();
        } else {
            editor.commit();
        }
    }


    /**
     * Removes the draft of the current mode's suffix only; drafts of other modes stay.
     */
    private void clearDraft() {
        final String suffixStr = getDraftKeySuffix();
        removeDraftKeys(suffixStr);
    }


    /**
     * Removes every draft key for the suffix, including the receiver_subject keys that this class
     * never writes.
     */
    private void removeDraftKeys(final String suffixStr) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("topicContent" + suffixStr);
        editor.remove("selectImg" + suffixStr);
        editor.remove("userId" + suffixStr);
        editor.remove("topicTitle" + suffixStr);
        /**
         * 删除存放的数据
         */
        editor.remove("list_attachment" + suffixStr);
        editor.remove("receiver_group" + suffixStr);
        editor.remove("receiver_dept" + suffixStr);
        editor.remove("receiver_contact" + suffixStr);
        editor.remove("receiver_subject" + suffixStr);
        editor.remove("receiver_clazz" + suffixStr);
        editor.remove("receiver_attchatgroup" + suffixStr);

        editor.remove("receiver_group2" + suffixStr);
        editor.remove("receiver_dept2" + suffixStr);
        editor.remove("receiver_contact2" + suffixStr);
        editor.remove("receiver_subject2" + suffixStr);
        editor.remove("receiver_clazz2" + suffixStr);
        editor.remove("receiver_attchatgroup2" + suffixStr);
        editor.commit();
    }


    /**
     * Course mode only: removes the first selected person with the same puid, so buildNoticeJson
     * no longer includes it.
     */
    private void removeContact(ContactPersonInfo contact) {
        // Outside course mode selectedPersons is not used for sending.
        if (courseIdMode != 1) {
            return;
        }
        for (int i = 0; i < selectedPersons.size(); i++) {
            ContactPersonInfo temp = selectedPersons.get(i);
            if (TextUtils.equals(temp.getPuid(), contact.getPuid())) {
                selectedPersons.remove(temp);
                break;
            }
        }
    }


    private void addAttachmentArrayList(ArrayList<Attachment> attachments) {
        if (attachments == null) return;
        attachmentManager.replaceByType(attachments, new Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }


    /**
     * Selected attachments of type 15; buildActiveParams and the isSendNotice check read them.
     */
    private ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> attachments = attachmentManager.getSelected(Attachment.class, 15);
        return attachments;
    }


    /**
     * Redraws the receiver row from its bound holder; onResume calls it after other screens may
     * have changed the holder.
     */
    private void clearFirstWrapView() {
        attachWrapReceiver.refreshItems();
    }


    private void clearSecondWrapView() {
        ccWrapView.refreshItems();
    }


    /**
     * Menu of upload sources: cloud disk, web upload and local file, each opening its own picker.
     */
    private void showUploadSourcePicker() {
        CloudPopupMenu mMenu = new CloudPopupMenu(this, anchorView);
        mMenu.setPhoneFileVisible(true);
        mMenu.showMode(1);
        mMenu.setListener(new CloudDiskCallback() {
            @Override
            public void onSelectCloudDisk() {
                openCloudFileList();
            }

            @Override
            public void onSelectWebUpload() {
                openWebAppPage();
            }

            @Override
            public void onSelectLocalFile() {
                openFileManager();
            }
        });

    }


    /**
     * Local files go to the "/Upload-Files" folder in mode 2; the result returns under 61252.
     */
    private void openFileManager() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, 61252);
    }


    /**
     * The result comes back under 65347 as a bundle of selected cloud files.
     */
    private void openCloudFileList() {
        ArrayList list = new ArrayList();
        CloudFileListActivity.launchEditMode(this, 0, 0, 65347);
    }


    /**
     * Web upload page without toolbar or client tools; its result is parsed in the
     * CLOUD_DISK_REQUEST branch.
     */
    private void openWebAppPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getWebAppUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_UPLOAD);
    }


    /**
     * Opens the footer panel: the keyboard is hidden now, and the panel appears after 200 ms so it
     * does not jump while the keyboard closes. footerState becomes 101 at once, so a quick second
     * toggle already sees it as open.
     */
    private void showNotePanel() {
        ActivityUtils.hideSoftInput(CreateNoticeActivity2.this, getCurrentFocus());
        // The fragment's inner state is reset and the toggle icon switches to the close icon when
        // the panel appears.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                footerFragment.setFooterState(0);
                contentContainer.setVisibility(View.VISIBLE);
                notePanelView.setVisibility(View.VISIBLE);
                notePanelToggle.setImageResource(R.drawable.note_panel_close);
            }
        }, 200);

        // 101 marks the panel as open; onClick and showFooterPanel read it.
        footerState = 101;
        hintView.setVisibility(View.GONE);
        if (chatMode && !chatModeFlag) {
            EventBus.getDefault().post(new ChatVoiceEvent(true));
        }
    }


    /**
     * Closes the panel at once and marks it closed with 100. An unfinished recording gets a resume
     * event, and a finished but not yet uploaded recording keeps the hint visible.
     */
    private void hideNotePanel() {
        footerFragment.setFooterState(0);
        contentContainer.setVisibility(View.GONE);
        notePanelView.setVisibility(View.GONE);
        notePanelToggle.setImageResource(R.drawable.note_panel_open);
        footerState = 100;
        hintView.setVisibility(View.GONE);
        if (chatMode && !chatModeFlag) {
            EventBus.getDefault().post(new ChatVoiceEvent(false));
        }
        // Shows the pending-recording hint while the panel is closed.
        if (chatMode && chatModeFlag) {
            hintView.setVisibility(View.VISIBLE);
        }

    }

    public static final int REQUEST_CODE_ATTACHMENT_FILE = 65367;

    private TextLengthWatcher textWatcher;

    private boolean isSelectPhotoClicked = false;


    /**
     * Replaces any existing recorder with a new NotePanelFragment, resets both recording flags and
     * opens the panel. It refuses while a voice call runs.
     */
    private void showVoiceFragment() {
        if (VoiceCallManager.isCallActive()) {
            ToastUtils2.showText(this, "正在语音通话，请稍后再试");
            return ;
        }
        Fragment f = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (f != null) {
            // Removing by tag first keeps only one recorder attached.
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        NotePanelFragment voiceFragment = new NotePanelFragment();
        notePanel = voiceFragment;
        notePanel.setListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, voiceFragment, voiceFragmentTag).commitAllowingStateLoss();
        // A new recorder starts idle; onRecordStarted sets chatMode later.
        chatMode = false;
        chatModeFlag = false;
        showNotePanel();
    }


    @Override
    public void onChatPanelOpened() {
    }


    @Override
    public void onChatPanelClosed() {

    }


    @Override
    public void onExpressionPanelToggled(boolean visible) {

    }


    /**
     * Asks before throwing a recording away. Confirming removes the recorder and closes the panel
     * through onRecordDiscarded.
     */
    public void showDiscardVoiceDialog() {
        ConfirmDialog discardDialog = new ConfirmDialog(this);
        if (chatModeFlag) {
            discardDialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            discardDialog.setMessage(R.string.recode_not_finish_message);
        }
        discardDialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRecordDiscarded();
            }
        });
        discardDialog.show();
    }


    /**
     * Asks before sending with an unsent recording. Confirming clears chatMode and runs the
     * action, so submitNotice or uploadNotice passes its recording check on the second call
     * instead of asking again.
     */
    public void confirmDiscardRecording(final Runnable action) {
        ConfirmDialog discardDialog = new ConfirmDialog(this);
        discardDialog.setMessage("录音还未上传，决定放弃录音发布吗？");
        discardDialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before the action runs; the order matters because the action checks
                // chatMode again.
                chatMode = false;
                action.run();
            }
        });
        discardDialog.show();
    }


    /**
     * Leave confirmation. During an edit upload confirming only stops waiting; otherwise the
     * screen closes without saving.
     */
    public void confirmLeaveEdit() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(getString(R.string.message_forget_edit_notice));
        confirmDialog.setNegativeButton(R.string.comment_cancle, null).setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editMode) {
                    progressView.setVisibility(View.GONE);
                    setUploading(false);
                } else {
                    finish();
                }
            }
        });
        confirmDialog.show();
    }


    /**
     * Save-draft question. "No" removes the draft and closes. "Save" writes the draft and closes,
     * or during an edit upload only clears the waiting state.
     */
    public void showSaveDraftDialog() {
        ConfirmDialog draftDialog = new ConfirmDialog(this);
        draftDialog.setMessage(getString(R.string.wrtite_notice_tips));
        // The negative button discards the stored draft, not just the current text.
        draftDialog.setNegativeButton(getString(R.string.write_notice_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearDraft();
                finish();
            }
        }).setPositiveButton(getString(R.string.creategroup_store), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editMode) {
                    progressView.setVisibility(View.GONE);
                    setUploading(false);
                } else {
                    saveDraft();
                    finish();
                }
            }
        });
        draftDialog.show();
    }


    /**
     * The recording was uploaded: its attachment is added, the recorder is removed, recording ends
     * and the panel closes.
     */
    @Override
    public void onUploadSucceeded(Attachment attachment) {
        if (attachment != null) {
            addSingleAttachment(attachment);
            refreshAttachmentView();
        }
        Fragment f = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        chatMode = false;
        progressView.setVisibility(View.GONE);
        hideNotePanel();
    }


    /**
     * Shows the progress view during the recording upload.
     */
    @Override
    public void onUploadStarted() {
        progressView.setVisibility(View.VISIBLE);
        loadingTextView.setText("录音上传中.....");
    }


    /**
     * The recording state is cleared; the recorder stays so the user can try again.
     */
    @Override
    public void onUploadFailed() {
        chatMode = false;
        progressView.setVisibility(View.GONE);
    }


    /**
     * Same cleanup as onRecordDiscarded; the argument is not read.
     */
    @Override
    public void onRecordClosed(boolean good) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        chatMode = false;
        hideNotePanel();
    }


    /**
     * A finished recording waits for upload; the panel methods show the hint while chatMode and
     * this flag are both set.
     */
    @Override
    public void onRecordFinished() {
        chatModeFlag = true;
    }


    /**
     * Recording has begun and nothing is finished yet; the send paths ask for confirmation from
     * now on.
     */
    @Override
    public void onRecordStarted() {
        chatMode = true;
        chatModeFlag = false;
    }


    /**
     * Removes the recorder and closes the panel; the recording is dropped.
     */
    @Override
    public void onRecordDiscarded() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        chatMode = false;
        hideNotePanel();
    }

    @Override
    public void onRecordPaused() {
    }

    @Override
    public void onRecordResumed() {
    }

    @Override
    public void onRecordStopped() {
        // The recorder has stopped; the recording is no longer running.
        chatMode = false;
    }

    @Override
    public void onShowVoicePanel() {
        showNotePanel();
    }


    /**
     * Hides the footer container and the picture hint while the base class shows its views. After
     * 30 ms the hint comes back and the panel is closed, which also resets footerState to 100.
     */
    @Override
    protected void showViewsDelayed() {
        contentContainer.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.GONE);
        super.showViewsDelayed();
        // The delay lets the base class finish first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                emptyHintView.setVisibility(View.VISIBLE);
                hideNotePanel();
            }
        }, 30);
    }


    /**
     * Opens the panel only if it is marked closed, so an open panel is not reopened.
     */
    @Override
    public void onFooterPanelShown() {
        if (footerState == 100) {
            showNotePanel();
        }
    }


    @Override
    public void onExpressionSelected(SmileUtils.Emoji emoji) {
    }


    @Override
    public boolean onExpressionDeleteRequested(CharSequence text) {
        return false;
    }


    @Override
    public void onExpressionClicked(ExpressionInfo expressionInfo) {

    }


    /**
     * Builds and reports the multipart update of an existing notice for loader 6: text, remind
     * settings, the kept server picture URLs, new picture files and attachments JSON.
     */
    private final class NoticeUploadCallbacks implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo noticeInfo;

        public NoticeUploadCallbacks(NoticeInfo noticeInfo) {
            this.noticeInfo = noticeInfo;
        }

        /**
         * Only id 6 builds a loader; any other id returns null.
         */
        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TData<NoticeInfo>> loader = null;
            switch (id) {
                case 6:
                    // Parts are added in order: user id, notice id, title, content, remind fields,
                    // files, files_url, attachment.
                    MultipartEntity entity = new MultipartEntity();

                    //用户id
                    entity.addPart("uid",
                            buildStringBody(LoginManager.getInstance(context).getCurrentUserId()));
                    //通知ID
                    entity.addPart("noticeId",
                            buildStringBody("" + noticeInfo.getId()));

                    // An empty title is still sent, as "", so the server clears it.
                    String title = titleEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(title)) {
                        entity.addPart("title", buildStringBody(title));
                    } else {
                        entity.addPart("title", buildStringBody(""));
                    }

                    String content = contentEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        entity.addPart("content", buildStringBody(content));
                    } else {
                        entity.addPart("content", buildStringBody(""));
                    }

                    //提醒设置
                    if (remindInfo != null) {
                        if (!StringUtil.isEmpty(remindInfo.getSend_msg_email() + "")) {
                            //发送邮件
                            entity.addPart("send_msg_email", buildStringBody(remindInfo.getSend_msg_email() + ""));
                        }
                        if (!StringUtil.isEmpty(remindInfo.getSend_msg_sms() + "")) {
                            //发送短信
                            entity.addPart("send_msg_sms", buildStringBody(remindInfo.getSend_msg_sms() + ""));
                        }
                        if (!StringUtil.isEmpty(remindInfo.getSend_msg_time() + "")) {
                            //短信送达时间
                            entity.addPart("send_msg_time", buildStringBody(remindInfo.getSend_msg_time() + ""));
                        }
                        if (!StringUtil.isEmpty(remindInfo.getSend_email_time() + "")) {
                            //邮件送达时间
                            entity.addPart("send_email_time", buildStringBody(remindInfo.getSend_email_time() + ""));
                        }
                        if (!StringUtil.isEmpty(remindInfo.getSend_msg_voice() + "")) {
                            //发送语音通知
                            entity.addPart("send_msg_voice", buildStringBody(remindInfo.getSend_msg_voice() + ""));
                        }
                        if (!StringUtil.isEmpty(remindInfo.getSend_voice_time() + "")) {
                            //语音发送时间
                            entity.addPart("send_voice_time", buildStringBody(remindInfo.getSend_voice_time() + ""));
                        }
                        if (!StringUtil.isEmpty(remindInfo.getSend_app_time() + "")) {
                            //app通知到达时间
                            entity.addPart("send_app_time", buildStringBody(remindInfo.getSend_app_time() + ""));
                        }
                        if (!StringUtil.isEmpty(remindInfo.getSend_msg_app() + "")) {
                            //发送app通知
                            entity.addPart("send_msg_app", buildStringBody(remindInfo.getSend_msg_app() + ""));
                        }
                    }

                    // Server pictures are kept by URL, and only new local pictures are uploaded as
                    // files.
                    int size = selectedImages.size();

                    List<ImageItem> images = new ArrayList<>();
                    String imgUrl = "";
                    for (int i = 0; i < size; i++) {
                        ImageItem item = selectedImages.get(i);
                        // For example, two server pictures give "u1;u2;" and new files are added
                        // as repeated "files" parts.
                        if (item.isFromServer()) {
                            imgUrl = imgUrl + item.getImgUrl() + ";";
                        } else {
                            images.add(selectedImages.get(i));
                        }
                    }

                    if (null != images && images.size() > 0) {
                        ContentBody imageBody;
                        for (ImageItem image : images) {
                            // Pictures marked as original go up as raw files; others are
                            // recompressed through buildImageBody, and a failed recompression is
                            // skipped.
                            if (image.isUploadOriginal()) {
                                imageBody = new FileBody(new File(image.getImagePath()));
                                entity.addPart("files", imageBody);
                            } else {
                                imageBody = buildImageBody(image.getImagePath());
                                if (imageBody != null) {
                                    entity.addPart("files", imageBody);
                                }
                            }

                        }
                    }

                    // With no server picture left, ";" is sent instead of an empty value.
                    if (imgUrl.length() == 0) {
                        imgUrl = ";";
                    }

                    if (!TextUtils.isEmpty(imgUrl)) {
                        entity.addPart("files_url", buildStringBody(imgUrl));
                    } else {
                        entity.addPart("files_url", buildStringBody(""));
                    }

                    ArrayList<Attachment> attachments = attachmentManager.getAttachments();
                    if (attachments != null) {
                        String attachmentInfo = JsonParser.getInstance().toJson(attachments);
                        if (!StringUtil.isEmpty(attachmentInfo)) {
                            entity.addPart("attachment", buildStringBody(attachmentInfo));
                        }
                    }

                    // The loader posts the entity to the URL in args and parses the answer as
                    // NoticeInfo.
                    loader = new DepDataLoader<>(context, args, entity, NoticeInfo.class, false);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            onNoticeUploaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {

        }

        /**
         * Handles the update answer. The loader is destroyed, so a later initLoader makes a new
         * one. Success returns the updated notice with RESULT_OK and closes with the server
         * message; failure shows the error and stays.
         */
        public void onNoticeUploaded(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            // Destroyed before anything else, so the loader is not left holding this result.
            loaderManager.destroyLoader(6);
            progressView.setVisibility(View.GONE);
            setUploading(false);
            if (data.getResult() == 1) {
                Intent intent = new Intent();
                intent.putExtra("noticeInfo", data.getData());
                setResult(RESULT_OK, intent);
                finish();
                ToastUtils2.showText(context, data.getMsg());
            } else {
                ToastUtils2.showText(context, data.getErrorMsg());
            }
        }
    }


    /**
     * Re-checks send whenever a field's trimmed text changes in a way that matters.
     */
    private class TextLengthWatcher implements TextWatcher {

        private int maxLength;
        /**
         * Trimmed length before the edit, set in beforeTextChanged.
         */
        int lastLength = 0;

        public TextLengthWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

        /**
         * Trims before measuring, so leading and trailing spaces never count.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            String value = s.toString().trim();
            lastLength = value.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * Refreshes unless the trimmed length was 0 before and after. Typing spaces into an empty
         * field does nothing; any edit to real text refreshes.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString().trim();
            int length = value.length();
            // The three cases together mean "not both zero".
            if (lastLength == 0 && length > 0
                    || lastLength > 0 && length == 0
                    || lastLength > 0 && length > 0) {
                refreshSendButton();
            }
        }

        // ASCII characters count as half a character
        private int countWeightedLength(CharSequence charSequence) {
            // Characters with codes 1 to 126 count half, everything else counts one, and the sum
            // is rounded. "ab中" gives 2; "abc" gives 1.5, which rounds to 2.
            int length = charSequence.length();

            double len = 0;
            for (int i = 0; i < length; i++) {
                int tmp = (int) charSequence.charAt(i);
                if (tmp > 0 && tmp < 127) {
                    len += 0.5;
                } else {
                    len++;
                }
            }
            return (int) Math.round(len);
        }
    }


    /**
     * Grid adapter for the pictures, plus one add cell while the limit is not reached. Items are
     * read from selectedImages by position, and the add cell sits at position imageCount.
     */
    public class ImageGridAdapter implements TopicGridView.GridAdapter {

        LayoutInflater inflater;

        private ImageLoader imageLoader;
        private DisplayImageOptions imageOptions;

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            initImageOptions();
        }

        /**
         * No memory or disk cache and RGB_565, so thumbnails stay light.
         */
        private void initImageOptions() {
            imageOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .build();
        }

        /**
         * Three pictures give 4 cells (three plus the add cell); at 9 of 9 the count stays 9 and
         * the add cell disappears.
         */
        @Override
        public int getCount() {
            if (imageCount == maxImageCount) {
                return maxImageCount;
            }
            return imageCount + 1;
        }

        /**
         * Reuses cells through a holder. Cells at position imageCount show the add icon; all
         * others load the picture.
         */
        @Override
        public View getView(View convertView, int position) {
            GridViewHolder holder = null;
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = inflater.inflate(R.layout.item_topicimg_grid, null, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
                // One-shot: the first recycled cell at position 0 has its old bitmap cleared, then
                // allowEdit stays false.
                if (allowEdit) {
                    if (position == 0) {
                        holder.imageView.setImageBitmap(null);
                        allowEdit = false;
                    }
                }
            }

            // The add cell drops the picture border and is hidden at position 9.
            if (position == imageCount) {
                holder.imageView.setImageResource(R.drawable.topic_img_add);
                holder.imageView.setBackgroundResource(0);
                if (position == 9) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else {
                ImageItem item = selectedImages.get(position);
                String url = null;
                // Server pictures prefer the cached file. A missing cache file falls back to the
                // stored path; a cached one is loaded as a file URI.
                if (item.isFromServer()) {
                    url = ImageCache.getCachePath(item.getImagePath());
                    if (!StringUtil.isEmpty(url)) {
                        if (!new File(url).exists()) {
                            url = item.getImagePath();
                        } else {
                            url = "file://" + url;
                        }
                    }
                } else {
                    // Local pictures use the thumbnail when it exists and otherwise the full path,
                    // always as a file URI.
                    url = item.getThumbnailPath();
                    if (StringUtil.isEmpty(url) || !new File(url).exists()) {
                        url = item.getImagePath();
                    }
                    url = "file://" + url;
                }
                // Loading is asynchronous, and the border is set right away.
                imageLoader.displayImage(url, holder.imageView, imageOptions);
                holder.imageView.setBackgroundResource(R.drawable.ic_topic_image_border);
            }
            return convertView;
        }

        public class GridViewHolder {
            public ImageView imageView;
        }
    }
}
