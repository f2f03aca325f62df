/*
 * Edits one note on a single screen: a title, a body of mixed text and image items held by
 * NoteEditAdapter, and an attachment strip managed by NoteAttachmentHelper. onActivityCreated
 * loads, reloads or creates the Note from the fragment arguments, and initContent binds it to the
 * views; new notes and drafts also get a Timer that autosaves every 15 seconds. Picker screens for
 * the camera, album, cloud files, reminders, videos and web pages report back through
 * onActivityResult, which turns each result into body images or attachments and then re-evaluates
 * whether saving is allowed. saveNote, saveContent and performSave write the note on a shared
 * executor, then schedule reminders, post save events and finish the activity. Voice recording
 * runs in a child NotePanelFragment whose callbacks update isRecording, isUploadPending and
 * pendingAction, so a save or exit asked for during recording waits until the upload succeeds.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseAppFragment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.event.ChatVoiceEvent;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.ui.ChatUiHelper;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.chat.ui.RedPacketSendActivity;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskCallback;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.CloudPopupMenu;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.folder.NoteBookMoveHelper;
import com.elnoren.mobile.folder.NoteMoveHelper;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NoteAttachmentFactory;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.dao.RecentPictureDao;
import com.elnoren.mobile.group.ui.ActionDialog;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.PhoneBindHelper;
import com.elnoren.mobile.login.RealNameGuard;
import com.elnoren.mobile.main.NewFeatureCoverManager;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.dao.ForwardHistoryDao;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.note.event.NoteModeEvent;
import com.elnoren.mobile.note.event.NoteRefreshEvent;
import com.elnoren.mobile.note.event.NoteSaveEvent;
import com.elnoren.mobile.note.sync.NoteSearcher;
import com.elnoren.mobile.note.widget.NoteFolderPopup;
import com.elnoren.mobile.note.widget.NoteListView;
import com.elnoren.mobile.note.widget.NoteMenuPopup;
import com.elnoren.mobile.pref.AttachVideoHelper;
import com.elnoren.mobile.pref.FileUriUtil;
import com.elnoren.mobile.permission.PermissionRequester;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.AnimationEndListener;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.util.ReminderHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.task.JsonPostTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment implements the click, touch, expression-panel, feature-cover, voice-record, focus
 * and input-menu callbacks itself. Most listeners wired in bindViews and initCameraMenu therefore
 * lead back into onClick or onTouch here, and the voice panel and the input panel call straight
 * into the record and menu methods lower down.
 */
