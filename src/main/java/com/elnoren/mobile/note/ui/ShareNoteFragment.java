/*
 * Shows the notes shared inside one log group and lets the user act on each note. A page is loaded
 * in two stages: first the group's log-list URL returns a page of creator puids, then those puids
 * are sent to fetch the matching NoteInfo items, which fill noteItems. The adapter shows noteItems
 * directly, so the list only changes on screen after notifyDataSetChanged or setItems. Paging is
 * driven by currentPage, totalPages and the canLoadMore flag, which all of these methods share.
 * Row taps and EventBus events patch or remove items in place. Praise, delete, forward, pin and
 * the friend-flower decoration each patch items in place. onAttach must read the arguments before
 * bindViews runs in onCreateView, and onActivityCreated then builds the adapter and starts the
 * first load.
 */
package com.elnoren.mobile.note.ui;

import android.net.Uri;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactCacheManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRefreshManager;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.GroupTask;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.CommonLog;
import com.elnoren.mobile.note.CommonLogList;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteItemListener;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.note.NoteNotifier;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.event.NoteDeleteEvent;
import com.elnoren.mobile.note.event.NoteOpenEvent;
import com.elnoren.mobile.note.widget.CommomLogListTitleBar;
import com.elnoren.mobile.note.widget.FloatListRelativeLayout;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DataListLoaderNew;
import com.gartetor.loader.MsgLoader;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShareNoteFragment extends BaseFragment implements OnClickListener,
                                                       NightModeHelper.SkinChangeListener, CommomLogListTitleBar.OnLogSelectListener, SearchFragment {
    /**
     * Each load started in this class destroys its loader id before calling initLoader. Without
     * that, LoaderManager would keep the existing loader and ignore the new args bundle.
     */
    private static final int LOADER_NOTE_DETAIL = 18;
    /**
     * Search text that buildListUrl adds as an encoded keyword parameter. A null or empty value
     * adds no filter.
     */
    private String keyword;
    private static final int LOADER_NOTE_LIST = 66;
    /**
     * Loader slot for the first stage of a list load, the page of creator puids.
     * PuidListLoaderCallback handles its result.
     */
    private static final int LOADER_TOPIC_LIST = 77;


    protected static final int REQUEST_NOTE_BASE = 62228;
    public static final int REQUEST_REFRESH = 1004;
    public static final int REQUEST_SHARE_EXTRA = 65320;

    public static final int REQUEST_VALIDATE_FRIEND = 65059;
    private static final int REQUEST_UNUSED = 662;

    public static final int REQUEST_PICK_GROUP = 1085;

    protected static final int LOADER_FRIEND_TOP_SIGN = 33;

    protected static final int LOADER_EXTRA = 34;

    /**
     * Used to turn the server's allCount into totalPages. It has to agree with the pageSize=20
     * that buildListUrl writes into the URL, or the page count would be wrong.
     */
    protected static final int PAGE_SIZE = 20;
    /**
     * Preference read by startNoteEditor. It holds either a notebook cid to look up, or "-1" to
     * ask for a placeholder notebook.
     */
    public static final String SP_KEY_NEW_NOTE_BOOK = "sp_new_dynamic_note_book";
    public static final String SP_KEY_NEW_DYNAMIC_TYPE = "sp_new_dynamic_type";

    public static String SP_KEY_CHECK_POS = "dynamic_note_check_pos";
    public static String SP_KEY_CHECK_FRIEND_GROUP = "sp_dynamic_check_friend_group";

    public static String SP_KEY_CHECK_FRIEND_GROUP_NAME = "sp_dynamic_check_friend_group_name";

    private Activity activity;

    private LoaderManager loaderManager;
    private FloatListRelativeLayout floatLayout;
    private FloatListView listView;
    protected View loadingView;
    private View reloadView;
    private View reloadView2;
    /**
     * One-based page that the next buildListUrl asks for. It only moves forward in
     * NoteListLoaderCallback, after a successful result, and only while pages remain. reloadList
     * and resetAndReload set it back to 1.
     */
    protected int currentPage = 1;
    /**
     * Row count captured when page PAGE_START has loaded. While it is 0, the scroll listener keeps
     * the back-to-top button hidden.
     */
    private int loadedCount = 0;
    private TextView emptyTipView;
    private ShareNoteAdapter noteAdapter;
    private Handler handler = new Handler();
    /**
     * Also the adapter's own list once setItems has been called. It is typed Parcelable, so every
     * loop over it filters with instanceof NoteInfo.
     */
    private List<Parcelable> noteItems;
    /**
     * Derived from the puid stage's allCount. NoteListLoaderCallback compares it with currentPage
     * to decide whether more pages exist.
     */
    private int totalPages;
    public String shareDynamicKey = "shareDynamicFriendGroup";
    private com.elnoren.mobile.contacts.ContactManager contactManager;

    /**
     * Page number at which loadedCount is captured. This counts from the first page, so with
     * PAGE_SIZE 20 it is usually about 60 rows.
     */
    private static final int PAGE_START = 3;
    private ImageView backTopButton;
    protected String shareTag;
    private long lastRequestTime = 0;
    /**
     * Also acts as an in-flight guard. loadNotes clears it before starting the puid loader, and
     * every exit of the two-stage load sets it back to true: empty or failed puid results, early
     * returns in loadNotesByPuids, and the note-list result. If that does not happen, further
     * loadNotes calls do nothing.
     */
    private boolean canLoadMore = true;
    private Button leftButton;
    private Button rightButton;
    private Button addTopicButton;
    private TextView titleView;
    private View container;
    private com.elnoren.mobile.search.dao.SearchDao searchDao;

    private com.elnoren.mobile.note.dao.NoteBookDao noteBookDao;
    private com.elnoren.mobile.note.dao.NoteDao noteDao;
    /**
     * Set while the notebook request from loadNoteBook is running, so repeated taps on the add
     * button do not start a second request.
     */
    private boolean isLoadingBook;
    private HttpTask<NoteBook> bookTask;
    /**
     * Flower entries gathered across every loadFriendFlowers call. It is never reset by a list
     * reload, so later pages and reloads reuse the entries already fetched.
     */
    private List<FriendFlowerData> flowerDataList;


    /**
     * Read from the "commonLogList" argument. It supplies the group list for the title bar and the
     * log-list, note-sync and manager URLs. bindViews takes its first group without a check, so
     * the argument must be present and hold at least one group.
     */
    private CommonLogList commonLogList;
    private CommomLogListTitleBar titleBar;
    /**
     * Width in pixels handed to the note-list URL. It is computed once in onActivityCreated.
     */
    private int itemWidth;
    private int screenHeight;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        noteBookDao = com.elnoren.mobile.note.dao.NoteBookDao.getInstance(activity);
        noteDao = com.elnoren.mobile.note.dao.NoteDao.getInstance(activity);
        searchDao = com.elnoren.mobile.search.dao.SearchDao.getInstance(activity);
        contactManager = com.elnoren.mobile.contacts.ContactManager.getInstance(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            commonLogList = bundle.getParcelable("commonLogList");
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_share_common_log_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so any layout params on the layout's root are not applied. The
        // fragment's container places the returned view itself.
        View contentView = inflater.inflate(getLayoutId(), null);
        bindViews(contentView);
        return contentView;
    }

    /**
     * Returns the on-screen row for a list position when that row is visible. Otherwise it asks
     * the adapter for a new, unattached view. Positions are counted the same way as
     * getFirstVisiblePosition, so header rows are included. For example, with first visible 4 and
     * six children, positions 4 to 9 map to children 0 to 5.
     */
    public View getItemView(int position) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position >= first && position <= last) {
            return listView.getChildAt(position - first);
        }
        return listView.getAdapter().getView(position, null, listView);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * bindViews has already run at this point, so the buttons and title bar exist. noteItems is
     * created here, which is how setKeyword tells whether the first load has started.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noteItems = new ArrayList<>();
        noteAdapter = new ShareNoteAdapter(activity);
        // Splits the screen width, less 36dp, into three columns. On a 1080px screen at density 3,
        // 36dp is 108px, so each column is (1080 - 108) / 3 = 324px.
        itemWidth = (ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 36f)) / 3;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        addTopicButton.setCompoundDrawablesWithIntrinsicBounds(
            NightModeHelper.getSkinResourceId(activity, R.drawable.ic_new_topic), 0, 0, 0);
        addTopicButton.setVisibility(View.VISIBLE);

        rightButton.setCompoundDrawablesWithIntrinsicBounds(
            NightModeHelper.getSkinResourceId(activity, R.drawable.icon_common_log_add_person), 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);

        // Choosing another log in the title bar comes back through onLogSelected, which reloads
        // from page 1 with the new mark.
        titleBar.setNoteGroupListener(this);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.showLogDialog();
            }
        });

        noteAdapter.setItemListener(itemListener);
        listView.setAdapter(noteAdapter);
        setupListListeners();
        updateTitleBar();
        // First load. buildListUrl reads the title bar's selected log, which bindViews set to the
        // first group.
        loadNotes();
    }

    /**
     * Forwards each per-row action reported by the adapter to this fragment's handlers. Most
     * handlers return early when given a null NoteInfo.
     */
    private NoteItemListener itemListener = new NoteItemListener() {
        @Override
        public void onPraiseClick(NoteInfo noteInfo) {
            togglePraise(noteInfo);
        }

        @Override
        public void onNoteClick(NoteInfo noteInfo) {
            ShareNoteFragment.this.onNoteClick(noteInfo);
        }

        @Override
        public void onNoteBookClick(String notebookCid, String notebookName) {
            openShareNoteList(notebookCid, notebookName);
        }

        @Override
        public void onShareListClick(NoteInfo noteInfo) {
            openNoteShareList(noteInfo);
        }

        @Override
        public void onValidateClick(NoteInfo noteInfo) {
            openFriendValidate(noteInfo, true);
        }

        @Override
        public void onTopSignClick(NoteInfo noteInfo) {
            setTopSignFor(noteInfo);
        }

        @Override
        public void onDeleteClick(NoteInfo noteInfo) {
            confirmDeleteNote(noteInfo);
        }

        @Override
        public void onRepliesClick(NoteInfo noteInfo) {
            openNoteReplies(noteInfo);
        }

        @Override
        public void onCommentsClick(NoteInfo noteInfo) {
            openNoteComments(noteInfo);
        }

        @Override
        public void onForwardClick(NoteInfo noteInfo) {
            checkAndForward(noteInfo);
        }

        @Override
        public void onMoreClick(NoteInfo noteInfo, View anchor) {
            showPopupMenu(noteInfo, anchor);
        }

        @Override
        public void onHideClick(NoteInfo noteInfo) {
        }

        @Override
        public void onNotebookClick(NoteInfo noteInfo) {
            // Notes with no notebook cid go to the group picker. All others open the list for
            // their own notebook.
            String notebookCid = noteInfo.getNotebookCid();
            if (StringUtils2.isEmpty(notebookCid)) {
                pickNoteGroup();
            } else {
                NoteListFragment.open(activity, notebookCid);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Looks up the local copy of the note by cid. If that copy has edit status 5 or 3, forwarding
     * is refused with a toast asking the user to sync first. A note with no local copy passes
     * straight through.
     */
    private void checkAndForward(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Note note = noteDao.getNote(noteInfo.getCid());
        if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
            ToastUtils2.showToast(activity, "笔记未同步，请同步后再转发");
            return;
        }

        forwardOrConfirm(noteInfo);
    }

    private void openForwardEditor(SourceData data) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        Bundle bundleExtra = new Bundle();
        bundleExtra.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_FORWARD);
        ArrayList<Attachment> attachments = new ArrayList<>();
        Attachment ta;
        int sourceType = data.getSourceType();
        if (sourceType == 1) {
            ta = ForwardHelper.toAttachment(data.getTopic());
        } else if (sourceType == 2) {
            ta = buildAttachment(activity, data.getNoteInfo());
        } else {
            ta = null;
        }
        if (ta == null){
            return;
        }
        attachments.add(ta);
        bundleExtra.putParcelableArrayList("listAttachment",
            attachments);
        NoteBook noteBook = noteBookDao.getNoteBookByName(null, "公开笔记");
        if (noteBook == null) {
            noteBook = noteBookDao.getNoteBookByName(null, "共享");
        }
        bundleExtra.putParcelable("noteBook", noteBook);
        intent.putExtras(bundleExtra);
        activity.startActivityForResult(intent, 62226);
    }

    /**
     * Packs a short summary of the note into an AttNote inside a type-2 Attachment. The editor
     * then shows it as the forwarded item.
     */
    public Attachment buildAttachment(Context context, NoteInfo noteInfo) {
        AttNote ta = new AttNote();
        // When the share URL is empty, one is built from the cid and written back into noteInfo.
        // The caller's object keeps the new URL afterwards.
        if (StringUtils2.isEmpty(noteInfo.getShareUrl())) {
            noteInfo.setShareUrl(String.format("https://share.example/share/note/%s/note_detail", noteInfo.getCid()));
        }
        ta.setShareUrl(noteInfo.getShareUrl());
        // The note's update time, not its creation time, is stored as the attachment's create
        // time.
        ta.setCreatorId(noteInfo.getCreaterId());
        ta.setCreatorName(noteInfo.getCreaterName());
        ta.setCreateTime(noteInfo.getUpdateTime());
        ta.setCreatorAvatar(noteInfo.getCreaterPic());
        ta.setCid(noteInfo.getCid());

        String title = noteInfo.getTitle();
        if (title != null) {
            title = title.trim();
        }
        // A trimmed title longer than 50 chars is cut to its first 45 code points. For example, a
        // 60-char title of plain letters keeps 45. Counting code points keeps surrogate pairs
        // whole.
        if (title != null && title.length() > 50) {
            // offsetByCodePoints throws when fewer than 45 code points exist. That can happen past
            // 50 chars if most of them are surrogate pairs. The exception is caught, and the title
            // is then kept whole.
            try {
                int end = title.offsetByCodePoints(0, 45);
                title = StringUtils2.substring(title, 0, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ta.setTitle(title);

        // Only the plain text that ContentItems extracts from the stored content is kept. It is
        // trimmed and cut by the same 50/45 rule as the title.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(noteInfo.getContent());
        String contentTxt = contentItems.getTxtContentText().trim();
        if (contentTxt.length() > 50) {
            try {
                int end = contentTxt.offsetByCodePoints(0, 45);
                contentTxt = StringUtils2.substring(contentTxt, 0, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ta.setContentTxt(contentTxt);

        // Keeps at most nine image URLs. Blank URLs are skipped before the count check, so they do
        // not use up a slot. size runs from 0 to 8 over the nine kept URLs, and the tenth
        // non-blank URL hits the break.
        int size = 0;
        ArrayList<String> images = new ArrayList<>();
        List<NoteImage> imgs = noteInfo.getImgs();
        if (imgs != null) {
            for (NoteImage img : imgs) {
                if (StringUtils2.isBlank(img.getImgUrl())) {
                    continue;
                }
                if (size > 8) {
                    break;
                }
                images.add(img.getImgUrl());
                size++;
            }
        }
        ta.setImages(images);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(2);
        attachment.setAtt_note(ta);
        return attachment;
    }

    /**
     * The user's own notes forward at once. For another user's note, opened state 0 or 2 first
     * asks for confirmation, and any other state forwards directly.
     */
    private void forwardOrConfirm(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        String uid = LoginManager.getInstance(activity).getPuid();
        if (StringUtils2.isEqual(noteInfo.getCreaterPuid(), uid)) {
            forwardNote(noteInfo);
        } else {
            if (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2) {
                showShareConfirm(noteInfo);
            } else {
                forwardNote(noteInfo);
            }
        }
    }

    /**
     * Source type 2 is the note branch that ForwardHelper receives here. The same value is used in
     * buildAttachment's attachment type.
     */
    private void forwardNote(final NoteInfo noteInfo) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        sourceData.setNoteInfo(noteInfo);
        ForwardHelper.forward(activity, sourceData);
    }

    /**
     * Chooses the warning text by opened state. The note is forwarded only when OK is pressed, and
     * Cancel does nothing.
     */
    private void showShareConfirm(final NoteInfo noteInfo) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);

        if (noteInfo.getOpenedState() == 0) {
            confirmDialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            confirmDialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNote(noteInfo);
            }
        });
        confirmDialog.show();
    }

    /**
     * Always pins the note's creator, because true is passed. setTopSign takes a flag, but this
     * row action only ever pins.
     */
    public void setTopSignFor(final NoteInfo noteInfo) {
        setTopSign(noteInfo.getCreaterId(), true);
    }

    /**
     * Shows a full-screen bottom menu for a row. The attention entry is hidden. The shield row
     * calls hideUserDynamic, and both Cancel and a tap on the dimmed background close the menu.
     */
    private void showPopupMenu(final NoteInfo immediateCheckInfo, View mMoreButton) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvAddAttention = (TextView) view.findViewById(R.id.tvAddAttention);
        TextView tvShield = (TextView) view.findViewById(R.id.tvShield);
        TextView tvReport = (TextView) view.findViewById(R.id.tvReport);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        view.findViewById(R.id.llReport);
        View rlpop = view.findViewById(R.id.rlpop);
        View llShield = view.findViewById(R.id.llShield);

        tvAddAttention.setVisibility(View.GONE);
        immediateCheckInfo.getType();
        tvShield.setText("不显示Ta的动态");

        llShield.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUserDynamic(immediateCheckInfo);
                popupWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rlpop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Together with the non-null background drawable set next, this lets a touch outside the
        // content dismiss the window on older Android versions. Focusable makes the window take
        // the back key.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(mMoreButton, Gravity.BOTTOM, 0, 0);

        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * Tapping a row opens the note detail in mode 1. Only NoteInfo items react, so header rows and
     * any other item types are ignored.
     */
    private void setupListListeners() {
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Drops a tap that comes within 500 ms of the previous click, or that arrives
                // while the activity is finishing. This stops double taps from opening the note
                // twice.
                if (CommonUtils.isFastClick(500) || ActivityUtils.isFinishing(activity)) {
                    return;
                }

                Parcelable parcelable = (Parcelable) parent.getItemAtPosition(position);
                if (parcelable == null) {
                    return;
                }
                if (parcelable instanceof NoteInfo) {
                    NoteInfo noteInfo = (NoteInfo) parcelable;
                    openNoteByMode(noteInfo, 1);
                }
            }
        });
        // Returning true consumes the long press, so no item click follows it. The fast-click and
        // finishing checks return false instead, which lets the normal click handling go ahead.
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastClick(500)) {
                    return false;
                }
                if (ActivityUtils.isFinishing(activity)) {
                    return false;
                }
                Parcelable parcelable = (Parcelable) parent.getItemAtPosition(position);
                if (parcelable != null) {
                    if (parcelable instanceof NoteInfo) {
                        NoteInfo noteInfo = (NoteInfo) parcelable;
                    }
                }
                return true;
            }
        });
    }

    private void openSubjectPage(DynamicSubject topic) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(topic.getResUrl());
        params.setTitle(topic.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent bIntent = new Intent(activity, WebAppCommonViewer.class);
        bIntent.putExtra("webViewerParams", params);
        activity.startActivity(bIntent);
    }

    private void openNoteByMode(NoteInfo noteInfo, int mode) {
        openNoteDetail(noteInfo, mode);
    }

    /**
     * Opens ShowNoteActivity in one of three modes: 1 for a plain open, 2 to scroll to the reply
     * area, and 3 to jump to the last reply. Any other mode does nothing. All three pass the note
     * cid, the creator ids and the notebook so the detail screen can show where the note lives.
     */
    private void openNoteDetail(NoteInfo info, int mode) {
        if (mode == 1) {
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_SHARE_NOTE);
            intent.putExtra("createrId", info.getCreaterId());
            intent.putExtra("createrPuId", info.getCreaterPuid());
            intent.putExtra("notebookCid", info.getNotebookCid());
            // An empty notebook name is replaced with the root-folder label and written back into
            // the NoteInfo, so the row shows that label too after the next refresh.
            if (TextUtils.isEmpty(info.getNotebookName())) {
                info.setNotebookName(getString(R.string.comment_root_folder));
            }
            intent.putExtra("notebookName", info.getNotebookName());
            startActivity(intent);
        } else if (mode == 2) {
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_SHARE_NOTE);
            intent.putExtra("createrPuId", info.getCreaterPuid());
            intent.putExtra("createrId", info.getCreaterId());
            intent.putExtra("notebookCid", info.getNotebookCid());
            intent.putExtra("notebookName", info.getNotebookName());
            intent.putExtra("isScrollToReply", true);
            activity.startActivity(intent);
        } else if (mode == 3) {
            // Mode 3 needs a last reply to target. Without one, nothing opens.
            LastReply lastReply = info.getLastReply();
            if (lastReply == null) {
                return;
            }
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra("from", ExtraConstants.FROM_REPLY);
            intent.putExtra("replyId", lastReply.getReplyId());
            intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_SHARE_NOTE);
            intent.putExtra("createrPuId", info.getCreaterPuid());
            intent.putExtra("createrId", info.getCreaterId());
            intent.putExtra("notebookCid", info.getNotebookCid());
            intent.putExtra("notebookName", info.getNotebookName());
            activity.startActivity(intent);
        }
    }

    private void openNoteComments(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        openNoteByMode(noteInfo, 2);
    }

    /**
     * The confirm handler casts the item to Note. It therefore only works for list items whose
     * runtime type is Note; any other NoteInfo raises ClassCastException when Delete is tapped.
     */
    private void confirmDeleteNote(final NoteInfo noteInfo) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage(getString(R.string.note_deletenoteinfo))
            .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
            .setPositiveButton(getString(R.string.gTimeline_Delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote((Note) noteInfo);
                    }
                })
            .show();
    }

    public void openNoteReplies(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        openNoteByMode(noteInfo, 3);
    }

    /**
     * A new log selection changes the mark in buildListUrl, so the whole list is rebuilt from page
     * 1.
     */
    @Override
    public void onLogSelected(CommonLog commonLog) {
        reloadList();
    }

    /**
     * Reacts only to the back-to-top event for tab index 1, which is the tab this list is used on.
     * Events for other tabs are ignored.
     */
    @Subscribe
    public void onBackTop(BackTopEvent backTopEvent) {
        if (backTopEvent.getTabIndex() == 1) {
            scrollToTopAndRefresh();
        }
    }

    /** On ShareNoteSearchActivity: the list holds the notes whose text has keyword. */
    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Before onActivityCreated there is no list yet. The keyword is only stored, and the first
        // loadNotes picks it up through buildListUrl.
        if (noteItems != null) {
            reloadList();
        }
    }

    @Override
    public void setSearchListener(SearchCallback listener) {
    }

    /**
     * Clears the list in place, so the adapter, which holds this same list after setItems, empties
     * at once. It then resets the page counters and reopens canLoadMore, so loadNotes starts again
     * from page 1 even if an earlier load had left the guard closed.
     */
    public void reloadList() {
        noteItems.clear();
        noteAdapter.notifyDataSetChanged();
        if (listView == null) {
            return;
        }
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        currentPage = 1;
        loadedCount = 0;
        canLoadMore = true;
        loadNotes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The @Subscribe handlers therefore get
        // events for the whole life of the fragment, including while it is stopped.
        EventBus.getDefault().register(this);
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
     * The creator's puid is required. The last flag passed on is the inverse of isModify, so the
     * row's validate action, which passes true, sends false.
     */
    public void openFriendValidate(NoteInfo noteInfo, boolean isModify) {
        if (noteInfo == null) {
            return;
        }
        String uid = noteInfo.getCreaterPuid();
        if (StringUtils2.isEmpty(uid)) {
            return;
        }
        ValidateFriendActivity.startByUid(activity, REQUEST_VALIDATE_FRIEND, uid, !isModify);
    }

    /**
     * -1 is Activity.RESULT_OK. A friend-validation result only redraws the rows. A refresh
     * request, or 62226, which every editor launch in this class uses, reloads from page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ShareNoteFragment.REQUEST_VALIDATE_FRIEND) {
            if (resultCode == -1) {
                noteAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_REFRESH) {
            if (resultCode == -1) {
                reloadList();
            }
        } else if (requestCode == 62226) {
            if (resultCode == Activity.RESULT_OK) {
                reloadList();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onNoteOpend(NoteOpenEvent noteOpenEvent) {
        // When the event asks for a reload, the note is fetched again from the server. Otherwise
        // the counters and praise state it carries are copied onto every row with the same cid.
        NoteInfo dbNote = noteOpenEvent.getNoteInfo();
        boolean load = noteOpenEvent.isReload();
        String noteCid = dbNote.getCid();
        if (load) {
            loadNoteDetail(dbNote);
        } else {
            for (Parcelable parcelable : noteItems) {
                if (parcelable instanceof NoteInfo) {
                    NoteInfo noteInfo = (NoteInfo) parcelable;
                    // Calls equals on the row's cid, so every NoteInfo in the list must have a
                    // non-null cid.
                    if (noteInfo.getCid().equals(noteCid)) {
                        noteInfo.setPraise_count(dbNote.getPraise_count());
                        noteInfo.setReadPersonCount(dbNote.getReadPersonCount());
                        noteInfo.setReply_count(dbNote.getReply_count());
                        // A reply count of 0 clears the last reply, so the row stops showing a
                        // reply that no longer exists.
                        if (dbNote.getReply_count() == 0) {
                            noteInfo.setLastReply(null);
                        }
                        // An empty notebook name in the event keeps the row's current name instead
                        // of blanking it.
                        if (!StringUtils2.isEmpty(dbNote.getNotebookName())) {
                            noteInfo.setNotebookName(dbNote.getNotebookName());
                        }
                        noteInfo.setIsPraise(dbNote.getIsPraise());
                    }
                }
            }
            noteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a detail request for one note. NoteDetailLoaderCallback then patches the matching
     * row's title, content, images and attachment.
     */
    private void loadNoteDetail(NoteInfo noteInfo) {
        if (noteInfo==null){
            return;
        }
        loaderManager.destroyLoader(LOADER_NOTE_DETAIL);
        String url = ApiUrls.getNoteDetailUrl(activity, noteInfo.getCid(),
            1, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_NOTE_DETAIL, args, new NoteDetailLoaderCallback());
    }

    /**
     * Removes the first row with the deleted cid. The loop breaks right after the removal, so the
     * for-each iterator never advances past the change and no ConcurrentModificationException is
     * raised.
     */
    @Subscribe
    public void onNoteDel(NoteDeleteEvent noteDelEvent) {
        String cid = noteDelEvent.getCid();
        for (Parcelable parcelable : noteItems) {
            if (!(parcelable instanceof NoteInfo)) {
                continue;
            }
            NoteInfo noteInfo = (NoteInfo) parcelable;
            if (StringUtils2.isEqual(cid, noteInfo.getCid())) {
                noteItems.remove(noteInfo);
                break;
            }
        }
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the local note, then queues a "type_commit_note" task for its cid with
     * NoteSyncManager, then drops the row with the same remove-then-break pattern used in
     * onNoteDel.
     */
    private void deleteNote(Note note) {
        noteDao.deleteNote(note);
        NoteSyncManager.getInstance(activity).addTask("type_commit_note", note.getCid());
        for (Parcelable parcelable : noteItems) {
            if (!(parcelable instanceof NoteInfo)) {
                continue;
            }
            NoteInfo noteInfo = (NoteInfo) parcelable;
            if (StringUtils2.isEqual(note.getCid(), noteInfo.getCid())) {
                noteItems.remove(noteInfo);
                break;
            }
        }
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up and wires the views. It expects commonLogList and the fragment arguments to be set,
     * because both are used without a null check.
     */
    private void bindViews(View rootView) {
        titleBar = (CommomLogListTitleBar) rootView.findViewById(R.id.viewTitleBar);
        // The first group becomes the selected log, and buildListUrl reads its mark for the first
        // load.
        titleBar.setGroupList(commonLogList.getGroupList());
        titleBar.setSelCommonLog(commonLogList.getGroupList().get(0));
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTopAndRefresh();
            }
        });

        floatLayout = (FloatListRelativeLayout) rootView.findViewById(R.id.vgFloat);
        listView = (FloatListView) rootView.findViewById(R.id.listView);
        loadingView = rootView.findViewById(R.id.viewLoading);
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView2 = rootView.findViewById(R.id.viewReload2);
        // The second reload view is made non-clickable, so only the first one retries through
        // onClick.
        reloadView2.setClickable(false);
        emptyTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);
        emptyTipView.setText("亲，小伙伴还没有共享笔记哦");

        reloadView.setOnClickListener(this);

        listView.initFooter();
        // Outside the search screen a search bar heads the list; it opens ShareNoteSearchActivity
        // on the same log list.
        if (getArguments().getInt("searchType") == 0) {
            View searchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
            searchBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, ShareNoteSearchActivity.class).putExtras(getArguments()));
                }
            });
            listView.addHeaderView(searchBar);
        }
        // Pull-to-refresh swaps in a new list and reloads. The old rows stay on screen until page
        // 1 arrives.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAndReload();
            }
        });

        // Reaching the end of the list loads the next page. currentPage has already been advanced
        // by the previous successful result.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotes();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Worked example for the rule below: with loadedCount 60, a first visible row of 55
            // and 8 visible rows give 63, which is more than 60, so the button shows. Scrolling
            // back to a first visible row of 50 gives 58 and hides it.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滚动超过已记录的条目数后才显示返回顶部按钮
                if (firstVisibleItem + visibleItemCount > loadedCount && totalItemCount > 0 && loadedCount > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }
        });

        // The left button closes the host activity through onClick. Its text is cleared so only
        // the back icon shows.
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setText("");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigation_img_back, 0, 0, 0);

        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        addTopicButton = (Button) rootView.findViewById(R.id.btnRight2);
        addTopicButton.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        backTopButton = (ImageView) rootView.findViewById(R.id.ivBackTop);
        container = rootView.findViewById(R.id.container);
        backTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTopAndRefresh();
            }
        });
        // Removed again in onDestroy. Every skin change re-runs applyTheme and redraws the rows.
        NightModeHelper.addSkinChangeListener(this);
        applyTheme();
    }

    /**
     * Assigns a new, empty list instead of clearing the old one, so the adapter keeps showing the
     * old rows for now. When page 1 succeeds, NoteListLoaderCallback sees an empty list at page 1
     * and calls setItems with the new list.
     */
    private void resetAndReload() {
        noteItems = new ArrayList<>();
        currentPage = 1;
        loadedCount = 0;
        canLoadMore = true;
        loadNotes();
    }

    /**
     * When the list is scrolled far, it first jumps to row 10 so the smooth scroll covers only
     * about ten rows. For example, with first visible 40 and last visible 47 it jumps to 10 and
     * then glides to 0. The glide and the reload run 20 ms later, after the jump has been applied.
     */
    private void scrollToTopAndRefresh() {
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (firstVisiblePosition != 0) {
                if (lastVisiblePosition > 10) {
                    listView.setSelection(10);
                }
            }

            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                    resetAndReload();
                }
            }, 20);
            backTopButton.setVisibility(View.GONE);
        }
    }

    private int getChildHeightTimes(int times) {
        View view = listView.getChildAt(listView.getHeaderViewsCount());
        if (view == null) {
            return -1;
        }
        return view.getHeight() * times;
    }

    /**
     * Dispatches the title-bar buttons and the reload view. The add button first fetches the
     * default notebook. The right button opens the group's manager URL in the web viewer, and only
     * when that URL is present.
     */
    @Override
    public void onClick(View view) {
        if (view == leftButton) {
            activity.finish();
        } else if (view == titleBar.friendButton) {
        } else if (view == addTopicButton) {
            if (commonLogList == null) {
                return;
            }
            loadNoteBook();
        } else if (view == rightButton) {
            if (commonLogList == null || StringUtils2.isEmpty(commonLogList.getManagerMethod())) {
                return;
            }
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("url", commonLogList.getManagerMethod());
            intent.putExtra("useClientTool", 1);
            activity.startActivity(intent);
        } else if (view == reloadView) {
            // The retry calls loadNotes, which does nothing while canLoadMore is false.
            loadNotes();
        }
    }

    /**
     * Fetches a notebook and then always opens the editor for it, even when the request fails. A
     * failed or empty result leads openCreateNote to use a placeholder notebook with cid "-1".
     */
    private void loadNoteBook() {
        if (isLoadingBook) {
            return;
        }
        String url = ApiUrls.getNoteBookUrl(activity, "9");
        isLoadingBook = true;
        bookTask = new HttpTask<>(activity, url,
            NoteBook.class, new TaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }

            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinishing(activity)) {
                    return;
                }
                // isLoadingBook is cleared only after the finishing check. If the activity is
                // finishing, the flag stays set, but the fragment is going away anyway.
                isLoadingBook = false;
                if (result == null) {
                    return;
                }
                TData<NoteBook> bookTData = (TData<NoteBook>) result;
                NoteBook noteBook = null;
                if (bookTData.getResult() == 1) {
                    noteBook = bookTData.getData();
                    if (noteBook != null) {
                        // A notebook returned with result 1 is also saved locally before the
                        // editor opens with it.
                        noteBookDao.saveNoteBook(noteBook);
                    }
                }
                openCreateNote(noteBook);
            }
        });
        bookTask.execute(new String[]{url});
    }

    /**
     * Opens the editor for a group post. A null notebook is replaced by a placeholder with cid
     * "-1". The group's note-sync URL goes with the intent, and 62226 is the request code, so a
     * successful save reloads this list.
     */
    public void openCreateNote(NoteBook noteBook) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        if (noteBook == null) {
            noteBook = new NoteBook();
            noteBook.setCid("-1");
        }
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("isSaveDraft", false);
        intent.putExtra("isPersonGroupDynamic", true);
        intent.putExtra("noteSyncUrl", commonLogList.getNoteSyncMethod());
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_PERSON_GROUP);
        activity.startActivityForResult(intent, 62226);
    }

    /**
     * Does nothing unless LoginHelper reports the user as logged in. It then opens the editor with
     * no attachments or pictures.
     */
    public void startCreateNote(String action) {
        if (!LoginHelper.checkLogin(getContext(), false)) {
            return;
        }
        startNoteEditor(action, null, null);
    }

    /**
     * Picks the editor's notebook in this order: the saved preference ("-1" means a placeholder,
     * anything else is looked up as a cid), then the notebook named for public notes, then the one
     * named for sharing. The notebook can still be null if none of these exist. An empty action
     * opens the editor in save-draft mode.
     */
    public void startNoteEditor(String action, ArrayList<Attachment> attachments, ArrayList<ForwardPictureInfo> pictures) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        NoteBook book;
        String s = PrefsUtil.getString(activity, SP_KEY_NEW_NOTE_BOOK, "");
        if (!TextUtils.isEmpty(s)) {
            if ("-1".equals(s)) {
                book = new NoteBook();
                book.setCid("-1");
            } else {
                book = NoteBookDao.getInstance(activity)
                    .getNoteBook(s);
            }
        } else {
            book = noteBookDao.getNoteBookByName(null, "公开笔记");
            if (book != null) {
            } else {
                book = noteBookDao.getNoteBookByName(null, "共享");
            }
        }
        intent.putExtra("noteBook", book);
        intent.putExtra("action", action);
        if (StringUtils2.isEmpty(action)) {
            intent.putExtra("isSaveDraft", true);
        }
        if (attachments != null) {
            intent.putExtra("listAttachment", attachments);
        }
        if (pictures != null) {
            intent.putExtra("pictureList", pictures);
        }
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_SHARE_NOTE);
        activity.startActivityForResult(intent, 62226);
    }

    // 先取创建者puid列表，再按puid加载笔记
    private void loadNotes() {
        // Stops when the user is logged out, or when a load is already running, which canLoadMore
        // being false shows.
        if (!LoginManager.getInstance(activity).isLoggedIn()) {
            return;
        }
        if (!canLoadMore) {
            return;
        }
        loaderManager.destroyLoader(LOADER_TOPIC_LIST);
        // The full-screen loading view appears only when the adapter is empty. Later pages rely on
        // the list footer instead.
        if (noteAdapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);

        String url = buildListUrl();
        Bundle args = new Bundle();
        args.putString("url", url);

        // With no network it returns before canLoadMore is cleared, so a later pull or retry can
        // still start a load. The loading view stays as it was set above.
        if (!FileDownloader.isNetworkAvailable(activity)) {
            return;
        }
        canLoadMore = false;
        loaderManager.initLoader(LOADER_TOPIC_LIST, args, new PuidListLoaderCallback());
    }

    /**
     * Second stage of a page load. It joins the puids into one comma-separated query and starts
     * the note-list loader. Every early return sets canLoadMore back to true, because no callback
     * will arrive to do it.
     */
    private void loadNotesByPuids(List<String> puids) {
        if (!LoginManager.getInstance(activity).isLoggedIn()) {
            canLoadMore = true;
            return;
        }
        loaderManager.destroyLoader(LOADER_NOTE_LIST);
        if (noteAdapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);

        // Skips empty puids and drops the trailing comma. For example, ["a", "", "b"] becomes
        // "a,b". If every entry is empty, the method returns without sending a request.
        StringBuffer sb = new StringBuffer();
        for (String puid : puids) {
            if (StringUtils2.isEmpty(puid)) {
                continue;
            }
            sb.append(puid);
            sb.append(",");
        }
        if (sb.length() <= 0) {
            canLoadMore = true;
            return;
        }
        String puidStr = sb.substring(0, sb.length() - 1);
        String url = ApiUrls.getNotesByPuidsUrl(activity, puidStr, 125, itemWidth);
        Bundle args = new Bundle();
        args.putString("url", url);


        if (!FileDownloader.isNetworkAvailable(activity)) {
            canLoadMore = true;
            return;
        }
        loaderManager.initLoader(LOADER_NOTE_LIST, args, new NoteListLoaderCallback());
    }

    /**
     * Builds the first-stage URL from the group's log-list method. For example, on page 2 with a
     * keyword it builds method?page=2&pageSize=20&mark=M&keyword=encoded. It returns null when
     * commonLogList is missing.
     */
    protected String buildListUrl() {
        if (commonLogList != null) {
            String logListMethod = commonLogList.getLogListMethod();
            CommonLog selCommonLog = titleBar.getSelCommonLog();
            String url = logListMethod + "?page=" + currentPage + "&pageSize=20&mark=" + selCommonLog.getMark();
            if (!StringUtils2.isEmpty(keyword)) {
                url += "&keyword=" + Uri.encode(keyword);
            }
            return url;
        }
        return null;
    }

    /**
     * Resets the title only while the title bar's radio group is visible.
     */
    protected void updateTitleBar() {
        if (titleBar.radioGroup.getVisibility() == View.GONE) {
            return;
        }
        titleBar.resetTitle();
    }

    /**
     * Handles the puid page. A non-empty list goes on to loadNotesByPuids. An empty list ends the
     * load with the empty tip. A failed result reopens the guard and shows the error after a
     * delay.
     */
    private final class PuidListLoaderCallback implements LoaderManager.LoaderCallbacks<TDataList<String>> {
        @Override
        public Loader<TDataList<String>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_TOPIC_LIST:
                    return new DataListLoader<>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<String>> loader, TDataList<String> result) {
            // Destroying the loader once its result arrives means the next loadNotes always builds
            // a new loader with its own URL.
            loaderManager.destroyLoader(LOADER_TOPIC_LIST);
            listView.onRefreshComplete();
            emptyTipView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                List<String> puids = result.getData().getList();
                int allCount = result.getData().getAllCount();
                if (puids != null && !puids.isEmpty()) {
                    loadNotesByPuids(puids);
                } else {
                    loadingView.setVisibility(View.GONE);
                    emptyTipView.setVisibility(View.VISIBLE);
                    if (StringUtils2.isEmpty(result.getMsg())) {
                        emptyTipView.setText(R.string.has_no_data);
                    } else {
                        showEmptyTip(result.getMsg());
                    }
                    listView.setHasMoreData(false);
                    canLoadMore = true;
                }

                // Rounds up to whole pages. For example, allCount 45 gives 45 / 20 + 1 = 3 pages,
                // and allCount 40 gives exactly 2. This is set in the same pass that starts the
                // note-list load, and read when that load finishes.
                if (allCount % PAGE_SIZE == 0) {
                    totalPages = allCount / PAGE_SIZE;
                } else {
                    totalPages = allCount / PAGE_SIZE + 1;
                }
            } else {
                canLoadMore = true;
                // Error handling waits one second. It then hides the loading view, shows the
                // reload view only if the adapter is empty, and shows a toast only if no rows
                // exist, so a failed next page stays quiet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (noteAdapter != null && noteAdapter.getCount() == 0) {
                            reloadView.setVisibility(View.VISIBLE);
                        }

                        String msg = result.getErrorMsg();
                        if (StringUtils2.isBlank(msg)) {
                            msg = "加载失败";
                        }
                        if (noteItems.isEmpty()) {
                            ToastUtils2.showToast(activity, msg);
                        }
                    }
                }, 1000);
            }

            // Posted so it runs after the refresh state above has been applied. When neither a
            // next-page load nor a refresh is active, the footer is hidden; otherwise it shows a
            // finished footer.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!listView.isLoadingNextPage() && !listView.isRefreshing()) {
                        listView.hideFooter();
                    } else {
                        listView.showFooterResult(true, null);
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<TDataList<String>> loader) {

        }
    }

    private void mergeNotes(List<NoteInfo> notes, boolean insertAtTop) {
        if (notes == null) {
            return;
        }

        for (int i = 0; i < notes.size(); i++) {
            NoteInfo noteInfo = notes.get(i);

            for (int j = 0; j < noteItems.size(); j++) {
                Parcelable parcelable = noteItems.get(j);
                if (parcelable instanceof NoteInfo) {
                    NoteInfo noteInfoT = (NoteInfo) parcelable;
                    if (StringUtils2.isEqual(noteInfo.getCid(), noteInfoT.getCid())) {
                        noteItems.remove(noteInfoT);
                        break;
                    }
                }
            }
        }

        if (insertAtTop) {
            if (notes != null && !notes.isEmpty()) {
                noteItems.addAll(0, notes);
            }
        } else {
            if (notes != null && !notes.isEmpty()) {
                noteItems.addAll(notes);
            }
        }
    }

    /**
     * Updates the row at once, before the server replies. For example, an unpraised note with 4
     * praises shows praised with 5. The matching praise or unpraise URL is then sent through
     * GroupTask.
     */
    private void togglePraise(NoteInfo noteInfo) {
        // Ignores taps while an earlier praise request for this note is still marked as in
        // progress by PraiseTaskCallback.
        if (noteInfo.isPraiseing()) {
            return;
        }

        String url;
        if (noteInfo.getIsPraise() == 0) {
            url = ApiUrls.getPraiseUrl(activity, noteInfo.getCid());
        } else {
            url = ApiUrls.getUnpraiseUrl(activity, noteInfo.getCid());
        }

        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        noteAdapter.notifyDataSetChanged();

        GroupTask task = new GroupTask(activity);
        task.setTaskListener(new PraiseTaskCallback(noteInfo));
        task.startTask(new String[]{url});
    }

    private void praiseNote(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    

    /**
     * Opens the shared-note list for a notebook by cid and display name.
     */
    private void openShareNoteList(String cid, String name) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", cid);
        intent.putExtra("noteBookName", name);
        startActivity(intent);
    }

    private void openNoteShareList(NoteInfo noteInfo) {
        // Shows the notebook name with the creator's name in brackets. For example, notebook
        // "Trip" by Li is shown as "Trip(Li)".
        openShareNoteList(noteInfo.getNotebookCid(), noteInfo.getNotebookName() + "(" + noteInfo.getCreaterName() + ")");
    }

    /**
     * Marks the note as praising while the request runs and tells NoteNotifier both when it starts
     * and when it ends. A result of 1 also refreshes DynamicRefreshManager and notifies the
     * praise.
     */
    private class PraiseTaskCallback implements TaskListener {
        private NoteInfo praiseNoteInfo;

        public PraiseTaskCallback(NoteInfo praiseNoteInfo) {
            this.praiseNoteInfo = praiseNoteInfo;
        }

        @Override
        public void onPreExecute() {
            praiseNoteInfo.setPraiseing(true);
            NoteNotifier.getInstance().notifyPraising(praiseNoteInfo.isPraiseing(), NotifyFrom.TOPICBODY,
                praiseNoteInfo);
        }

        @Override
        public void onUpdateProgress(Object progress) {

        }

        @Override
        public void onPostExecute(Object result) {
            TData<String> tData = (TData<String>) result;
            if (tData.getResult() == 1) {
                DynamicRefreshManager.getInstance().refresh();
                NoteNotifier.getInstance().notifyPraised(praiseNoteInfo, NotifyFrom.TOPICBODY);
            }
            // The in-progress flag is cleared whatever the result, so togglePraise accepts the
            // next tap.
            praiseNoteInfo.setPraiseing(false);
            NoteNotifier.getInstance().notifyPraising(praiseNoteInfo.isPraiseing(), NotifyFrom.TOPICBODY,
                praiseNoteInfo);
        }
    }

    /**
     * Handles a page of notes. A successful result is appended to noteItems and paging is updated.
     * A failed result shows the same delayed error handling as the puid stage.
     */
    private final class NoteListLoaderCallback implements LoaderManager.LoaderCallbacks<TDataListNew<NoteInfo>> {
        @Override
        public Loader<TDataListNew<NoteInfo>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_NOTE_LIST:
                    return new DataListLoaderNew<>(activity, args, NoteInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataListNew<NoteInfo>> loader, TDataListNew<NoteInfo> result) {
            loaderManager.destroyLoader(LOADER_NOTE_LIST);
            listView.onRefreshComplete();
            emptyTipView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            // Reopened before the result is checked, so a failed page can be retried by scrolling
            // or by the reload view.
            canLoadMore = true;
            if (result.getResult() == 1) {
                loadingView.setVisibility(View.GONE);
                // Page 1 replaces the list. The clear also matters after resetAndReload, because
                // it guarantees the setItems branch below runs.
                if (currentPage == 1) {
                    noteItems.clear();
                }
                // An empty list at this point means the adapter may still hold an older list, so
                // the current one is bound again before items are added.
                if (noteItems.isEmpty()) {
                    noteAdapter.setItems(noteItems);
                }
                List<NoteInfo> items = result.getData();
                if (items != null && !items.isEmpty()) {
                    noteItems.addAll(items);
                }

                // currentPage has not been advanced yet, so this captures the row count right
                // after page PAGE_START has loaded.
                if (currentPage == PAGE_START) {
                    loadedCount = noteItems.size();
                }
                noteAdapter.notifyDataSetChanged();

                if (noteItems.isEmpty()) {
                    emptyTipView.setVisibility(View.VISIBLE);
                    if (StringUtils2.isEmpty(result.getMsg())) {
                        emptyTipView.setText(R.string.has_no_data);
                    } else {
                        showEmptyTip(result.getMsg());
                    }
                } else {
                    // Flower data is only fetched when there are rows to decorate.
                    loadFriendFlowers();
                }

                // For example, with totalPages 3, pages 1 and 2 advance currentPage and report
                // more data. Page 3 reports no more data and leaves currentPage at 3.
                if (currentPage < totalPages) {
                    currentPage = currentPage + 1;
                    listView.setHasMoreData(true);
                } else {
                    listView.setHasMoreData(false);
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (noteAdapter != null && noteAdapter.getCount() == 0) {
                            reloadView.setVisibility(View.VISIBLE);
                        }

                        String msg = result.getErrorMsg();
                        if (StringUtils2.isBlank(msg)) {
                            msg = "加载失败";
                        }
                        if (noteItems.isEmpty()) {
                            ToastUtils2.showToast(activity, msg);
                        }
                    }
                }, 1000);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!listView.isLoadingNextPage() && !listView.isRefreshing()) {
                        listView.hideFooter();
                    } else {
                        listView.showFooterResult(true, null);
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<TDataListNew<NoteInfo>> loader) {

        }
    }

    private void showEmptyTip(String msg) {
        if (StringUtils2.isEmpty(msg)) {
            emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
            return;
        }
    }

    /**
     * Patches the one row whose cid matches the returned note. The other rows and the paging state
     * are left unchanged.
     */
    private final class NoteDetailLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_NOTE_DETAIL:
                    return new MsgLoader<>(activity, args, DynamicDataInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> result) {
            loaderManager.destroyLoader(LOADER_NOTE_DETAIL);
            if (result.getResult() == 1) {
                DynamicDataInfo dynamicDataInfo = result.getMsg();
                if (dynamicDataInfo == null) {
                    return;
                }
                for (Parcelable parcelable : noteItems) {
                    if (parcelable instanceof NoteInfo) {
                        NoteInfo noteInfo = (NoteInfo) parcelable;
                        // Reads the note inside the result without a null check, so a result of 1
                        // must carry a note.
                        if (!StringUtils2.isEqual(noteInfo.getCid(), dynamicDataInfo.getNote().getCid())) {
                            continue;
                        }
                        noteInfo.setTitle(dynamicDataInfo.getNote().getTitle());
                        noteInfo.setContent(dynamicDataInfo.getNote().getContent());
                        noteInfo.setImgs(dynamicDataInfo.getNote().getImgs());
                        noteInfo.setImgs_size(dynamicDataInfo.getNote().getImgs_size());
                        noteInfo.setAttachment(dynamicDataInfo.getNote().getAttachment());
                        if (noteAdapter != null) {
                            noteAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    /**
     * Asks the server to pin (topsign 1) or unpin (topsign 0) a contact by uid, using the
     * logged-in user's puid and uid. The full-screen loading view covers the list until
     * FriendTopSignCallback hides it.
     */
    protected void setTopSign(String uid, boolean topsign) {
        loaderManager.destroyLoader(LOADER_FRIEND_TOP_SIGN);
        LoginManager passportManager = LoginManager.getInstance(activity);
        passportManager.getCurrentUser();
        String personTopSign = ApiUrls.getTopSignUrl(passportManager.getPuid(), passportManager.getUid(), "", uid,
            topsign ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", personTopSign);
        loadingView.setVisibility(View.VISIBLE);
        ContactPersonInfo personInfo = new ContactPersonInfo();
        personInfo.setUid(uid);
        personInfo.setTopsign(topsign ? 1 : 0);
        loaderManager.initLoader(LOADER_FRIEND_TOP_SIGN, args, new FriendTopSignCallback(personInfo));
    }

    /**
     * Holds the uid and flag of the request, so the result can be applied to the contact cache
     * without parsing the reply.
     */
    private class FriendTopSignCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        private ContactPersonInfo personInfo;

        public FriendTopSignCallback(ContactPersonInfo personInfo) {
            this.personInfo = personInfo;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_FRIEND_TOP_SIGN:
                    return new MsgLoader<String>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> result) {
            onFriendTopSignLoaded(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }

        public void onFriendTopSignLoaded(Loader<TMsg<String>> loader, TMsg<String> result) {
            loaderManager.destroyLoader(LOADER_FRIEND_TOP_SIGN);
            loadingView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                // On success the contact cache is updated to match the requested flag, and the
                // rows are redrawn. Failure shows the server message or a default text.
                if (personInfo.getTopsign() == 1) {
                    contactManager.setTop(personInfo.getUid());
                } else {
                    contactManager.cancelTop(personInfo.getUid());
                }
                noteAdapter.notifyDataSetChanged();
            } else {
                String msg = result.getErrorMsg();
                if (StringUtils2.isBlank(msg)) {
                    msg = "加载失败了，稍候再试吧";
                }
                ToastUtils2.showToast(activity, msg);
            }
        }
    }

    /**
     * Undoes the two registrations from onCreate and bindViews, so EventBus and NightModeHelper
     * hold no reference to the fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeSkinChangeListener(this);
        super.onDestroy();
    }

    /**
     * Re-applies the skin colours and redraws the rows, so each row picks up the new skin.
     */
    @Override
    public void onSkinChanged() {
        applyTheme();
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Each colour or drawable is resolved through NightModeHelper for the current skin. The list
     * also gets the mode so it can style its own header and footer.
     */
    private void applyTheme() {
        container.setBackgroundResource(NightModeHelper.getSkinResourceId(activity, R.color.background));
        listView.setBackgroundResource(NightModeHelper.getSkinResourceId(activity,
            R.color.background));

        titleView.setTextColor(NightModeHelper.getSkinColor(activity,
            R.color.CommentTextColor));
        titleBar.friendButton.setTextColor(NightModeHelper.getSkinColor(activity,
            R.color.CommentTextColor));
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResourceId(activity,
            R.drawable.top_toolbar_bg));
        listView.setThemeMode(NightModeHelper.getMode());
    }

    //不显示TA的动态
    private void hideUserDynamic(final NoteInfo immediateCheckInfo) {
    }

    public void onNoteClick(NoteInfo noteInfo) {
    }

    private void pickNoteGroup() {
        Intent intent = new Intent(activity, NoteListFragment.class);
        Bundle b = new Bundle();
        intent.putExtras(b);
        startFragmentForResult(intent, REQUEST_PICK_GROUP);
    }

    /**
     * Applies the cached flower data to the rows first. It then collects the distinct creator
     * puids of rows still missing flower data and loads them through ContactCacheManager. Results
     * for a finishing activity, null results, and results other than 1 are ignored.
     */
    public void loadFriendFlowers() {
        if (noteItems == null || noteItems.isEmpty()) {
            return;
        }
        bindFlowerData();
        List<String> puids = new ArrayList<>();
        for (Parcelable parcelable : noteItems) {
            String puid = null;
            if (parcelable instanceof NoteInfo) {
                NoteInfo noteInfo = (NoteInfo) parcelable;
                // Rows that already have flower data leave puid null, so they are skipped without
                // a request.
                if (noteInfo != null && noteInfo.getFlowerData() == null) {
                    puid = noteInfo.getCreaterPuid();
                }
                if (StringUtils2.isEmpty(puid) || puids.contains(puid)) {
                    continue;
                }
                puids.add(puid);
            }
        }
        if (puids.isEmpty()) {
            return;
        }
        ContactCacheManager cacheManager = new ContactCacheManager(activity);
        cacheManager.setPuids(puids);
        cacheManager.load(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinishing(getActivity())) {
                    return;
                }

                if (result == null) {
                    return;
                }

                TDataList<FriendFlowerData> flowers = (TDataList<FriendFlowerData>) result;
                if (flowers.getResult() != 1 || flowers.getData().getList() == null) {
                    return;
                }

                mergeFlowerData(flowers.getData().getList());
            }
        });
    }

    /**
     * Replaces cached entries with the new ones. An old entry is dropped if its uid or its puid
     * matches any new entry. The new entries are then appended and applied to the rows.
     */
    private void mergeFlowerData(List<FriendFlowerData> flowers) {
        if (flowerDataList == null) {
            flowerDataList = new ArrayList<>();
        }

        // Walks backwards, so removing index i never shifts an entry that has not been checked
        // yet.
        for (int i = flowerDataList.size() - 1; i >= 0; i--) {
            FriendFlowerData flowerData = flowerDataList.get(i);
            for (FriendFlowerData flower : flowers) {
                if (StringUtils2.isEqual(flowerData.getUid(), flower.getUid())
                    || StringUtils2.isEqual(flowerData.getPuid(), flower.getPuid())) {
                    flowerDataList.remove(i);
                    break;
                }
            }
        }

        flowerDataList.addAll(flowers);
        bindFlowerData();
    }

    /**
     * Gives each NoteInfo row the first cached entry whose puid equals the row's creator puid.
     * Rows with no match keep the flower data they already have.
     */
    private void bindFlowerData() {
        if (noteItems == null || flowerDataList == null) {
            return;
        }

        for (Parcelable parcelable : noteItems) {
            if (parcelable instanceof NoteInfo) {
                NoteInfo noteInfo = (NoteInfo) parcelable;
                for (int i = 0; i < flowerDataList.size(); i++) {
                    FriendFlowerData flowerData = flowerDataList.get(i);
                    if (flowerData == null || noteInfo == null
                        || !StringUtils2.isEqual(noteInfo.getCreaterPuid(), flowerData.getPuid())) {
                        continue;
                    }

                    noteInfo.setFlowerData(flowerData);
                    break;
                }
            }
        }
        noteAdapter.notifyDataSetChanged();
    }

}
