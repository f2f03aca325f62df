/*
 * Renders one note as a list row. bindNote fills the inflated item_new_note layout with title,
 * content, time, creator, counts, sync badges and attachments, and turns a plain Note into a
 * NoteInfo credited to the logged-in user when needed. Attachments go through setNoteAttachment.
 * When the note has attachment JSON but nothing parsed yet, it parses on a shared background
 * executor and uses the view tag to drop results for a view that now shows another note. While
 * attached to a window, the view listens on EventBus for NoteStatusEvent and updates its sync
 * badge for the matching note.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.ChatSyncManager;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.common.KeywordHighlightable;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.CountFormatter;
import com.elnoren.mobile.pref.KeywordHighlighter;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.event.NoteBookOpenEvent;
import com.elnoren.mobile.note.event.NoteStatusEvent;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.NoteReadersActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.util.BookUtils;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Callers should set choiceMode and flowerData before bindNote, because bindNote reads both while
 * binding.
 */
public class NoteItemView extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;
    private NoteDao noteManager;
    public TextView timeText;
    public CircleImageView avatarView;
    public TextView creatorText;
    public TextView titleText;
    public TextView contentText;
    public View coverView;
    public LinearLayout containerLayout;
    /**
     * Read once at construction and compared with the note creator's puid to decide whether sync
     * badges apply, so an existing view does not see a later login change.
     */
    private String currentPuid;
    public AttachmentViewLayout attachmentLayout;//附件
    private NoteBookDao noteBookManager;
    /**
     * True between attach and detach; showUploadingSign ignores events while it is false.
     */
    private boolean attached;
    private View tagView;
    private TextView tagText;
    private TextView uploadingText;
    public TextView topTagText;
    public ViewGroup bottomLayout;
    public ImageView praiseIcon;
    public TextView praiseText;
    public TextView replyText;
    public ViewGroup praiseLayout;
    public ViewGroup replyLayout;
    public ViewGroup shareLayout;
    public FriendFlowerData flowerData;
    public TextView readCountText;
    public StatisUserDataView flowerView;
    public NoteItemListener listener;
    public ShareDynamicItemImageLayout imagesLayout;
    private LinearLayout privateIcon;
    /**
     * Replaced on every bindNote. Click handlers and status events read it to find the cid of the
     * note currently shown.
     */
    public NoteInfo noteInfo;

    public TextView noteBookText;
    /**
     * When true, bindNote shows the checkbox, attachment layout setup is skipped, and praise,
     * reply, share and read-count clicks do nothing.
     */
    public boolean choiceMode;
    public CheckBox checkBox;

    /**
     * Shared by every item view, so attachment JSON parsing for all rows runs on this one pool.
     */
    private static Executor executor = ExecutorProvider.newExecutor(8, 10, 12);

    public NoteItemView(Context context) {
        super(context);
        init(context);
    }

    public NoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates item_new_note into this layout and caches its child views; every later method
     * relies on these lookups. The private-notebook icon starts hidden and only setNoteInfo can
     * show it, for the user's own notes.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        noteBookManager = NoteBookDao.getInstance(getContext());
        noteManager = NoteDao.getInstance(getContext());
        inflater.inflate(R.layout.item_new_note, this);
        currentPuid = LoginManager.getInstance(this.context).getPuid();
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        creatorText = (TextView) findViewById(R.id.tv_creator);
        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        timeText = (TextView) findViewById(R.id.tv_time);
        containerLayout = (LinearLayout) findViewById(R.id.llcontainer);
        coverView = findViewById(R.id.cover);
        titleText = (TextView) findViewById(R.id.tv_note_title);
        contentText = (TextView) findViewById(R.id.tv_note_content);
        tagView = findViewById(R.id.vTag);
        tagText = (TextView) findViewById(R.id.tvTag);
        uploadingText = (TextView) findViewById(R.id.tvUploading);
        topTagText = (TextView) findViewById(R.id.tvTagTop);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseText = (TextView) findViewById(R.id.tvPraise);
        replyText = (TextView) findViewById(R.id.tvReply);
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        shareLayout = (ViewGroup) findViewById(R.id.rlShare);
        readCountText = (TextView) findViewById(R.id.tvReadCount);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_buttom_rlayout);
        imagesLayout = (ShareDynamicItemImageLayout) findViewById(R.id.vg_images);

        attachmentLayout = (AttachmentViewLayout) BookUtils.findView(this,R.id.view_forward_info);//附件

        checkBox = (CheckBox) BookUtils.findView(this, R.id.cb_selected);
        noteBookText = (TextView) BookUtils.findView(this, R.id.tvNoteBook);
        privateIcon = (LinearLayout) this.findViewById(R.id.iv_icon_private);
        privateIcon.setVisibility(View.GONE);
    }

    public void setChoiceModel(boolean choice) {
        choiceMode = choice;
    }

    public void setFriendFlowerData(FriendFlowerData flowerData) {
        this.flowerData = flowerData;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Registering here and unregistering on detach keeps rows that have left the window from
        // receiving NoteStatusEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds without the notebook-name row.
     */
    public void setNote(Note note) {
        bindNote(note, false);
    }

    /**
     * Order matters here. setNoteInfo resets the footer and read count to visible, so the hiding
     * for edit status 5 or notebook-name mode has to come after it. bindClickListeners runs last,
     * so its reply handler replaces the one setNoteInfo installs.
     */
    public void bindNote(Note note, boolean showNoteBookName) {
        if (choiceMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        noteBookText.setVisibility(View.GONE);
        if (showNoteBookName) {
            noteBookText.setVisibility(View.VISIBLE);
            setNoteBookName(note);
        }
        tagView.setVisibility(View.VISIBLE);
        // Edit statuses 0, 2 and 4 hide the tag, and status 5 is hidden just below. Any other
        // status, such as 1 or 3, shows it.
        tagText.setVisibility(note.getEditStatus() != 0
                && note.getEditStatus() != 4
                && note.getEditStatus() != 2 ? View.VISIBLE : View.GONE);
        if (note.getEditStatus() == 5) {
            tagText.setVisibility(View.GONE);
        }
        setNoteAttachment(note);
        String title = note.getTitle();
        // ContentItems parses the stored content, and getTxtContentText gives its plain text. That
        // text is used both for the preview and to decide whether the content row is shown.
        ContentItems items = new ContentItems(getContext());
        items.setContentText(note.getContent());
        String content = items.getTxtContentText();
        bindContent(note, content);

        if (note.getTop() == 1) {
            topTagText.setVisibility(View.VISIBLE);
        } else {
            topTagText.setVisibility(View.GONE);
        }
        if (choiceMode) {
            imagesLayout.setChoiceModel(choiceMode);
        } else {
            imagesLayout.setChoiceModel(false);
        }
        if (StringUtils2.isBlank(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            KeywordHighlighter.setText(titleText, title);
        }
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            KeywordHighlighter.setText(contentText, content);
        }
        setPublishTime2View(note);
        if (note instanceof NoteInfo) {
            noteInfo = (NoteInfo) note;
            setNoteInfo(noteInfo);
        } else {
            // A plain Note has no creator, so it is converted and credited to the logged-in user.
            // This makes the ownership checks below and in setNoteInfo treat it as the user's own
            // note.
            UserInfo userInfo = LoginManager.getInstance(this.context).getCurrentUser();
            NoteInfo noteInfo = NoteInfo.convertFromNote(note);
            noteInfo.setCreaterId(userInfo.getId());
            noteInfo.setCreaterName(userInfo.getRealName());
            noteInfo.setCreaterPuid(userInfo.getPuid());
            this.noteInfo = noteInfo;
            setNoteInfo(noteInfo);
        }

        // Status 5 and notebook-name mode hide the read count, footer and tag; status 5 also hides
        // the private icon.
        if (note.getEditStatus() == 5
                || showNoteBookName) {
            readCountText.setVisibility(View.GONE);
            if (note.getEditStatus() == 5)
                privateIcon.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
        }
        // With the footer gone, a visible private icon gets a 10dp bottom margin. With the footer
        // shown, the margin is reset to 0, so a reused view does not keep the margin from a
        // previous note.
        if (bottomLayout.getVisibility() == View.GONE) {
            if (privateIcon.getVisibility() == View.VISIBLE)
                (((LinearLayout.LayoutParams) privateIcon
                        .getLayoutParams())).bottomMargin = ScreenUtil
                        .dp2px(context, 10f);
        } else
            (((LinearLayout.LayoutParams) privateIcon.getLayoutParams())).bottomMargin = ScreenUtil
                    .dp2px(context, 0f);
        // Sync badges apply only to notes created by the current user. A note whose cid equals the
        // one ChatSyncManager is syncing shows "syncing"; otherwise edit status 1 or 3 shows "not
        // synced". Either badge hides the tag text.
        if (StringUtils2.isEqual(noteInfo.getCreaterPuid(), currentPuid)) {
            if (StringUtils2.isEqual(ChatSyncManager.getInstance().getSyncingNoteCid(), noteInfo.getCid())) {
                uploadingText.setText("同步中");
                uploadingText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
            } else if (note != null && (note.getEditStatus() == 1 ||
                    note.getEditStatus() == 3)) {
                uploadingText.setText("未同步");
                uploadingText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
            } else {
                uploadingText.setVisibility(View.GONE);
            }
        } else {
            uploadingText.setVisibility(View.GONE);
        }

        attachmentLayout.setCurrentId(noteInfo.getCid());
        attachmentLayout.setFrom(ExtraConstants.FROM_NOTE);

        bindClickListeners();
    }

    /**
     * Runs on the main thread and relies on bindNote having set noteInfo. It reacts only while
     * attached and only when the event's cid matches the bound note. Status 0 shows "syncing", 1
     * clears the badge and 2 shows "not synced"; any other status changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(NoteStatusEvent statusEvent) {
        if (!attached) {
            return;
        }
        if (StringUtils2.isEqual(noteInfo.getCid(), statusEvent.getCid())) {
            int status = statusEvent.getStatus();
            if (status == 0) {
                uploadingText.setText("同步中");
                uploadingText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
            } else if (status == 1) {
                uploadingText.setVisibility(View.GONE);
            } else if (status == 2) {
                uploadingText.setText("未同步");
                uploadingText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each handler reads the noteInfo field at click time, so the handlers follow rebinding
     * without being recreated. All three do nothing in choice mode or when no listener is set.
     */
    private void bindClickListeners() {
        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !choiceMode) {
                    listener.onPraiseClick(noteInfo);
                }
            }
        });
        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !choiceMode) {
                    listener.onReplyClick(noteInfo);
                }
            }
        });
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !choiceMode) {
                    // Re-reads the note from NoteDao instead of using noteInfo, so the check sees
                    // the latest stored status. Statuses 5 and 3 block sharing with a toast saying
                    // the note is not synced and should be synced before forwarding. A note
                    // missing from the DAO is shared.
                    Note note = noteManager.getNote(noteInfo.getCid());
                    if (note != null && (note.getEditStatus() == 5
                            || note.getEditStatus() == 3)) {
                        ToastUtils2.showText(context, "笔记未同步，请同步后再转发");
                        return;
                    }
                    listener.onShareClick(noteInfo);
                }
            }
        });
    }

    /**
     * Shows inline images and the first type-29 attachment in imagesLayout and returns that
     * attachment's index, or -1. With images or any attachment, title and content are limited to 2
     * and 3 lines; with neither they get 3 and 5. More than 6 images sets the "more" flag: 7
     * images pass true, 6 pass false.
     */
    private int bindImages(Note note) {
        List<NoteImage> images = note.getAllImgsFromContent(context);
        ArrayList<Attachment> attachs = note.getAttachment();
        int attachIndex = findAttachmentIndex(attachs);
        if (images != null && !images.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            boolean more = images.size() > 6;
            if (attachIndex == -1) {
                imagesLayout.setNoteImages(images, null, more);
            } else {
                imagesLayout.setNoteImages(images, attachs.get(attachIndex), more);
            }
            titleText.setMaxLines(2);
            contentText.setMaxLines(3);
        } else if (attachs != null && !attachs.isEmpty()) {
            // Attachments are present but none has type 29, so the image grid has nothing to show.
            if (attachIndex == -1) {
                imagesLayout.setVisibility(View.GONE);
            } else {
                imagesLayout.setNoteImages(null, attachs.get(attachIndex), false);
                imagesLayout.setVisibility(View.VISIBLE);
            }
            titleText.setMaxLines(2);
            contentText.setMaxLines(3);
        } else {
            imagesLayout.setVisibility(View.GONE);
            titleText.setMaxLines(3);
            contentText.setMaxLines(5);
        }
        return attachIndex;
    }

    /**
     * A linear scan that returns the first match, so with two type-29 attachments only the earlier
     * index comes back. A null or empty list gives -1.
     */
    private int findAttachmentIndex(List<Attachment> attachs) {
        if (attachs != null && !attachs.isEmpty()) {
            for (int i = 0; i < attachs.size(); i++) {
                Attachment attachment = attachs.get(i);
                if (attachment.getAttachmentType() == 29) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 设置笔记的其他信息
     *
     * @param noteInfo
     */
    private void setNoteInfo(final NoteInfo noteInfo) {
        bottomLayout.setVisibility(View.VISIBLE);
        readCountText.setVisibility(View.VISIBLE);
        creatorText.setText(noteInfo.getCreaterName());
        creatorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                intent.putExtra("puid", noteInfo.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });

        // The avatar URL comes from the logged-in user's profile. An empty URL is passed when no
        // user is available, with icon_user_head_portrait given as the default image.
        UserInfo userInfo = LoginManager.getInstance(context).getCurrentUser();
        if (userInfo != null) {
            loadAvatar(userInfo.getAvatarUrl());
        } else {
            loadAvatar("");
        }
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                intent.putExtra("puid", noteInfo.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });

        // The footer is hidden when the praise, read and reply counts are all negative, or when
        // FileDownloader reports no network.
        if ((noteInfo.getPraise_count() < 0
                && noteInfo.getReadPersonCount() < 0
                && noteInfo.getReply_count() < 0) || !FileDownloader.isNetworkAvailable(context)) {
            bottomLayout.setVisibility(View.GONE);
        }

        // Opens the note in edit mode; bindNote later replaces this handler through
        // bindClickListeners.
        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("edit", true);
                getContext().startActivity(intent);
            }
        });

        if (noteInfo.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        // Counts of zero or less show the placeholder labels instead of a number.
        if (noteInfo.getPraise_count() <= 0) {
            praiseText.setText(context.getString(R.string.topic_like));
        } else {
            praiseText.setText(CountFormatter.format(noteInfo.getPraise_count()));
        }
        if (noteInfo.getReply_count() <= 0) {
            replyText.setText(context.getString(R.string.topic_review));
        } else {
            replyText.setText(CountFormatter.format(noteInfo.getReply_count()));
        }
        // For the user's own note, matched by id or puid, a read count of 0 or less becomes 1. The
        // label then reads 阅读:1 and the readers screen becomes reachable.
        if ((StringUtils2.isEqual(noteInfo.getCreaterId(), ApiUrls.getUserId(context))
                || StringUtils2.isEqual(noteInfo.getCreaterPuid(), ApiUrls.getPuid(context)))
                && noteInfo.getReadPersonCount() <= 0) {
            noteInfo.setReadPersonCount(1);
        }
        readCountText.setText("阅读:" + CountFormatter.format(noteInfo.getReadPersonCount()));
        // The else branch clears the listener, so a reused view does not keep a clickable count
        // from an earlier note.
        if (noteInfo.getReadPersonCount() > 0 && !choiceMode) {
            readCountText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), NoteReadersActivity.class);
                    intent.putExtra("noteId", noteInfo.getCid());
                    intent.putExtra("readCount", noteInfo.getReadPersonCount());
                    ActivityLauncher.start(NoteItemView.this.context, intent);
                }
            });
        } else {
            readCountText.setOnClickListener(null);
        }
        // The user passed to flowerView carries the creator's id and name but the puid from
        // flowerData.
        if (flowerData != null) {
            UserInfo userInfo1 = new UserInfo();
            userInfo1.setId(noteInfo.getCreaterId());
            userInfo1.setRealName(noteInfo.getCreaterName());
            userInfo1.setPuid(flowerData.getPuid());
            flowerView.setUserData(flowerData.getCount(), userInfo1);
            flowerView.setVisibility(View.VISIBLE);
        } else {
            flowerView.setVisibility(View.GONE);
        }
        if (!StringUtils2.isEmpty(noteInfo.getNotebookName())) {
            noteBookText.setText(noteInfo.getNotebookName());
        }
        privateIcon.setVisibility(View.GONE);
        // Only for the user's own notes. A notebook with opened state 0, or a note with no
        // notebook cid, shows the private icon. Opened state 2, any other state, or a notebook
        // missing from the DAO hides it.
        if (StringUtils2.isEqual(noteInfo.getCreaterId(), ApiUrls.getUserId(context))
                || StringUtils2.isEqual(noteInfo.getCreaterPuid(), ApiUrls.getPuid(context))) {
            String id = noteInfo.getNotebookCid();
            if (!StringUtils2.isEmpty(id)) {
                NoteBook noteBook = NoteBookDao.getInstance(this.context).getNoteBook(id);
                if (noteBook != null
                        && noteBook.getOpenedState() == 0) {
                    privateIcon.setVisibility(View.VISIBLE);
                } else if (noteBook != null
                        && noteBook.getOpenedState() == 2)
                    privateIcon.setVisibility(View.GONE);
                else privateIcon.setVisibility(View.GONE);
            } else privateIcon.setVisibility(View.VISIBLE);
        }
    }

    private void loadAvatar(String avatarUrl) {
        ActivityUtils.loadImage(getContext(), avatarUrl, avatarView,
                R.drawable.icon_user_head_portrait);
    }

    /**
     * 设置笔记本名称
     *
     * @param note
     */
    private void setNoteBookName(final Note note) {
        // An empty notebook cid means the root folder: the label comes from resources, and a click
        // posts NoteBookOpenEvent with a null notebook. Otherwise the notebook is looked up; if it
        // is missing, the label is cleared and no new click handler is set.
        if (StringUtils2.isEmpty(note.getNotebookCid())) {
            noteBookText.setText(context != null ? context
                    .getString(R.string.comment_root_folder) : "根目录");
            noteBookText.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    EventBus.getDefault().post(
                            new NoteBookOpenEvent(getContext(), null));
                }
            });
        } else {
            final NoteBook noteBook = noteBookManager.getNoteBook(note.getNotebookCid());
            if (noteBook == null) {
                noteBookText.setText("");
                return;
            }
            noteBookText.setText(noteBook.getName());
            noteBookText.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    openNoteBook(noteBook);
                }
            });
        }
    }

    /**
     * Packs the notebook as a parcelable under "noteBook" and starts the NoteListFragment intent
     * through ActivityLauncher.
     */
    public void openNoteBook(NoteBook noteBook) {
        Bundle args = new Bundle();
        args.putParcelable("noteBook", noteBook);
        args.remove("kw");
        Intent intent = new Intent(getContext(), NoteListFragment.class);
        intent.putExtras(args);
        ActivityLauncher.start(context, intent);
    }

    /**
     * Three paths end in the same layout step. If attachments are already parsed, they are bound
     * at once. If none are parsed but JSON exists, it is parsed on the shared executor and bound
     * on the main thread. If neither, whatever getAttachment returns is bound at once. The cid tag
     * set first records which note this view shows.
     */
    public void setNoteAttachment(Note note) {
        attachmentLayout.setTag(note.getCid());
        if (note.getAttachment0() == null) {
            if (!StringUtils2.isEmpty(note.getAttachments())) {
                attachmentLayout.setTag(note.getCid());
                new AsyncTask<Void, Void, Attachment>() {
                    @Override
                    protected Attachment doInBackground(Void... voids) {
                        // Runs off the main thread and stores the parsed list on the note, so
                        // later binds of the same Note object take the synchronous path.
                        ArrayList<Attachment> serverAtts = Attachment.getAttachmentsFromJson(note.getAttachments());
                        note.setAttachment(serverAtts);
                        return note.getAttachment0();
                    }

                    @Override
                    protected void onPostExecute(Attachment att) {
                        onAttachmentsLoaded(att);
                    }

                    protected void onAttachmentsLoaded(Attachment att) {
                        // Drops the result when the hosting activity is finished or the view has
                        // been rebound to another note, since rows can be recycled while parsing
                        // runs.
                        if (ActivityUtils.isActivityFinished(getContext())) {
                            return;
                        }
                        if (!note.getCid().equals(attachmentLayout.getTag())) {
                            return;
                        }
                        // only if this view still shows the same note
                        if (att != null &&
                                note.getCid().equals(attachmentLayout.getTag()) && !choiceMode) {
                            NoteAttachmentHelper.setupAttachmentLayout(attachmentLayout);
                        }

                        int index = bindImages(note);
                        ArrayList<Attachment> attachs = note.getAttachment();
                        // Runs after bindImages, so a pending temp attachment is appended to the
                        // stored list and saved, but it is not part of the image binding done just
                        // before.
                        appendTempAttachment(attachs, note);
                        // When the type-29 attachment is at index 0, imagesLayout already shows
                        // it, so the list starts at 1 and is hidden if nothing follows. For
                        // example, three attachments with type 29 first show the last two. Any
                        // other index, including -1, lists from 0.
                        if (index == 0) {
                            if (attachs != null && attachs.size() > 1) {
                                attachmentLayout.setVisibility(View.VISIBLE);
                                attachmentLayout.setAttachments(attachs, 1);
                            } else {
                                attachmentLayout.setVisibility(View.GONE);
                            }
                        } else {
                            attachmentLayout.setVisibility(View.VISIBLE);
                            attachmentLayout.setAttachments(attachs, 0);
                        }
                    }
                }.executeOnExecutor(executor, new Void[0]);
            } else {
                int index = bindImages(note);
                ArrayList<Attachment> attachs = note.getAttachment();
                appendTempAttachment(attachs, note);
                if (index == 0) {
                    if (attachs != null && attachs.size() > 1) {
                        attachmentLayout.setVisibility(View.VISIBLE);
                        attachmentLayout.setAttachments(attachs, 1);
                    } else {
                        attachmentLayout.setVisibility(View.GONE);
                    }
                } else {
                    attachmentLayout.setVisibility(View.VISIBLE);
                    attachmentLayout.setAttachments(attachs, 0);
                }
            }
        } else {
            // Attachment layout setup is skipped in choice mode.
            if (!choiceMode)
                NoteAttachmentHelper.setupAttachmentLayout(attachmentLayout);
            int index = bindImages(note);
            ArrayList<Attachment> attachs = note.getAttachment();
            appendTempAttachment(attachs, note);
            if (index == 0) {
                if (attachs != null && attachs.size() > 1) {
                    attachmentLayout.setVisibility(View.VISIBLE);
                    attachmentLayout.setAttachments(attachs, 1);
                } else {
                    attachmentLayout.setVisibility(View.GONE);
                }
            } else {
                attachmentLayout.setVisibility(View.VISIBLE);
                attachmentLayout.setAttachments(attachs, 0);
            }
        }
    }

    /**
     * Returns null when no temp attachment string is stored. For a type-26 attachment whose local
     * voice file exists and is non-empty, it fills in the file size and duration before returning.
     */
    private Attachment buildTempAttachment(Note note) {
        Attachment att = null;
        if (!StringUtils2.isEmpty(note.getTempAttachment_str())) {
            att = note.getTempAttachment();
            if (att.getAttachmentType() == 26) {
                String voicePath = att.getAtt_voice().getLocal_Path();
                if (!StringUtils2.isEmpty(voicePath)) {
                    File file = new File(voicePath);
                    if (file != null && file.exists() && file.length() > 0) {
                        att.getAtt_voice().setFileLength(file.length());
                        //秒，如1分20秒，值为80
                        long voiceLen = getAudioDuration(file);
                        att.getAtt_voice().setVoiceLength(voiceLen);
                    }
                }
            }
        }
        return att;
    }

    /**
     * Moves the temp attachment into the note's attachment list, clears both temp fields and saves
     * the note through NoteDao, so the same temp attachment is appended only once. When atts is
     * null, a new list is created and set on the note.
     */
    private void appendTempAttachment(ArrayList<Attachment> atts, Note note) {
        Attachment tempAtt = buildTempAttachment(note);
        if (tempAtt != null) {
            if (atts == null) atts = new ArrayList<Attachment>();
            atts.add(tempAtt);
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            note.setAttachment(atts);
            noteManager.saveNote(note);
        }
    }

    /**
     * Prepares a MediaPlayer synchronously on the calling thread to read the duration.
     * Milliseconds are divided by 1000 with truncation, so 80999 ms gives 80. An IOException
     * yields 0, and the player is released whether or not preparation fails.
     */
    private long getAudioDuration(File mFileName) {
        int duration;
        MediaPlayer mPlayer = null;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mFileName.getPath());
            mPlayer.prepare();
            duration = mPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
            duration = 0;
        } finally {
            if (mPlayer != null) {
                mPlayer.release();
            }
        }
        return duration;
    }

    /**
     * Trims the content and, when the hosting context implements KeywordHighlightable, highlights
     * its current keyword. content must not be null, since trim is called on it.
     */
    public void bindContent(Note note, String content) {
        if (getContext() instanceof KeywordHighlightable) {
            KeywordHighlightable highlightable = (KeywordHighlightable)
                    getContext();
            SpannableStringBuilder builder = KeywordHighlighter.buildHighlight(
                    content.trim(), highlightable.getKeyword());
            contentText.setText(builder);
        } else {
            contentText.setText(content.trim());
        }
    }

    private void setPublishTime2View(Note note) {
        // An update time of 0 or less leaves the time blank.
        if (note.getUpdateTime() > 0) {
            timeText.setText(formatTime(note.getUpdateTime()));
        } else {
            timeText.setText("");
        }
    }

    /**
     * Compares the four-digit year of now with the year of time. A time in the current year is
     * shown as MM-dd HH:mm; otherwise the year is prefixed, as yyyy-MM-dd HH:mm. Both use the
     * device's default time zone and locale.
     */
    public String formatTime(long time) {
        String s1 = new SimpleDateFormat("yyyy").format(new Date())
                .toString();
        String s2 = new SimpleDateFormat("yyyy").format(new Date(time))
                .toString();
        if (s1.equals(s2)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time))
                    .toString();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time))
                .toString();
    }


    /**
     * The listener receives the praise, share and reply clicks wired in bindClickListeners.
     */
    public void setContentItemListener(NoteItemListener l) {
        this.listener = l;
    }

    /**
     * Each callback receives the noteInfo bound to the view at click time.
     */
    public static interface NoteItemListener {
        void onPraiseClick(NoteInfo note);

        void onShareClick(NoteInfo note);

        void onReplyClick(NoteInfo note);
    }
}
