/*
 * Displays one notice's detail on top of the base topic body. initView inflates the layout and
 * binds the widgets, then setData fills the title, sender, receivers, counts, content, images,
 * attachments, praise users and approval panels from a NoticeInfo. User actions are passed to the
 * NoticeBodyListener set through setNoticeBodyListener, and clicks this class does not match go to
 * the base class. The notice stored by setData is shared state that the long-press popup, the
 * unread-reminder callback and the click handlers read later. setFrom2 has to be called before
 * setData, because setData reads from2 only while it runs.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.ChatTimeUtils;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.AppLauncher;
import com.elnoren.mobile.group.ui.TopicBodyBaseView;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.mobile.pref.NoteTextLoader;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.pref.WebPageLauncher;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.util.BookUtils;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情
 */
public class NoticeBodyView extends TopicBodyBaseView {

    /**
     * Root of view_notify_body, inflated once in initView and added as this view's child.
     */
    private View bodyView;

    /**
     * The NoticeInfo most recently passed to setData, or null before that. The popups and the
     * reminder callback read it at the moment they run.
     */
    private NoticeInfo notice;
    private int from;
    /**
     * Compared with ExtraConstants.FROM_GROUP inside setData, so it only has an effect if it is
     * set before setData is called.
     */
    private int from2;
    private String clazzId;
    /**
     * Captured once in initView. setData and showContentPopup compare its puid with the notice
     * creator's puid to decide whether the owner controls appear.
     */
    private UserInfo currentUser;


    /**
     * An EditText used only for display. Soft input is turned off in bindViews so that tapping or
     * selecting the title does not open a keyboard.
     */
    private EditText titleView;
    private TextView senderNameView;
    private TextView senderTimeView;
    private TextView readerCountView, readerNamesView,readerNamesCsView;
    private TextView sendView,sendCsView;
    private TextView editView;
    private TextView retractView;
    private TextView unreadReminderView;

    protected TextView contentView;
    private TextView senderView;
    private View readerCountGroup;
    private View sendNameGroup,sendNameCsGroup;
    protected LinearLayout imageLayout;
    private ImageView praiseTopLine;
    protected AttachmentViewLayout attachmentView;
    private LayoutInflater inflater;
    private Button praiseButton;
    private TextView praiseCountView;
    protected View loadAllView;
    private ApprovalOpinionView approvalOpinionView;
    private Context context;
    /**
     * Screen width minus 24dp, computed in initView. showImages uses it as the widest an image may
     * be laid out, e.g. 1080px at density 3 gives 1080 - 72 = 1008px.
     */
    private int imageMaxWidth;
    /**
     * Rebuilt by every showImages call. Entries are added in image order, so each position matches
     * the index that loadImage gives the click handler.
     */
    private ArrayList<String> imageUrls;
    private ApprovalFlowView approvalFlowView;

    protected View dividerLine;
    private LinearLayout readLayout;
    /**
     * Set to true when a link inside the rendered content is tapped. The next click on editView
     * clears it and returns without calling onEdit.
     */
    private boolean linkClicked = false;

    public NoticeBodyView(Context context) {
        super(context);
    }

