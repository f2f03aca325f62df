/*
 * Renders one feed card for either a topic (type 1, drawn by bindTopic from getTopic) or a note
 * (type 2, drawn by bindNote from getNote), switching avatars, creator, images, attachments, last
 * reply and praise and reply counts on or off. setDynamicDataInfo is the entry point: it resets
 * shared views to defaults, binds the item, adjusts views by titleType, recommend, activity and
 * sync state, and then rebinds the footer clicks, which hand the stored item to the
 * DynamicItemListener. While attached to a window the view listens on the default EventBus, so
 * NoteStatusEvent updates for the bound note change the sync label in place. setTag, setTitle_type
 * and setFromNoteBook are read during binding, so they must be called before setDynamicDataInfo.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.ChatSyncManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.CountFormatter;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.AppLauncher;
import com.elnoren.mobile.group.ui.TopicReadersActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.DynamicItemListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteViewHelper;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.event.NoteStatusEvent;
import com.elnoren.mobile.note.ui.NoteReadersActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.pref.KeywordHighlighter;
import com.elnoren.mobile.util.TimeFormatter;
import com.elnoren.util.BookUtils;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance can be bound again and again with different items, so every flag and visibility
 * that a branch may change is reset at the top of setDynamicDataInfo before the branches run.
 */
public class ShareDynamicItemView extends LinearLayout {
    private Context context;
    private ImageView dropdownIcon, praiseIcon;
    private CircleImageView avatarView;
    private CircleImageView groupAvatarView;//话题组头像
    private TextView replyCountView, praiseCountView;
    private ShareDynamicItemImageLayout imageLayout;
    private TextView creatorView;
    private TextView titleView;
    private TextView contentView;
    private TextView notebookView;
    private TextView timeView;
    private TextView noteTopicView;
    TextView folderView;
    public AttachmentViewLayout attachmentView;
    public TextView commentNameView;
    public TextView commentView;
    public TextView commentTimeView;
    public String currentPuid, currentUserId;
    private StatisUserDataView flowerView;
    public View commentLayout;
    View contentLayout;
    public TextView addFriendView;//关注or 加好友
    private DynamicDataInfo dynamicDataInfo;
    private View rightInfoLayout;
    private View rightLayout;
    private TextView recommendView;
    private TextView unitView;
    private View lineView;
    private View noteTopicLayout;
    private View belowContentLayout;
    private View dividerLine;

    private ContactManager contactManager;
    private View unitLayout;
    private ViewGroup praiseLayout, replyLayout, shareLayout;
    private LinearLayout buttomLayout;
    private boolean fromNoteBook = false;
    private boolean fromHomeDynamic = true;
    private Handler handler = new Handler();
    private DynamicItemListener itemListener;
    private View iconLayout;
    private TextView iconLabel;
    private ImageView attentionIcon;
    /**
     * Starts as an empty string rather than null, so the tag.equals checks in bindNote can run
     * before setTag is called.
     */
    private String tag = "";
    /**
     * Compared against the literals "1", "10", "12" and "13" throughout setDynamicDataInfo; the
     * empty default matches none of them.
     */
    private String titleType = "";
    private TextView uploadingView;// 笔记上传中 等符号
    private TextView readCountView;// 阅读数
    private View containerView;
    private RelativeLayout bottomBar;// 所有的bottom 的bar
    private TextView privateNoteView;
    /**
     * Records whether noteTopicLayout should come back once the sync label is hidden; set in
     * setDynamicDataInfo and read again by showUploadingSign when a NoteStatusEvent arrives.
     */
    private boolean showNoteAction = false;
    private NoteDao noteManager;
    private LinearLayout privateIcon;// "私密"标记
    /**
     * Filled from getPuid2, while currentPuid is filled from getCurrentUser().getPuid(); different
     * checks compare the note creator against one or the other.
     */
    private String loginAccount;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow, so showUploadingSign ignores
     * events while the view is off screen.
     */
    private boolean attached;
    private String loginUserId;


    /**
     * This overloads View.setTag(Object): a call whose argument has static type String lands here
     * and fills the field that bindNote checks, not the framework view tag.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Must be called before setDynamicDataInfo, because the value is only read while an item is
     * being bound.
     */
    public void setTitle_type(String titleType) {
        this.titleType = titleType;
    }

    /**
     * Both constructors go through initView, so a view inflated from XML ends up in the same state
     * as one created in code.
     */
    public ShareDynamicItemView(Context context) {
        super(context);
        initView(context);
    }

