package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.ui.RedPacketSendActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.login.RealNameGuard;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.ui.MicroCourseListFragment;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.notify.CircleNoticeUploadTask;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.NoticeUploadTask;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.widget.NoticeRetryDialog;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.util.AttachVideoHelper;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.gartetor.common.ImageItem;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for composing and publishing a notice, with attachments, receivers and reminders. Circle
 * mode goes through CircleNoticeUploadTask and every other mode through NoticeUploadTask. Both run
 * on one single-thread executor, so submissions never overlap.
 */
public class CreateNoticeActivity2 extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, ExpressionPanelListener, NotePanelFragment.VoiceRecordListener {
    private static final int REQUEST_CODE_65313 = 65313;
    private static final int REQUEST_ALBUM_PICK = 65314;
    private static final int REQUEST_CODE_65315 = 65315;
    private static final int REQUEST_CODE_65347 = 65347;
    private static final int REQUEST_CODE_65365 = 65365;
    private static final int REQUEST_CODE_61222 = 61222;
    private static final int REQUEST_CODE_61252 = 61252;
    public static final int REQUEST_CODE_65367 = 65367;
    public static final int REQUEST_CODE_LIVE = 65320;
    public static final int FLAG_SINGLE_SELECT = 1;
    /**
     * This has the same value as FLAG_SINGLE_SELECT, so the two flags cannot be told apart by
     * value.
     */
    public static final int FLAG_MULTI_SELECT = 1;
    /**
     * These receiver lists are static, so they are shared by every instance of this screen and
     * outlive it. refreshSendButton reads receiverListOne, and the publish result checks both
     * lists for classes.
     */
    public static SelPersonInfo receiverListOne = new SelPersonInfo();
    public static SelPersonInfo receiverListTwo = new SelPersonInfo();
    protected View contentView;
    protected EditText titleEdit;
    protected EditText contentEdit;
    protected TextView countView;
    protected View progressView;
    protected int noticeType;
    NotePanelFragment notePanel;
    /**
     * This is the upper bound passed to AlbumActivity as "imgMaxSize". It limits how many images
     * can be picked in one notice.
     */
    private int maxImageCount = 9;
    private List<ImageItem> selectedImages;
    private List<ImageItem> originalImages;
    private AttachmentViewLayout attachmentLayout;
    private String pendingSelection;
    private NoteAttachmentHelper attachmentManager;
    private NoticeInfo editingNotice;
    private UserInfo userInfo;
    private int noticeMode;
    private int courseIdMode;
    private SharedPreferences preferences;
    private Handler mainHandler = new Handler();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    protected int currentMode = 0;
    private NoticeUploadTask noticeSubmitTask;
    protected Context context;
    private boolean isEdited = false;
    private boolean allowEdit = true;
    private Button addCsButton;
    private Button addButton;
    private TextView sendView;
    private TextView loadingTextView;
    private View emptyHintView;
    private WordWrapViewReceiver attachWrapReceiver;
    private WordWrapViewReceiver ccWrapView;
    private NoticeRemindInfo remindInfo;
    private UUID uploadId;
    private NoticeRetryDialog resultDialog;
    public String noticeLabel = "通知";
    private boolean chatMode = false;
    /**
     * Groups chosen through GroupSelector become attachments, and the attachment view is redrawn
     * right away so the new items show.
     */
    private GroupSelector.GroupCallback groupSelectListener = new GroupSelector.GroupCallback() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            addGroupsAsAttachments(list);
            refreshAttachmentView();
        }
    };

    private void openAlbumPicker() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        // The current selection is passed in so the album opens with these images already marked.
        // The list must be Serializable at runtime for this cast to succeed.
        intent.putExtra("selectedBmp", (Serializable) selectedImages);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, REQUEST_ALBUM_PICK);
    }

    private void pickNotes() {
        Intent intent = new Intent(this, NoteListFragment.class);
        intent.putExtra("choiceModel", true);
        // The numbers 2 and 10 are the attachment type codes used by attachmentManager to filter
        // notes and notebooks. They must match the codes that attachmentManager stores under.
        intent.putParcelableArrayListExtra("listSelectedNote", attachmentManager.getSelectedItems(Note.class, 2));
        intent.putParcelableArrayListExtra("listSelectedNoteBook", attachmentManager.getSelectedItems(NoteBook.class, 10));
        startFragmentForResult(intent, 65317);
    }

    protected void pickRedPacket() {
        Intent intent2 = new Intent(this, RedPacketSendActivity.class);
        RedPaperParam params = new RedPaperParam();
        params.setStype("5");
        intent2.putExtra("attachs", params);
        intent2.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE_RED_PACKET);
        this.startFragmentForResult(intent2, 65346);
    }

    protected void pickRemind() {
        Intent intent = new Intent(this, AddRemindActivity.class);
        intent.putExtra("fromFlag", 1);
        startActivityForResult(intent, 62247);
    }

    private void pickMicrocourse() {
        Intent intent = new Intent(this, MicroCourseListFragment.class);
        intent.putExtra("choiceModel", true);
        // Empty lists are passed, so the microcourse picker always opens with nothing preselected.
        // This holds even when microcourses are already attached.
        intent.putExtra("mSelectedFixedItemList", new ArrayList());
        intent.putExtra("selectedItems", new ArrayList());
        this.startFragmentForResult(intent, 65361);

    }

    private void startLive() {
        // Live broadcast is opened only after the real-name check calls back with onVerified. If
        // the check does not pass, nothing happens.
        RealNameGuard.checkRealName(this, new RealNameGuard.RealNameListener() {
            @Override
            public void onVerified() {
                openLiveBroadcast();
            }
        });
    }

    protected void openLiveBroadcast() {
        // An ongoing live session takes priority, so the user is returned to it. An active voice
        // call blocks starting a new live session.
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

    @Override
    public void onAttachItemClick(int position) {
        // The "UPLOADTASKSTATE" preference marks a video compression or upload in progress. While
        // it is set, video picking shows the upload status instead, and every other attachment
        // type is refused with a toast.
        boolean isCompressVideo = (boolean) PrefsUtil.get(CreateNoticeActivity2.this,"UPLOADTASKSTATE",false);
        // The position value is the string resource id of the chosen menu entry, not an index into
        // the menu. That is why it is compared against R.string constants.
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
                    openFanYaWebAppForward();
                }
                else if(position == R.string.attach_my){
                    openResourceSelector();
                }
                else if(position == R.string.attach_yun_pan){
                    openCloudFileList();
                }
                else if(position == R.string.attach_qa){
                    openFanYaWebAppInPlace();
                }
                else if(position == R.string.attach_sign_in){
                    openSignInCreator();
                }else if (position == R.string.attach_preemptive_answer){
                    openPreemptiveAnswerCreator();
                }else if (position == R.string.attach_sel_person){
                    openSelectPersonCreator();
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



    private void pickLocation() {
        startActivityForResult(new Intent(this, MyLocationMapActivity.class), 65360);
    }

    protected void pickChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE_CHAT_GROUP);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65348);
    }

    protected void pickGroups() {
        // The listener is set on the shared GroupSelector instance before opening, so the result
        // reaches this screen and not an earlier caller.
        GroupSelector.getInstance().setCallback(groupSelectListener);
        GroupSelector.open(this);
    }

    protected void startVoiceInput() {
        showVoiceFragment();
    }



    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            // Focus decides which add button is shown. Focus in the receiver input shows
            // addButton, and focus in the cc input shows addCsButton. Focus loss is ignored, so
            // the last choice stays.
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


    private void refreshSendButton() {

        // With no receiver, any non-blank title, content or image enables sending. Attachments
        // alone do not enable it in this mode.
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
            // When creating a new notice, a receiver in receiverListOne is required. At least one
            // of title, content, attachment or image must also be present.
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
                // Null or empty title and content are changed to "" so the equals checks below
                // compare against the trimmed input without throwing.
                if (TextUtils.isEmpty(editingNotice.getTitle())) {
                    editingNotice.setTitle("");
                }
                if (TextUtils.isEmpty(editingNotice.getContent())) {
                    editingNotice.setContent("");
                }
                // When editing, sending stays disabled until something differs from the saved
                // notice. A reminder whose email or message time is still in the future counts as
                // a change.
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

    private void submitNotice() {
        // In chat mode, a pending recording must first be confirmed for discard. After that,
        // submitNotice runs again from the callback.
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
        // A null param means the input was rejected while building it, so nothing is uploaded.
        final NoticeUploadParam uploadParam = buildUploadParam();
        if (uploadParam == null) {
            return;
        }

        if(noticeMode == ExtraConstants.MODE_CIRCLE){
            uploadNoticeTask(uploadParam);
        }else {
            noticeSubmitTask = new NoticeUploadTask();
            noticeSubmitTask.setCallback(new TaskListener() {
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
                    // The callback can arrive after the activity has finished. In that case it is
                    // dropped so views are not touched.
                    if (ActivityUtils.isFinished(CreateNoticeActivity2.this)) {
                        return;
                    }
                    progressView.setVisibility(View.GONE);

                    String jsonStr = (String) result;
                    String notice = "发布" + noticeLabel;
                    String msg = notice + "失败";
                    // rs stays 0 when the response is blank or cannot be parsed, and then neither
                    // success nor the retry dialog applies. Unlike the circle path, this path
                    // shows no toast on failure.
                    int rs = 0;
                    int noticeID = 0;
                    System.out.println("create   json   str   " + jsonStr);
                    if (!StringUtil.isBlank(jsonStr)) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            rs = jsonObj.optInt("result");
                            if (rs != 1) {
                                msg = jsonObj.optString("errorMsg");
                                // Results -1 and -2 open the retry dialog. The confirmed choice is
                                // kept in pendingSelection and the submission is repeated.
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
                                }
                            } else {
                                clearDraft();
                                JSONObject dataObj = jsonObj
                                        .optJSONObject("data");
                                noticeID = dataObj.optInt("id");
                                sendRedPackets(noticeID + "", uploadParam);
                                // uploadId is cleared only after a successful publish.
                                uploadId = null;
                                if (courseIdMode == 1) {
                                    postNoticeJson(dataObj.toString());
                                }
                                // The extra publish step runs only for a real id (not 0) with
                                // classes in either receiver list or with attachments. Unsaved
                                // reminders also trigger it. This early return skips
                                // finishWithResult and setSaving(false), so that step owns the
                                // rest of the flow.
                                boolean isSendNotice = (noticeID != 0 && (
                                        !receiverListOne.list_clazz.isEmpty()
                                                ||
                                                !receiverListTwo.list_clazz.isEmpty()
                                                ||
                                                !getAttachments().isEmpty()));
                                List<Attachment> mRemindList = collectRemindAttachments();
                                if (isSendNotice || !mRemindList.isEmpty()) {
                                    publishNoticeWithReminders(noticeID, isSendNotice, mRemindList);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (rs == 1) {
                        finishWithResult(noticeID);
                    }
                    setSaving(false);
                }
            });
            // Once the executor has been shut down, the task is dropped without any feedback to
            // the user.
            if (!executor.isShutdown()) {
                noticeSubmitTask.executeOnExecutor(executor, uploadParam);
            }
        }

    }

    private void uploadNoticeTask(NoticeUploadParam uploadParam){
        CircleNoticeUploadTask uploadTask = new CircleNoticeUploadTask();
        uploadTask.setCallback(new TaskListener() {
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
                // The raw response is the default message. It is replaced on failure paths and on
                // blank responses.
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
                                publishNoticeWithReminders(noticeID, false, mRemindList);
                                return;
                            } else {
                                msg = notice + "失败";
                            }
                        } else {
                            msg = jsonObj.optString("errorMsg");
                            if (rs == -1 || rs == -2) {
                                resultDialog.reset();
                                resultDialog.setMessage(msg);
                                resultDialog.setOnConfirmListener(new NoticeRetryDialog.OnConfirmListener() {

                                    @Override
                                    public void onConfirm(String pickStr) {
                                        // Unlike the normal path, confirming here only stores the
                                        // choice and closes the dialog. It does not submit again.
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
     * Returns the attachments of type 27 whose reminder has no server id yet (remindId 0) but has
     * remind data. These reminders still need to be created. The result is never null.
     */
    private List<Attachment> collectRemindAttachments() {
        List<Attachment> mAttachList = attachmentManager.getSelectedItems(Attachment.class, 27);
        List<Attachment> mRemindList = new ArrayList<>();
        if (null != mAttachList && !mAttachList.isEmpty()) {
            for (Attachment att : mAttachList) {
                AttRemind remind = att.getAtt_remind();
                if (remind != null && remind.getRemindId() == 0 && remind.getRemindBean() != null) {
                    mRemindList.add(att);
                }
            }
        }
        return mRemindList;
    }

    /**
     * A background thread posts the created notice's data for courseIdMode 1. The result and any
     * failure are ignored. An empty json returns early, and a null rebuilt json is sent as "".
     */
    private void postNoticeJson(final String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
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




}