public class CreateNoteFragmentNew extends BaseAppFragment implements
        View.OnClickListener, View.OnTouchListener, ExpressionPanelListener, NewFeatureCoverManager.DismissListener, NotePanelFragment.VoiceRecordListener, NoteEditAdapter.FocusListener, NoteInputPanelFragment.OnMenuClickListener {
    /**
     * Request code given to PermissionRequester. When onActivityResult receives this code it
     * toggles the voice recorder, whatever the result code.
     */
    private static final int REQUEST_RECORD_PERMISSION = 0xA010;
    private View rootView;
    private View headerView;
    private View footerView;
    private TextView backButton;
    private TextView rightButton;
    private TextView titleView;
    private TextView titleView2;
    private TextView privateFlagView;
    private TextView titleText;
    private EditText titleEdit;
    private NoteListView listView;
    private ScrollView scrollView;
    private ImageView cameraIcon;
    private ImageView voiceIcon;
    private ImageView picIcon;
    private ImageView cloudSyncIcon;
    private ImageView deleteIcon;
    private ImageView shareIcon;
    private ImageView keyboardHiddenIcon;
    private ImageView operationIcon;
    private ImageView closeIcon;
    private ViewGroup contentGroup;
    private ViewGroup bottomGroup;
    private ViewGroup footerPanel;
    private View keyboardLayout;
    private View loadingView;
    private TextView loadingText;
    private TextView uploadingView;
    private TextView unreadCountView;
    protected ChatUiHelper tipPopup;
    /**
     * uiHandler, handler and delayHandler each bind to the looper of the thread that constructs
     * the fragment. Every delayed step in this class is posted through uiHandler or handler, so
     * those steps run one after another on that thread.
     */
    protected Handler uiHandler = new Handler();
    private PopupWindow cameraPopup;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private View cameraMenuView;
    private View menuButtons;
    /**
     * True while the camera menu's slide-out animation runs. toggleCameraMenu ignores hide
     * requests during that time, so a second tap cannot start the animation again before the first
     * dismiss.
     */
    private boolean popupAnimating = false;
    private NoteSaveDialog discardDialog;
    private NoteSaveDialog saveDialog;
    /**
     * The starting value is replaced from the title_maxLen integer resource in initContent. The
     * title watcher enforces its own 200-character limit and does not read this field.
     */
    private int titleMaxLen = 32;
    private View coverView;
    private TextView titleView3;
    private TextView titleView4;
    /**
     * The last photo returned by the camera. It is written to the saved instance state under
     * "mTakePhoto" and read back in onViewStateRestored, so it survives the activity being
     * recreated while the camera is open.
     */
    private File takePhotoFile;
    private String pictureCid;
    /**
     * Argument flag. When it is set, back-press shows the save dialog, and saveNote either updates
     * the stored note (when exiting) or reuses releateId as the cid.
     */
    private boolean isSaveDraft;
    /**
     * Argument flag, true by default. When it is false, back-press saves a draft with status 5
     * without showing any prompt.
     */
    private boolean isShowSaveDraftPmt;
    /**
     * Argument flag. When it is set and no note is passed in, the first stored note with edit
     * status 5 for releateId is loaded as the draft to continue.
     */
    private boolean isReadNoteDraft;
    private boolean defaultEditing = true;
    private boolean isEditMode = true;
    /**
     * False for new notes and for notes whose stored edit status is 5. It decides whether autosave
     * starts, whether back-press shows the discard dialog, and which kind of NoteSaveEvent
     * performSave posts.
     */
    private boolean isExistingNote;
    private Handler handler = new Handler();
    private Handler delayHandler = new Handler();
    /**
     * Argument string. While it is non-empty, onResume does not show the keyboard; a posted
     * runnable clears it 100 ms after each resume, so only the first resume is affected.
     */
    private String action = "";
    private Note note;
    /**
     * Static, so it is shared by every instance. It holds the cid of the note most recently saved;
     * it is cleared again when a save exits the screen and in onDestroy.
     */
    public static String lastSavedNoteCid;
    /**
     * Collects the ids of attachments returned by the red packet screen under REQUEST_RED_PACKET.
     */
    private List<String> attachmentIds = new ArrayList<>();

    private UserInfo currentUser;
    //toolbar
    private int panelState = 0; // 0: closed, 2: opened
    private NoteInputPanelFragment inputPanelFragment;
    private NotePanelFragment notePanelFragment;
    /**
     * Tags for the two child fragments that share the fl_footer_panel container. Each is found by
     * its tag before it is shown, hidden or removed, so the two panels replace each other inside
     * one area.
     */
    private static String PANEL_TAG = "operation";
    private static String VOICE_TAG = "voice";

    /**
     * Pictures passed in through the arguments. onResume inserts them into the body and then
     * clears the list, so a later resume does not insert them a second time.
     */
    ArrayList<ForwardPictureInfo> pictureList = null;

    /**
     * Upper bound used by remainingImageSlots. For example, with 3 images already in the body the
     * remaining count is 99999 - 3 = 99996; the camera, album and tip checks refuse only when the
     * count reaches 0.
     */
    private static final int MAX_IMAGE_COUNT = 99999;
    /**
     * Argument flag, true by default. When it is false, refreshFolderLabel hides the bracketed
     * label and loadNoteBooks returns at once, so the title views never get folder click handlers.
     */
    private boolean canChangeFolder = true;

    public static final int DEFAULT_VALUE = 0;
    public static final int VALUE_TWO = 2;

    /**
     * Request codes that onActivityResult compares exactly, one branch per code. The values are
     * all different, so each result reaches only its own branch.
     */
    private static int REQUEST_PICK_VIDEO = 0xFF33;
    public static final int REQUEST_CODE_OTHER = 0xF312;
    public static final int REQUEST_NOTE_SELECT = 0xFF25;
    public static final int REQUEST_WEB_VIEW = 0xFF28;
    public static final int REQUEST_RESOURCE_SELECT = 0xFF27;
    public static final int REQUEST_RED_PACKET = 0xff42;
    public static final int REQUEST_CONVERSATION = 0xff44;
    public static final int REQUEST_SELECT_NOTEBOOK = 888;
    public static final int REQUEST_VOICE_FILES = 0xF325;

    private static final int REQUEST_CAMERA = 0xF321;
    private static final int REQUEST_ALBUM = 0xF322;
    public static final int REQUEST_ATTACH_SINGLE = 0xF326;
    private static final int REQUEST_CLOUD_FILES = 0xF324;
    public static final int REQUEST_REMIND = 0xF327;
    private static final int REQUEST_YUN_PAN = 0xF328;
    private static final int REQUEST_PICK_IMAGES = 0xEF26;
    private static final int REQUEST_IMAGE_GALLERY = 0xFF23;
    /**
     * Caret offset inside the title field. The operation icon uses it to put the caret back when
     * it closes the panel; it is reset to 0 whenever focus moves into the body or edit mode is
     * switched on.
     */
    private int cursorPosition = 0;
    private static int REQUEST_LINKER = 0xFF37;

    private static final int REQUEST_LOCAL_FILES = 0xF340;

    /**
     * Argument flag. When set, a confirmed save puts the note into the result as the "note" extra
     * and finishes before any NoteSaveEvent is posted.
     */
    private boolean needReturnData = false;
    /**
     * Shared executor from ExecutorProvider. Both the notebook load and the save task run on it
     * through executeOnExecutor.
     */
    private static Executor executor = ExecutorProvider.getExecutor();

    private NoteDao noteDao;
    private NoteBookDao noteBookDao;
    private NoteDraftDao noteDraftDao;
    private NoteBook currentNoteBook;
    private ArrayList<NoteBook> noteBooks;
    private PopupWindow folderPopupWindow;
    private NoteFolderPopup folderPopup;
    private NoteImageDao noteImageDao;
    private NoteAttachmentHelper attachmentHelper;
    private RecentPictureDao recentPictureDao;
    private SharedPreferences prefs;
    /**
     * The newest recent picture found by showImageTip. Its capture time is compared with the
     * stored last_picture_time, so each picture is offered at most once.
     */
    private ImageItem tokenImage;
    /**
     * Body position to focus when an existing note opens in edit mode. A value of -2 means the
     * title field, and -1 is the default read from the arguments.
     */
    private int editPos = 0;
    private View titleBarView;
    private AttachmentViewLayout attachmentLayout;

    private boolean isPersonGroupDynamic = false;
    /**
     * Set in onPause and reset to 0 in onResume. saveContent drops any save that runs more than 35
     * seconds after a pause that has not yet been followed by a resume.
     */
    private long lastPauseTime = 0;
    /**
     * Time of the last performSave. An autosave tick is skipped if fewer than 3000 ms have passed
     * since then.
     */
    private long lastSaveTime = 0;
    /**
     * Key used to look up a draft, taken from the arguments. If it is empty, performSave sets it
     * to the note's cid after the first write.
     */
    private String releateId;
    private VoiceUploadManager voiceUploadManager;
    private String uploadCid = "";
    /**
     * Clone of the stored note, taken when an existing note is opened. If the user clears every
     * field and then confirms, saveContent saves this clone back instead of the empty note.
     */
    private Note originalNote;
    private Timer autoSaveTimer;
    /**
     * Argument value. A value of 3 makes a person-group save open ShowNoteActivity at once instead
     * of waiting for the commit result in handleCreateResult.
     */
    private int loadType;
    private NoteEditAdapter editAdapter;

    //pop share
    private GroupSelector.GroupCallback singleGroupCallback = new GroupSelector.GroupCallback() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            Group group = list.get(0);
            NoteMoveHelper.moveToGroup(activity, group);
            note.setEditStatus(5);
            activity.finish();
        }
    };

    /**
     * Callback set by openGroupSelect from the input panel. Every chosen group becomes one
     * attachment through addGroupAttachments, and then the strip and the save button state are
     * refreshed.
     */
    private GroupSelector.GroupCallback multiGroupCallback = new GroupSelector.GroupCallback() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            addGroupAttachments(list);
            refreshAttachments();
        }
    };

    /**
     * Receives events from NoteEditAdapter for the body items. Each tap handler resets
     * cursorPosition because focus leaves the title field.
     */
    private ContentItemListener itemListener = new ContentItemListener() {
        @Override
        public void onTextClick(NoteText contentItem, final int position) {
            cursorPosition = 0;
            if (!isEditMode) {
                // In view mode, a tap on a text item switches to edit mode and lets the adapter
                // focus that position. In edit mode the adapter is only asked to focus the item,
                // 100 ms after the tap.
                setEditModeAt(true, position);
            } else {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editAdapter.focusItem(position, false);
                    }
                }, 100);
            }

        }

        @Override
        public void onImageClick(NoteImage contentItem, int position) {
            cursorPosition = 0;
            if (!isEditMode) {
                setEditMode(true);
            }
            // Focus goes to position + 1, the item right after the tapped image, not to the image
            // itself.
            editAdapter.focusItem(position + 1, false);
        }

        @Override
        public void onImageDelete(final int position) {
            cursorPosition = 0;
            // Deleting an image works only in edit mode and only after the confirm dialog. The
            // negative button does nothing except close the dialog.
            if (isEditMode) {
                ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setMessage("删除图片后将无法恢复！\n确认删除？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editAdapter.removeItem(position);
                            }
                        }).show();

            }
        }

        @Override
        public void onImagePreview(NoteImage contentItem, int position) {
            // The adapter position is halved to get the gallery index; for example, adapter
            // position 5 becomes image 2. showImagePreview uses this value directly because it is
            // not negative.
            showImagePreview(position / 2, contentItem);
        }

        // Builds the gallery list from every image in the body, in order, and opens
        // AlbumGalleryActivity at an index. A negative position uses instead the index of the
        // image that matches item; if nothing matches, index 0 is used.
        public void showImagePreview(int position, NoteImage item) {
            if (item == null) {
                return;
            }
            List<NoteImage> contentItems = editAdapter.getContentItems().getNoteImages();
            ArrayList<ImageItem> showImages = new ArrayList<>();
            int itemPosition = 0;
            for (int i = 0; i < contentItems.size(); i++) {
                NoteImage imageItem = contentItems.get(i);
                // Each body image gets its index in the image list stored on it before the list is
                // built.
                imageItem.setPosition(i);
                String imagePath = item.getLocalPath();
                String imagePath2 = imageItem.getLocalPath();
                // Matching compares local paths first. Server URLs are compared only when the
                // clicked item has no local path, and both URLs must be non-empty to match.
                if (!TextUtils.isEmpty(imagePath)) {
                    if (!TextUtils.isEmpty(imagePath2)) {
                        if (imagePath.equals(imagePath2)) {
                            itemPosition = i;
                        }
                    }
                } else {
                    String picUrl1 = item.getImgUrl();
                    String picUrl2 = imageItem.getImgUrl();
                    if (!TextUtils.isEmpty(picUrl1) && !TextUtils.isEmpty(picUrl2)) {
                        if (picUrl1.equals(picUrl2)) {
                            itemPosition = i;
                        }
                    }
                }
                ImageItem image = new ImageItem();
                image.setImgUrl(imageItem.getImgUrl());
                image.setImagePath(imageItem.getLocalPath());
                // Images without a local path are marked as coming from the server. Images with a
                // local path keep it as their imagePath, and both kinds keep their URL and their
                // original-upload flag.
                if (TextUtils.isEmpty(imageItem.getLocalPath())) {
                    image.setFromServer(true);
                }
                image.setUploadOriginal(imageItem.isUploadOriginal());
                showImages.add(image);
            }
            int index;
            if (position < 0) {
                index = itemPosition;
            } else {
                index = position;
            }
            Intent intent1 = new Intent();
            intent1.setClass(activity, AlbumGalleryActivity.class);
            intent1.putExtra("selectedBmp", showImages);
            intent1.putExtra("position", index);
            // The gallery reports back under REQUEST_IMAGE_GALLERY, where the returned list
            // replaces the body's images.
            startActivityForResult(intent1, REQUEST_IMAGE_GALLERY);
        }

        @Override
        public void onItemFocused() {
            onContentItemFocus();
        }

        @Override
        public void onContentChanged() {
            refreshSaveState();
        }

    };
    /**
     * True from the moment the voice panel is added until the recording is stopped, discarded,
     * closed or uploaded. While it is true, confirm and draft-exit are deferred through
     * pendingAction.
     */
    private boolean isRecording = false;
    /**
     * Set by onRecordFinished while the finished recording waits for upload. ChatVoiceEvent pause
     * and resume posts are skipped while it is true.
     */
    private boolean isUploadPending = false;
    /**
     * onUploadSucceeded replays the stored action and then resets it to 0.
     */
    private int pendingAction = 0;//0:nothing; 1: exit; 2: save draft

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header (title) and the footer (attachment strip) are inflated separately, so
        // bindViews can add them to the list view as its header and footer rows.
        rootView = inflater.inflate(R.layout.create_note_view_new, null);
        headerView = inflater.inflate(R.layout.create_note_view_header, null);
        footerView = inflater.inflate(R.layout.create_note_view_footer, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment's own onTouch consumes every touch on the root view. It uses them to
        // dismiss the picture tip and the feature cover.
        view.setOnTouchListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here lets refreshNoteList receive commit results; onDestroy unregisters.
        EventBus.getDefault().register(this);
        attachmentHelper = new NoteAttachmentHelper(activity);
        attachmentHelper.bindLayout(attachmentLayout);
        noteBookDao = NoteBookDao.getInstance(activity);
        noteDao = NoteDao.getInstance(activity);
        noteImageDao = NoteImageDao.getInstance(activity);
        noteBookDao = NoteBookDao.getInstance(activity);
        noteDraftDao = NoteDraftDao.getInstance(activity);
        // The "recent_picture" preferences hold last_picture_time, the capture time of the last
        // picture offered by showImageTip.
        prefs = activity.getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        List<Note> notes;
        Bundle bundle = getArguments();
        ArrayList<Attachment> attachments = null;
        String title = null;
        if (bundle != null) {
            isEditMode = bundle.getBoolean("editMode", false);
            action = bundle.getString("action", "");
            note = bundle.getParcelable("note");
            releateId = bundle.getString("releateId", "");
            currentNoteBook = bundle.getParcelable("noteBook");
            // A notebook with cid "-1" or an empty cid stands for the root folder and is stored as
            // null. The rest of the fragment treats null as the root folder.
            if (currentNoteBook != null
                    )
                if (TextUtils.equals("-1", currentNoteBook.getCid()) || TextUtils.isEmpty(currentNoteBook.getCid())) {
                    currentNoteBook = null;
                }
            title = bundle.getString("title");
            fromType = bundle.getInt(ExtraConstants.EXTRA_FROM);
            isPersonGroupDynamic = bundle.getBoolean("isPersonGroupDynamic", false);
            // editPos defaults to -1, which focusEditPosition passes to the adapter unchanged; -2
            // selects the title instead.
            editPos = bundle.getInt("editPos", -1);
            attachments = bundle.getParcelableArrayList("listAttachment");
            pictureList = bundle.getParcelableArrayList("pictureList");
            isSaveDraft = bundle.getBoolean("isSaveDraft", false);
            canChangeFolder = bundle.getBoolean("canChangeFolder", true); //默认可以移动笔记至其他文件夹
            isShowSaveDraftPmt = bundle.getBoolean("isShowSaveDraftPmt", true);
            isReadNoteDraft = bundle.getBoolean("isReadNoteDraft", false);
            loadType = bundle.getInt("loadType", 0);
            needReturnData = bundle.getBoolean("needReturnData", false);
        }
        // An argument note is used only for its cid. The full note is reloaded from NoteDao, so
        // editing starts from the stored copy and not from the parcel.
        if (note != null) {
            String cid = note.getCid();
            note = noteDao.getNote(cid);
            // Edit status 5 is the value this class gives to new notes and drafts. Such notes are
            // treated as not yet existing even when they are found in the database.
            if (note.getEditStatus() == 5) {
                isExistingNote = false;
            } else {
                isExistingNote = true;
            }
            // The clone is taken before any edit, so it still holds the stored title, content and
            // attachments when saveContent falls back to it.
            originalNote = (Note) note.clone();
            if (isEditMode) {
                // The posted runnable runs after onActivityCreated has returned, and so after
                // initContent's setEditMode(false). This later call is what switches an existing
                // note into edit mode and places the focus.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setEditMode(true);
                        focusEditPosition();
                    }
                }, 300);
            }
        } else {
            // A draft is the first note with edit status 5 for releateId. When there is none, a
            // fresh note is created below.
            if (isReadNoteDraft) { //读取草稿
                notes = noteDao.getNotes(5, releateId);
                if (notes != null && !notes.isEmpty()) {
                    note = notes.get(0);
                }
            }
            if (note == null) {
                // A new note gets a random UUID as its cid and edit status 5; onConfirmClick
                // changes 5 to 1 when the user confirms.
                note = new Note();
                String cid = UUID.randomUUID().toString();
                note.setCid(cid);
                note.setEditStatus(5);
            }
            isExistingNote = false;
            // Attachments from the arguments take precedence. Otherwise they are parsed from the
            // JSON string stored on the note, and an empty string leaves the note's list as it is.
            if (attachments != null) {
                note.setAttachment(attachments);
            } else {
                String attachmentInfo = note.getAttachments();
                if (!TextUtils.isEmpty(attachmentInfo)) {
                    ArrayList<Attachment> attlist = Attachment.getAttachmentsFromJson(attachmentInfo);
                    note.setAttachment(attlist);
                }
            }
            // New notes always enter edit mode 50 ms later, which overrides the setEditMode(false)
            // call made in initContent.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEditMode(true);
                }
            }, 50);
        }
        attachmentLayout.setCurrentId(note.getCid());
        attachmentLayout.setFrom(ExtraConstants.FROM_NOTE);
        voiceUploadManager = VoiceUploadManager.getInstance(activity);
        currentUser = LoginManager.getInstance(activity).getUser();
        tipPopup = new ChatUiHelper(activity);
        // Order matters here: initContent needs note, tipPopup and attachmentHelper, and
        // refreshSaveState needs the editAdapter that initContent creates.
        initContent();
        refreshSaveState();
        initCameraMenu();
        initExtras();
        if (note != null) {
            MobclickAgent.onEvent(activity, "openNote");
        }
        // Only new notes and drafts autosave. Existing notes are written only through an explicit
        // save.
        if (!isExistingNote) {
            startAutoSave();
        }
        // The input panel is created here, but it is added to the footer container only the first
        // time showInputPanel runs.
        inputPanelFragment = new NoteInputPanelFragment();
        inputPanelFragment.setListener(this);
        // A title argument replaces the folder name in the second title view. Otherwise the folder
        // label is built from the note's notebook.
        updateTitleDisplay(title);
    }

    private void initExtras() {
    }

    /**
     * Called from the delayed edit-mode runnable for existing notes. For -2 it puts the caret at
     * the end of the title and records that offset in cursorPosition; for any other value it
     * resets cursorPosition and lets the adapter focus editPos.
     */
    private void focusEditPosition() {
        if (editPos == -2) {
            titleEdit.setFocusable(true);
            titleEdit.requestFocusFromTouch();
            titleEdit.setSelection(titleEdit.getText().length());
            cursorPosition = titleEdit.getText().length();
        } else {
            cursorPosition = 0;
            editAdapter.focusItem(editPos, true);
        }
    }

    /**
     * When the note carries a notebook cid, the notebook loaded for it replaces the one passed in
     * the arguments. loadNoteBooks runs in both branches, so the folder click handlers are wired
     * even when a fixed title is shown.
     */
    private void updateTitleDisplay(String title) {
        if (TextUtils.isEmpty(title)) {
            if (note != null && !TextUtils.isEmpty(note.getNotebookCid())) {
                currentNoteBook = noteBookDao.getNoteBook(note.getNotebookCid());
            }
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView2.setTextColor(0xFF333333);
            refreshFolderLabel();
        } else {
            titleView2.setText(title);
        }
        loadNoteBooks();
    }

    /**
     * Shows the bracketed notes-tab label, plus either the folder name or the root-folder string
     * when currentNoteBook is null. The private flag view ends up hidden for every opened state.
     */
    private void refreshFolderLabel() {
        if (currentNoteBook == null) {
            titleView.setText("[" + activity.getString(R.string.tab_note) + "]");
            titleView2.setText(getString(R.string.comment_root_folder));
            privateFlagView.setVisibility(View.GONE);
        } else {
            if (currentNoteBook.getOpenedState() == 1) {
                privateFlagView.setVisibility(View.GONE);
            } else if (currentNoteBook.getOpenedState() == 2) {
                privateFlagView.setVisibility(View.GONE);
            } else if (currentNoteBook.getOpenedState() == 3) {
                privateFlagView.setVisibility(View.GONE);
            } else {
                privateFlagView.setVisibility(View.GONE);
            }
            titleView.setText("[" + activity.getString(R.string.tab_note) + "]");
            titleView2.setText(currentNoteBook.getName());
        }
        // When the folder cannot change, the bracketed label is hidden as well, and only the
        // second title view stays visible.
        if (!canChangeFolder) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * While the popup is open, the arrow beside the folder name points up. The dismiss listener
     * points it down again, restores the right button text and re-evaluates whether saving is
     * allowed.
     */
    private void showFolderPopup(View v) {
        titleView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up,
                0);
        titleView2.setCompoundDrawablePadding(20);
        hideSoftInput();
        closeFooterPanel();
        // The popup is built lazily. After any of its three actions, folderPopup is set to null so
        // the next opening builds a fresh popup; a plain dismiss keeps the current one for reuse.
        if (folderPopup == null) {
            folderPopup = new NoteFolderPopup();
            folderPopupWindow = folderPopup.createPopup(activity);
            folderPopup.setListener(new NoteFolderPopup.OnFolderActionListener() {
                @Override
                public void onMoveFolder() {
                    openMoveFolder();
                    folderPopupWindow.dismiss();
                    folderPopup = null;
                }

                @Override
                public void onShareToGroup() {
                    openGroupSelector();
                    folderPopupWindow.dismiss();
                    folderPopup = null;
                }

                @Override
                public void onHistorySelected(ForwardHistory history) {
                    folderPopupWindow.dismiss();
                    folderPopup = null;
                    loadingView.setVisibility(View.VISIBLE);
                    // moveByHistory reports back when the move is done. A notebook move updates
                    // the label, with cid "-1" mapped back to the root (null); a group move marks
                    // the note with status 5 and closes the screen.
                    NoteMoveHelper.moveByHistory(activity, history, new NoteMoveHelper.MoveCallback() {
                        @Override
                        public void onNoteBookMoved(NoteBook book, boolean succeed) {
                            loadingView.setVisibility(View.GONE);
                            if (succeed) {
                                if ("-1".equals(book.getCid())) {
                                    currentNoteBook = null;
                                } else {
                                    currentNoteBook = book;
                                }
                                refreshFolderLabel();
                            }
                        }

                        @Override
                        public void onGroupMoved(Group group, boolean succeed) {
                            loadingView.setVisibility(View.GONE);
                            if (succeed) {
                                note.setEditStatus(5);
                                activity.finish();
                            }
                        }
                    }, true);
                }
            });
        }
        // The popup marks the current folder, and "-1" stands for the root.
        folderPopup.setSelectedCid(currentNoteBook == null ? "-1" : currentNoteBook.getCid());
        folderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down,
                        0);
                titleView2.setCompoundDrawablePadding(20);
                rightButton.setText(activity.getString(R.string.create_group_complete));
                refreshSaveState();
            }
        });
        // On API 24 and later, the popup is placed at an absolute window position: the title bar's
        // top plus its height plus 1 pixel. Older versions show it as a drop-down below the title
        // bar.
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            titleBarView.getLocationInWindow(location);
            folderPopupWindow.showAtLocation(activity.getWindow().getDecorView(), 0, 0, location[1] + titleBarView.getHeight() + 1);
        } else {
            folderPopupWindow.showAsDropDown(titleBarView);
        }
        // While the popup is open, the right button shows a collapse label in blue. The dismiss
        // listener restores the complete text and lets refreshSaveState set the colour again.
        rightButton.setText("收起");
        rightButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
        DialogManager.getInstance().register(folderPopupWindow);
    }

    /**
     * 打开分享到分组对话框
     */
    private void openGroupSelector() {
        // Uses the single-group callback, so a selection moves the note instead of attaching the
        // groups.
        GroupSelector.getInstance().setCallback(singleGroupCallback);
        GroupSelector.open(getActivity(), "小组");
    }

    /**
     * Loads all notebooks off the main thread and puts a root entry at the front, with an empty
     * cid and opened state -1. Only when the list is non-empty do the title views get click
     * handlers: from My Notes they open the folder popup, and from anywhere else they open the
     * move-folder screen.
     */
    private void loadNoteBooks() {
        if (!canChangeFolder) return;
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // noteBooks is written on the executor thread and read in onPostExecute on the
                // main thread; the root entry is added only when at least one stored notebook
                // exists.
                noteBooks = new ArrayList<NoteBook>(noteBookDao.getNoteBooks());
                if (noteBooks != null && !noteBooks.isEmpty()) {
                    NoteBook noteBook = new NoteBook();
                    noteBook.setCid("");
                    noteBook.setOpenedState(-1);
                    noteBook.setName(getString(R.string.comment_root_folder));
                    noteBooks.add(0, noteBook);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The activity may have finished while the query ran, and in that case the views
                // are left alone.
                if (ActivityUtils.isFinished(activity)) {
                    return;
                }
                if (noteBooks != null && noteBooks.size() > 0) {
                    titleView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down,
                            0);
                    titleView2.setCompoundDrawablePadding(20);
                    if (fromType == ExtraConstants.FROM_MY_NOTES) {
                        titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFolderPopup(v);
                            }
                        });
                        titleView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFolderPopup(v);
                            }
                        });
                    } else {
                        titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMoveFolder();
                            }
                        });
                        titleView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMoveFolder();
                            }
                        });
                    }
                    // Notifies the feature-cover manager once the folder label is clickable; this
                    // fragment was registered as its listener in bindViews.
                    NewFeatureCoverManager.getInstance().notifyDismiss();
                }
            }
        };
        asyncTask.executeOnExecutor(executor, new Void[]{});
    }


    /**
     * The current folder id comes from the selected notebook, or else from the note. An empty id
     * means the root and is sent as "-1".
     */
    private void openMoveFolder() {
        String oldFolderId = "";
        if (currentNoteBook != null) {
            oldFolderId = currentNoteBook.getCid();
        } else if (note != null) {
            oldFolderId = note.getNotebookCid();
        }
        if (TextUtils.isEmpty(oldFolderId)) {
            oldFolderId = "-1";
        }
        NoteMoveHelper.openMoveFolder(activity, oldFolderId);
    }

    /**
     * The first tick comes after 20 s, then one every 15 s. The timer thread only posts to the
     * main handler, where saveContent(true) runs unless a save happened in the last 3 s; passing
     * true keeps performSave from closing the screen.
     */
    public void startAutoSave() {
        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() - lastSaveTime > 3000) {
                            saveContent(true);
                        }
                    }
                });
            }
        }, 20000, 15000);
    }


    /**
     * Runs from onCreateView, before onActivityCreated, so it only finds and wires views; setup
     * that needs data waits for initContent. The header and footer must already be inflated,
     * because the title views and the attachment strip live in them.
     */
    private void bindViews(View rootView) {
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        listView = (NoteListView) rootView.findViewById(R.id.listView);
        attachmentLayout = (AttachmentViewLayout) footerView.findViewById(R.id.view_forward_info);
        attachmentLayout.setEditMode(true);
        attachmentLayout.setShowTailView(false);
        backButton = (TextView) rootView.findViewById(R.id.btnLeft);
        privateFlagView = (TextView) rootView.findViewById(R.id.iv_private_falg);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView2 = (TextView) rootView.findViewById(R.id.tvTitle2);
        titleBarView = rootView.findViewById(R.id.viewTitleBar);
        rightButton = (TextView) rootView.findViewById(R.id.btnRight);
        // Header and footer rows are added here, before initContent calls setAdapter on the list.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        titleText = (TextView) headerView.findViewById(R.id.tvNoteTitle);
        titleEdit = (EditText) headerView.findViewById(R.id.etTitle);
        NewFeatureCoverManager.getInstance().setListener(this);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        loadingView = rootView.findViewById(R.id.loading_view);
        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
        loadingText.setText("正在保存...");
        slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
        slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
        bottomGroup = (ViewGroup) rootView.findViewById(R.id.vg_bottom);
        cameraIcon = (ImageView) rootView.findViewById(R.id.iv_camera);
        picIcon = (ImageView) rootView.findViewById(R.id.iv_pic_sel);
        cloudSyncIcon = (ImageView) rootView.findViewById(R.id.iv_cloudsync);
        voiceIcon = (ImageView) rootView.findViewById(R.id.iv_voice);
        deleteIcon = (ImageView) rootView.findViewById(R.id.iv_delete);
        shareIcon = (ImageView) rootView.findViewById(R.id.iv_share);
        keyboardHiddenIcon = (ImageView) rootView.findViewById(R.id.iv_keyboard_hidden);
        operationIcon = (ImageView) rootView.findViewById(R.id.iv_operation);
        closeIcon = (ImageView) rootView.findViewById(R.id.iv_close);
        closeIcon.setVisibility(View.GONE);
        footerPanel = (ViewGroup) rootView.findViewById(R.id.fl_footer_panel);
        keyboardLayout = rootView.findViewById(R.id.llkeyboard);
        uploadingView = (TextView) rootView.findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);
        unreadCountView = (TextView) rootView.findViewById(R.id.tv_unread_count);
        unreadCountView.setVisibility(View.GONE);
        coverView = rootView.findViewById(R.id.rlcover);
        titleView3 = (TextView) rootView.findViewById(R.id.tvTitle3);
        titleView4 = (TextView) rootView.findViewById(R.id.tvTitle4);
        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
        picIcon.setOnClickListener(this);
        cloudSyncIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        keyboardHiddenIcon.setOnClickListener(this);
        operationIcon.setOnClickListener(this);
        titleText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    /**
     * Turns the stored content string into text and image items through ContentItems, hands them
     * to a new NoteEditAdapter, restores saved attachments, and installs listeners on the list,
     * the picture tip and the title field. It leaves the screen in view mode, and callers switch
     * to edit mode afterwards.
     */
    private void initContent() {
        titleEdit.setText(note.getTitle());
        titleText.setText(note.getTitle());
        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText(note.getContent());
        editAdapter = new NoteEditAdapter(activity);
        editAdapter.setContentItems(contentItems);
        editAdapter.setListView(listView);
        editAdapter.setItemListener(itemListener);
        editAdapter.setFocusListener(this);
        editAdapter.setNote(note);
        listView.setAdapter(editAdapter);
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null) {
            restoreAttachments(attachments);
            refreshAttachments();
        }

        // A touch that lands outside every row (pointToPosition returns -1) is consumed and asks
        // the adapter to focus position -1. Touches on rows pass through to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int position = listView.pointToPosition(x, y);
                Log.i("CreateNoteFragmentNew", "listView_setOnTouchListener,position=" + position);
                if (position == -1) {
                    editAdapter.focusItem(-1, true);
                    return true;
                }
                return false;
            }
        });

        setEditMode(false);
        titleMaxLen = getResources().getInteger(R.integer.title_maxLen);
        // Tapping the recent-picture tip inserts that picture into the body, unless no image slot
        // is left.
        tipPopup.setOnImageClickListener(new ChatUiHelper.OnImageClickListener() {
            @Override
            public void onImageClick(String response) {
                int remaining = remainingImageSlots();
                if (remaining <= 0) {
                    ToastUtils2.show(activity, "一篇笔记最多包含99999张图片哦");
                    return;
                }
                addImageFromPath(response);
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Titles longer than 200 characters are cut to the first 200, the caret is put at the
            // end and a toast is shown. setText runs this watcher once more with exactly 200
            // characters, which passes the check; for example, a 205-character paste keeps
            // characters 0 to 199.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String title = s.toString();
                    if (title.length() > 200) {
                        titleEdit.setText(title.substring(0, 200));
                        titleEdit.setSelection(200);
                        editAdapter.setTitleFocused(true);
                        ToastUtils2.show(activity, "标题限200字");
                    }
                }
                // cursorPosition follows the caret after each edit, so the operation icon can
                // restore the title focus after the panel closes.
                cursorPosition = titleEdit.getSelectionEnd();
                refreshSaveState();
            }
        });
        // A touch on the title marks it as focused in the adapter. The caret offset is read in a
        // message posted 1 ms later, after the EditText has handled this touch, and returning
        // false leaves the touch to the EditText.
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editAdapter.setTitleFocused(true);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cursorPosition = titleEdit.getSelectionStart();
                    }
                }, 1);

                return false;
            }
        });

    }

    /**
     * An image already stored for this path is not inserted again. A new one gets a code made of a
     * random UUID plus the file's extension (for /a/b.jpg the code ends in ".jpg"), is saved in
     * NoteImageDao and appended to the body.
     */
    private void addImageFromPath(String targetPath) {
        NoteImage noteImage = noteImageDao.getByPath(targetPath);
        if (noteImage == null) {
            noteImage = new NoteImage();
            noteImage.setLocalPath(targetPath);
            String code = UUID.randomUUID().toString() + targetPath.substring(targetPath.lastIndexOf("."));
            noteImage.setCode(code);
            noteImageDao.saveImage(noteImage);
            editAdapter.setAppendMode(true);
            editAdapter.insertImages(new NoteImage[]{noteImage});
        }


    }


    /**
     * The default of 0 means no picture has been offered yet, so any recent picture passes the
     * first check in showImageTip.
     */
    protected long getLastPictureTime() {
        return prefs.getLong("last_picture_time", 0);
    }

    protected void setLastPictureTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_picture_time", time);
        editor.commit();
    }


    /**
     * Offers the newest recent picture once. It must be newer than the stored time and taken
     * within the last 600000 ms (10 minutes), and the time is stored before the tip is shown, so
     * the same picture is never offered twice. The tip appears after 300 ms and is dismissed 5 s
     * after that.
     */
    protected void showImageTip() {
        tokenImage = recentPictureDao.getLatestImage();
        if (tokenImage == null) {
            return;
        }
        long lastTime = getLastPictureTime();
        if (tokenImage.getTokenTime() <= lastTime) {
            return;
        }
        if ((System.currentTimeMillis() - tokenImage.getTokenTime()) > 600000) {
            //超过10分钟不提示
            return;
        }
        setLastPictureTime(tokenImage.getTokenTime());
        String imagePath = tokenImage.getImagePath();
        if (StringUtils2.isBlank(imagePath)) {
            imagePath = tokenImage.getImagePath();
        }
        if (StringUtils2.isBlank(imagePath)) {
            return;
        }
        Glide.with(activity).load(imagePath).into(tipPopup.imageView);
        tipPopup.setImagePath(imagePath);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinished(activity)) {
                    return;
                }
                // The tip sits 12 dp from the left, and its distance from the bottom is the footer
                // panel's height plus 55 dp, so it stays above the toolbar whether the panel is
                // open or not.
                int yPos = rootView.findViewById(R.id.fl_footer_panel).getHeight()
                        + DisplayUtil.dp2px(activity, 55);
                tipPopup.showAtLocation(listView, Gravity.BOTTOM | Gravity.LEFT, DisplayUtil.dp2px(activity, 12),
                        yPos);
                DialogManager.getInstance().register(tipPopup);
            }
        }, 300);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinished(activity)) {
                    return;
                }
                tipPopup.dismiss();
            }
        }, 5000 + 300);
    }

    /**
     * Touches on the root view dismiss the picture tip and the feature cover (marking the cover as
     * shown) and are always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        if (coverView.getVisibility() == View.VISIBLE) {
            coverView.setVisibility(View.GONE);
            NewFeatureCoverManager.getInstance().markCoverShown(activity);
        }
        return true;
    }

    /**
     * Re-renders the attachment strip and refreshes the save state twice: right away, and again
     * when the helper reports a change.
     */
    private void refreshAttachments() {
        attachmentHelper.refresh(new NoteAttachmentHelper.Callback() {
            @Override
            public void onChanged() {
                refreshSaveState();
            }
        });
        refreshSaveState();
    }

    /**
     * Each group becomes one attachment built by ForwardHelper, added through addItems.
     */
    private void addGroupAttachments(List<Group> groups) {
        attachmentHelper.addItems(groups, new NoteAttachmentHelper.Converter<Group>() {
            @Override
            public List<Attachment> convert(Group item) {
                Attachment groupAtt;
                groupAtt = ForwardHelper.toAttachment(item);
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(groupAtt);
                return attachments;
            }

            @Override
            public Class<Group> getItemClass() {
                return Group.class;
            }
        });
    }

    /**
     * openConversationSelect passes the conversations that are already attached to the picker, so
     * the returned list is the full selection handed to replaceByType.
     */
    private void addConversationAttachments(List<ConversationInfo> conversations) {
        attachmentHelper.replaceByType(conversations, new NoteAttachmentHelper.Converter<ConversationInfo>() {
            @Override
            public List<Attachment> convert(ConversationInfo item) {
                Attachment conversationAtt = ForwardHelper.toAttachment(item);
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(conversationAtt);
                return attachments;
            }

            @Override
            public Class<ConversationInfo> getItemClass() {
                return ConversationInfo.class;
            }
        });
        if (conversations == null) {
            return;
        }
    }


    /**
     * Each notebook becomes one attachment built by ForwardHelper, passed through replaceByType in
     * the same way as notes in addNotes.
     */
    private void addNoteBookAttachments(List<NoteBook> noteBooks) {
        attachmentHelper.replaceByType(noteBooks, new NoteAttachmentHelper.Converter<NoteBook>() {
            @Override
            public List<Attachment> convert(NoteBook item) {
                Attachment noteBookAtt = ForwardHelper.toAttachment(item);
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(noteBookAtt);
                return attachments;
            }

            @Override
            public Class<NoteBook> getItemClass() {
                return NoteBook.class;
            }
        });
    }

    /**
     * Wraps the single attachment in a one-element list for the helper's converter; it is used for
     * red-packet results.
     */
    private void addAttachment(Attachment attachment) {
        attachmentHelper.addItem(attachment, new NoteAttachmentHelper.Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) {
            return;
        }
    }

    /**
     * Same one-element wrapping as addAttachment. It is used for single-attachment results,
     * reminders, voice files and uploaded recordings.
     */
    private void appendAttachment(Attachment att) {
        attachmentHelper.addItem(att, new NoteAttachmentHelper.Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (att == null) {
            return;
        }
    }

    /**
     * Adds a ready-made list of attachments, each item converted to itself; it is used for files
     * picked in the local file manager.
     */
    private void addAttachmentList(List<Attachment> attachmentList) {
        attachmentHelper.addItems(attachmentList, new NoteAttachmentHelper.Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Same one-element wrapping again; it is used for picked videos and linked web pages.
     */
    private void insertAttachment(Attachment att) {
        attachmentHelper.addItem(att, new NoteAttachmentHelper.Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(item);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (att == null) {
            return;
        }
    }

    /**
     * Feeds the note's saved attachments into the helper in initContent, before the strip is first
     * refreshed.
     */
    private void restoreAttachments(List<Attachment> attachments) {
        attachmentHelper.addItems(attachments, new NoteAttachmentHelper.Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> attList = new ArrayList<>();
                attList.add(item);
                return attList;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Adds attachments returned by the web screens (sign-in, Q&A and live) through addItems.
     */
    private void mergeAttachments(List<Attachment> attachments) {
        attachmentHelper.addItems(attachments, new NoteAttachmentHelper.Converter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> attList = new ArrayList<>();
                attList.add(item);
                return attList;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * While a recording is active and not waiting for upload, the voice panel is paused with
     * ChatVoiceEvent(true); onResume sends false. The recent-picture DAO is closed and set to null
     * here and reopened in onResume, so showImageTip works only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        lastPauseTime = System.currentTimeMillis();
        if (isRecording && !isUploadPending) {
            EventBus.getDefault().post(new ChatVoiceEvent(true));
        }
        recentPictureDao.close();
        recentPictureDao = null;
        hideSoftInput();
    }

    /**
     * In edit mode, the title EditText replaces the TextView and the right button becomes the
     * complete button. Leaving edit mode copies the edited title into the TextView and hides the
     * keyboard, and the adapter always receives the same mode.
     */
    private void setEditMode(boolean editMode) {
        Log.i("CreateNoteFragmentNew", "setEditMode,editMode=" + editMode);
        isEditMode = editMode;
        rightButton.setVisibility(View.VISIBLE);
        if (editMode) {
            rightButton.setBackgroundColor(Color.TRANSPARENT);
            rightButton.setText(getString(R.string.create_group_complete));
            titleText.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
        } else {
            rightButton.setText("");
            titleText.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.GONE);
            titleText.setText(titleEdit.getText());
            hideSoftInput();
        }
        if (editMode) {
            cursorPosition = 0;
        }
        editAdapter.setEditMode(editMode);
    }

    /**
     * Same steps as setEditMode, except the adapter is also given the position to focus; it is
     * used when a text item is tapped in view mode.
     */
    private void setEditModeAt(boolean editMode, int position) {
        Log.i("CreateNoteFragmentNew", "setEditMode,editMode=" + editMode);
        isEditMode = editMode;
        rightButton.setVisibility(View.VISIBLE);
        if (editMode) {
            rightButton.setBackgroundColor(Color.TRANSPARENT);
            rightButton.setText(getString(R.string.create_group_complete));
            titleText.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
        } else {
            rightButton.setText("");
            titleText.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.GONE);
            titleText.setText(titleEdit.getText());
            hideSoftInput();
        }
        if (editMode) {
            cursorPosition = 0;
        }
        editAdapter.setEditMode(editMode, position);
    }

    /**
     * Builds the camera or album choice popup once. Its buttons, the button area and the
     * background all lead to onClick, and the empty BitmapDrawable background together with
     * outside-touchable lets a tap outside dismiss it.
     */
    public void initCameraMenu() {
        cameraPopup = new PopupWindow(activity);
        cameraMenuView = activity.getLayoutInflater().inflate(R.layout.choosemenuview,
                null);
        menuButtons = cameraMenuView.findViewById(R.id.menuBtns);
        cameraPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        cameraPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        cameraPopup.setBackgroundDrawable(new BitmapDrawable());
        cameraPopup.setFocusable(true);
        cameraPopup.setOutsideTouchable(true);
        cameraPopup.setContentView(cameraMenuView);
        Button btnChooseCamera = (Button) cameraMenuView.findViewById(R.id.choose_camera);
        Button btnChoosePic = (Button) cameraMenuView.findViewById(R.id.choose_pick);
        Button btnCancel = (Button) cameraMenuView.findViewById(R.id.choose_canncel);
        btnChooseCamera.setOnClickListener(this);
        btnChoosePic.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        menuButtons.setOnClickListener(this);
        cameraMenuView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    /**
     * Saving is enabled as soon as the title, the body items or the attachments are non-empty,
     * checked in that order; if all three are empty it is disabled. A title of only spaces counts
     * as non-empty here, whereas onBackPressed trims it.
     */
    private void refreshSaveState() {
        String title = titleEdit.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            setSaveEnabled(true);
            return;
        }
        ContentItems items = editAdapter.getContentItems();
        if (!items.isEmpty()) {
            setSaveEnabled(true);
            return;
        }
        ArrayList<Attachment> attachments = attachmentHelper.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            setSaveEnabled(true);
            return;
        }
        setSaveEnabled(false);
    }

    /**
     * Changes only the colour and clickability of the right button. In view mode the same button
     * triggers shareNote instead of saving.
     */
    private void setSaveEnabled(boolean enabled) {
        if (enabled) {
            rightButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
            rightButton.setClickable(true);
        } else {
            rightButton.setTextColor(getResources().getColor(R.color.gray_999999));
            rightButton.setClickable(false);
        }
    }

    /**
     * Set by each saveNote call and read by saveContent, performSave and its onPostExecute.
     * Autosaves call saveContent directly, so they see whatever value the last saveNote left.
     */
    private boolean exitAfterSave;

    /**
     * Cancels autosave first, so no further ticks run after an explicit save. For draft screens,
     * an exiting save updates the stored note first, while a non-exiting save gives the note
     * releateId as its cid.
     */
    private void saveNote(boolean exitAfter) {
        exitAfterSave = exitAfter;
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        if (isSaveDraft) {
            if (exitAfter) {
                noteDao.updateNote(note);
            } else {
                note.setCid(releateId);
            }
        }
        saveContent(false);

    }


    /**
     * Copies the title, body text and attachments into note and hands it to performSave. Saves are
     * dropped when the activity is finished or when more than 35 s have passed since onPause. If
     * everything is empty, an exiting save either saves originalNote back or just finishes, and a
     * non-exiting save does nothing.
     */
    private void saveContent(boolean finish) {
        if (ActivityUtils.isFinished(getActivity()))
            return;

        if (lastPauseTime > 0 && System.currentTimeMillis() - lastPauseTime > 35000) {
            //超过35秒没有恢复到界面，则放弃保存
            return;
        }
        String title = titleEdit.getText().toString();
        ContentItems items = editAdapter.getContentItems();
        String textContent = items.getContentText();
        // The 20000-character limit applies only when exitAfterSave is set. For example, a
        // 20001-character body blocks the complete button with a toast, but an autosave still
        // stores it.
        if (exitAfterSave && textContent != null && textContent.length() > 20000) {
            ToastUtils2.show(activity, "内容过长，请确保20000字以内");
            return;
        }
        if ((TextUtils.isEmpty(textContent) && TextUtils.isEmpty(title) && attachmentHelper.isEmpty())) {
            if (exitAfterSave) {
                if (originalNote != null) {
                    note = originalNote;
                    performSave(note, finish);
                } else {
                    finishActivity();
                }
            }
            return;
        }
        note.setTitle(title);
        note.setContent(items.getContentText());
        ArrayList<Attachment> attachments = attachmentHelper.getAttachments();
        note.setAttachment(attachments);
        performSave(note, finish);
    }

    /**
     * Sets type 0 and the current folder, then writes the note on the executor, unless its edit
     * status is 2. For notes that are not yet existing, it also records the folder in the forward
     * history, the action dialog and the recent-folder setting, except for shares. onPostExecute
     * then handles reminders and red packets and, for exiting saves, the commit, events and
     * finishing.
     */
    private void performSave(final Note note, final boolean finish) {
        if (ActivityUtils.isFinished(getActivity()))
            return;

        note.setType(0);
        if (currentNoteBook != null) {
            note.setNotebookCid(currentNoteBook.getCid());
        }
        if (exitAfterSave) {
            if (isPersonGroupDynamic) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
            }
        }

        // Stamped before the background write starts, so the autosave's 3-second check also covers
        // a save that is still running.
        lastSaveTime = System.currentTimeMillis();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (note.getEditStatus() != 2) {
                    noteDao.saveNote(note);

                    if (TextUtils.isEmpty(releateId)) {
                        releateId = note.getCid();
                    }
                    if (!isExistingNote) {
                        NoteBook book = currentNoteBook;
                        // A new note saved to the root is recorded with a placeholder notebook
                        // whose cid is "-1" and whose opened state is 0.
                        if (book == null) {
                            book = new NoteBook();
                            book.setCid("-1");
                            book.setName("根目录");
                            book.setOpenedState(0);
                        }
                        if (fromType != ExtraConstants.FROM_SHARE) {
                            new ForwardHistoryDao().save(activity, book);
                            new ActionDialog().record(activity, book);
                        }
                        if (fromType != ExtraConstants.FROM_SHARE) {
                            if (currentNoteBook != null) {
                                NoteMoveHelper.saveRecentFolder(activity, currentNoteBook.getCid());
                            } else {
                                NoteMoveHelper.saveRecentFolder(activity, "-1");
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Status 2 skipped the write in doInBackground, so nothing else is done either.
                if (note.getEditStatus() == 2) {
                    return;
                }
                // Set for every completed save, and cleared again a few steps later when the save
                // exits the screen.
                lastSavedNoteCid = note.getCid();
                scheduleReminders();
                sendRedPacketAttachments();
                if (exitAfterSave) {
                    NoteBookMoveHelper.getInstance().onNoteSaved(activity, currentNoteBook);
                    lastSavedNoteCid = null;
                    // Any status other than 0 is committed through NoteSearcher, and the result
                    // goes to handleCreateResult. For person-group posts with loadType not 3, the
                    // screen stays open with a sending label until that result arrives.
                    if (note.getEditStatus() != 0) {
                        uploadCid = UUID.randomUUID().toString();
                        NoteSearcher.getInstance(activity).commitNote(note.getCid(), new TaskCallback() {
                            @Override
                            public void onPostExecute(Object result) {
                                handleCreateResult(result);
                            }
                        });
                        if (isPersonGroupDynamic && loadType != 3) {
                            loadingText.setText(getString(R.string.note_isending));
                            return;
                        }

                    }
                    // The caller asked for the note back, so it is returned as the "note" extra,
                    // and no save event or navigation follows.
                    if (needReturnData) {
                        Intent data = new Intent();
                        data.putExtra("note", note);
                        activity.setResult(Activity.RESULT_OK, data);
                        finishActivity();
                        return;
                    }

                    // Saves that are not person-group posts build a NoteInfo for the list screens:
                    // the body is split into images and plain text, the creator comes from the
                    // logged-in user, and the folder name and opened state are set (0 for the
                    // root). New notes also get a fixed permission set and post NoteSaveEvent with
                    // true; edits post false only when the screen was opened from My Notes.
                    if (!isPersonGroupDynamic) {
                        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                        ContentItems items = new ContentItems(activity);
                        items.setContentText(note.getContent());
                        noteInfo.setImgs(items.getNoteImages());
                        noteInfo.setContent(items.getTxtContentText());
                        noteInfo.setCreaterName(LoginManager.getInstance(activity).getUser().getRealName());
                        noteInfo.setCreaterId(LoginManager.getInstance(activity).getUid());
                        noteInfo.setCreaterPuid(LoginManager.getInstance(activity).getPuid());
                        if (currentNoteBook == null) {
                            noteInfo.setOpenedState(0);
                            noteInfo.setNotebookName("根目录");
                        } else {
                            noteInfo.setOpenedState(currentNoteBook.getOpenedState());
                            noteInfo.setNotebookName(currentNoteBook.getName());
                        }
                        if (!isExistingNote) {
                            noteInfo.setSchoolname(LoginManager.getInstance(activity).getCurrentUnit().getName());
                            noteInfo.setCreaterPic(LoginManager.getInstance(activity).getUser().getAvatarUrl());
                            //add auth limitation
                            UserAuth userAuth = new UserAuth();
                            OperationAuth operationAuth = new OperationAuth();
                            operationAuth.setDelete(0);
                            userAuth.setOperationAuth(operationAuth);
                            ReplyAuth replyAuth = new ReplyAuth();
                            replyAuth.setDelete(1);
                            replyAuth.setAdd(1);
                            replyAuth.setTopSet(1);
                            replyAuth.setUpdate(0);
                            userAuth.setReplyAuth(replyAuth);
                            noteInfo.setUserAuth(userAuth);
                            EventBus.getDefault().post(new NoteSaveEvent(noteInfo, true));
                        } else {
                            if (fromType == ExtraConstants.FROM_MY_NOTES && isExistingNote) {
                                EventBus.getDefault().post(new NoteSaveEvent(noteInfo, false));
                            }
                        }
                    } else {

                        // Person-group saves with loadType 3 open the note view right away and
                        // post a save event, without waiting for the commit result.
                        if (loadType == 3) {
                            Intent intent = new Intent(activity, ShowNoteActivity.class);
                            intent.putExtra("noteId", note.getCid());
                            if (currentNoteBook == null) {
                                intent.putExtra("notebookCid", "");
                                intent.putExtra("notebookName", "根目录");
                            } else {
                                intent.putExtra("notebookCid", currentNoteBook.getCid());
                                intent.putExtra("notebookName", currentNoteBook.getName());
                            }
                            startActivity(intent);
                            NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                            EventBus.getDefault().post(new NoteSaveEvent(noteInfo, true));
                        }
                    }
                    if (fromType == ExtraConstants.FROM_FORWARD) {
                        ToastUtils2.show(activity, "转发成功");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    finishActivity();
                }
                // The remaining case is a save that neither exits nor carries finish=true. That is
                // the draft path from saveDraftAndExit, which closes the screen once the write is
                // done.
                if (!exitAfterSave && !finish) {
                    finishActivity();
                }
            }

        }.executeOnExecutor(executor, new Void[]{});
    }

    /**
     * Skipped for status-5 notes. For each type-27 attachment (the type onActivityResult gives to
     * reminders), it builds a JSON tag describing this note once. Reminders with remindId 0 and a
     * pending bean are registered together in one batch, and already registered ones only have
     * their relation updated by creation time.
     */
    private void scheduleReminders() {
        if (note.getEditStatus() == 5) {
            return;
        }
        List<RemindBean> beans = new ArrayList<>();
        List<Attachment> attachments = note.getAttachment();
        List<Attachment> remindAtts = new ArrayList<>();
        if (attachments != null && !attachments.isEmpty()) {
            String tag = null;
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 27) {
                    if (tag == null) {
                        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                        noteInfo.setCreaterId(currentUser.getId());
                        noteInfo.setCreaterName(currentUser.getRealName());
                        noteInfo.setCreaterPic(currentUser.getAvatarUrl());
                        if (currentNoteBook != null) {
                            noteInfo.setNotebookCid(currentNoteBook.getCid());
                            noteInfo.setNotebookName(currentNoteBook.getName());
                        }

                        Attachment noteAtt = NoteAttachmentFactory.createAttachments(activity, noteInfo, true).get(0);
                        tag = JsonParser.getInstance().toJson(noteAtt);
                    }
                    AttRemind att_remind = attachment.getAtt_remind();
                    if (att_remind == null) {
                        continue;
                    }
                    if (att_remind.getRemindId() == 0) {
                        if (att_remind.getRemindBean() != null) {
                            remindAtts.add(attachment);
                            beans.add(att_remind.getRemindBean());
                        }
                    } else {
                        ReminderHelper.updateRemindRelation(activity, Long.valueOf(attachment.getAtt_remind().getCreatTime()), tag);
                    }
                }
            }
            if (!beans.isEmpty()) {
                List<RemindBean> reminders = ReminderHelper.addReminds(activity, beans, tag);
                for (Attachment attachment : remindAtts) {
                    AttRemind att_remind = attachment.getAtt_remind();
                    for (RemindBean bean : reminders) {
                        // Matching uses ==, so only beans that are the same objects as the pending
                        // ones get their id copied. The bean is then cleared, so a later save does
                        // not register the reminder again.
                        if (bean == att_remind.getRemindBean()) {
                            att_remind.setRemindId(bean.getId());
                            att_remind.setRemindBean(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each type-19 attachment with red-packet data adds an entry made of its id and a description
     * of this note (cid, title, stype "4"). All entries go in one POST to the red-packet attach
     * URL, and no request is sent when there are none. It runs after every completed save,
     * autosaves included, and the empty callback ignores the response.
     */
    private void sendRedPacketAttachments() {
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            RedPaperParam param = new RedPaperParam();
            param.setSid(note.getCid());
            param.setName(note.getNoteTitle(activity));
            param.setStype("4");
            JSONArray attchJson = new JSONArray();
            try {
                for (Attachment attachment : attachments) {
                    if (attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                        AttRedPacket att_red_packet = attachment.getAtt_red_packet();
                        JSONObject attJson = new JSONObject();
                        attJson.put("id", att_red_packet.getId());
                        attJson.put("attachs", JsonParser.getInstance().toJson(param));
                        attchJson.put(attJson);
                    }
                }
                if (attchJson.length() > 0) {
                    String url = ApiUrls.getRedPacketAttachUrl();
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("redpacketAttach", attchJson.toString()));
                    JsonPostTask<RedpacketAttchResult> postTask = new JsonPostTask<>(activity, url, nameValuePairs
                            , RedpacketAttchResult.class, new TaskCallback() {

                    });
                    postTask.executeOnExecutor(executor);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pictureList != null && !pictureList.isEmpty()) {
                    NoteImage[] noteImages = new NoteImage[pictureList.size()];
                    for (int i = 0; i < pictureList.size(); i++) {
                        ForwardPictureInfo pic = pictureList.get(i);
                        if (!TextUtils.isEmpty(pic.getLocalPath())) {
                            String path = pic.getLocalPath();
                            NoteImage item = new NoteImage();
                            item.setLocalPath(path);
                            item.setUploadOriginal(false);
                            int pos = path.lastIndexOf(".");
                            String code = UUID.randomUUID().toString();
                            if (pos >= 0) {
                                code += path.substring(pos);
                            }
                            item.setCode(code);
                            noteImageDao.saveImage(item);
                            noteImages[i] = item;
                        }
                    }
                    editAdapter.insertImages(noteImages);
                    // Clearing the list keeps later resumes from inserting the same pictures
                    // again.
                    pictureList.clear();
                }
            }
        }, 100);

        lastPauseTime = 0;
        if (isRecording && !isUploadPending) {
            EventBus.getDefault().post(new ChatVoiceEvent(false));
        }
        // Reopened on every resume because onPause closes it.
        recentPictureDao = new RecentPictureDao();
        recentPictureDao.open(activity);
        // An empty action means a normal resume, and the keyboard is shown for whichever view has
        // focus after 300 ms. A non-empty action suppresses this once, because the runnable below
        // clears it after 100 ms.
        if (!TextUtils.isEmpty(action)) {

        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View currentFocus = activity.getCurrentFocus();
                    if (currentFocus != null) {
                        showSoftInput(currentFocus);
                    }
                }
            }, 300);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                action = "";
            }
        }, 100);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        // Central click router for the toolbar, the header title and the camera-menu buttons.
        if (v == backButton) {
            hideSoftInput();
            onBackPressed();
        } else if (v == rightButton) {
            // A tap within 1000 ms of the previous one is ignored, so a double tap cannot start
            // two saves.
            if (CommonUtils.isFastClick(1000)) {
                return;
            }
            if (isEditMode) {
                // Saving into a folder whose opened state is not 0 first needs a bound phone.
                // checkPhoneBound may show a dialog or start a check and return false, and in that
                // case nothing is saved now.
                if (currentNoteBook == null || currentNoteBook.getOpenedState() == 0 || checkPhoneBound()) {
                    onConfirmClick();
                }
            } else {
                shareNote();
            }
        } else if (v.getId() == R.id.choose_camera) {
            openCamera();
            dismissCameraMenu();
        } else if (v.getId() == R.id.choose_canncel
                || v.getId() == R.id.rlMain) {
            toggleCameraMenu(false);
        } else if (v.getId() == R.id.llImgChooseTip) {
            toggleCameraMenu(true);
        } else if (v == cameraIcon) {
            openCamera();
        } else if (v == picIcon) {
            openAlbum();
        } else if (v == deleteIcon) {
            confirmDeleteNote();
        } else if (v == listView) {
            if (!isEditMode) {
                setEditMode(true);
            }
        } else if (v == cloudSyncIcon) {
            String msg = "攻城狮正在开发中，敬请期待";
            ToastUtils2.show(activity, msg);
        } else if (v == voiceIcon) {
            // The first voice tap asks for the permission, and later taps, or taps while
            // recording, toggle the recorder directly. canAskRecordPermission is cleared when the
            // request is made, so the permission is asked for at most once per fragment.
            if (!isRecording && canAskRecordPermission) {
                requestRecordPermission();
            } else {
                toggleVoiceRecord();
            }
        } else if (v == shareIcon) {
            shareNote();
        } else if (v == titleText) {
            // Tapping the title in view mode switches to edit mode and puts the caret at the end
            // of the title, recording that offset so it can be restored later.
            if (!isEditMode) {
                setEditMode(true);
                editAdapter.setTitleFocused(true);
                titleEdit.requestFocus();
                titleEdit.requestFocusFromTouch();
                titleEdit.setSelection(titleEdit.getText().length());
                cursorPosition = titleEdit.getText().length();
                showSoftInput(titleEdit);
            }
        } else if (v == keyboardHiddenIcon) {
            hideSoftInput();
            closeFooterPanel();
        } else if (v == operationIcon) {
            // While recording, the icon toggles the footer. Opening it shows the input panel.
            // Closing it sends the recorder UI a resume event and puts focus back either on the
            // title, at the saved caret, or on the body item the adapter remembers. Without a
            // recording it simply toggles the input panel.
            showImageTip();
            if (isRecording) {
                if (panelState == 0) {
                    showInputPanel();
                } else if (panelState == 2) {
                    closeFooterPanel();
                    if (isRecording && !isUploadPending) {
                        EventBus.getDefault().post(new ChatVoiceEvent(false));
                    }
                    if (editAdapter.isTitleFocused()) {
                        titleEdit.requestFocus();
                        titleEdit.requestFocusFromTouch();
                        editAdapter.setTitleFocused(true);
                        titleEdit.setSelection(cursorPosition);
                        showSoftInput(titleEdit);
                    } else {
                        editAdapter.restoreFocus();
                    }
                }
                return;
            }
            showInputPanel();
        } else if (v == coverView) {
            coverView.setVisibility(View.GONE);
            NewFeatureCoverManager.getInstance().markCoverShown(activity);
        } else if (v == closeIcon) {
            showDiscardRecordDialog();
        }
    }

    /**
     * Adds the input panel on first use and hides the voice panel if one exists. If the footer is
     * closed it opens with the input panel; if it is open it closes, and the unread marker shows
     * while a recording is active or waiting for upload.
     */
    private void showInputPanel() {
        if (getChildFragmentManager().findFragmentByTag(PANEL_TAG) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, inputPanelFragment, PANEL_TAG).commitAllowingStateLoss();
        }
        Fragment tmpVoiceFragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);
        if (tmpVoiceFragment != null) {
            getChildFragmentManager().beginTransaction().hide(tmpVoiceFragment).commitAllowingStateLoss();
        }
        unreadCountView.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
        if (panelState == 0) {
            getChildFragmentManager().beginTransaction().show(inputPanelFragment).commitAllowingStateLoss();
            openFooterPanel();
        } else if (panelState == 2) {
            closeFooterPanel();
            if (isRecording || isUploadPending) {
                unreadCountView.setVisibility(View.VISIBLE);
            }
        }
        if (isRecording && !isUploadPending) {
            EventBus.getDefault().post(new ChatVoiceEvent(false));
        }
    }

    /**
     * Hides the input panel and shows the voice panel in the footer, with the close icon visible.
     * A recording that is not waiting for upload is told to pause.
     */
    private void showVoicePanel() {
        Fragment inputPanel = getChildFragmentManager().findFragmentByTag(PANEL_TAG);
        if (inputPanel != null) {
            getChildFragmentManager().beginTransaction().hide(inputPanel).commitAllowingStateLoss();
        }
        getChildFragmentManager().beginTransaction().show(notePanelFragment).commitAllowingStateLoss();
        openFooterPanel();
        closeIcon.setVisibility(View.VISIBLE);
        unreadCountView.setVisibility(View.GONE);
        if (isRecording && !isUploadPending) {
            EventBus.getDefault().post(new ChatVoiceEvent(true));
        }
    }

    /**
     * The message depends on whether a finished recording is still waiting for upload. Confirming
     * runs onRecordDiscarded, which removes the voice panel and clears the recording state.
     */
    public void showDiscardRecordDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        if (isUploadPending) {
            dialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessage(R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRecordDiscarded();
                    }
                });
        dialog.show();

    }

    /**
     * panelState changes at once, but the views switch 50 ms later, after hideSoftInput, so the
     * panel takes the place of the keyboard toolbar row.
     */
    public void openFooterPanel() {
        hideSoftInput();
        panelState = 2;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputPanelFragment.showPage(0);
                footerPanel.setVisibility(View.VISIBLE);
                keyboardLayout.setVisibility(View.GONE);
                picIcon.setVisibility(View.GONE);
                cameraIcon.setVisibility(View.GONE);
                voiceIcon.setVisibility(View.GONE);
                operationIcon.setImageResource(R.drawable.icon_note_down);
            }
        }, 50);
    }

    /**
     * Restores the keyboard toolbar, with camera and voice shown and the picture icon still
     * hidden. The unread marker shows again while a recording is active or waiting for upload.
     */
    public void closeFooterPanel() {
        inputPanelFragment.showPage(0);
        footerPanel.setVisibility(View.GONE);
        keyboardLayout.setVisibility(View.VISIBLE);
        picIcon.setVisibility(View.GONE);
        cameraIcon.setVisibility(View.VISIBLE);
        voiceIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
        operationIcon.setImageResource(R.drawable.note_panel_open);
        unreadCountView.setVisibility(View.GONE);
        panelState = 0;
        if (isRecording || isUploadPending) {
            unreadCountView.setVisibility(View.VISIBLE);
        }
    }

    private void shareNote() {
        forwardNote();
    }

    /**
     * 转发笔记
     */
    public void forwardNote() {

        // A note that is not yet in sync (editStatus != 0) cannot be forwarded. A short notice
        // is shown instead.
        if (noteDao.getNote(note.getCid()).getEditStatus() != 0) {
            ToastUtils2.show(activity, "笔记同步中，请稍后再试");
            return;
        }
        // The status check re-reads the note from NoteDao, so unsaved edits on this screen do not
        // count. The forwarded NoteInfo is still built from the in-memory note, with a share URL
        // made from its cid and the creator taken from the logged-in user.
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
        String shareUrl = String.format("http://share.example/share/note/%s/note_detail", note.getCid());
        noteInfo.setShareUrl(shareUrl);
        UserInfo userInfo = LoginManager.getInstance(activity).getUser();
        noteInfo.setCreaterId(userInfo.getId());
        noteInfo.setCreaterName(userInfo.getRealName());
        noteInfo.setCreaterPic(userInfo.getAvatarUrl());
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        sourceData.setNoteInfo(noteInfo);
        ForwardHelper.forward(activity, sourceData);

    }


    /**
     * The camera starts first, and the menu closes 210 ms later if it is still showing.
     */
    private void dismissCameraMenu() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraPopup != null && cameraPopup.isShowing()) {
                    cameraPopup.dismiss();
                }
            }
        }, 210);
    }

    /**
     * Showing starts the slide-in animation and registers the popup with DialogManager. Hiding
     * plays the slide-out animation and dismisses the popup in a message posted when the animation
     * ends.
     */
    private void toggleCameraMenu(boolean show) {
        if (show && !cameraPopup.isShowing()) {
            cameraPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            DialogManager.getInstance().register(cameraPopup);
            menuButtons.startAnimation(slideInAnim);
        } else if (!show && cameraPopup.isShowing()) {
            if (popupAnimating) {
                return;
            }
            slideOutAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    popupAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuButtons.post(new Runnable() {
                        @Override
                        public void run() {
                            cameraPopup.dismiss();
                        }
                    });
                    popupAnimating = false;
                }
            });
            menuButtons.startAnimation(slideOutAnim);
        }
    }

    /**
     * Checks the image slots, switches to edit mode and requires mounted external storage, then
     * opens the in-app camera for up to 9 items. During a voice call or a recording, feature value
     * 257 and a matching tip are passed instead.
     */
    private void openCamera() {
        int remaining = remainingImageSlots();
        if (remaining <= 0) {
            ToastUtils2.show(activity, "一篇笔记最多包含99999张图片哦");
            return;
        }
        if (!isEditMode) {
            setEditMode(true);
        }
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils2.show(activity, R.string.msg_no_sdcard);
            return;
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.setMaxCount(9);
        if (VoiceCallManager.isCallActive()) {
            builder.setFeatures(257);
            builder.setDisabledTip("正在语音通话，请稍后再试");
        } else if (isRecording) {
            builder.setFeatures(257);
            builder.setDisabledTip("正在录音，请稍后再试");
        }
        JCameraActivity.startCameraWithConfig(activity, builder.build(), REQUEST_CAMERA);
    }

    /**
     * Checks the image slots and switches to edit mode, then opens the album with an empty
     * preselection, a limit of 9 images and the original-size option enabled.
     */
    private void openAlbum() {
        int total = remainingImageSlots();
        if (total <= 0) {
            ToastUtils2.show(activity, "一篇笔记最多包含99999张图片哦");
            return;
        }
        if (!isEditMode) {
            setEditMode(true);
        }

        int max = 9;
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        ArrayList<ImageItem> selectedImages = new ArrayList<>();
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", max);
        getActivity().startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * For an existing note, a discard dialog appears whose primary action leaves without saving. A
     * new note whose body and title are empty after trimming, with no attachments and no
     * recording, is deleted and the screen closes. Otherwise the note is saved as a draft:
     * silently when no prompt is wanted, through the save dialog when isSaveDraft is set, or
     * directly. The method always returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (isExistingNote) {
            if (discardDialog == null) {
                discardDialog = new NoteSaveDialog(activity);
                discardDialog.setTitle((String) null);
                discardDialog.setPrimaryText("放弃修改");
                discardDialog.setListener(new NoteSaveDialog.OnActionListener() {
                    @Override
                    public void onSecondaryAction() {

                    }

                    @Override
                    public void onPrimaryAction() {
                        finishActivity();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            discardDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            DialogManager.getInstance().register(discardDialog);
            return true;
        }
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(editAdapter.getContentItems().getContentText().trim())
                && TextUtils.isEmpty(title) && attachmentHelper.isEmpty()
                && !isRecording) {
            //删除草稿
            noteDao.deleteNote(note);
            activity.finish();
            return true;
        }

        if (!isShowSaveDraftPmt) {
            note.setEditStatus(5);
            activity.setResult(Activity.RESULT_OK);
            saveDraftAndExit();
            return true;
        }

        // In the draft dialog, the secondary action updates the stored note and leaves, and the
        // primary action saves the note as a status-5 draft and then exits.
        if (isSaveDraft) {
            if (saveDialog == null) {
                saveDialog = new NoteSaveDialog(activity);
                saveDialog.setListener(new NoteSaveDialog.OnActionListener() {
                    @Override
                    public void onSecondaryAction() {
                        noteDao.updateNote(note);
                        activity.finish();
                    }

                    @Override
                    public void onPrimaryAction() {
                        //保存草稿
                        note.setEditStatus(5);
                        activity.setResult(Activity.RESULT_OK);
                        saveDraftAndExit();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            saveDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            DialogManager.getInstance().register(saveDialog);
            return true;
        }
        saveDraftAndExit();
        return true;
    }

    /**
     * Returns true only when the phone state is known and either binding is not required or the
     * user has a phone. State -1 starts an asynchronous check that keeps the right button
     * unclickable until its result arrives; case 1 without a phone opens the bind dialog.
     */
    private boolean checkPhoneBound() {
        UserInfo userInfo = LoginManager.getInstance(activity).getUser();
        int phoneCase = PhoneBindHelper.getPhoneState(activity);
        if (phoneCase == -1) {
            PhoneBindHelper.checkPhoneBinding(activity, new PhoneBindHelper.PhoneBindListener() {
                @Override
                public void onChecking() {
                    rightButton.setClickable(false);
                    ToastUtils2.show(activity, "正在加载必要数据!");
                }

                @Override
                public void onResult(int result) {

                    if (!CreateNoteFragmentNew.this.isAdded()) {
                        return;
                    }
                    rightButton.setClickable(true);
                }
            });
            return false;
        } else if (phoneCase == 1 && StringUtils2.isBlank(userInfo.getPhone())) {
            PhoneBindHelper.showBindDialog(activity);
            return false;
        }
        return true;
    }

    /**
     * During a recording the save is deferred: pendingAction becomes 1, a NoteModeEvent(true) is
     * posted, and onUploadSucceeded calls this method again. Otherwise status 5 becomes 1 and
     * saveNote(true) saves the note and exits.
     */
    private void onConfirmClick() {
        if (isRecording) {
            pendingAction = 1;
            EventBus.getDefault().post(new NoteModeEvent(true));
        } else {
            if (note.getEditStatus() == 5) {
                note.setEditStatus(1);
            }
            saveNote(true);
        }
    }

    /**
     * During a recording, pendingAction becomes 2 and a NoteModeEvent(false) is posted. Otherwise
     * saveNote(false) writes the note and performSave closes the screen.
     */
    private void saveDraftAndExit() {
        if (isRecording) {
            pendingAction = 2;
            EventBus.getDefault().post(new NoteModeEvent(false));
        } else {
            saveNote(false);
        }
    }


    private int fromType;

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The saved photo file is restored only when the field is still empty, so a value set
        // since creation is kept.
        if (takePhotoFile == null) {
            if (savedInstanceState != null) {
                takePhotoFile = (File) savedInstanceState
                        .getSerializable("mTakePhoto");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putSerializable("mTakePhoto", takePhotoFile);
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch either adds attachments directly or fills images, and whatever images are
        // collected are inserted by addImages at the end. Branches that return early skip that
        // step.
        List<ImageItem> images = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult cameraResult = data.getParcelableExtra("data");
                if (cameraResult != null) {
                    // optMode 1 returns photo URIs, and the scheme-specific part of each is used
                    // as a file path. The last one becomes takePhotoFile for the recent-picture
                    // record. optMode 2 returns a video.
                    int optMode = cameraResult.getOptMode();
                    if (optMode == 1) {
                        List<Uri> paths = cameraResult.getImageUris();
                        if (paths == null || paths.isEmpty()) {
                            return;
                        }
                        for (Uri uri : paths) {
                            String imagePath = uri.getSchemeSpecificPart();
                            ImageItem image = new ImageItem();
                            image.setImagePath(imagePath);
                            images.add(image);
                        }
                        Uri imgUri = paths.get(paths.size() - 1);
                        takePhotoFile = new File(imgUri.getSchemeSpecificPart());
                        savePhotoRecord();
                    } else if (optMode == 2) {
                        handleVideoUri(cameraResult.getVideoUri());
                    }

                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                // The album returns its whole selection as "selectedBmp", and that list replaces
                // the empty images list.
                images = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
            }
        } else if (requestCode == REQUEST_WEB_VIEW) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    mergeAttachments(attachmentList);
                    refreshAttachments();
                }
            }
        } else if (requestCode == REQUEST_RESOURCE_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<Resource> resources = bundle.getParcelableArrayList("selectedResource");
                    if (resources != null) {
                        addResources(resources);
                        refreshAttachments();
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) { //笔记选择
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Notes and notebooks come back as separate lists, and each is passed on only if
                // present. The strip is refreshed in either case.
                ArrayList<Note> listNote = data.getParcelableArrayListExtra("listSelectedNote");
                ArrayList<NoteBook> listNoteBook = data.getParcelableArrayListExtra("listSelectedNoteBook");
                if (listNote != null) {
                    addNotes(listNote);
                }
                if (listNoteBook != null) {
                    addNoteBooks(listNoteBook);
                }
                refreshAttachments();
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment att = data.getParcelableExtra("attachment");
                addAttachment(att);
                refreshAttachments();
                attachmentIds.add(att.getId());
            }
        } else if (requestCode == REQUEST_CONVERSATION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ConversationInfo> conversationList = data.getParcelableArrayListExtra("selectedItems");
                if (conversationList != null) {
                    addConversationAttachments(conversationList);
                }
                refreshAttachments();
            }
        } else if (requestCode == REQUEST_CLOUD_FILES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> cloudFileList = bundle.getParcelableArrayList("selectedCloudList");
                    if (cloudFileList != null) {
                        addCloudFiles(cloudFileList);
                        refreshAttachments();
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_NOTEBOOK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<NoteBook> listNoteBook = data.getParcelableArrayListExtra("selectedNotebooks");
                if (listNoteBook != null && !listNoteBook.isEmpty()) {
                    // Only the first selected notebook is used, and cid "-1" maps back to the root
                    // (null).
                    NoteBook book = listNoteBook.get(0);
                    if (TextUtils.equals("-1", book.getCid())) {
                        currentNoteBook = null;
                    } else {
                        currentNoteBook = book;
                    }
                    refreshFolderLabel();
                }
            }
        } else if (requestCode == REQUEST_ATTACH_SINGLE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment att = data.getParcelableExtra("attachment");
                appendAttachment(att);
                refreshAttachments();
            }
        } else if (requestCode == REQUEST_REMIND) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Builds a type-27 attachment that still carries the reminder bean.
                // scheduleReminders registers the reminder with the system on the next save and
                // then clears the bean.
                RemindBean reminder = data.getParcelableExtra("reminder");
                if (reminder != null) {
                    AttRemind attRemind = new AttRemind();
                    attRemind.setHappenTime(reminder.happenTime);
                    attRemind.setRemindContent(reminder.remindContent);
                    attRemind.setCreatTime(reminder.getCreatTime());
                    attRemind.setRemindId(reminder.getId());
                    attRemind.setRemindTime(reminder.getRemindTime());
                    attRemind.setRemindBean(reminder);
                    Attachment remindAttachment = new Attachment();
                    remindAttachment.setAttachmentType(27);
                    remindAttachment.setAtt_remind(attRemind);
                    appendAttachment(remindAttachment);
                    refreshAttachments();
                }

            }
        } else if (requestCode == REQUEST_VOICE_FILES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Attachment> attachments = (List<Attachment>) data.getSerializableExtra("attachMents");
                if (attachments != null && !attachments.isEmpty()) {
                    // Each voice file is appended separately, and refreshAttachments runs after
                    // each one.
                    for (Attachment attachment : attachments) {
                        appendAttachment(attachment);
                        refreshAttachments();
                    }
                }
            }
        } else if (requestCode == REQUEST_YUN_PAN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String xml = data.getStringExtra("value");
                ArrayList<CloudDiskFile1> filelist = CloudDiskFileHelper.parseSelectedFiles(xml, LoginManager.getInstance(getActivity()).getUser());
                if (filelist != null) {
                    addCloudFiles(filelist);
                    refreshAttachments();
                }
            }
        } else if (requestCode == REQUEST_PICK_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                handleVideoUri(uri);
            }
        } else if (requestCode == 0xFF34) {
            // The result for this code carries the video as a URI string in the "video_uri" extra.
            if (resultCode == Activity.RESULT_OK) {
                String uriStr = data.getStringExtra("video_uri");
                Uri uri = Uri.parse(uriStr);
                handleVideoUri(uri);
            }
        } else if (requestCode == REQUEST_PICK_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                // The slot check runs before the selection is read and refuses only when no slot
                // is left. A selection larger than the remaining slots is still added in full.
                int remaining = remainingImageSlots();
                if (remaining <= 0) {
                    ToastUtils2.show(activity, "一篇笔记最多包含99999张图片哦");
                    return;
                }
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) data
                        .getSerializableExtra("selectedImages");
                if (items != null) {
                    images.addAll(items);

                }
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    handleShareIntent(data);
                }
            }
        } else if (requestCode == REQUEST_IMAGE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned list replaces the body's images through updateImages, and the
                // method returns before addImages, so the images are not inserted a second time.
                List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (list != null && !list.isEmpty()) {
                    images.clear();
                    images.addAll(list);
                } else {
                    images.clear();
                }
                editAdapter.updateImages(list);
                return;
            }
        } else if (requestCode == REQUEST_LOCAL_FILES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList resFiles = data.getParcelableArrayListExtra("data");
                if (resFiles != null && !resFiles.isEmpty()) {
                    List<Attachment> attachments = CloudDiskFileHelper.toAttachments(resFiles);
                    addAttachmentList(attachments);
                    refreshAttachments();
                } else {
                    ToastUtils2.show(getActivity(), "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_RECORD_PERMISSION) {
            // The permission request reports back here, and the recorder is toggled whatever the
            // result code.
            toggleVoiceRecord();
        }
        addImages(images);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void handleVideoUri(Uri uri) {
        if (uri == null) return;
        File file = null;
        String path = "";
        String fileTitle = "";
        long fileLength = 0;
        long videoLength = 0;
        String type = "";
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dtColumnIndex = 0;
                try {
                    fileTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    dtColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
                    // The duration column holds milliseconds, so dividing by 1000 gives whole
                    // seconds; for example, 61500 becomes 61.
                    videoLength = cursor.getInt(dtColumnIndex) / 1000;
                    fileLength = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    if (!TextUtils.isEmpty(path)) {
                        file = new File(path);
                        // type is the text after the last dot of the file name: "/sd/v/clip.mp4"
                        // gives "mp4", and a name without a dot gives the whole name.
                        type = path.substring(path.lastIndexOf("/") + 1, path.length());
                        type = type.substring(type.lastIndexOf(".") + 1, type.length());
                    }
                    cursor.close();
                    cursor = null;
                } catch (Exception e) {
                    // 查询失败时改用文件路径读取视频信息
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }

                    path = FileUriUtil.getPath(activity, uri);
                    file = new File(path);
                    if (file.isFile()) {
                        try {
                            MediaMetadataRetriever retr = new MediaMetadataRetriever();
                            retr.setDataSource(path);
                            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            type = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                            type = type.substring(type.lastIndexOf(".") + 1, type.length());
                            fileTitle = file.getName();
                            fileLength = file.length();
                            videoLength = Long.parseLong(time) / 1000;
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                }
            }
        } else {
            path = uri.getPath();
            file = new File(path);
            if (file.isFile()) {
                try {
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    retr.setDataSource(uri.getPath());
                    String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    type = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                    type = type.substring(type.lastIndexOf(".") + 1, type.length());
                    fileTitle = file.getName();
                    fileLength = file.length();
                    videoLength = Long.parseLong(time) / 1000;
                } catch (Exception ex) {
                    ex.printStackTrace();

                }

            }
        }
        if (file != null && file.isFile()) {
            // The limit is 200 * 1024 * 1024 = 209715200 bytes, and a file of exactly that size is
            // still accepted.
            if (file.length() > 200 * 1024 * 1024) {
                ToastUtils2.show(activity, "视频文件超过200M");
            } else {
                Attachment att = new Attachment();
                att.setAttachmentType(29);
                AttVideo video = new AttVideo();
                video.setFileLength(fileLength);
                video.setFile_path(file.getPath());
                video.setFileTitle(fileTitle);
                video.setVideoLength(videoLength);
                video.setType(type);
                att.setAtt_video(video);
                UploadAttachment uploadAttachment = new UploadAttachment();
                uploadAttachment.setAttachment(att);
                uploadAttachment.setAttachmentType(29);
                uploadAttachment.setIsUploaded(0);
                // The upload record is keyed by the note's cid, the same id set on the attachment
                // layout in onActivityCreated.
                uploadAttachment.setId(note.getCid());
                uploadAttachment.setFrom(ExtraConstants.FROM_NOTE);
                insertAttachment(att);
                refreshAttachments();
                VideoUploadManager.getInstance(activity).enqueueUpload(uploadAttachment);
            }
        } else {
            ToastUtils2.show(activity, "无效视频文件");
        }
    }

    /**
     * Reuses the image already stored for each path, or else creates and saves one with a UUID
     * plus extension as its code. All images are then inserted in one call, in the order they were
     * selected.
     */
    private void addImages(List<ImageItem> images) {
        if (images == null || images.isEmpty()) {
            return;
        }
        NoteImage[] noteImages = new NoteImage[images.size()];
        for (int i = 0; i < images.size(); i++) {
            ImageItem pic = images.get(i);
            String path = pic.getImagePath();
            NoteImage item = noteImageDao.getByPath(path);
            if (item == null) {
                item = new NoteImage();
                item.setLocalPath(path);
                item.setUploadOriginal(pic.isUploadOriginal());
                String code = UUID.randomUUID().toString() + path.substring(path.lastIndexOf("."));
                item.setCode(code);
                noteImageDao.saveImage(item);
            }
            noteImages[i] = item;
        }
        editAdapter.insertImages(noteImages);
    }

    /**
     * Builds a type-25 web-page attachment from the linker result. A missing extra is stored as
     * the text "null", because null + "" gives that string. Non-empty page text is also appended
     * to the end of the body text.
     */
    private void handleShareIntent(Intent data) {
        String linker_title = data.getStringExtra("title");
        String linker_content = data.getStringExtra("text");
        String linker_logo = data.getStringExtra("img");
        String linker_url = data.getStringExtra("linker_url");
        AttWebPage att_web = new AttWebPage();
        att_web.setTitle(linker_title + "");
        att_web.setContent(linker_content + "");
        att_web.setLogo(linker_logo + "");
        att_web.setUrl(linker_url + "");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(att_web);
        insertAttachment(attachment);
        refreshAttachments();
        if (!TextUtils.isEmpty(linker_content)) {
            ContentItems items = editAdapter.getContentItems();
            items.setContentText(items.getContentText() + linker_content);
            editAdapter.setContentItems(items);
            editAdapter.notifyDataSetChanged();

        }
    }

    //拍照
    private void savePhotoRecord() {
        // Stores the photo's path in the recent-picture table and broadcasts a media scan for the
        // file.
        new Thread() {
            @Override
            public void run() {
                if (takePhotoFile.exists()) {
                    try {
                        RecentPictureDao pictureDao = new RecentPictureDao();
                        pictureDao.saveToRecent(activity, pictureCid,
                                takePhotoFile.getAbsolutePath());
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(takePhotoFile);
                        mediaScanIntent.setData(contentUri);
                        activity.sendBroadcast(mediaScanIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.run();

    }


    /**
     * Each cloud file is converted through CloudDiskFileHelper as a one-element list; a null list
     * adds nothing.
     */
    private void addCloudFiles(final ArrayList<CloudDiskFile1> list) {
        if (list == null) {
            return;
        }
        attachmentHelper.addItems(list, new NoteAttachmentHelper.Converter<CloudDiskFile1>() {
            @Override
            public List<Attachment> convert(CloudDiskFile1 item) {
                return CloudDiskFileHelper.toAttachments(new ArrayList<>(java.util.Collections.singletonList(item)));
            }

            @Override
            public Class<CloudDiskFile1> getItemClass() {
                return CloudDiskFile1.class;
            }
        });
    }

    /**
     * A resource that ForwardHelper returns as null produces an empty list and is left out.
     */
    private void addResources(ArrayList<Resource> resourceList) {
        attachmentHelper.addItems(resourceList, new NoteAttachmentHelper.Converter<Resource>() {
            @Override
            public List<Attachment> convert(Resource item) {
                Attachment att = ForwardHelper.toAttachment(item, LoginManager.getInstance(activity).getUser());
                List<Attachment> attachments = new ArrayList<>();
                if (att != null) {
                    attachments.add(att);
                }
                return attachments;
            }

            @Override
            public Class<Resource> getItemClass() {
                return Resource.class;
            }
        });
    }

    /**
     * Each note can produce several attachments through NoteAttachmentFactory. openNotePicker
     * passes the notes already attached, so the returned list is the full selection handed to
     * replaceByType.
     */
    private void addNotes(ArrayList<Note> notes) {
        attachmentHelper.replaceByType(notes, new NoteAttachmentHelper.Converter<Note>() {
            @Override
            public List<Attachment> convert(Note item) {
                return NoteAttachmentFactory.createAttachments(activity, item, true);
            }

            @Override
            public Class<Note> getItemClass() {
                return Note.class;
            }
        });
    }

    private void addNoteBooks(ArrayList<NoteBook> noteBooks) {
        addNoteBookAttachments(noteBooks);
    }

    @Override
    protected void onKeyboardShow() {
        Log.i("CreateNoteFragmentNew", "onKeyboardShow");
        // When the keyboard appears, the footer panel closes 30 ms later so the two do not
        // overlap, and a recording not waiting for upload gets the same resume event that onResume
        // posts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeFooterPanel();
            }
        }, 30);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 100);
        if (isRecording && !isUploadPending) {
            EventBus.getDefault().post(new ChatVoiceEvent(false));
        }

    }

    @Override
    protected void onKeyboardHidden() {
        Log.i("CreateNoteFragmentNew", "onKeyboardHiden");

    }

    @Override
    public void onDestroy() {
        // Cancels autosave, clears the static lastSavedNoteCid, marks the feature cover as shown,
        // and detaches this fragment from the cover manager and from EventBus before the base
        // class tears down.
        hideSoftInput();
        GroupSelector.getInstance().clear();
        EventBus.getDefault().unregister(this);
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        lastSavedNoteCid = null;
        coverView.setVisibility(View.GONE);
        NewFeatureCoverManager.getInstance().markCoverShown(activity);
        NewFeatureCoverManager.getInstance().setListener((NewFeatureCoverManager.DismissListener) null);
        if (saveDialog != null){
            saveDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onExpressionSelected(SmileUtils.Emoji emoji) {

    }

    @Override
    public void onExpressionClicked(ExpressionInfo imgInfo) {

    }

    @Override
    public boolean onExpressionDeleteRequested(CharSequence content) {
        return false;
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

    @Override
    public void onMenuClick(int menuId) {
        // Maps input-panel menu entries, identified by their label string resource, to the
        // matching pickers. The vote, topic, preemptive-answer and person entries have no action
        // here.
        if (menuId == R.string.attach_video) {
            AttachVideoHelper.pickVideo(activity);
        } else if (menuId == R.string.attach_take_pic) {
            openCamera();
        } else if (menuId == R.string.attach_picture) {
            openAlbum();
        } else if (menuId == R.string.attach_note) {
            openNotePicker();
        } else if (menuId == R.string.attach_vote) {

        } else if (menuId == R.string.attach_my) {
            openResourceSelector();
        } else if (menuId == R.string.attach_yun_pan) {
            openCloudFiles();
        } else if (menuId == R.string.attach_qa) {
            openQaWeb();
        } else if (menuId == R.string.attach_topic) {
        } else if (menuId == R.string.attach_live) {
            checkRealNameThenLive();
        } else if (menuId == R.string.attach_sign_in) {
            openSignIn();
        } else if (menuId == R.string.attach_preemptive_answer || menuId == R.string.attach_sel_person) {

        } else if (menuId == R.string.attach_red_packet) {
            openRedPacket();
        } else if (menuId == R.string.attach_group) {
            openGroupSelect();
        } else if (menuId == R.string.attach_chat_group) {
            openConversationSelect();
        } else if (menuId == R.string.attach_voice) {
            onVoiceClick();
        } else if (menuId == R.string.attach_remind) {
            openRemindActivity();
        } else if (menuId == R.string.attach_linker) {
            openLinker();
        } else if (menuId == R.string.attach_local_file) {
            openLocalFileMenu();
        }
    }

    private void openLinker() {
        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    /**
     * Opens the reminder editor with fromFlag 1; the new reminder comes back under REQUEST_REMIND.
     */
    protected void openRemindActivity() {
        Intent intent = new Intent(activity, AddRemindActivity.class);
        intent.putExtra("fromFlag", 1);
        startActivityForResult(intent, REQUEST_REMIND);
    }

    private void handleSecondaryAction() {
    }

    private PopupWindow menuPopup;
    private PopupWindow secondaryPopup;

    /**
     * Builds the menu popup on first use and reuses it afterwards. Its first item opens the
     * sub-screen and its second calls handleSecondaryAction, which is empty.
     */
    private void showNoteMenu() {
        if (menuPopup == null) {
            NoteMenuPopup popup = new NoteMenuPopup();
            popup.setListener(new NoteMenuPopup.OnMenuClickListener() {
                @Override
                public void onFirstItemClick() {
                    menuPopup.dismiss();
                    openSubFragment();
                }

                @Override
                public void onSecondItemClick() {
                    menuPopup.dismiss();
                    handleSecondaryAction();
                }
            });
            menuPopup = popup.createPopup(activity);
        }
        menuPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(secondaryPopup);
    }

    private void openSubFragment() {
        Intent intent = new Intent(activity, NoteMenuFragment.class);
        startFragment(intent);
    }

    protected void openRedPacket() {
        // Saves the current content first with finish=true, so the screen stays open. It then
        // opens the red-packet screen with stype "4", and the resulting attachment arrives under
        // REQUEST_RED_PACKET.
        saveContent(true);
        Intent intent = new Intent(activity, RedPacketSendActivity.class);
        RedPaperParam param = new RedPaperParam();
        param.setStype("4");
        intent.putExtra("attachs", param);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTE);
        startFragmentForResult(intent, REQUEST_RED_PACKET);
    }

    protected void openGroupSelect() {
        GroupSelector.getInstance().setCallback(multiGroupCallback);
        GroupSelector.open(getActivity());
    }

    protected void openConversationSelect() {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra("choiceModel", true);
        // Conversations that are already attached (type 23) are passed as the preselection, so the
        // picker returns the complete set.
        ArrayList<ConversationInfo> list = attachmentHelper.getSelected(ConversationInfo.class,
                23);
        intent.putParcelableArrayListExtra("selectedItems", list);
        startFragmentForResult(intent, REQUEST_CONVERSATION);
    }

    protected void openSignIn() {
        // Sign-in, Q&A and live open the same web viewer with client tools enabled, and all three
        // return attachments under REQUEST_WEB_VIEW.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getSignInUrl(activity, 5));
        params.setUseClientTool(1);
        params.setPostData(buildSignInPostData());

        Intent intent = new Intent(activity,
                WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEW);
    }

    protected void onVoiceClick() {
        // Same decision as the voice icon in onClick: ask for the permission once, then toggle.
        if (!isRecording && canAskRecordPermission) {
            requestRecordPermission();
        } else {
            toggleVoiceRecord();
        }
    }

    private void requestRecordPermission() {
        // Clearing the flag before the request means a denial leaves nothing to retry. The next
        // voice tap toggles the recorder without asking again, and a grant toggles it right away.
        canAskRecordPermission = false;
        PermissionRequester.request(this, Manifest.permission.SYSTEM_ALERT_WINDOW, getActivity().getString(R.string.permission_system_alert_window_rationale_record), REQUEST_RECORD_PERMISSION, new PermissionRequester.PermissionCallback() {
            @Override
            public void onDenied(String permission) {

            }

            @Override
            public void onGranted(String permission) {
                toggleVoiceRecord();
            }
        });
    }

    private boolean canAskRecordPermission = true;

    /**
     * While recording, it shows the existing voice panel. Otherwise it refuses during a voice
     * call, shows a voice panel that is still attached, or creates a new embedded
     * NotePanelFragment. The new panel is added hidden and recording is marked as started, which
     * also enables saving.
     */
    private void toggleVoiceRecord() {
        if (isRecording) {
            showVoicePanel();
        } else {
            if (VoiceCallManager.isCallActive()) {
                ToastUtils2.show(getContext(), "正在语音通话，请稍后再试");
                return;
            }


            if (getChildFragmentManager().findFragmentByTag(VOICE_TAG) != null) {
                getChildFragmentManager().beginTransaction().show(notePanelFragment).commitAllowingStateLoss();
                openFooterPanel();
                unreadCountView.setVisibility(View.GONE);
                closeIcon.setVisibility(View.VISIBLE);
                if (isRecording && !isUploadPending) {
                    EventBus.getDefault().post(new ChatVoiceEvent(true));
                }
                return;
            }
            Bundle args = new Bundle();
            args.putBoolean("imedite", true);
            notePanelFragment = new NotePanelFragment();
            notePanelFragment.setArguments(args);
            notePanelFragment.setListener(this);
            notePanelFragment.setEmbedded(true);
            // The panel is added and hidden in two separate transactions. It stays hidden until
            // showVoicePanel, or a later toggle through onShowVoicePanel, shows it.
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, notePanelFragment, VOICE_TAG).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().hide(notePanelFragment).commitAllowingStateLoss();
            closeIcon.setVisibility(View.GONE);
            isRecording = true;
            isUploadPending = false;
            setSaveEnabled(true);
        }
    }

    private void openVoiceFileSelect() {
        Intent intent = new Intent(activity, VoiceFileSelectActivity.class);
        startActivityForResult(intent, REQUEST_VOICE_FILES);
    }

    /**
     * Produces "data=" followed by a JSON object whose general field is 0. If building the JSON
     * fails it returns an empty string.
     */
    protected String buildSignInPostData() {
        JSONObject json = new JSONObject();
        try {
            json.put("general", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return "data=" + json.toString();
    }

    protected void openResourceSelector() {
        // The intent can be null, and in that case no picker is started.
        Intent intent = ResourceSelectorFragment.createIntent(getActivity(), ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal());
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
    }

    protected void openNotePicker() {
        Intent intent = new Intent(activity, NoteListFragment.class);
        intent.putExtra("choiceModel", true);
        // Notes (type 2) and notebooks (type 10) that are already attached are passed as the
        // preselection.
        ArrayList<Note> listNote = attachmentHelper.getSelected(Note.class, 2);
        ArrayList<NoteBook> listNoteBook = attachmentHelper.getSelected(NoteBook.class, 10);
        intent.putParcelableArrayListExtra("listSelectedNote", listNote);
        intent.putParcelableArrayListExtra("listSelectedNoteBook", listNoteBook);
        startFragmentForResult(intent, REQUEST_NOTE_SELECT);
    }

    private void checkRealNameThenLive() {
        // The live screen opens only after the real-name check reports success, and otherwise
        // nothing happens.
        RealNameGuard.checkRealName(getContext(), new RealNameGuard.RealNameListener() {
            @Override
            public void onVerified() {
                openLiveWeb();
            }
        });
    }

    protected void openLiveWeb() {
        // Refuses while a live session or a voice call is active.
        if (LiveHelper.isLiving()) {
            LiveHelper.showLivingTip(activity);
            return;
        }
        if (VoiceCallManager.isCallActive()) {
            ToastUtils2.show(getContext(), "正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getLiveUrl(activity, 2));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity,
                WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEW);
    }

    protected void openQaWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getQaUrl(activity, 5));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity,
                WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEW);
    }

    @Override
    public void onRecordPaused() {

    }

    /**
     * Stopping ends the recording state and closes the footer, but leaves the voice panel
     * attached.
     */
    @Override
    public void onRecordStopped() {
        isRecording = false;
        closeFooterPanel();
    }

    /**
     * Removes the voice panel and detaches its listener, so later callbacks from the removed panel
     * no longer reach this fragment.
     */
    @Override
    public void onRecordDiscarded() {
        Fragment tmpVoiceFragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);
        if (tmpVoiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(tmpVoiceFragment).commitAllowingStateLoss();
        }
        if (notePanelFragment != null) {
            notePanelFragment.setListener((NotePanelFragment.VoiceRecordListener) null);
        }
        isRecording = false;
        isUploadPending = false;
        closeFooterPanel();
    }

    @Override
    public void onRecordFinished() {
        isUploadPending = true;
    }

    @Override
    public void onUploadStarted() {
        uploadingView.setVisibility(View.VISIBLE);
        editAdapter.setEditMode(false);
    }

    @Override
    public void onRecordStarted() {
        isRecording = true;
        isUploadPending = false;

    }

    /**
     * Adds the voice attachment, removes the voice panel, resets the recording state and queues a
     * type-26 upload record unless a draft exit is pending. It then replays any deferred action.
     * For example, tapping complete while recording sets pendingAction 1, so this call queues the
     * upload and runs onConfirmClick, which saves now that isRecording is false.
     */
    @Override
    public void onUploadSucceeded(Attachment att) {
        if (att != null) {
            appendAttachment(att);
            refreshAttachments();
        }

        Fragment tmpVoiceFragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);
        if (tmpVoiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(tmpVoiceFragment).commitAllowingStateLoss();
        }
        isRecording = false;
        isUploadPending = false;
        uploadingView.setVisibility(View.GONE);
        editAdapter.setEditMode(true);
        closeFooterPanel();
        UploadAttachment uploadAtt = null;
        uploadAtt = new UploadAttachment();
        uploadAtt.setAttachment(att);
        uploadAtt.setAttachmentType(26);
        uploadAtt.setFrom(ExtraConstants.FROM_NOTE);
        uploadAtt.setId(note.getCid());
        if (pendingAction != 2) {
            voiceUploadManager.enqueue(uploadAtt);
        }
        if (pendingAction == 1) {
            onConfirmClick();
            pendingAction = 0;
        } else if (pendingAction == 2) {
            note.setEditStatus(5);
            activity.setResult(Activity.RESULT_OK);
            saveDraftAndExit();
            pendingAction = 0;
        }
    }

    /**
     * isUploadPending and pendingAction are left as they are, so the discard dialog still mentions
     * the unsent recording.
     */
    @Override
    public void onUploadFailed() {
        isRecording = false;
        editAdapter.setEditMode(true);
        uploadingView.setVisibility(View.GONE);
    }

    @Override
    public void onShowVoicePanel() {
        toggleVoiceRecord();
    }


    /**
     * A good close ends recording and removes the voice panel. Otherwise the unread marker shows
     * only while the footer is closed.
     */
    @Override
    public void onRecordClosed(boolean good) {
        if (good) {
            unreadCountView.setVisibility(View.GONE);
            isRecording = false;
            Fragment tmpVoiceFragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);
            if (tmpVoiceFragment != null) {
                getChildFragmentManager().beginTransaction().remove(tmpVoiceFragment).commitAllowingStateLoss();
            }
        } else {
            if (panelState == 0) {
                unreadCountView.setVisibility(View.VISIBLE);
            } else {
                unreadCountView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRecordResumed() {

    }

    // 本地文件
    private void openLocalFileMenu() {
        // The popup, anchored to the title view, offers cloud files, web upload or phone files,
        // and each choice has its own request code.
        CloudPopupMenu cloudPopupMenu = new CloudPopupMenu(getActivity(), titleView);
        cloudPopupMenu.setPhoneFileVisible(true);
        cloudPopupMenu.showMode(1);
        cloudPopupMenu.setListener(new CloudDiskCallback() {
            @Override
            public void onSelectCloudDisk() {
                openCloudFiles();
            }

            @Override
            public void onSelectWebUpload() {
                openYunPan();
            }

            @Override
            public void onSelectLocalFile() {
                openFileManager();
            }
        });
    }

    private void openFileManager() {
        // Files chosen in the file manager come back under REQUEST_LOCAL_FILES as a parcelable
        // list and are converted to attachments there.
        Intent intent = new Intent(activity, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_LOCAL_FILES);
    }

    private void openCloudFiles() {
        // An empty check list is passed, so cloud files that are already attached are not
        // preselected.
        ArrayList<String> checkList = new ArrayList<>();
        CloudFileListActivity.launchWithFolder(getActivity(), 1, 0, 0, checkList, REQUEST_CLOUD_FILES);
    }

    private void openYunPan() {
        // The web-upload page returns an XML string in the "value" extra, which REQUEST_YUN_PAN
        // parses with CloudDiskFileHelper.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getYunPanUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_YUN_PAN);
    }


    @Override
    public void onFeatureCoverChanged() {
        // Cover level 0 shows the guide overlay, copies both title texts into it and hides the
        // keyboard 350 ms later; any other level hides the overlay.
        int guideLevel = NewFeatureCoverManager.getInstance().getCoverLevel(activity);
        if (guideLevel == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSoftInput();
                }
            }, 350);
            coverView.setVisibility(View.VISIBLE);
            titleView3.setText(titleView.getText());
            titleView4.setText(titleView2.getText());
            titleView4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down,
                    0);
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only for person-group posts whose loadType is not 3, the case where performSave left
     * the screen open. Result 1 opens the note view. A server error message is shown and the
     * screen stays open; with no message, an offline notice is shown and the screen closes.
     */
    private void handleCreateResult(Object result) {
        if (isPersonGroupDynamic && loadType != 3) {
            loadingView.setVisibility(View.GONE);
            if (result == null) {
                return;
            }
            TData tResult = (TData) result;
            if (isFinishing()) {
                return;
            }
            if (tResult.getResult() == 1) {
                ToastUtils2.show(activity, getString(R.string.note_endingsuccess));
                if (isPersonGroupDynamic) {
                    Intent intent = new Intent(activity, ShowNoteActivity.class);
                    intent.putExtra("noteId", note.getCid());
                    if (currentNoteBook == null) {
                        intent.putExtra("notebookCid", "");
                        intent.putExtra("notebookName", "根目录");
                    } else {
                        intent.putExtra("notebookCid", currentNoteBook.getCid());
                        intent.putExtra("notebookName", currentNoteBook.getName());
                    }
                    startActivity(intent);
                }
            } else {
                if (!TextUtils.isEmpty(tResult.getErrorMsg())) {
                    ToastUtils2.showLongToast(activity, tResult.getErrorMsg());
                    return;
                } else {
                    ToastUtils2.showLongToast(activity, "您当前网络状态不佳，笔记将保存到您的移动设备中，网络条件好时自动上传");
                }
            }
            if (fromType == ExtraConstants.FROM_FORWARD) {
                ToastUtils2.show(activity, "转发成功");
            }
            activity.setResult(Activity.RESULT_OK);
            finishActivity();
        }
    }

    @Subscribe
    public void refreshNoteList(NoteRefreshEvent event) {
        // Results are tagged with the note's cid, so events for other notes are ignored. This
        // event and the direct commit callback both lead to handleCreateResult.
        String frgName = event.getTag();
        Object result = event.getResult();
        if (StringUtils2.isEqual(frgName, note.getCid())) {
            handleCreateResult(result);
        }
    }

    private void finishActivity() {
        activity.finish();
    }


    /**
     * A note with a cid is deleted locally and its pending commit is removed from the sync queue.
     * A note without a cid is only marked with status 2, which makes performSave skip it.
     */
    private void deleteNote() {

        if (!TextUtils.isEmpty(note.getCid())) {
            noteDao.deleteNote(note);
            NoteSyncManager.getInstance(activity).remove("type_commit_note", note.getCid());
        } else {
            note.setEditStatus(2);
        }
        finishActivity();
    }


    /**
     * Counts only the images in the body; images inside attachments do not count.
     */
    private int remainingImageSlots() {
        return MAX_IMAGE_COUNT - editAdapter.getContentItems().getNoteImages().size();
    }

    /**
     * The note is deleted only after the confirm dialog, and the negative button just closes it.
     */
    private void confirmDeleteNote() {
        new ConfirmDialog(activity)
                .setMessage("您确定要删除笔记？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote();
                    }
                }).show();
    }

    /**
     * Adapter focus callback that takes focus away from the title field.
     */
    @Override
    public void clearTitleFocus() {
        titleEdit.clearFocus();
    }

    /**
     * Always lets the host navigate back.
     */
    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Empty hook called from itemListener.onItemFocused whenever a body item gains focus.
     */
    public void onContentItemFocus() {
    }

}
