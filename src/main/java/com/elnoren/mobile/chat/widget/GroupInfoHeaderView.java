/*
 * Builds the header of a conversation settings screen, either for a group through setGroupData or
 * for one contact through setPersonData, by inflating one layout and showing or hiding its rows.
 * Group options such as silence, join verification and QR-code visibility are stored as JSON keys
 * in the group description and written through saveGroupDescription, which sends a silent command
 * message to the group when the write succeeds. The QR invite code comes from an HTTP call in
 * loadGroupQRCode and is kept in inviteInfo, which sharing and the expiry date picker need first.
 * Clicks and switch changes go to onClick and onCheckedChanged, and actions the host screen must
 * handle go out through GroupInfoHeaderListener.
 */
package com.elnoren.mobile.chat.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.ChatHelper;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.ChatGroupConfig;
import com.elnoren.mobile.chat.event.GroupSilentEvent;
import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.chat.util.ChatConfigHelper;
import com.elnoren.mobile.chat.util.MessageFactory;
import com.elnoren.mobile.chat.util.MutedGroupStore;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话信息页头部视图
 */
public class GroupInfoHeaderView extends RelativeLayout implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Context given to the constructor; it is used to start activities and to build dialogs and
     * HTTP tasks.
     */
    protected Context context;

    protected View headerView;
    protected RelativeLayout groupNameLayout;
    /**
     * Filled by setGroupData, which adds a right arrow drawable only when the current user owns
     * the group.
     */
    public TextView groupNameText;

    public RelativeLayout silentLayout; // 禁言布局
    private SwitchButton silentSwitch; // 禁言按钮

    public RelativeLayout noDisturbingLayout;
    public TextView memberLabelText;
    public TextView memberCountText;
    public ViewGroup memberLayout;
    public ViewGroup actionHistoryLayout;
    public ViewGroup needVerifyLayout;
    public ViewGroup clearRecordLayout;
    public ViewGroup searchRecordLayout;
    public SearchBar searchBar;
    private SwitchButton noDisturbingSwitch;
    private TextView clearRecordText;
    private TextView actionHistoryText;
    public ViewGroup transferGroupLayout; // 转让群组
    /**
     * Shown only in the owner branch of setGroupData, and only when the logged-in user's id equals
     * the literal checked there.
     */
    public ViewGroup clearNotInUnitLayout;

    private ViewGroup groupInfoLayout;
    private RelativeLayout qrCodeRow;
    private TextView qrLabelText;
    private SwitchButton qrSwitch;
    private SwitchButton needVerifySwitch;
    private ViewGroup qrCodeContainer;

    private ImageView qrImage;
    private ImageView qrArrow;
    private TextView qrIntroText;
    private TextView qrInstructionsText; // “如何扫码加入群聊？”说明文字
    public TextView expireDateText; // 群二维码过期时间提示文字
    private TextView settingText;// 群二维码 过期时间设置
    protected TextView instructionsText; // 群二维码分享
    /**
     * Its visibility follows qrExpanded: the QR load and close callbacks show or hide it together
     * with the arrow icon.
     */
    private View qrDetailLayout;

    private TextView inviteCodeText;
    private SwitchButton stickSwitch;
    private ViewGroup addMemberLayout;

    /**
     * May be null; every call through it is guarded, so events are dropped until
     * setGroupInfoHeaderListener is called.
     */
    private GroupInfoHeaderListener headerListener;
    /**
     * Set by setGroupData and null in person mode; the QR, silence, verification and history
     * handlers dereference it without a check.
     */
    private EMGroup group;
    private ContactPersonInfo person;
    /**
     * Assigned only when loadGroupQRCode gets result 1. closeGroupQRCode, the share action and
     * DateSetListener all do nothing while it is null.
     */
    private ImInviteCodeInfo inviteInfo;
    private boolean pendingUpdate = false;
    /**
     * Flipped rather than assigned in the QR callbacks and the row click, so each success path
     * toggles the expanded state once.
     */
    private Boolean qrExpanded = false;// 是否展开群二维码view
    /**
     * Created on the thread that builds the view, so the delayed resend in sendSilentCommand runs
     * on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Cleared each time confirmSilentOff opens a dialog and set by its positive button; the
     * dismiss listener reads it to decide whether to turn the switch back on.
     */
    private boolean silentConfirmed = false;

    /**
     * Singleton that supplies group names and pictures and writes group descriptions to the
     * server.
     */
    protected ChatContactManager chatGroupManager;

    protected ContactManager contactManager;

    /**
     * Read once in init; setGroupData compares it with the group owner to choose the owner-only
     * name arrow.
     */
    protected String currentUserId;

    /**
     * Each constructor calls init, so views and managers exist before any setter runs.
     */
    public GroupInfoHeaderView(Context context) {
        super(context);
        this.init(context);
    }

    public GroupInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public GroupInfoHeaderView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    /**
     * Order matters: managers are fetched before bindViews, and bindViews must run before
     * setGroupData or setPersonData, which use the bound fields.
     */
    protected void init(Context context) {
        this.context = context;
        this.chatGroupManager = ChatContactManager.getInstance(this.context);
        this.contactManager = ContactManager.getInstance(this.context);
        // Inflated without a parent, so the root's own layout params are lost; addView then
        // supplies full width and content height explicitly.
        this.headerView = LayoutInflater.from(context).inflate(
                R.layout.view_conversation_info_header, null);
        this.addView(this.headerView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.bindViews(this.headerView);
        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        GroupInfoHeaderView.this.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
        currentUserId = ApiUrls.getUid(getContext());
    }

    /**
     * Looks up every child row and attaches this view as the click or checked-change listener, so
     * one onClick and one onCheckedChanged method dispatch on view identity.
     */
    protected void bindViews(View headerView) {
        this.searchBar = (SearchBar) headerView.findViewById(R.id.searchBar);
        this.groupNameLayout = (RelativeLayout) headerView
                .findViewById(R.id.rlGroupName);
        this.groupNameText = (TextView) headerView
                .findViewById(R.id.tvGroupName);

        this.qrCodeRow = (RelativeLayout) headerView
                .findViewById(R.id.rlGroupQRCode);
        this.qrLabelText = (TextView) headerView
                .findViewById(R.id.tvLabGroupQRCode);
        this.qrSwitch = (SwitchButton) headerView
                .findViewById(R.id.cbGroupQRCode);
        this.qrCodeContainer = (ViewGroup) headerView
                .findViewById(R.id.llGroupQRCode);
        this.qrArrow = (ImageView) headerView.findViewById(R.id.iv2);
        this.addMemberLayout = (ViewGroup) headerView
                .findViewById(R.id.rlAddMember);
        this.stickSwitch = (SwitchButton) headerView.findViewById(R.id.cbSticks);
        this.needVerifySwitch = (SwitchButton) headerView.findViewById(R.id.cbNeedVerify);
        this.noDisturbingLayout = (RelativeLayout) headerView
                .findViewById(R.id.rlNoDisturbing);
        this.noDisturbingSwitch = (SwitchButton) headerView
                .findViewById(R.id.cbNoDisturbing);
        this.clearRecordText = (TextView) headerView
                .findViewById(R.id.tvClearChatRecord);
        this.actionHistoryText = (TextView) headerView.findViewById(R.id.tvActionHistory);
        groupInfoLayout = (ViewGroup) headerView.findViewById(R.id.vg_group_info);
        this.memberLayout = (ViewGroup) headerView.findViewById(R.id.rlGroupMember);
        this.needVerifyLayout = (ViewGroup) headerView.findViewById(R.id.rlNeedVerify);
        this.actionHistoryLayout = (ViewGroup) headerView.findViewById(R.id.vgActionHistory);
        this.clearRecordLayout = (ViewGroup) headerView.findViewById(R.id.vgClearChatRecord);
        this.searchRecordLayout = (ViewGroup) headerView.findViewById(R.id.vgSearchChatRecord);
        this.memberLabelText = (TextView) headerView
                .findViewById(R.id.tvMemberLable);
        this.memberCountText = (TextView) headerView
                .findViewById(R.id.tvGroupMemberCount);
        this.qrIntroText = (TextView) headerView
                .findViewById(R.id.tvQRCodeIntro);
        this.expireDateText = (TextView) headerView.findViewById(R.id.tvQRCodeExpiryDate);
        this.settingText = (TextView) headerView.findViewById(R.id.tvSetting);
        this.qrInstructionsText = (TextView) headerView
                .findViewById(R.id.tvQRCodeInstructions);
        this.inviteCodeText = (TextView) headerView
                .findViewById(R.id.tvInviteCode);
        this.qrImage = (ImageView) headerView.findViewById(R.id.ivGroupQRCode);
        this.qrDetailLayout = headerView.findViewById(R.id.vgGroupQRCodeDetail);
        this.instructionsText = (TextView) headerView.findViewById(R.id.tvInstructions);
        this.transferGroupLayout = (ViewGroup) headerView.findViewById(R.id.vgTransferGroup);
        // The share text stays hidden until setGroupData shows it, so person mode never offers a
        // group share.
        this.instructionsText.setVisibility(View.GONE);

        this.noDisturbingSwitch.setOnCheckedChangeListener(this);
        this.clearRecordText.setOnClickListener(this);
        this.actionHistoryText.setOnClickListener(this);
        this.actionHistoryText.setVisibility(View.GONE);

        this.silentLayout = (RelativeLayout) ViewUtils.findView(this, R.id.rlSilent);
        this.silentSwitch = (SwitchButton) ViewUtils.findView(this, R.id.cbSilent);
        this.clearNotInUnitLayout = (ViewGroup) findViewById(R.id.vgClearNotInMyUnit);
        this.silentSwitch.setOnCheckedChangeListener(this);
        this.addMemberLayout.setOnClickListener(this);

        // The member search bar appears only in group mode; setGroupData makes it visible.
        searchBar.setVisibility(GONE);
        this.searchBar.setOnClickListener(this);
        this.qrInstructionsText.setOnClickListener(this);
        this.settingText.setOnClickListener(this);
        this.instructionsText.setOnClickListener(this);
        // A click listener, not a checked-change listener, so setChecked in setGroupData does not
        // trigger saveNeedVerify; only a user tap saves the value.
        this.needVerifySwitch.setOnClickListener(this);
        this.transferGroupLayout.setOnClickListener(this);
        this.clearNotInUnitLayout.setOnClickListener(this);
        // findViewById returns null when the layout has no such id, so this row is guarded here
        // and in setPersonData.
        if (searchRecordLayout != null) {
            searchRecordLayout.setOnClickListener(this);
        }

        searchBar.setSearchText("搜索群成员");
    }

    /**
     * 设置群聊的数据
     *
     * @param group, 群对象
     */
    public void setGroupData(final EMGroup group) {
        // A null group returns at once and leaves the header as it was.
        if (group == null)
            return;
        searchBar.setVisibility(VISIBLE);
        groupInfoLayout.setVisibility(VISIBLE);
        memberLayout.setVisibility(VISIBLE);
        actionHistoryText.setVisibility(VISIBLE);
        noDisturbingSwitch.setVisibility(VISIBLE);
        this.group = group;
		// Only the owner sees the arrow next to the name; the click below reports to the listener
		// for every user.
		if (this.group.getOwner().equals(currentUserId)) {
			groupNameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(
							R.drawable.ic_group_info_right_arrow), null);
			groupNameText.setCompoundDrawablePadding(ScreenUtil
					.dpToPx(context, 6f));
		} else {
			groupNameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		}
		groupNameLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (headerListener != null) {
					headerListener.onGroupNameClick(group);
				}
			}
		});
        // Unnamed groups show a placeholder label; any exception while reading the name is printed
        // and the previous text stays.
        try {
            if (ChatGroupManager.isUnnamed(group))
                this.groupNameText.setText("未命名");
            else
                this.groupNameText.setText(group.getGroupName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because the listener is already attached, a change here runs onCheckedChanged, which
        // finds the id already listed (or absent) and saves the same list again.
        List<String> mutedGroups = MutedGroupStore.getMutedGroups();
        if (mutedGroups != null && mutedGroups.contains(group.getGroupId())) {
            this.noDisturbingSwitch.setChecked(true);
        } else {
            this.noDisturbingSwitch.setChecked(false);
        }

        // While the group is in folder 1002 the switch cannot be clicked; nothing in this class
        // makes it clickable again.
        if (ConversationFolderManager.getInstance(context).isInFolder(group.getGroupId(), 1002)) {
            noDisturbingSwitch.setClickable(false);
        }

        String userId = ApiUrls.getUid(context);
        // A locked group, by its ChatGroupConfig, hides the add-member row for everyone, owner
        // included.
        if (isGroupLocked()) { // 首先判断 群 Group是否被锁定
            addMemberLayout.setVisibility(GONE);
        } else {
            addMemberLayout.setVisibility(VISIBLE);
        }
        instructionsText.setVisibility(VISIBLE);
        // The owner branch shows the editing controls; the non-owner branch below shows only a
        // read-only QR row.
        if (group.getOwner().equals(userId)) {
            this.silentLayout.setVisibility(VISIBLE);
            this.qrSwitch.setOnCheckedChangeListener(this);
            this.qrSwitch.setVisibility(VISIBLE);
            settingText.setVisibility(VISIBLE);
            qrCodeContainer.setVisibility(GONE);
            // The listener is detached so restoring the saved state does not call
            // saveSilentSetting and send a command. Only the on state is restored; the switch is
            // never set off here.
            if (ChatGroupManager.isSilent(group)) {
                silentSwitch.setOnCheckedChangeListener(null);
                silentSwitch.setChecked(true);
                silentSwitch.setOnCheckedChangeListener(this);
            }
            // When QR display is enabled, the owner's code loads at once with type 1; on success
            // the callback turns the switch on and expands the detail.
            if (ChatGroupManager.isShowQRCode(group)) { //显示群二维码
                loadGroupQRCode(group, 1);
            }
            // Safe to set directly because this switch saves only through its click listener, not
            // on checked change.
            if (ChatGroupManager.isNeedVerify(group)) {
                needVerifySwitch.setChecked(true);
            }
            // Transfer needs another member to receive ownership, so it shows only when the count
            // is above 1.
            if (group.getMemberCount() > 1) {
                transferGroupLayout.setVisibility(VISIBLE);
            } else {
                transferGroupLayout.setVisibility(GONE);
            }
            needVerifyLayout.setVisibility(VISIBLE);

            if (TextUtils.equals(LoginManager.getInstance(getContext()).getCurrentUser().getId(), "1385")) {
                clearNotInUnitLayout.setVisibility(VISIBLE);
            }
        } else {
            // Non-owners expand and collapse the code by tapping the row; the row itself exists
            // only when the owner enabled QR display.
            qrCodeRow.setOnClickListener(this);
            this.silentLayout.setVisibility(GONE);
            this.qrSwitch.setVisibility(GONE);
            transferGroupLayout.setVisibility(GONE);
            qrCodeContainer.setVisibility(VISIBLE);
            needVerifyLayout.setVisibility(GONE);
            if (ChatGroupManager.isShowQRCode(group)) { //显示群二维码
                this.qrCodeRow.setVisibility(VISIBLE);
            } else {
                this.qrCodeRow.setVisibility(GONE);
            }
        }
    }

    /**
     * 显示邀请码
     */
    public void showInviteCode(final ImInviteCodeInfo inviteInfo) {
        // The white drawable fills the frame until the remote image arrives.
        qrImage.setImageDrawable(new ColorDrawable(Color.WHITE));//先以白色占位
        String urlStr = inviteInfo.getCode2Url();
        int qrSize = ScreenUtil.dpToPx(context, 202);
        if (!TextUtils.isEmpty(urlStr)) {
            // The literal "origin" in the URL is swapped for the pixel size; for example 202 dp at
            // density 3 gives 606, so "origin" becomes "606_606". An empty URL is passed on
            // unchanged.
            urlStr = urlStr.replace("origin", qrSize + "_" + qrSize);
        }
        DisplayUtil.loadImage(qrImage, urlStr);
        SpannableString ss = new SpannableString("使用示例校园客户端首页右上角的扫一扫");
        // Characters 2 through 6 get the ARGB color; the end index 7 is exclusive.
        ss.setSpan(new ForegroundColorSpan(0xFF0099FF), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        qrIntroText.setText(ss);
        inviteCodeText.setText(inviteInfo.getInviteCode());
        showExpireDate(inviteInfo.getExpireTime());
    }

    /**
     * Formats epoch milliseconds to minute precision in the device's default time zone and locale.
     */
    public void showExpireDate(long timeStamp) {
        String date = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(date);
        String str = sdf.format(new Date(timeStamp));
        expireDateText.setText(str);
    }

    /**
     * 加载群二维码
     */
    private void loadGroupQRCode(final EMGroup group, final int qrType) {
        // Collects at most four avatar URLs from members that ContactManager knows; unknown
        // members are skipped, so small or unknown groups send fewer, and null pictures are still
        // added.
        List<String> members = group.getMembers();
        List<String> avatarUrls = new ArrayList<String>();
        for (String memberId : members) {
            ContactPersonInfo member = contactManager.getContact(memberId);
            if (member == null)
                continue;

            String pic = member.getPic();
            avatarUrls.add(pic);
            if (avatarUrls.size() == 4)
                break;
        }

        try {
            String creatorId = chatGroupManager.getGroupName(group);
            String url = ApiUrls.getGroupInviteCodeUrl(group.getGroupId(), creatorId,
                    avatarUrls, qrType);
            // The callback runs when the request finishes and casts its result to the typed
            // response without a null check.
            new HttpTask<TData<ImInviteCodeInfo>>(context, url,
                    ImInviteCodeInfo.class, new TaskCallback() {
                @Override
                public void onPostExecute(Object object) {
                    TData<ImInviteCodeInfo> info = (TData<ImInviteCodeInfo>) object;
                    int expire = 0;

                    // Success requires result 1 and expire 0: the switch turns on silently, the
                    // detail expands, the code is drawn, and showQRCode is saved if it changed.
                    if (info.getResult() == 1) {
                        inviteInfo = info.getData();
                        expire = inviteInfo.getExpire();
                        if (expire == 0) {
                            setGroupQRCode(true);
                            qrDetailLayout.setVisibility(VISIBLE);
                            qrArrow.setBackgroundResource(R.drawable.ic_more_down);
                            qrExpanded = !qrExpanded;
                            showInviteCode(inviteInfo);
                            saveShowQRCode();
                            return;
                        }
                    }

                    // Every other case turns the switch off and hides the detail. Only result 1
                    // with expire 1 saves showQRCode off; a failed request leaves expire at 0, so
                    // nothing is saved. For example, expire 1 on a group stored as shown writes 0.
                    setGroupQRCode(false);
                    if (expire == 1)
                        saveShowQRCode();
                    qrDetailLayout.setVisibility(GONE);
                    String msg = info.getErrorMsg();
                    if (TextUtils.isEmpty(msg))
                        msg = "获取群二维码失败";
                    ToastUtils2.show(context, msg);
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaching the listener keeps this programmatic change from re-entering onCheckedChanged,
     * which would start another load or close request.
     */
    private void setGroupQRCode(boolean show) {
        qrSwitch.setOnCheckedChangeListener(null);
        qrSwitch.setChecked(show);
        qrSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Without a loaded invite code there is nothing to update, so the call returns and the switch
     * stays off with no request sent.
     */
    private void closeGroupQRCode() {
        if (inviteInfo == null)
            return;

        String url = ApiUrls.getUpdateInviteCodeUrl(group.getGroupId(),
                inviteInfo.getInviteCode(), 1000L);
        new HttpTask<TData<ImInviteCodeInfo>>(context, url,
                ImInviteCodeInfo.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object object) {
                TData<ImInviteCodeInfo> info = (TData<ImInviteCodeInfo>) object;

                // On success the UI collapses, the arrow points right again and showQRCode is
                // saved; on failure the switch and detail are restored to on, since
                // onCheckedChanged already hid the detail before this call.
                if (info.getResult() == 1) {
                    setGroupQRCode(false);
                    qrDetailLayout.setVisibility(GONE);
                    saveShowQRCode();
                    qrArrow.setBackgroundResource(R.drawable.right_arrow);
                    qrExpanded = !qrExpanded;
                    return;
                }

                setGroupQRCode(true);
                qrDetailLayout.setVisibility(VISIBLE);
                String msg = info.getErrorMsg();
                if (TextUtils.isEmpty(msg))
                    msg = "关闭群二维码失败";
                ToastUtils2.show(context, msg);
            }
        }).execute();
    }


    /**
     * 设置单人信息
     */
    public void setPersonData(final ContactPersonInfo person) {
        // Person mode hides the group-only rows and shows clear-record; a null person leaves the
        // header as it was.
        if (person == null)
            return;
        this.groupInfoLayout.setVisibility(GONE);
        this.qrCodeRow.setVisibility(GONE);
        this.person = person;
        this.noDisturbingSwitch.setVisibility(GONE);
        clearRecordLayout.setVisibility(VISIBLE);
        noDisturbingLayout.setVisibility(GONE);
        if (searchRecordLayout != null) {
            // Adds 5 dp of top padding to the search row, since the rows above it are hidden in
            // this mode.
            searchRecordLayout.setPadding(0, ScreenUtil.dpToPx(getContext(), 5), 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's identity; only one branch runs for each click.
        if (v == clearRecordText) {
            confirmClearChatRecord();
        } else if (v == searchBar) {
            if (this.headerListener != null) {
                this.headerListener.onSearchMemberClick();
            }
        } else if (v == qrInstructionsText) {
            Intent intent = new Intent(context, GroupScanInstructionsActivity.class);
            context.startActivity(intent);
        } else if (v == qrCodeRow) {
            // Collapsing is local, but expanding always fetches the code again with type 1, since
            // only a successful load expands the detail.
            if (qrExpanded) {
                qrArrow.setBackgroundResource(R.drawable.right_arrow);
                qrExpanded = !qrExpanded;
                qrDetailLayout.setVisibility(GONE);
            } else {
                loadGroupQRCode(group, 1);
            }
        } else if (v == addMemberLayout) {
            if (this.headerListener != null) {
                this.headerListener.onAddMemberClick();
            }
        } else if (v == settingText) {
            // Formatting today and parsing it back drops the time of day, so both picker limits
            // fall at local midnight.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            String yearString = sdf.format(new Date());

            // 时间推算的基础辅助对象
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy/MM/dd");
            // 最小时间：90天后
            DateTime d1 = DateTime.parse(yearString, fmt).plusDays(90);
            // 最大时间：1年之内
            DateTime d2 = DateTime.parse(yearString, fmt).plusYears(1).toDateTime();

            // DatePickerDialog 的月份从 0 开始
            DatePickerDialog dlg = new DatePickerDialog(context, R.style.CXDatePickerDialog, new DateSetListener(), d1.getYear(), d1.getMonthOfYear() - 1, d1.getDayOfMonth());
            dlg.getDatePicker().setCalendarViewShown(false);
            dlg.getDatePicker().setMinDate(d1.getMillis());
            dlg.getDatePicker().setMaxDate(d2.getMillis());
            dlg.show();
        } else if (v == actionHistoryText) {
            // Opens the group's action history in the web viewer, passing the group id and 3 to
            // build the URL.
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.getActionHistoryUrl(group.getGroupId(), 3));
            params.setUseClientTool(1);
            params.setTitle("活动历史");
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else if (v == instructionsText) {
            if (inviteInfo == null)
                return;
            // Builds a group card with id, name, invite code and pictures and hands it to
            // ForwardHelper as source type 23.
            AttChatGroup attGroup = new AttChatGroup();
            attGroup.setGroupId(group.getGroupId());
            attGroup.setGroupName(chatGroupManager.getGroupName(group));
            // inviteInfo is only set after a successful QR load. Before that, sharing is skipped.
            attGroup.setInviteCode(inviteInfo.getInviteCode());
            List<String> picsList = chatGroupManager.getGroupPics(group, new ArrayList<>());
            attGroup.setListPic((ArrayList<String>) picsList);
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(23);
            sourceData.setAttChatGroup(attGroup);
            ForwardHelper.forward(context, sourceData);
        } else if (v == needVerifySwitch) {
            // Runs after the tap has toggled the switch, so isChecked already holds the new value
            // to save.
            saveNeedVerify();
        } else if (v == qrSwitch) {
            onCheckedChanged(qrSwitch, qrSwitch.isChecked());
        } else if (v == transferGroupLayout) {
            if (headerListener != null) {
                headerListener.onTransferGroupClick();
            }
        } else if (v == clearNotInUnitLayout) {
            confirmClearNotInUnit();
        } else if (v == searchRecordLayout) {
            openChatRecordSearch();
        }
    }

    /**
     * The extra holds the group id, otherwise the person's uid, otherwise null when neither was
     * set.
     */
    private void openChatRecordSearch() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        intent.putExtra("conversationId", group != null ? group.getGroupId() :
                person != null ? person.getUid() : null);
        getContext().startActivity(intent);
    }

    /**
     * Unlike the clear-record dialog, this one is also registered with DialogManager after it is
     * shown.
     */
    private void confirmClearNotInUnit() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.really_clear_not_in_my_unit)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        clearNotInUnit();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        dialog.show();
        DialogManager.getInstance().register(dialog);
    }

    private void confirmClearChatRecord() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.comment_clear_message)
                .setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        clearChatRecord();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * For a group, the last message's time (or now if there is none) is taken before clearing, and
     * a new message from MessageFactory is saved with that time, so the conversation's latest time
     * stays the same. A person's conversation is just cleared. The toast shows even when nothing
     * was found to clear.
     */
    private void clearChatRecord() {
        String conversationId = null;
        if (group != null) {
            conversationId = group.getGroupId();
        } else if (person != null) {
            conversationId = person.getUid();
        }
        if (!TextUtils.isEmpty(conversationId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
            if (conversation != null) {
                if (group != null) {
                    EMMessage lastMessage = conversation.getLastMessage();
                    long time = System.currentTimeMillis();
                    if (lastMessage != null) {
                        time = lastMessage.getMsgTime();
                    }
                    ChatGroupManager.clearConversation(getContext(), conversationId);
                    EMMessage emMessage = MessageFactory.createMessage();
                    emMessage.setMsgTime(time);
                    emMessage.setFrom(ApiUrls.getUid(context));
                    emMessage.setTo(conversationId);
                    ChatGroupManager.saveMessage(emMessage);
                } else {
                    ChatGroupManager.clearConversation(getContext(), conversationId);
                }
            }
        }
        ToastUtils2.show(getContext(), "聊天记录已清空");
    }

    private void clearNotInUnit() {
        if (headerListener != null) {
            headerListener.onClearNotInMyUnit();
        }
    }


    /**
     * An empty or unparsable description falls back to an empty object, so a malformed description
     * is replaced by one that holds only the key written here.
     */
    private void saveSilentSetting() {
        JSONObject json = null;
        String group_Desc = group.getDescription();
        if (!TextUtils.isEmpty(group_Desc)) {
            try {
                json = new JSONObject(group_Desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // Turning silence on saves at once; turning it off goes through confirmSilentOff,
            // which saves only when the user confirms.
            if (silentSwitch.isChecked() == false) {//关闭禁言 二次确认
                confirmSilentOff(json);
            } else {
                json.put("silent", 1);
                saveGroupDescription(group.getGroupId(), json);
                EventBus.getDefault().post(new GroupSilentEvent(group.getGroupId(), silentSwitch.isChecked()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button runs before dismiss, so silentConfirmed is already true when the dismiss
     * listener checks it. Cancel or back leaves it false, and the dismiss listener turns the
     * switch on again. Its listener is attached, so that runs saveSilentSetting's on branch, which
     * writes silent 1 and posts the event again.
     */
    private void confirmSilentOff(final JSONObject json) {
        silentConfirmed = false;
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!silentConfirmed)
                    silentSwitch.setChecked(true);
            }
        });
        confirmDialog.setMessage(R.string.message_chat_talk)
                .setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            json.put("silent", 0);
                            saveGroupDescription(group.getGroupId(), json);
                            EventBus.getDefault().post(new GroupSilentEvent(group.getGroupId(), silentSwitch.isChecked()));
                            silentConfirmed = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void saveNeedVerify() {
        // Returns early when the stored flag already matches the switch, so only a real change
        // reaches the server.
        if (ChatGroupManager.isNeedVerify(group) == needVerifySwitch.isChecked()) {
            return;
        }
        JSONObject json = null;
        String desc = group.getDescription();
        if (!TextUtils.isEmpty(desc)) {
            try {
                json = new JSONObject(desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (json == null) {
            json = new JSONObject();
        }

        try {
            if (needVerifySwitch.isChecked()) {
                json.put("needVerify", 1);
            } else {
                json.put("needVerify", 0);
            }
            saveGroupDescription(group.getGroupId(), json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as saveNeedVerify: a no-op when the stored showQRCode matches the switch,
     * otherwise the whole description is rewritten with the new key.
     */
    private void saveShowQRCode() {
        if (ChatGroupManager.isShowQRCode(group) == qrSwitch.isChecked())
            return;

        JSONObject json = null;
        String desc = group.getDescription();
        if (!TextUtils.isEmpty(desc)) {
            try {
                json = new JSONObject(desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (json == null)
            json = new JSONObject();

        try {
            if (qrSwitch.isChecked())
                json.put("showQRCode", 1);
            else
                json.put("showQRCode", 0);
            saveGroupDescription(group.getGroupId(), json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback result is cast to Boolean. On success it sends a silent command carrying the
     * silent switch's current state, whichever key was saved.
     */
    private void saveGroupDescription(final String groupId, JSONObject json) {
        chatGroupManager.updateGroupDescription(groupId, json, new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                boolean result = (Boolean) obj;
                if (result) {
                    sendSilentCommand(groupId, silentSwitch.isChecked() ? 1 : 0);
                }
            }
        });
    }

    /**
     * Sends a group CMD message with action "silentTalk" and attribute silent set to 0 or 1, then
     * sends the same message object again 100 ms later through the handler.
     */
    private void sendSilentCommand(String groupId, int silent) {
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new EMCmdMessageBody("silentTalk"));
        message.setTo(groupId);
        message.setAttribute("silent", silent);
        EMClient.getInstance().chatManager().sendMessage(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        }, 100);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Group mode keeps the local list and the store in step: a missing id is added to both,
        // otherwise it is removed. The whole list is then saved and ChatHelper is told about it.
        // Person mode does the same with the muted-user list.
        if (buttonView == noDisturbingSwitch) { // 消息免打扰
            if (group != null) {
                List<String> mutedGroupList = MutedGroupStore.getMutedGroups();
                if (mutedGroupList == null)
                    mutedGroupList = new ArrayList<String>();
                String gId = group.getGroupId();
                if (noDisturbingSwitch.isChecked()) {
                    if (!mutedGroupList.contains(gId)) {
                        mutedGroupList.add(gId);
                        MutedGroupStore.addMutedGroup(gId);
                    }
                } else {
                    mutedGroupList.remove(gId);
                    MutedGroupStore.removeMutedGroup(gId);
                }
                MutedGroupStore.saveMutedGroups(mutedGroupList);

                ChatHelper.onMutedGroupsChanged(getContext(), mutedGroupList);
            } else if (person != null) {
                List<String> uids = MutedGroupStore.getMutedUsers();
                if (uids == null) {
                    uids = new ArrayList<>();
                }
                if (noDisturbingSwitch.isChecked()) {
                    if (!uids.contains(person.getUid())) {
                        uids.add(person.getUid());
                    }
                } else {
                    uids.remove(person.getUid());
                }
                MutedGroupStore.saveMutedUsers(uids);
                ChatHelper.onMutedUsersChanged(getContext(), uids);
            }
        } else if (buttonView == silentSwitch) {
            saveSilentSetting();
        } else if (buttonView == qrSwitch) {
            if (qrSwitch.isChecked())
                loadGroupQRCode(group, 0);
            else {
                qrDetailLayout.setVisibility(GONE);
                closeGroupQRCode();
            }
        }
    }

    /**
     * False when no group is set or no config exists for it; otherwise the config's locked flag
     * decides.
     */
    public boolean isGroupLocked() {
        if (group == null) return false;
        ChatGroupConfig groupConfig = ChatConfigHelper.getInstance().getGroupConfig(group.getGroupId());
        if (groupConfig == null) {
            return false;
        }
        return groupConfig.isLocked(); // 群组是否被锁定
    }


    /**
     * Callbacks for actions the header cannot finish itself; onQRCodeExpireDateSet gets the invite
     * code and the end-of-day time chosen in DateSetListener.
     */
    public interface GroupInfoHeaderListener {
        void onQRCodeExpireDateSet(String inviteCode, long expireTime);

        void onHeaderAction();

        void onClearNotInMyUnit();

        void onSearchMemberClick();

        //邀请群成员
        void onAddMemberClick();

        //转让群
        void onTransferGroupClick();

        void onGroupNameClick(EMGroup group);
    }

    /**
     * Replaces any previous listener; passing null turns the callbacks off, since every call is
     * null-checked.
     */
    public void setGroupInfoHeaderListener(GroupInfoHeaderListener listener) {
        this.headerListener = listener;
    }

    /**
     * Hour 24 rolls the lenient Calendar to midnight at the start of the next day. For example,
     * picking day D yields D+1 at 00:00:00 local time. Milliseconds are not cleared, so they carry
     * the current clock's value. Nothing is reported until inviteInfo is loaded.
     */
    private class DateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //24:00 表示所选日期当天结束
            Calendar date = Calendar.getInstance();
            date.set(year, monthOfYear, dayOfMonth, 24, 0, 0);
            if (headerListener != null && inviteInfo != null) {
                headerListener.onQRCodeExpireDateSet(inviteInfo.getInviteCode(), date.getTimeInMillis());
            }
        }
    }
}