    public NoticeBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeBodyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates with a null parent and then adds the view with explicit MATCH_PARENT width and
     * WRAP_CONTENT height, because inflating without a parent discards the root's own layout
     * params.
     */
    @Override
    protected void initView(Context context) {
        currentUser = LoginManager.getInstance(context).getCurrentUser();
        this.context = context;
        inflater = LayoutInflater.from(context);
        bodyView = inflater.inflate(R.layout.view_notify_body, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.addView(bodyView, params);
        // Example: a 1080px-wide screen at density 3 gives 1080 - 24*3 = 1008px.
        imageMaxWidth = ScreenUtil.getScreenWidth(this.context) - ScreenUtil.dp2px(this.context, 24.0F);
        bindViews(bodyView);
        // The listener unregisters itself on the first global layout pass and does nothing else.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Looks up every widget that setData and the popups use and wires up the click handlers. It
     * must run before setData, because every field it assigns is dereferenced there without a null
     * check.
     */
    private void bindViews(View view) {
        titleView = (EditText) view.findViewById(R.id.tvTitle);
        praiseButton = (Button) view.findViewById(R.id.btnPraise);
        praiseCountView = (TextView) view.findViewById(R.id.tv_praise_count);

        titleView.setOnClickListener(this);
        contentView = (TextView) view.findViewById(R.id.tvContent);
        contentView.setOnClickListener(this);
        senderNameView = (TextView) view.findViewById(R.id.tv_sender_name);
        senderTimeView = (TextView) view.findViewById(R.id.tv_sender_time);
        readerCountGroup = view.findViewById(R.id.vg_reader_count);
        sendNameGroup = view.findViewById(R.id.vg_send_name);
        sendNameCsGroup=view.findViewById(R.id.vg_send_name_cs);
        readerCountView = (TextView) view.findViewById(R.id.tv_reader_count);
        readerNamesView = (TextView) view.findViewById(R.id.tv_reader_names);
        readerNamesCsView = (TextView) view.findViewById(R.id.tv_reader_names_cs);
        senderView = (TextView) view.findViewById(R.id.tv_sender);
        readLayout=(LinearLayout)view.findViewById(R.id.ll_read);
        sendView=(TextView)view.findViewById(R.id.tv_send);
        sendCsView=(TextView)view.findViewById(R.id.tv_send_cs);
        editView = (TextView) view.findViewById(R.id.tv_edit);
        retractView = (TextView) view.findViewById(R.id.tv_retracement);
        unreadReminderView = (TextView) view.findViewById(R.id.tv_unread_reminder);
        praiseTopLine = (ImageView) view.findViewById(R.id.ivPraiseTopLine);
        dividerLine = view.findViewById(R.id.dividerLine);
        // The attachment layout is looked up through BookUtils.findView on this view, not with
        // view.findViewById like the other widgets.
        attachmentView = (AttachmentViewLayout) BookUtils.findView(this, R.id.view_attachments);
        editView.setOnClickListener(this);
        retractView.setOnClickListener(this);
        unreadReminderView.setOnClickListener(this);
        imageLayout = (LinearLayout) view.findViewById(R.id.llImage);
        // Returning false leaves the long-press unconsumed, so a normal click can still be
        // delivered to the image layout after the popup opens.
        imageLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showContentPopup();
                return false;
            }
        });
        praiseUserLayout = (RelativeLayout) view.findViewById(R.id.rlPraiseUser);
        praiseUserView = (TextView) view.findViewById(R.id.tvPraiseUser);
        // Both text views are stopped from raising the soft keyboard on focus, so they can take
        // touches and selections without popping up an input method.
        disableContentSoftInput();
        disableTitleSoftInput();
        readerCountGroup.setOnClickListener(this);
        replyOrderButton = (Button) view.findViewById(R.id.btnReplyOrder);
        // Reply-order, praise and load-all taps are only forwarded; when no listener is set, they
        // do nothing.
        replyOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyOrder();
                }
            }
        });
        praiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraise();
                }
            }
        });

        loadAllView = view.findViewById(R.id.viewLoadAll);
        loadAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadAll();
                }
            }
        });
    }

    /**
     * On API 10 and below, input is disabled through TYPE_NULL. Newer releases call
     * setShowSoftInputOnFocus(false) via reflection. If the lookup or the invoke throws, the
     * exception is swallowed and the view keeps its default keyboard behaviour.
     */
    public void disableTitleSoftInput() {
        if (Build.VERSION.SDK_INT <= 10) {
            titleView.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(titleView, false);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Applies the same version split as disableTitleSoftInput to contentView. Any reflection
     * failure is swallowed in the same way.
     */
    public void disableContentSoftInput() {
        if (Build.VERSION.SDK_INT <= 10) {
            contentView.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(contentView, false);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The null check allows this to be called before bindViews has assigned loadAllView.
     */
    @Override
    public void setLoadAllVisibility(int visibility) {
        if (loadAllView != null) {
            loadAllView.setVisibility(visibility);
        }
    }

    /**
     * Calls popupListener before checking notice, so the callback fires even when nothing is then
     * shown. It highlights the content, shows a toolbar with copy and, for the creator, recall,
     * then registers the popup with DialogManager.
     */
    private void showContentPopup() {
        if (popupListener != null) {
            popupListener.onShowPopup();
        }
        if (notice == null) {
            return;
        }
        contentView.setBackgroundColor(Color.parseColor("#FF999999"));
        View v = inflater.inflate(R.layout.pw_toolbar_2, null);
        // The popup is focusable and has a background drawable, which together let a touch outside
        // close it.
        final PopupWindow popup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        // Dismissing resets both title and content to white, whichever of the two popups was
        // shown.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setBackgroundColor(Color.WHITE);
                contentView.setBackgroundColor(Color.WHITE);
            }
        });
        final Button copyBtn = (Button) v.findViewById(R.id.btn);
        copyBtn.setText("复制");
        copyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing())
                    popup.dismiss();
                copyContent();
            }
        });
        // Recall appears only when the current user's puid equals the creator puid as a string,
        // status is not 1 and sourceType is at most 4000. It calls onRetract, the same as the
        // retract link.
        if (currentUser.getPuid().equals("" + notice.getCreaterPuid()) && notice.getStatus() != 1 && notice.getSourceType() <= 4000) {
            View line = v.findViewById(R.id.deliverline);
            line.setVisibility(View.VISIBLE);
            Button retractBtn = (Button) v.findViewById(R.id.btn1);
            retractBtn.setVisibility(View.VISIBLE);
            retractBtn.setText(context.getString(R.string.message_notice_recall));
            retractBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null && popup.isShowing())
                        popup.dismiss();
                    if (listener != null) {
                        listener.onRetract();
                    }
                }
            });
        }
        // Measures the unattached toolbar with UNSPECIFIED specs so that its natural width and
        // height can be used to place it.
        v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        Rect rect = new Rect();
        int offsetX = 0;
        int offsetY = 0;
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.getGlobalVisibleRect(rect);
        } else if (imageLayout.getVisibility() == View.VISIBLE) {
            offsetX = (ScreenUtil.getScreenWidth(context) / 2) - (width / 2);
            offsetY = -(height);
            popup.showAsDropDown(contentView, offsetX, offsetY);
            DialogManager.getInstance().addPopup(popup);
            return;
        }
        offsetX = 0;
        // Places the popup's top just above the content's screen top, clamped to at least 30dp.
        // Example: rect.top 400, height 120 → 280; rect.top 100 → -20 → 90px at density 3. When
        // neither content nor images are visible, rect stays empty, so the popup lands at the
        // clamp.
        offsetY = -(height) + rect.top;
        int desPixel = ScreenUtil.dp2px(getContext(), 30.0F);
        if (offsetY < desPixel) {
            offsetY = desPixel;
        }
        popup.showAtLocation(this, Gravity.TOP, offsetX, offsetY);
        // 记录弹框
        DialogManager.getInstance().addPopup(popup);
    }


    /**
     * Same flow as showContentPopup, but it only offers copy for the title. It returns without
     * highlighting anything when notice is null or the title text is empty.
     */
    private void showTitlePopup() {
        if (popupListener != null) {
            popupListener.onShowPopup();
        }
        if (notice == null) {
            return;
        }
        String title = titleView.getText().toString();
        if (StringUtils2.isEmpty(title)) {
            return;
        }
        titleView.setBackgroundColor(Color.parseColor("#FF999999"));
        View v = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout toolbar = (LinearLayout) v.findViewById(R.id.llItems);
        final PopupWindow popup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setBackgroundColor(Color.WHITE);
                contentView.setBackgroundColor(Color.WHITE);
            }
        });
        Button copyBtn = (Button) v.findViewById(R.id.btn);
        copyBtn.setText("复制");
        copyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing())
                    popup.dismiss();
                copyTitle();
            }
        });
        v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        Rect rect = new Rect();
        int offsetX = 0;
        int offsetY = 0;
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.getGlobalVisibleRect(rect);
        }
        offsetX = 0;
        // Same placement as the content popup: title top minus popup height, never above 30dp from
        // the top of this view.
        offsetY = -(height) + rect.top;
        int desPixel = ScreenUtil.dp2px(getContext(), 30.0F);
        if (offsetY < desPixel) {
            offsetY = desPixel;
        }
        popup.showAtLocation(this, Gravity.TOP, offsetX, offsetY);
        // 记录弹框
        DialogManager.getInstance().addPopup(popup);
    }

    /**
     * Uses the text-package ClipboardManager. An empty title is copied as "".
     */
    private void copyTitle() {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        String copy = titleView.getText().toString();
        cm.setText(StringUtils2.isEmpty(copy) ? "" : copy);
    }

    /**
     * Copies the displayed content text, including the rendered text of any link spans, without
     * the span styling.
     */
    private void copyContent() {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(contentView.getText().toString());
    }


    public void setFrom(int from) {
        this.from = from;
    }

    public void setFrom2(int from2) {
        this.from2 = from2;
    }

    /**
     * Stores the given course id in clazzId.
     */
    public void setClazzId(String courseId) {
        this.clazzId = courseId;
    }

    /**
     * Updates every section from info in a fixed order, and some later steps overwrite visibility
     * or text set by earlier ones. Passing null clears the stored notice but leaves the widgets as
     * they were.
     */
    public void setData(final NoticeInfo info) {
        notice = info;
        if (info == null) {
            return;
        }
        // A blank title falls back to a string resource: pcenter_letter for sourceType 1000,
        // message_notice for all other types.
        if (StringUtils2.isEmpty(info.getTitle())) {
            if (info.getSourceType() == 1000) {
                titleView.setText(R.string.pcenter_letter);
            } else {
                titleView.setText(getResources().getString(R.string.message_notice));
            }
        } else {
            titleView.setText(info.getTitle());
        }
        // 处理可进行已读或短信提醒的
        if (("" + info.getCreaterPuid()).equals(currentUser.getPuid()) && info.getSourceType() <= 4000) {
            // This branch applies only to the creator when sourceType is at most 4000. With
            // send_sign 1 and a status other than 1, edit and retract are shown and the reminder
            // check runs; otherwise edit, retract and the reminder are hidden. For other users
            // these views are left as they are.
            if (info.getSend_sign() == 1 && info.getStatus() != 1) {
                editView.setVisibility(View.VISIBLE);
                retractView.setVisibility(View.VISIBLE);
                loadUnreadRemind();
            } else {
                editView.setVisibility(View.GONE);
                retractView.setVisibility(View.GONE);
                unreadReminderView.setVisibility(View.GONE);
            }
        }

        // For sourceType 4001 or 4002, the reminder check runs under the same send_sign/status
        // rule whether or not the current user is the creator.
        if (info.getSourceType() == 4001 || info.getSourceType() == 4002) {
            if (info.getSend_sign() == 1 && info.getStatus() != 1) {
                loadUnreadRemind();
            } else {
                unreadReminderView.setVisibility(View.GONE);
            }
        }

        // 群内成员不显示已读未读信息
        if (from2 == ExtraConstants.FROM_GROUP) {
            // In the group context only the creator sees the reader count and receiver rows, while
            // everywhere else both are shown. The sourceType 10000/20000 branch further down can
            // still hide them.
            if (("" + info.getCreaterPuid()).equals(currentUser.getPuid())) {
                readerCountGroup.setVisibility(View.VISIBLE);
                sendNameGroup.setVisibility(View.VISIBLE);
            } else {
                readerCountGroup.setVisibility(View.GONE);
                sendNameGroup.setVisibility(View.GONE);
            }
        } else {
            readerCountGroup.setVisibility(View.VISIBLE);
            sendNameGroup.setVisibility(View.VISIBLE);
        }
        //审批和审批流转的通知不显示通知内容信息和附加信息
        if (info.getSourceType() == 4001 || info.getSourceType() == 4002) {
            // Hides the body sections for 4001/4002. Later in this method contentView is set back
            // to VISIBLE when content is non-empty, and showImages shows imageLayout when there
            // are images.
            contentView.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            attachmentView.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
        //设置发送名称
        if (notice!=null&&notice.getReceiverArray()!=null&&notice.getReceiverArray().size()==1&&notice.getSend_sign()==1){
            // With exactly one receiver and send_sign 1, a receiver of type 2 with a circle id
            // turns the names into a tappable link that opens that group. When the outer condition
            // fails, the names are reset to the plain colour.
            NoticePersonnelInfo senderInfo = notice.getReceiverArray().get(0);
            String gid=senderInfo.getCircleId();
            int type=senderInfo.getType();
            if (gid==null||type==0){

            }else if (type==2){
                readerNamesView.setTextColor(0xff0099ff);
                readerNamesView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.openGroup(NoticeBodyView.this.context, gid,null, null);
                    }
                });
            }
        }else {
            readerNamesView.setTextColor(0xff666666);
        }
        //设置发送名称 有群跳转 无群不跳转
        if (notice!=null&&notice.getReceiverArray()!=null&&!StringUtils2.isBlank(info.getToNameStr())) {
            // Prefers toNameStr when it is not blank and a receiver array exists, and falls back
            // to getNames otherwise.
            readerNamesView.setText(notice.getToNameStr());
        }else {
            readerNamesView.setText(notice.getNames());
        }
        //设置抄送群跳转
        if (notice!=null&&notice.getTocc()!=null&&notice.getTocc().size()==1&&notice.getSend_sign()==1){
            // Applies the same single-entry, type 2 group-link rule to the cc list and its names
            // view.
            NoticePersonnelInfo senderInfo = notice.getTocc().get(0);
            String gid=senderInfo.getCircleId();
            int type=senderInfo.getType();
            if (gid==null||type==0){

            }else if (type==2){
                readerNamesCsView.setTextColor(0xff0099ff);
                readerNamesCsView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.openGroup(NoticeBodyView.this.context, gid,null, null);
                    }
                });
            }
        }else {
            readerNamesCsView.setTextColor(0xff666666);
        }
        //设置抄送名称 有群跳转 无群不跳转
        if (notice!=null&&notice.getTocc()!=null&&!StringUtils2.isBlank(info.getToccName())){
            // The cc row is hidden when there is no cc name. Nothing in this method shows it
            // again, so it stays hidden on later setData calls.
            readerNamesCsView.setText(notice.getToccName());
        }else {
            sendNameCsGroup.setVisibility(View.GONE);
        }
        // Caps the displayed read count, e.g. 100001 → "100000+" and 100000 → "100000".
        if (info.getCount_read() > 100000) {
            senderView.setText("100000+");
        } else {
            senderView.setText(info.getCount_read() + "");
        }
        // Uses the contact's display name for the creator puid, with the notice's creator name
        // passed as the fallback.
        String senderName = ContactManager.getInstance(context).getDisplayName(
                info.getCreaterPuid() + "", info.getCreaterName());
        // For sourceType 10000 or 20000, the sender and count rows give way to readLayout, which
        // holds senderView's read count, and the time text switches to 14sp.
        if (info.getSourceType()==10000||info.getSourceType()==20000){
            senderNameView.setVisibility(View.GONE);
            sendNameGroup.setVisibility(View.GONE);
            readerCountGroup.setVisibility(View.GONE);
            readLayout.setVisibility(View.VISIBLE);
            senderTimeView.setTextSize(14);
        }else {
            senderNameView.setVisibility(View.VISIBLE);
            sendNameGroup.setVisibility(View.VISIBLE);
            readerCountView.setText(info.getCount_read() + "/" + info.getCount_all());
            readLayout.setVisibility(View.GONE);
        }
        senderNameView.setText(senderName);
        senderNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfo(info.getCreaterPuid());
            }
        });
        senderTimeView.setText(ChatTimeUtils.formatTime(
                info.getInsertTime()));
        // Carriage returns become newlines and are written back into info, so copyContent sees the
        // normalized text, e.g. "a\r\nb" → "a\n\nb".
        if (StringUtils2.isEmpty(info.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            String orgContent = info.getContent().replaceAll("\r", "\n");
            info.setContent(orgContent);
            SpannableString sp = new SpannableString(orgContent);
            // The purse link span is added to the SpannableString before NoteTextLoader renders
            // it, so the span is part of what gets rendered.
            if (info.getSourceType() == 3007) {
                addPurseLinkSpan(orgContent, sp);
            }
            // The loader's link callback only raises linkClicked, which the next editView click
            // consumes.
            NoteTextLoader.load(getContext(), contentView, sp, new NoteTextLoader.RichTextCallback() {
                @Override
                public void onLinkClick(String content) {
                    linkClicked = true;
                }
            });
            contentView.setVisibility(View.VISIBLE);
        }
        if (notice.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
        // Status 0 or 1 shows "read/all", e.g. 3 of 10 → "3/10", and makes the count row
        // clickable. Any other status shows the read count alone and is not clickable. This
        // replaces the text set for the count earlier in this method.
        if (info.getStatus() == 0 || info.getStatus() == 1) {
            readerCountView.setText(info.getCount_read() + "/" + info.getCount_all());
            readerCountGroup.setClickable(true);
        } else {
            readerCountView.setText(info.getCount_read() + "");
            readerCountGroup.setClickable(false);
        }
        // These run on every call and rebuild the images, attachments, praise row and approval
        // panels from the same notice.
        showImages(info.getImgs());
        loadAttachments();
        setPraiseUsers(info);
        setPraiseCount(notice.getPraise_count());
        refreshApproveViews();
    }

    /**
     * Each ViewStub is inflated only the first time it is needed: the opinion panel for
     * approveStatus 2 and the flow panel for 1. After inflation the stub is gone from the
     * hierarchy, so the lookup returns null and only the field keeps the panel. Later calls just
     * toggle visibility.
     */
    private void refreshApproveViews() {
        if (approvalOpinionView == null && notice.getApproveStatus() == 2) {
            ViewStub approvalLayoutVS = (ViewStub) findViewById(R.id.vs_approve);
            if (approvalLayoutVS != null) {
                approvalOpinionView = (ApprovalOpinionView) approvalLayoutVS.inflate();
            }
        }
        if (approvalOpinionView != null) {
            if (notice.getApproveStatus() != 2) {
                approvalOpinionView.setVisibility(View.GONE);
            } else {
                approvalOpinionView.setVisibility(View.VISIBLE);
                approvalOpinionView.submitButton.setVisibility(View.VISIBLE);
                // The handlers are reattached on every refresh and read the opinion text when
                // tapped. Approve passes action 1, reject passes 2, and submit passes 1 only when
                // the agree box is checked.
                approvalOpinionView.approveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onApprove(notice,1,approvalOpinionView.opinionEdit.getText().toString());
                        }
                    }
                });
                approvalOpinionView.rejectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onReject(notice,2,approvalOpinionView.opinionEdit.getText().toString());
                        }
                    }
                });
                approvalOpinionView.submitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            int type= 2;
                            if (approvalOpinionView.agreeCheckBox.isChecked()){
                                type=1;
                            }
                            listener.onSubmitOpinion(notice,type,approvalOpinionView.opinionEdit.getText().toString());
                        }
                    }
                });
                // ACTION_DOWN is consumed and handed to the listener when one is set, so the
                // opinion field does not process that down itself. Without a listener, touches go
                // through normally.
                approvalOpinionView.opinionEdit.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_DOWN&&listener!=null){
                            listener.onOpinionEditTouch(approvalOpinionView.opinionEdit);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
        if (approvalFlowView == null && notice.getApproveStatus() == 1) {
            ViewStub approvalFlowVS = (ViewStub) findViewById(R.id.vs_approve_flow);
            if (approvalFlowVS != null) {
                approvalFlowView = (ApprovalFlowView) approvalFlowVS.inflate();
            }
        }
        if (approvalFlowView != null) {
            if (notice.getApproveStatus() == 1) {
                approvalFlowView.setVisibility(View.VISIBLE);
                approvalFlowView.setApproveFlows(notice.getApproveFlow());
            } else {
                approvalFlowView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The request uses the "ds" and "noticeId_s" preference values, not the current notice's id,
     * and sets type "14" only when ds is non-empty. Without a network or a logged-in user, it
     * shows a toast and returns.
     */
    private void loadUnreadRemind() {
        String ds = PrefsUtil.getString(context, "ds", null);
        String noticeId = PrefsUtil.getString(context, "noticeId_s", null);
        if (!FileDownloader.isNetworkAvailable(context)) {
            ToastUtils2.showNoNetwork(context);
            return;
        }
        if (LoginManager.getInstance(context).getCurrentUser() == null) {
            ToastUtils2.showText(context, "未登录");
            return;
        }
        String type = null;

        if (!TextUtils.isEmpty(ds)) {
            type = "14";
        }
        String url = ApiUrls.getNoticeSendAuthUrl(context, type, noticeId);
        new HttpTask<NoticeSendAuthInfo>(context, url, NoticeSendAuthInfo.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object arg0) {
                @SuppressWarnings("unchecked")
                TData<NoticeSendAuthInfo> data = (TData<NoticeSendAuthInfo>) arg0;
                // Hides the reminder when email, SMS and voice reminders are all off. Otherwise,
                // for sourceType ≤ 4002 with send_sign 1 and status not 1, it is shown only while
                // unread remain, e.g. 7/10 shown and 10/10 hidden. It reads notice when the
                // response arrives, not when the request was made.
                if (data.getResult() == 1) {
                    NoticeSendAuthInfo sendAuthInfo = data.getData();
                    if (sendAuthInfo.getShowEmailRemindSet() == 0 && sendAuthInfo.getShowSmsRemindSet() == 0 && sendAuthInfo.getShowVoiceRemindSet() == 0) {
                        unreadReminderView.setVisibility(View.GONE);
                    } else {
                        if (notice.getSourceType() <= 4002) {
                            if (notice.getSend_sign() == 1 && notice.getStatus() != 1) {
                                if (notice.getCount_read() == notice.getCount_all()) {
                                    unreadReminderView.setVisibility(View.GONE);
                                } else {
                                    unreadReminderView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                unreadReminderView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    ToastUtils2.showText(context, data.getErrorMsg());
                }
            }
        }).execute();
    }


    @Override
    public void setPraiseCount(int praiseCount) {
        if (praiseCount > 0) {
            praiseCountView.setText("" + praiseCount);
            praiseCountView.setVisibility(View.GONE);
        } else {
            praiseCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the image layout and rebuilds one child per image. Only entries with a positive
     * thumbnail height get explicit sizes; the others pass 0×0 to the loader.
     */
    private void showImages(List<TopicImage> list) {
        imageUrls = new ArrayList<String>();
        imageLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final TopicImage img = list.get(i);
                View v = inflater.inflate(R.layout.topic_image, null);
                imageLayout.addView(v);
                ImageView imageView = (ImageView) v.findViewById(R.id.ivImage);
                int imgWidth = 0, imgHeight = 0;
                if (img.getLitHeight() > 0) {
                    // 根据屏幕大小重置图片的大小
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // Thumbnails wider than a third of imageMaxWidth are stretched to full width
                    // with the aspect ratio kept. Narrower ones keep their own size. Example: max
                    // 1008, 600×400 → 1008×672; 300×200 → 300×200.
                    if (img.getLitWidth() > imageMaxWidth / 3) {
                        layoutParams.width = imageMaxWidth;
                        layoutParams.height = imageMaxWidth * img.getLitHeight() / img.getLitWidth();
                    } else {
                        layoutParams.width = img.getLitWidth();
                        layoutParams.height = img.getLitHeight();
                    }
                    // Caps tall images at the screen height and scales the width to match, e.g.
                    // 300×2000 on a 1920px screen → 288×1920. Multiplying before dividing keeps
                    // the integer result accurate.
                    if (layoutParams.height > DisplayUtil.getScreenHeight()) {
                        // 防止撑开的高度超过一个客屏
                        layoutParams.height = DisplayUtil.getScreenHeight();
                        layoutParams.width = img.getLitWidth() * layoutParams.height / img.getLitHeight();
                    }
                    // The integer arithmetic above can round the height to 0, so it is raised to 1
                    // pixel.
                    if (layoutParams.height == 0) {
                        layoutParams.height = 1;
                    }
                    imgWidth = layoutParams.width;
                    imgHeight = layoutParams.height;
                    imageView.setLayoutParams(layoutParams);
                }
                imageUrls.add(img.getImgUrl());
                final int p = i;
                loadImage(p, imageView, img.getLitimg(), imgWidth, imgHeight);
            }
        }
        if (list == null || list.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Links only the first occurrence of the setting_myPurse string, found with indexOf. The
     * override sets only the colour and does not call super, so the link is not underlined.
     */
    private void addPurseLinkSpan(String text, SpannableString sp) {
        String linkStr = context.getString(R.string.setting_myPurse);
        int linkIndex = text.indexOf(linkStr);
        if (linkIndex != -1) {
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = ApiUrls.getMyPurseUrl();
                    WebPageLauncher.openUrl(getContext(), url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xff0099ff);
                }
            }, linkIndex, linkIndex + linkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * When the notice has no attachment list, it returns without touching attachmentView, which
     * keeps whatever list and visibility it had before.
     */
    private void loadAttachments() {
        ArrayList<Attachment> list = notice.getList_attachment();
        if (list == null) {
            return;
        }
        com.elnoren.mobile.note.AttachmentHelper.setupStyle(attachmentView);
        attachmentView.setShowTailView(false);
        attachmentView.setAttachmentList(list);
    }

    /**
     * Uses the same icon choice as setData: 0 shows the not-praised icon, and any other value
     * shows the praised icon.
     */
    @Override
    public void setPraiseState(int isPraise) {
        if (isPraise == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
    }


    /**
     * Passes the creator id to LoginInfoActivity as the string extra "puid".
     */
    protected void openUserInfo(int creatorUid) {
        Intent detailIntent = new Intent(getContext(), LoginInfoActivity.class);
        detailIntent.putExtra("puid", creatorUid + "");
        getContext().startActivity(detailIntent);
    }


    /**
     * Loads the URL with ic_default_image as the placeholder and the sizes worked out in
     * showImages. A tap opens the viewer at position p in imageUrls.
     */
    private void loadImage(final int p, ImageView image, final String url, final int imgWidth, final int imgHeight) {
        ActivityUtils.loadImage(getContext(), url, image, R.drawable.ic_default_image, 0, imgWidth, imgHeight);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(p, imageUrls);
            }
        });
    }


    /**
     * Taps within 2000 ms of the previous one are ignored, so repeated taps do not start the
     * viewer more than once.
     */
    private void openImageViewer(int selectIndex, ArrayList<String> imageUrls) {
        if (CommonUtils.isFastClick(2000L)) {
            return;
        }
        TopicImageViewerActivity.startWithFlag(context, imageUrls, selectIndex, true);
    }

    /**
     * Handles the reader-count, edit, retract and reminder views here and passes every other view
     * to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v == readerCountGroup) {
            if (listener != null) {
                listener.onReaderCountClick();
            }
        } else if (v == editView) {
            if(linkClicked){
                linkClicked=false;
                return;
            }
            if (listener != null) {
                listener.onEdit();
            }
        } else if (v == retractView) {
            if (listener != null) {
                listener.onRetract();
            }
        } else if (v == unreadReminderView) {
            if (listener != null) {
                //没有未读
                if (notice.getCount_read() == notice.getCount_all()) {
                    ToastUtils2.showTextRes(context, R.string.message_notice_NoUnreadContactsReminder);
                    return;
                }
                listener.onUnreadReminder();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * With no praise users, the text is cleared but the row stays visible. Otherwise up to three
     * names are joined with "、", followed by the total and a suffix, and tapping the row opens the
     * praise user list.
     */
    public void setPraiseUsers(final NoticeInfo info) {
        if (info == null || info.getPraise_users() == null || info.getPraise_users().isEmpty()) {

            praiseUserView.setText("");
            praiseUserLayout.setVisibility(View.VISIBLE);

            return;
        }

        praiseUserLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user list is opened only when the context is an AppBaseActivity, because it
                // is started through startFragment.
                if (context instanceof AppBaseActivity) {
                    Intent intent = new Intent(context, com.elnoren.mobile.notify.ui.NoticePraiseUserActivity.class);
                    intent.putExtra("noticeId", info.getId());
                    intent.putExtra("praiseCount", info.getPraise_count());
                    ((AppBaseActivity) context).startFragment(intent);
                }
            }
        });
        List<PraiseUser> list = info.getPraise_users();

        String userName = "";
        // A separator follows the first two names only when another name comes after them.
        // Example: A,B,C,D → "A、B、C"; A,B → "A、B"; A → "A".
        for (int i = 0; i < list.size() && i < 3; i++) {
            PraiseUser user = list.get(i);
            String tmpName = ContactManager.getInstance(context).getDisplayName(user.getPuid() + "", user.getUname());
            if (tmpName != null) {
                if (i < 2 && i < (list.size() - 1))  //小于两个用户，次后有用户要加 、；每次循环n个用户名，后面（n-1）个必跟、；，前面2个后面相应跟、；，最后一个特殊
                    userName += (tmpName + "、");
                else {
                    userName += tmpName;
                }
            }

        }
        userName += " ";
        SpannableString sp_usename = null;
        // Three or fewer praises give "names  N suffix"; more give "names and N suffix". The names
        // are coloured grey and everything after them is coloured with the second colour.
        if (info.getPraise_count() <= 3)
            sp_usename = new SpannableString(userName + " " + info.getPraise_count() + context.getString(R.string.pcenter_contents_peoplelikethis));
        else
            sp_usename = new SpannableString(userName + context.getString(R.string.pcenter_contents_and) +
                    " " + info.getPraise_count() + " " + context.getString(R.string.pcenter_contents_peoplelikethis));


        sp_usename.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp_usename.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), userName.length(), sp_usename.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        praiseUserView.setText(sp_usename);
        praiseUserLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Receives every user action from this view. While it is null, those actions are ignored.
     */
    private NoticeBodyListener listener;

    public void setNoticeBodyListener(NoticeBodyListener l) {
        listener = l;
    }

    /**
     * The host implements these callbacks. onApprove receives action 1, onReject receives 2, and
     * onSubmitOpinion receives 1 or 2 depending on the agree box, each together with the current
     * opinion text.
     */
    public static interface NoticeBodyListener {

        void onEdit();

        void onReaderCountClick();

        void onRetract();

        void onLoadAll();

        void onPraise();

        void onReplyOrder();

        void onUnreadReminder();

        void onOpinionEditTouch(EditText et);

        void onApprove(NoticeInfo notice, int action,String text);

        void onReject(NoticeInfo notice, int action,String text);

        void onSubmitOpinion(NoticeInfo notice, int action, String message);
    }
}