    public ShareDynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is raised before registering, so an event delivered right after registration
        // already passes the attached check.
        attached = true;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here keeps the default EventBus from holding this view after it leaves the
        // window; the registration made on attach is undone each time.
        super.onDetachedFromWindow();
        attached = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * The order matters: the layout must be inflated before any findViewById, and refreshView
     * runs last because it touches views found here.
     */
    private void initView(Context context) {
        this.context = context;
        // The login puids and user id are read once at construction and are not read again when a
        // new item is bound.
        loginAccount = LoginManager.getInstance(context).getPuid2();
        loginUserId = LoginManager.getInstance(context).getCurrentUserId();
        contactManager = ContactManager.getInstance(getContext());
        noteManager = NoteDao.getInstance(context);
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_dynamic_new, this);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        groupAvatarView = (CircleImageView) findViewById(R.id.ga_avatar);
        iconLayout = findViewById(R.id.rl_icon);
        // The cover view is hidden once here and is not touched again by this class's own binding
        // code.
        suffixIconLabel = findViewById(R.id.cover);
        suffixIconLabel.setVisibility(GONE);
        attentionIcon = (ImageView) findViewById(R.id.ivAttention);
        iconLabel = (TextView) findViewById(R.id.iv_icon);
        dropdownIcon = (ImageView) findViewById(R.id.ivDown);
        addFriendView = (TextView) findViewById(R.id.tvAddFriend);
        rightLayout = findViewById(R.id.rl_right);
        recommendView = (TextView) findViewById(R.id.tvRecommend);
        creatorView = (TextView) findViewById(R.id.tv_creator);
        topicCreatorView = (TextView) findViewById(R.id.tv_creator2);
        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_note_title);
        contentView = (TextView) findViewById(R.id.tv_note_content);
        folderView = (TextView) findViewById(R.id.tv_Folder);
        contentLayout = findViewById(R.id.rlContent);
        belowContentLayout = findViewById(R.id.llbelowContent);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseCountView = (TextView) findViewById(R.id.tvPraise);
        replyCountView = (TextView) findViewById(R.id.tvReply);
        notebookView = (TextView) findViewById(R.id.tv_notebook);
        imageLayout = (ShareDynamicItemImageLayout) findViewById(R.id.vg_images);
        attachmentView = (AttachmentViewLayout) BookUtils.findView(this, R.id.view_forward_info);
        readCountView = (TextView) findViewById(R.id.tvReadCount);
        bottomBar = (RelativeLayout) BookUtils.findView(this, R.id.ll_bottom);
        unitLayout = findViewById(R.id.ll_unit);
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        shareLayout = (ViewGroup) findViewById(R.id.rlShare);

        commentLayout = findViewById(R.id.llComment);
        commentNameView = (TextView) findViewById(R.id.tvCommentName);
        commentView = (TextView) findViewById(R.id.tvComment);
        commentTimeView = (TextView) findViewById(R.id.tvCommentTime);
        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        rightInfoLayout = findViewById(R.id.llRight);
        lineView = findViewById(R.id.view);
        noteTopicView = (TextView) findViewById(R.id.tv_Note_Topic);
        noteTopicLayout = findViewById(R.id.ll_Note_Topic);
        privateNoteView = (TextView) findViewById(R.id.tvPrivateNote);
        containerView = findViewById(R.id.container);
        uploadingView = (TextView) findViewById(R.id.tvUploading);


        // These three start hidden; setDynamicDataInfo later decides their visibility for each
        // item.
        uploadingView.setVisibility(GONE);
        rightInfoLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);

        // currentPuid decides ownership in setDynamicDataInfo and in the notebook-row click
        // handler.
        currentPuid = LoginManager.getInstance(getContext()).getCurrentUser().getPuid();
        currentUserId = LoginManager.getInstance(context).getCurrentUserId();

        privateIcon = (LinearLayout) findViewById(R.id.iv_icon_private);
        buttomLayout = (LinearLayout) findViewById(R.id.ll_buttom_rlayout);
        unitView = (TextView) findViewById(R.id.tv_unit);
        dividerLine = findViewById(R.id.viewline1);

        // Applies the skin colours once the views above have been found.
        refreshView();
    }

    /**
     * Can be called again after a night-mode change; it reapplies skin colours to the container,
     * title, content, time, comment text and avatar background only.
     */
    public void refreshView() {
        containerView.setBackgroundResource(
                NightModeHelper.getSkinResourceId(context, R.color.background));
        titleView.setTextColor(
                NightModeHelper.getSkinColor(context, R.color.ShareDynamicTitleItemColor));
        contentView.setTextColor(
                NightModeHelper.getSkinColor(context, R.color.ShareDynamicContentItemColor));
        timeView.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicTimeItemColor));
        commentView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        avatarView.setBackgroundResource(
                NightModeHelper.getSkinResourceId(context, R.color.background));
    }

    /**
     * Each handler reads itemListener and dynamicDataInfo when clicked, so a listener set after
     * binding still receives clicks, and a null listener makes the clicks do nothing. The comment
     * row and the reply button both call onReply.
     */
    private void bindClickListeners() {
        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onPraise(dynamicDataInfo);
                }
            }
        });

        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onReply(dynamicDataInfo);
                }
            }
        });

        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onForward(dynamicDataInfo);
                }
            }
        });

        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onReply(dynamicDataInfo);
                }
            }
        });

        dropdownIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onMore(dynamicDataInfo, v);
                }
            }
        });
    }

    /**
     * Binding runs in stages whose order matters: reset defaults, the type-specific bind,
     * ownership and titleType overrides, the titleType "12" and activity rules, the sync label,
     * and finally the click handlers. A later stage can undo an earlier one, for example the
     * activity rule shows recommendView after the titleType "12" rule has hidden it.
     */
    public void setDynamicDataInfo(final DynamicDataInfo dynamicDataInfo) {
        this.dynamicDataInfo = dynamicDataInfo;
        final int type = dynamicDataInfo.getType();
        final int isRecom = dynamicDataInfo.getIsRecom();
        final int recommend = dynamicDataInfo.getRecommend();
        // Reset block: any view left out here keeps whatever state the previously bound item gave
        // it unless a branch below sets it.
        attentionIcon.setVisibility(GONE);
        dropdownIcon.setVisibility(View.VISIBLE);
        privateNoteView.setVisibility(GONE);
        replyLayout.setVisibility(VISIBLE);
        praiseLayout.setVisibility(VISIBLE);
        iconLabel.setVisibility(GONE);
        notebookView.setVisibility(GONE);
        unitView.setVisibility(GONE);
        addFriendView.setVisibility(View.GONE);
        recommendView.setVisibility(View.GONE);
        recommendView.setText(R.string.btn_Recommend_text);
        belowContentLayout.setVisibility(View.VISIBLE);
        buttomLayout.setVisibility(View.VISIBLE);
        unitLayout.setVisibility(View.VISIBLE);
        iconLayout.setVisibility(View.VISIBLE);
        attachmentView.setVisibility(VISIBLE);
        // Clears the note id and source on the attachment view; bindNote fills them again only for
        // notes that have attachments.
        attachmentView.setCurrentId(null);
        attachmentView.setFrom(-1);
        timeView.setVisibility(View.VISIBLE);
        unitView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        folderView.setOnClickListener(null);
        readCountView.setVisibility(GONE);
        noteTopicLayout.setVisibility(View.GONE);
        showNoteAction = false;
        uploadingView.setVisibility(GONE);

        // Index 0 (the plus sign) gets style0 and indices 1 to 3 (the two following characters)
        // get style1, giving the follow label two text appearances.
        SpannableString spannableString = new SpannableString("+关注");
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.style0), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.style1), 1, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addFriendView.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Topic item: the header shows the group avatar, and the right info block is hidden in
        // favour of the divider line.
        if (type == 1) {
            rightInfoLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            iconLabel.setVisibility(GONE);
            privateIcon.setVisibility(View.GONE);
            final Topic4Newest topic = dynamicDataInfo.getTopic();

            if (isRecom != 1) {
                iconLabel.setVisibility(GONE);
                iconLabel.setText("小组");
            }

            final Group4Newest circle = dynamicDataInfo.getCircle();
            if (circle != null) {
                if (circle.getAttention() == 0) {
                    addFriendView.setVisibility(View.GONE);
                    attentionIcon.setVisibility(GONE);
                    addFriendView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemListener != null) {
                                itemListener.onFollow(dynamicDataInfo);
                            }
                        }
                    });
                } else if (circle.getAttention() == 1) {
                    attentionIcon.setVisibility(GONE);
                    addFriendView.setVisibility(View.GONE);
                }
            }

            // bindTopic hides dropdownIcon, so the titleType "10" check below has to run after
            // this call for the icon to show again.
            bindTopic(topic, dynamicDataInfo.getCircle(), false);

            if (StringUtils2.isEqual(titleType, "10")) {
                dropdownIcon.setVisibility(View.VISIBLE);
            }

            // For recommended topics outside titleType "10", the recommend label appears only when
            // the creator is not already a friend, and the right info block gives way to the
            // divider line.
            if (recommend == 1&&!StringUtils2.isEqual(titleType, "10")) {
                if (contactManager
                        .isFriend(topic.getCreate_puid())) {
                    recommendView.setVisibility(View.GONE);
                } else {
                    recommendView.setVisibility(View.VISIBLE);
                }
                rightInfoLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
            }
        } else if (type == 2) {
            NoteInfo noteInfo = dynamicDataInfo.getNote();
            // bindNote runs first; the ownership checks below then override the right info block,
            // divider, dropdown and notebook row that bindNote's tag branch may have set.
            bindNote(noteInfo, false);

            // Own note, decided by comparing the creator puid with currentPuid: no dropdown, and
            // the notebook row is shown.
            if (StringUtils2.isEqual(noteInfo.getCreaterPuid(), currentPuid)) {
                dropdownIcon.setVisibility(View.GONE);
                if (StringUtils2.isEqual(titleType, "10")) {
                    rightInfoLayout.setVisibility(View.GONE);
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    rightInfoLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.GONE);
                }
                showNoteAction = true;
                noteTopicLayout.setVisibility(View.VISIBLE);
                iconLabel.setVisibility(GONE);
                // Only openedState 0 shows the private badge; 2 and any other value hide it.
                if (noteInfo.getOpenedState() == 0) {
                    privateIcon.setVisibility(View.VISIBLE);
                } else if (noteInfo.getOpenedState() == 2) {
                    privateIcon.setVisibility(View.GONE);
                } else {
                    privateIcon.setVisibility(View.GONE);
                }
                // A note with an empty notebook cid is labelled with the literal root-folder text
                // instead of its notebook name.
                String notebookName = StringUtils2.isEmpty(noteInfo.getNotebookCid())? "根目录":noteInfo.getNotebookName();
                noteTopicView.setText(notebookName);
            } else {
                // Someone else's note: the add-friend button shows when the creator is not a
                // friend and not the login account under titleType "10", or when the creator is
                // not a friend and the item is recommended or titleType is "12" or "13". Otherwise
                // the button is hidden and its click handler cleared.
                if (!contactManager
                        .isFriend(noteInfo.getCreaterPuid()) && !StringUtils2.isEqual(noteInfo.getCreaterPuid(), loginAccount)
                        &&StringUtils2.isEqual(titleType, "10")) {
                    addFriendView.setVisibility(View.VISIBLE);
                    addFriendView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemListener != null) {
                                itemListener.onAddFriend(dynamicDataInfo);
                            }
                        }
                    });
                } else if (!contactManager
                        .isFriend(noteInfo.getCreaterPuid())&&(recommend==1||(StringUtils2.isEqual(titleType, "12")||StringUtils2.isEqual(titleType, "13")))) {
                    addFriendView.setVisibility(View.VISIBLE);
                    addFriendView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemListener != null) {
                                itemListener.onAddFriend(dynamicDataInfo);
                            }
                        }
                    });
                } else {
                    addFriendView.setVisibility(View.GONE);
                    addFriendView.setOnClickListener(null);
                }
                // The dropdown is hidden by default for others' notes; under titleType "10" it
                // comes back unless the creator equals loginAccount.
                dropdownIcon.setVisibility(View.GONE);
                if (StringUtils2.isEqual(titleType, "10")) {
                    rightInfoLayout.setVisibility(View.GONE);
                    lineView.setVisibility(View.VISIBLE);
                    if (!StringUtils2.isEqual(noteInfo.getCreaterPuid(), loginAccount)) {
                        dropdownIcon.setVisibility(View.VISIBLE);
                    }
                    // The school line shows only for a non-empty name that differs from the fixed
                    // literal; unitView was reset to hidden, so any other case leaves it hidden.
                    String schoolname = noteInfo.getSchoolname();
                    if (!StringUtils2.isEmpty(schoolname)&&!StringUtils2.isEqual(schoolname, "示例机构")) {
                        unitView.setVisibility(VISIBLE);
                        unitView.setText(schoolname);
                    }
                } else {
                    rightInfoLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.GONE);
                }
                privateIcon.setVisibility(GONE);
                noteTopicLayout.setVisibility(View.VISIBLE);
                showNoteAction = true;
                // A missing notebook name becomes an empty string, which the titleType "12" rule
                // below treats as "hide the notebook row".
                String notebookName = StringUtils2.isEmpty(noteInfo.getNotebookName())?"":noteInfo.getNotebookName();
                noteTopicView.setText(notebookName);
            }

            // The captured parameter is the item bound here: the owner's tap goes to
            // onNotebookClick, anyone else's to onOpenSource.
            noteTopicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (StringUtils2.isEqual(dynamicDataInfo.getNote().getCreaterPuid(), currentPuid)) {
                        if (itemListener != null) {
                            itemListener.onNotebookClick(dynamicDataInfo);
                        }
                    } else {
                        if (itemListener != null) {
                            itemListener.onOpenSource(dynamicDataInfo);
                        }
                    }
                }
            });
            // Same recommend rule as for topics, judged on the note creator's friend status.
            if (recommend == 1&&!StringUtils2.isEqual(titleType, "10")) {
                if (contactManager
                        .isFriend(noteInfo.getCreaterPuid())) {
                    recommendView.setVisibility(View.GONE);
                } else {
                    recommendView.setVisibility(View.VISIBLE);
                }
                rightInfoLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
            }
        }

        if (type == 1 || type == 2) {
            // setLastReplyView has already run inside the bind, so a hidden comment row collapses
            // the whole block below the content. For topics bindTopic passes null, so this block
            // is always collapsed for type 1.
            if (commentLayout.getVisibility() == View.GONE) {
                belowContentLayout.setVisibility(View.GONE);
            }
            attentionIcon.setVisibility(GONE);
            // From a notebook screen the notebook label is hidden; elsewhere tapping it opens the
            // item's source through onOpenSource.
            if (fromNoteBook) {
                notebookView.setVisibility(View.GONE);
            } else {
                notebookView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemListener != null) {
                            itemListener.onOpenSource(dynamicDataInfo);
                        }
                    }
                });
            }
        }

        // titleType "12": the unit row and recommend label are hidden, and the notebook row stays
        // only for notes whose notebook text (set just above) is non-empty. For example, an empty
        // name from the fallback above hides the row and clears showNoteAction.
        if (StringUtils2.isEqual(titleType, "12")) {
            unitLayout.setVisibility(View.GONE);

            if (type == 2) {
                if (!StringUtils2.isEmpty(noteTopicView.getText().toString())) {
                    noteTopicLayout.setVisibility(View.VISIBLE);
                    showNoteAction = true;
                } else {
                    noteTopicLayout.setVisibility(View.GONE);
                    showNoteAction = false;
                }
            } else {
                showNoteAction = false;
                noteTopicLayout.setVisibility(View.GONE);
            }

            recommendView.setVisibility(View.GONE);
        }


        // Activity items under titleType "1" or "12" reuse recommendView with the literal activity
        // text; this has to follow the titleType "12" block, which hides recommendView.
        if ((StringUtils2.isEqual(titleType, "1") || StringUtils2.isEqual(titleType, "12")) && dynamicDataInfo.getIsActivity() == 1) {
            showNoteAction = false;
            noteTopicLayout.setVisibility(View.GONE);
            recommendView.setVisibility(View.VISIBLE);
            recommendView.setText("活动");
        }


        // Sync label for the viewer's own notes: the syncing label when ChatSyncManager reports
        // this cid as being synced, the unsynced label when the local Note has editStatus 1 or 3,
        // otherwise no label. The notebook row is hidden or restored only when showNoteAction
        // allows it, so a row hidden by earlier rules stays hidden.
        if (type == 2) {
            if (StringUtils2.isEqual(dynamicDataInfo.getNote().getCreaterPuid(), currentPuid)) {
                Note note = noteManager.getNote(dynamicDataInfo.getNote().getCid());
                if (StringUtils2.isEqual(ChatSyncManager.getInstance().getSyncingNoteCid(), dynamicDataInfo.getNote().getCid())) {
                    if (showNoteAction) {
                        noteTopicLayout.setVisibility(View.GONE);
                    }
                    uploadingView.setText("同步中");
                    uploadingView.setVisibility(View.VISIBLE);
                } else if (note != null && (note.getEditStatus() == 1 || note.getEditStatus() == 3)) {
                    if (showNoteAction) {
                        noteTopicLayout.setVisibility(View.GONE);
                    }
                    uploadingView.setText("未同步");
                    uploadingView.setVisibility(View.VISIBLE);
                } else {
                    uploadingView.setVisibility(GONE);
                    if (showNoteAction) {
                        noteTopicLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Other users' notes never show a sync label.
                uploadingView.setVisibility(GONE);
                if (showNoteAction) {
                    noteTopicLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Runs last so the handlers are attached after all visibility decisions for this item.
        bindClickListeners();
    }

    private void setHighlightedText(String text, TextView tv, final PrefixItem.PrefixFolder folder, DynamicDataInfo dynamicDataInfo) {

        if (text == null || StringUtils2.isEmpty(text.toString())) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setVisibility(View.VISIBLE);
        CharSequence sp = KeywordHighlighter.highlight(context, text);
        try {
            if (folder != null&&!StringUtils2.isEmpty(folder.folderName)){
                    int start = text.indexOf(folder.folderName);
                    if (start < 0) {
                        return;
                    }
                    SpannableString spanText = new SpannableString(sp);
                    spanText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openFolder(folder);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(Color.parseColor("#0099FF"));
                        }
                    }, start, start + folder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(spanText);
                }else {
                tv.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除ClickableSpan和事件
     *
     * @param tv
     */
    private void clearClickableSpan(TextView tv) {
        CharSequence oldText = tv.getText();
        try {
            SpannableString spanText = new SpannableString(oldText);
            spanText.setSpan(null, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setMovementMethod(null);
            tv.setText(spanText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开话题的目录
     *
     * @param folder
     */
    private void openFolder(PrefixItem.PrefixFolder folder) {
        AppLauncher.openFolder(context, folder.circleId, (int) folder.folderId, folder.folderName, null);
    }

    private TextView topicCreatorView;

    /**
     * Loads the group logo into the group avatar, passing the default head drawable as the image
     * fallback resource.
     */
    private void loadCircleLogo(final Group4Newest group) {
        ActivityUtils.loadImage(getContext(), group.getLogo(), groupAvatarView, R.drawable.icon_user_head_portrait);
    }

    public View suffixIconLabel;

    /**
     * 绑定 话题 数据显示
     */
    private void bindTopic(final Topic4Newest topic, Group4Newest circle, final boolean animFlower) {

        avatarView.setVisibility(GONE);
        groupAvatarView.setVisibility(View.VISIBLE);
        topicCreatorView.setVisibility(View.VISIBLE);
        creatorView.setVisibility(GONE);
        dropdownIcon.setVisibility(GONE);
        attentionIcon.setVisibility(GONE);

        List<TopicImage> contentImgs = topic.getContent_imgs();

        List<Attachment> attachmentList = topic.getAttachment();
        // Index of the first type-29 attachment, or -1; it decides what the image grid shows and
        // where the attachment list handed to attachmentView starts.
        int specialIndex = findSpecialAttachmentIndex(attachmentList);

        if (contentImgs != null && !contentImgs.isEmpty()) {
            imageLayout.setVisibility(View.VISIBLE);
            // The grid is told to show a count label when there are more than six images in total;
            // for example 9 images gives true and 6 gives false.
            boolean showCountLabel = topic.getContent_imgs_size() > 6;
            if (specialIndex == -1) {
                imageLayout.setTopicImages(contentImgs, null, showCountLabel);
            } else {
                imageLayout.setTopicImages(contentImgs, attachmentList.get(specialIndex), showCountLabel);
            }
            titleView.setMaxLines(2);
            contentView.setMaxLines(3);
            folderView.setMaxLines(3);
        } else if (attachmentList != null && !attachmentList.isEmpty()) {
            if (specialIndex == -1) {
                imageLayout.setVisibility(View.GONE);
            } else {
                imageLayout.setNoteImages(null, attachmentList.get(specialIndex), false);
                imageLayout.setVisibility(View.VISIBLE);
            }
            titleView.setMaxLines(2);
            contentView.setMaxLines(3);
            folderView.setMaxLines(3);
        } else {
            imageLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
            folderView.setMaxLines(5);
        }

        if (circle != null) {
            notebookView.setText(circle.getName());
        }
        notebookView.setVisibility(View.VISIBLE);
        topicCreatorView.setText(topic.getCreaterName());
        topicCreatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creator id is turned into a string by concatenation before being passed with
                // the creator puid.
                LoginInfoActivity.start(context, topic.getCreaterId() + "", topic.getCreate_puid());
            }
        });
        timeView.setText(TimeFormatter.formatTime(topic.getUpdate_time()));


        groupAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onOpenSource(dynamicDataInfo);
                }
            }
        });

        // The read count is shown when either the login user id or the login puid matches the
        // topic creator; for everyone else it stays hidden from the reset in setDynamicDataInfo.
        if (StringUtils2.isEqual(topic.getCreaterId() + "", loginUserId) || StringUtils2.isEqual(topic.getCreate_puid() + "", loginAccount)) {
            String text = getResources().getString(R.string.topiclist_code_Read) + CountFormatter.format(topic.getReadPersonCount());
            readCountView.setVisibility(VISIBLE);
            readCountView.setText(text);
            // A positive count opens TopicReadersActivity with the topic id and count; a count of
            // 0 hides the label and clears its handler.
            if (topic.getReadPersonCount() > 0) {
                readCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TopicReadersActivity.class);
                        intent.putExtra("topicId", topic.getId() + "");
                        intent.putExtra("readCount", topic.getReadPersonCount());
                        ActivityLauncher.start(context, intent);
                    }
                });
            }else {
                readCountView.setVisibility(GONE);
                readCountView.setOnClickListener(null);
            }
        }

        flowerView.setVisibility(View.GONE);

        if (circle != null) {
            loadCircleLogo(circle);
        }

        String content = topic.getContent();

        String title = topic.getTitle();
        if (StringUtils2.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            KeywordHighlighter.setText(titleView, title);
        }

        List<PrefixItem> prefixList = topic.getPrefix();
        String folderContent = null;
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix is examined, and only prefix type 1 yields a folder whose name is
        // shown.
        if (prefixList != null && !prefixList.isEmpty() && prefixList.get(0) != null) {
            if (prefixList.get(0).getPrefixType() == 1) {
                prefixFolder = prefixList.get(0).getPrefixFolder();
                folderContent = prefixFolder.folderName;
            }
        }

        // The content area is hidden only when there is neither a prefix nor content, so a prefix
        // of another type still keeps it visible even though no folder text appears.
        if ((prefixList == null || prefixList.isEmpty()) && StringUtils2.isEmpty(content)) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (StringUtils2.isEmpty(folderContent)) {
                folderView.setVisibility(GONE);
            } else {
                folderView.setVisibility(VISIBLE);
                folderView.setText(folderContent);
                final PrefixItem.PrefixFolder folder = prefixFolder;
                folderView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFolder(folder);
                    }
                });
            }

            // Topic with no content but a folder prefix: the content line shows just the folder
            // name, coloured across its full length.
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(GONE);
                try {
                    if (!StringUtils2.isEmpty(folderContent)&&folderContent != null) {
                        contentView.setVisibility(VISIBLE);
                        SpannableString spanString = new SpannableString(folderContent);
                        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0, folderContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentView.setText(spanString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                contentView.setVisibility(VISIBLE);
                try {
                    // The folder name is put in front of the content and coloured alone; for
                    // example folder "Notes" and content "Hello" give "NotesHello" with the colour
                    // span on indices 0 to 5.
                    if (!StringUtils2.isEmpty(folderContent)&&folderContent != null) {
                        content = folderContent + content;
                        SpannableString spanString = new SpannableString(content);
                        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0, folderContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentView.setText(spanString);
                    } else {
                        contentView.setText(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The attachment view shows only when the topic has attachments.
        if (attachmentList != null && !attachmentList.isEmpty()) {
            NoteViewHelper.showAttachmentView(attachmentView);
        } else {
            attachmentView.setVisibility(View.GONE);
        }
        // A type-29 attachment at index 0 is already drawn by the image grid, so the list is
        // passed with 1 instead of 0 when more attachments follow, and the view is hidden when it
        // was the only one.
        if (specialIndex == 0) {
            if (attachmentList.size() > 1) {
                attachmentView.setAttachments(attachmentList, 1);
            } else {
                attachmentView.setVisibility(View.GONE);
            }
        } else {
            attachmentView.setAttachments(attachmentList, 0);
        }

        // Topics never show a last reply here; the resulting hidden comment row makes
        // setDynamicDataInfo collapse the block below the content.
        setLastReplyView(null);

        // An isPraise of 0 shows the outline praise icon; any other value shows the filled one.
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        // Counts of zero or less show the plain label string instead of a number; the reply count
        // follows the same rule.
        if (topic.getPraise_count() <= 0) {
            praiseCountView.setText(R.string.topic_like);
        } else {
            praiseCountView.setText(CountFormatter.format(topic.getPraise_count()));
        }

        if (topic.getReply_count() <= 0) {
            replyCountView.setText(R.string.topic_review);
        } else {
            replyCountView.setText(CountFormatter.format(topic.getReply_count()));
        }
        notebookView.setCompoundDrawables(null, null, null, null);
        // This replaces the circle name set earlier, so the label ends up with the topic's circle
        // name; its drawables are cleared because bindNote puts a down arrow on the same view.
        notebookView.setText(topic.getCircleName());
    }

    /**
     * 绑定 笔记数据显示
     */
    private void bindNote(NoteInfo note, boolean flowerIncrement) {
        avatarView.setVisibility(View.VISIBLE);
        groupAvatarView.setVisibility(GONE);
        topicCreatorView.setVisibility(GONE);
        creatorView.setVisibility(View.VISIBLE);
        creatorView.setMaxEms(6);
        attentionIcon.setImageResource(R.drawable.icon_attention_avatars);
        // Only the tags "note_topic", "note" and "topic" switch to the right info layout and point
        // the notebook row at onOpenSource; setDynamicDataInfo then sets a new row handler and
        // overrides the right info block by ownership.
        if (!StringUtils2.isEmpty(tag) && (tag.equals("note_topic") || tag.equals("note") || tag.equals("topic"))) {
            rightInfoLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            iconLabel.setVisibility(GONE);
            dropdownIcon.setVisibility(View.GONE);
            attentionIcon.setVisibility(GONE);
            noteTopicView.setText(note.getNotebookName());
            noteTopicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onOpenSource(dynamicDataInfo);
                    }
                }
            });
        }

        List<NoteImage> imgs = note.getImgs();

        ArrayList<Attachment> attachmentList = note.getAttachment();
        int specialIndex = findSpecialAttachmentIndex(attachmentList);
        // Same image and line-limit rules as topics, except that folderView's line limit is left
        // as it was.
        if (imgs != null && !imgs.isEmpty()) {
            imageLayout.setVisibility(View.VISIBLE);
            boolean showLabel = note.getImgs_size() > 6;
            if (specialIndex == -1) {
                imageLayout.setNoteImages(imgs, null, showLabel);
            } else {
                imageLayout.setNoteImages(imgs, attachmentList.get(specialIndex), showLabel);
            }
            titleView.setMaxLines(2);
            contentView.setMaxLines(3);
        } else if (attachmentList != null && !attachmentList.isEmpty()) {
            if (specialIndex == -1) {
                imageLayout.setVisibility(View.GONE);
            } else {
                imageLayout.setNoteImages(null, attachmentList.get(specialIndex), false);
                imageLayout.setVisibility(View.VISIBLE);
            }
            titleView.setMaxLines(2);
            contentView.setMaxLines(3);
        } else {
            imageLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
        }

        creatorView.setText(note.getCreaterName());
        // Both the name and the avatar open LoginInfoActivity with the creator puid as the "puid"
        // extra, started straight from the view's context.
        creatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });
        timeView.setText(TimeFormatter.formatTime(note.getUpdateTime()));
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                getContext().startActivity(intent);

            }
        });

        // The flower view is built from the creator id and name plus the flower data's puid; the
        // third argument is 1 only when flowerIncrement is true, which it is not on the shown call
        // path.
        if (note.getFlowerData() != null) {
            UserInfo user = new UserInfo();
            user.setId(note.getCreaterId());
            user.setRealName(note.getCreaterName());
            user.setPuid(note.getFlowerData().getPuid());
            flowerView.setFlowerData(note.getFlowerData().getCount(), user, flowerIncrement ? 1 : 0);
            flowerView.setVisibility(View.VISIBLE);
        } else {
            flowerView.setVisibility(View.GONE);
        }

        // Ownership here is judged by the creator puid against loginAccount only. A count of 0
        // still shows the label but without a click handler, while a positive count opens
        // NoteReadersActivity with the note cid and count.
        if (StringUtils2.isEqual(note.getCreaterPuid() + "", loginAccount)) {
            String text = getResources().getString(R.string.topiclist_code_Read) + CountFormatter.format(note.getReadPersonCount());
            readCountView.setVisibility(VISIBLE);
            readCountView.setText(text);
            if (note.getReadPersonCount() > 0) {
                readCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NoteReadersActivity.class);
                        intent.putExtra("noteId", note.getCid());
                        intent.putExtra("readCount", note.getReadPersonCount());
                        ActivityLauncher.start(context, intent);
                    }
                });
            }else {
                readCountView.setOnClickListener(null);
            }
        } else {
            readCountView.setVisibility(GONE);
            readCountView.setOnClickListener(null);
        }

        loadAvatar(note.getCreaterPic());
        String content = note.getContent();
        String title = note.getTitle();
        if (StringUtils2.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            KeywordHighlighter.setText(titleView, title);
        }

        // Empty content hides the whole content area. Otherwise the folder line, which only topics
        // use, is hidden, and blank lines are collapsed before display.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
            contentLayout.setVisibility(GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            folderView.setVisibility(GONE);

            content = trimTrailingNewlines(content);

            // Content made only of whitespace trims down to an empty string, so the content area
            // is hidden just as for missing content.
            if (StringUtils2.isEmpty(content)) {
                contentView.setVisibility(View.GONE);
                contentLayout.setVisibility(GONE);
            } else {
                KeywordHighlighter.setText(contentView, content);
            }
        }

        if (note.getAttachment() != null && !note.getAttachment().isEmpty()) {
            note.getAttachment();
        }
        // For notes the attachment view also gets the note cid and the CODE_1 source, which the
        // reset in setDynamicDataInfo cleared.
        if (attachmentList != null && !attachmentList.isEmpty()) {
            NoteViewHelper.showAttachmentView(attachmentView);
            attachmentView.setCurrentId(note.getCid());
            attachmentView.setFrom(ExtraConstants.CODE_1);
        } else {
            attachmentView.setVisibility(View.GONE);
        }
        // Same type-29 rule as topics: an index-0 special attachment is left out of attachmentView
        // or hides the view when it stands alone.
        if (specialIndex == 0) {
            if (attachmentList.size() > 1) {
                attachmentView.setAttachments(attachmentList, 1);
            } else {
                attachmentView.setVisibility(View.GONE);
            }
        } else {
            attachmentView.setAttachments(attachmentList, 0);
        }
        // Unlike topics, notes show their last reply, so the below-content block stays visible
        // when one exists.
        setLastReplyView(note.getLastReply());

        if (note.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        if (note.getPraise_count() <= 0) {
            praiseCountView.setText(R.string.topic_like);
        } else {
            praiseCountView.setText(CountFormatter.format(note.getPraise_count()));
        }

        if (note.getReply_count() <= 0) {
            replyCountView.setText(R.string.topic_review);
        } else {
            replyCountView.setText(CountFormatter.format(note.getReply_count()));
        }

        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without this the arrow would have empty bounds and draw nothing.
        Drawable drawable = getResources().getDrawable(
                R.drawable.dynamic_down_arrow_ss);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        notebookView.setCompoundDrawables(null, null, drawable, null);
        notebookView.setText(note.getNotebookName());

    }

    /**
     * 合并连续的空行，并去掉末尾的换行；内容全为空白时返回空串
     *
     * @param text
     * @return
     */
    public static String trimTrailingNewlines(String text) {
        if (text == null) {
            return "";
        }
        Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
        Matcher matcher = pattern.matcher(text);
        String newText = matcher.replaceAll("\r\n");

        if (StringUtils2.isEmpty(newText.trim())) {
            newText = "";
        }

        // 把最后的空行去掉
        if (!StringUtils2.isEmpty(newText) && newText.charAt(newText.length() - 1) == '\n') {
            newText = newText.substring(0,
                    newText.length() - 1);
        }
        return newText;
    }

    /**
     * 查找类型为29的特殊附件
     *
     * @param attachmentList
     * @return 返回特殊附件的索引，没有则返回-1
     */
    private int findSpecialAttachmentIndex(List<Attachment> attachmentList) {
        if (attachmentList == null || attachmentList.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < attachmentList.size(); i++) {
            Attachment att = attachmentList.get(i);
            if (att.getAttachmentType() == 29) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A non-null reply shows the name with a full-width colon, the content passed through
     * SmileUtils (or the literal image placeholder when the content is empty) and a formatted
     * time. Null hides the comment row, which setDynamicDataInfo then uses to collapse the block
     * below the content.
     */
    private void setLastReplyView(LastReply reply) {
        if (reply != null) {
            commentLayout.setVisibility(VISIBLE);
            commentNameView.setText(reply.getName() + "：");
            if (StringUtils2.isEmpty(reply.getContent())) {
                commentView.setText("[图片]");
            } else {
                commentView.setText(SmileUtils.getSmiledText(getContext(), reply.getContent(), true));
            }
            commentTimeView.setText(TimeFormatter.formatReplyTime(reply.getTime(), getContext()));
        } else {
            commentLayout.setVisibility(GONE);
        }
    }

    private void loadAvatar(String icon) {
        ActivityUtils.loadImage(getContext(), icon, avatarView, R.drawable.icon_user_head_portrait);
    }

    /**
     * Handlers read this field when clicked, so it can be set before or after setDynamicDataInfo.
     */
    public void setContentItemListener(DynamicItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Read only inside setDynamicDataInfo, so a change takes effect at the next binding.
     */
    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }

    /**
     * 显示是否在同步中的文字
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(NoteStatusEvent event) {
        if (!attached) return;
        if (dynamicDataInfo.getType() == 2) {
            if (StringUtils2.isEqual(dynamicDataInfo.getNote().getCid(), event.getCid())) {
                int status = event.getStatus();
                if (status == 0) {
                    uploadingView.setText("同步中");
                    uploadingView.setVisibility(VISIBLE);
                    noteTopicLayout.setVisibility(GONE);
                } else if (status == 1) {
                    uploadingView.setVisibility(GONE);
                    if (showNoteAction) {
                        noteTopicLayout.setVisibility(View.VISIBLE);
                    }
                } else if (status == 2) {
                    uploadingView.setText("未同步");
                    uploadingView.setVisibility(VISIBLE);
                    noteTopicLayout.setVisibility(GONE);
                }
            }
        }
    }

}
