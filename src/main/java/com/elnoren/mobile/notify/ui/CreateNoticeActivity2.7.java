package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.fanya.ui.FanYaWebAppActivity;
import com.elnoren.mobile.fanya.ui.SelTeacherReceiverActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadTask;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.pref.AttachVideoHelper;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.bean.RemindBean;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for composing a notice: title, content, up to maxImageCount images, attachments,
 * receivers and a remind setting. Receiver selections live in static fields, so they outlive any
 * single instance of this screen.
 */
public class CreateNoticeActivity2 extends BaseActivity
        implements View.OnClickListener, View.OnFocusChangeListener, ExpressionPanelListener, NotePanelFragment.VoiceRecordListener {

    private static final int REQUEST_CODE_CLOUD_DISK = 65365;
    public static final int REQUEST_CODE_SELECT_RECEIVER = 65367;
    public static final int REQUEST_CODE_WEB_ATTACHMENT = 65320;

    protected NoticeInfo noticeInfo;

    /** 选中的照片数量 */
    public static int selectedImageCount = 0;

    protected View rootView;
    protected TextView titleView;
    protected Context context;
    protected int pageMode;

    protected EditText contentEditText; // 内容输入框
    protected EditText titleEditText; // 标题输入框
    private TopicGridView imageGridView; // 图片显示控件
    private TextView stopUploadView;

    protected View progressLayout;
    private TextView tipView;

    private File takePhotoFile; // 由相机拍出来的照片文件
    private List<ImageItem> imageItems, originalImageItems; // 添加的图片列表
    private WordWrapViewReceiver receiverWrapView;
    private WordWrapViewReceiver secondReceiverWrapView;

    private TextView remindView; // 提醒
    private NoticeRemindInfo remindInfo; // 提醒信息（邮件，短信，电话）
    private boolean titleUnchanged;

    private String sourceTitle;

    private String courseId;

    private List<ContactPersonInfo> selectedPersons = new ArrayList<>();
    private List<Clazz> selectedClazzes = new ArrayList<>();

    protected int operateType = 0;

    private boolean saving = false;

    // 保存上传任务
    private NoticeUploadTask uploadTask;

    private boolean uploading;

    private boolean returnedFromWeb;

    //支持添加的图片个数上限
    private int maxImageCount = 9;

    /**
     * Static and shared by every instance; onBackPressed treats any non-empty list here as unsaved
     * input, so leftover entries from an earlier screen will trigger the discard prompt.
     */
    public static SelPersonInfo selectedReceivers = new SelPersonInfo();
    public static SelPersonInfo selectedTeacherReceivers = new SelPersonInfo();
    private int receiverMode, fromType;

    private SharedPreferences preferences;
    private UserInfo userInfo;
    public String noticeTypeName = "通知";

    protected Handler handler = new Handler();
    private View containerView;

    private NoticeInfo originalNotice;


    private void selectReceivers() {
        // receiverMode 1 opens the teacher receiver picker and passes it the current type-7
        // persons so they show as already selected. Its result comes back under 65366.
        if (receiverMode == 1) {
            Intent intent = new Intent(this, SelTeacherReceiverActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putParcelableArrayListExtra("selectedItems", selectedTeacherReceivers
                    .getPersonList(7));
            startActivityForResult(intent, 65366);
        } else {
            startActivityForResult(new Intent(this, SelReceiverScActivity.class), REQUEST_CODE_SELECT_RECEIVER);
        }
    }

    protected void openFanYaToolPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getFanYaToolUrl(this, 2));
        params.setUseClientTool(2);
        params.setPostData(buildGeneralParams());
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65318);
    }

    protected void openVotePage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getVoteUrl(this, 2));
        params.setPostData(buildGeneralParams());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_ATTACHMENT);
    }

    protected void openHomepageNoticePage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getHomepageNoticeUrl(this, 2));
        params.setUseClientTool(1);
        params.setPostData(buildGeneralParams());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_ATTACHMENT);
    }

    protected void openResolutionPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getResolutionUrl(this, 2));
        params.setUseClientTool(1);
        params.setPostData(buildGeneralParams());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_ATTACHMENT);
    }

    protected void openCollectionPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getCollectionUrl(this, 2));
        params.setUseClientTool(1);
        params.setPostData(buildGeneralParams());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_ATTACHMENT);
    }

    private void takePhoto() {
        // Stops before the camera opens once the image limit is reached; the limit is also passed
        // to the camera as its maximum count.
        if (imageItems.size() >= maxImageCount) {
            ToastUtils2.showToast(this, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        // The camera needs mounted external storage to write photos, so it is not opened without
        // it.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(this, com.elnoren.mobile.R.string.msg_no_sdcard);
            return;
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.setMaxCount(maxImageCount);
        // While a voice call is active the camera opens with a restricted feature set and shows a
        // tip explaining why.
        if (VoiceCallManager.isCallActive()) {
            builder.setFeatures(257);
            builder.setDisabledTip("正在语音通话，请稍后再试");
        }
        JCameraActivity.startCameraWithConfig(this, builder.build(), 65313);
    }

    @Override
    public void onBackPressed() {
        // The stored flag defaults to false when absent, so a missing pref never blocks leaving.
        boolean taskRunning = (Boolean) PrefsUtil.get(this, "UPLOADTASKSTATE", Boolean.valueOf(false));
        if (taskRunning) {
            AttachVideoHelper.showStopUploadDialog(this, stopUploadView);
            return;
        }
        if (originalNotice != null) {
            if (uploading) {
                progressLayout.setVisibility(View.GONE);
                setUploading(false);
            } else {
                // Empty or null title and content are normalised to "" so the trimmed editor text
                // can be compared with equals; a null here would make an empty editor look
                // changed.
                if (TextUtils.isEmpty(originalNotice.getTitle())) {
                    originalNotice.setTitle("");
                }

                if (TextUtils.isEmpty(originalNotice.getContent())) {
                    originalNotice.setContent("");
                }
                // Leaving without a prompt requires unchanged text and images, no draft changes,
                // and a remind whose email and message times are both at or before now; a future
                // remind time counts as a change.
                if (titleEditText.getText().toString().trim().equals(originalNotice.getTitle())
                        && contentEditText.getText().toString().trim().equals(originalNotice.getContent())
                        && isSameImages(imageItems, originalImageItems)
                        && !hasDraftChanges()
                        && (remindInfo == null || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0 && remindInfo
                        .getSend_msg_time() - System.currentTimeMillis() <= 0.0))) { // 没有更改
                    clearDraft();
                    finish();
                } else {
                    confirmLeaveEdit();
                }
            }
        } else if (saving) {
            cancelTask(uploadTask);
            progressLayout.setVisibility(View.GONE);
            setSaving(false);
        } else {
            // For replies the prefilled title counts as unchanged: "Re:", "Re:" plus the source
            // title, the bare source title, or any title when the source title is empty.
            if (fromType == ExtraConstants.TYPE_REPLY
                    || fromType == ExtraConstants.TYPE_REPLY_ALL
                    || fromType == ExtraConstants.TYPE_REPLY_TOPIC) {
                if (titleEditText.getText().toString().trim().equals("Re:")
                        || titleEditText.getText().toString().trim().equals("Re:" + sourceTitle) || StringUtil.isEmpty(sourceTitle)
                        || titleEditText.getText().toString().trim().equals(sourceTitle)) {
                    titleUnchanged = true;
                } else {
                    titleUnchanged = false;
                }
            } else
                titleUnchanged = titleEditText.getText().toString().length() == 0 ? true : false;

            // Finishing silently also needs every group, person, class and department list in both
            // receiver holders to be null or empty.
            if (titleUnchanged && contentEditText.getText().toString().length() == 0 && isSameImages(imageItems, originalImageItems)
                    && !hasDraftChanges()
                    && (remindInfo == null || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0 && remindInfo
                    .getSend_msg_time() - System.currentTimeMillis() <= 0))
                    && (selectedReceivers.list_group == null || selectedReceivers.list_group.size() == 0)
                    && (selectedReceivers.list_person == null || selectedReceivers.list_person.size() == 0)
                    && (selectedReceivers.list_clazz == null || selectedReceivers.list_clazz.size() == 0)
                    && (selectedReceivers.list_dept == null || selectedReceivers.list_dept.size() == 0)
                    && (selectedTeacherReceivers.list_group == null || selectedTeacherReceivers.list_group.size() == 0)
                    && (selectedTeacherReceivers.list_person == null || selectedTeacherReceivers.list_person.size() == 0)
                    && (selectedTeacherReceivers.list_clazz == null || selectedTeacherReceivers.list_clazz.size() == 0)
                    && (selectedTeacherReceivers.list_dept == null || selectedTeacherReceivers.list_dept.size() == 0)) {
                finish();
            } else {
                if (operateType == ExtraConstants.TYPE_EDIT) {
                    confirmLeaveEdit();
                } else if (fromType == ExtraConstants.TYPE_DRAFT) {
                    // A draft emptied of text and remind, whose images or attachments changed, is
                    // deleted instead of prompting; otherwise the user is asked to discard.
                    if (titleEditText.getText().toString().length() == 0
                            && contentEditText.getText().toString().length() == 0
                            && (remindInfo == null || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0
                            && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0))
                            && (!isSameImages(imageItems, originalImageItems)
                            || hasDraftChanges())) {
                        clearDraft();
                        finish();
                    } else {
                        confirmDiscardDraft();
                    }
                } else {
                    confirmDiscardDraft();
                }
            }
        }
    }

    /**
     * Returns true when both lists are null or empty, false when exactly one is, and otherwise
     * checks that every element of list1 equals some element of list2. Duplicates are not counted,
     * so [a, a] and [a, b] of equal size compare as the same when list2 holds a.
     */
    public static <Q> boolean isSameList(List<Q> list1, List<Q> list2) {
        if ((list1 == null || list1.isEmpty()) && (list2 == null || list2.isEmpty())) {
            return true;
        } else if (list1 != null && !list1.isEmpty() && list2 != null && !list2.isEmpty()) {
            if (list1.size() != list2.size()) {
                return false;
            } else {
                for (int i = 0; i < list1.size(); i++) {
                    Q listNumber_one = list1.get(i);
                    // For each element of list1 this scans list2; reaching the last index without
                    // a match means the element is missing and the whole comparison fails.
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
        super.onRestoreInstanceState(savedInstanceState);
        // Only restore the camera file when it was not already set, so a value assigned before
        // restoration is kept.
        if (takePhotoFile == null) {
            takePhotoFile = (File) savedInstanceState.getSerializable("mTakePhoto");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera output file is saved across process death so a returning camera result can
        // still refer to it.
        outState.putSerializable("mTakePhoto", takePhotoFile);
    }

    /**
     * Branches compare requestCode against one request constant each; the first matching branch
     * wins, so the later REQUEST_CODE_WEB_ATTACHMENT branch is never reached because an earlier
     * branch tests the same code.
     */
    @RequiresApi(api = 19)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean flag = false;
        if (requestCode == 65313) {
            if (resultCode == RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    switch (result.getOptMode()) {
                        case 1:
                            // No images in a camera result returns at once, skipping the grid and
                            // send button refresh at the end.
                            List<Uri> imageUris = result.getImageUris();
                            if (imageUris == null || imageUris.isEmpty()) {
                                return;
                            }
                            for (Uri uri : imageUris) {
                                String imagePath = uri.getSchemeSpecificPart();
                                ImageItem imageItem = new ImageItem();
                                imageItem.setImagePath(imagePath);
                                imageItems.add(imageItem);
                            }
                            // Remembers only the last captured image, which scanSavedImage then
                            // uses.
                            takePhotoFile = new File(imageUris.get(imageUris.size() - 1).getSchemeSpecificPart());
                            // Incremented once per camera result, not per image, so a result
                            // carrying three images raises the count by one.
                            selectedImageCount++;
                            refreshSendButton();

                            scanSavedImage();
                            flag = true;
                            break;
                        case 2:
                            pickAttachmentFromUri(result.getVideoUri());
                            break;
                    }
                }
            }
        } else if (requestCode == 65314) {
            if (resultCode == RESULT_OK) {
                // The picker returns the whole image list, replacing imageItems instead of
                // appending to it.
                imageItems = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                refreshSendButton();
                selectedImageCount = imageItems.size();
                flag = true;
            }


        } else if (requestCode == 65315) {
            if (resultCode == RESULT_OK) {
                imageItems = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                refreshSendButton();
                selectedImageCount = imageItems.size();
                flag = true;
            }
        } else if (requestCode == 65300) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<Clazz> list4 = data.getParcelableArrayListExtra("selectedClazzItems");
                    // A null list from the selector leaves the previous selection untouched; a
                    // non-null list replaces it in both the static holder and the local copy.
                    if (list4 != null) {
                        selectedReceivers.list_clazz.clear();
                        selectedReceivers.list_clazz.addAll(list4);
                        selectedClazzes.clear();
                        selectedClazzes.addAll(list4);
                    }
                    if (list != null) {
                        // Persons are stored under list type 7, the same type selectReceivers
                        // reads back when reopening the teacher selector.
                        selectedReceivers.setPersonList(list, 7);
                        selectedPersons.clear();
                        selectedPersons.addAll(list);
                    }
                }

            }
        } else if (requestCode == 65366) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList<ContactPersonInfo> list = data
                            .getParcelableArrayListExtra("selectedItems");
                    ArrayList<Clazz> list4 = data.getParcelableArrayListExtra("selectedClazzItems");
                    if (list4 != null) {
                        // Teacher selections go into their own holder but share selectedClazzes
                        // and selectedPersons with ordinary receivers, so the last selector used
                        // overwrites them.
                        selectedTeacherReceivers.list_clazz.clear();
                        selectedTeacherReceivers.list_clazz.addAll(list4);
                        selectedClazzes.clear();
                        selectedClazzes.addAll(list4);
                    }
                    if (list != null) {
                        selectedTeacherReceivers.setPersonList(list, 7);
                        selectedPersons.clear();
                        selectedPersons.addAll(list);
                    }
                }

            }
        } else if (requestCode == 65317) {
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
            if (data != null) {
                List<Attachment> attachmentList = (List<Attachment>) data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachmentArrayList((ArrayList<Attachment>) attachmentList);
                    refreshAttachmentView();
                    refreshSendButton();
                }
            }
        } else if (requestCode == 65346) {
            if (data != null && resultCode == RESULT_OK) {
                addAttachmentIfNotNull((Attachment) data.getParcelableExtra("attachment"));
                refreshAttachmentView();
                refreshSendButton();
            }
        } else if (requestCode == 65347) {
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
                List<Attachment> attachmentList = (List<Attachment>) data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachmentsWithCallback((ArrayList<Attachment>) attachmentList);
                    bindAttachmentCallbacks();
                }
            }
        } else if (requestCode == REQUEST_CODE_CLOUD_DISK) {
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
                    attachment.setAttachmentType(27);
                    attachment.setAtt_remind(attRemind);
                    addSingleAttachment(attachment);
                    refreshAttachmentView();
                }
            }
        } else if (requestCode == 1) {
            // The remind screen reports success with result code 101 rather than RESULT_OK.
            if (resultCode == 101) {
                remindInfo = (NoticeRemindInfo) data.getParcelableExtra("noticeRemindInfo");
                if (remindInfo != null) {
                    // Builds the remind label from the enabled channels in fixed order; with email
                    // and SMS enabled the label is "邮件短信". With no channel enabled the label is
                    // empty.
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
                    remindView.setText(remind);
                    refreshSendButton();
                }
            }
        } else if (requestCode == 61222 && resultCode == RESULT_OK) {
            // When the count is already at the limit, the newly picked images are dropped without
            // being applied.
            if (selectedImageCount >= maxImageCount) {
                ToastUtils2.showToast(this, String.format(getString(com.elnoren.mobile.R.string.choose_pic_max_count),
                        Integer.valueOf(maxImageCount)));
                return;
            }
            ArrayList selectedImages = (ArrayList) data.getSerializableExtra("selectedImages");
            if (selectedImages != null) {
                // The picker result replaces the current images and is cut to its first 9 entries;
                // for 12 picked images only indices 0 through 8 are kept.
                imageItems.clear();
                imageItems.addAll(selectedImages);
                // 最多保留前 9 张
                if (imageItems.size() > 9) {
                    ArrayList list = new ArrayList<>();
                    list.addAll(selectedImages.subList(0, 9));
                    imageItems.clear();
                    imageItems.addAll(list);
                }
                selectedImageCount = imageItems.size();
                flag = true;
            }
        } else if (requestCode == 65331) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                pickAttachmentFromUri(uri);
            }
        } else if (requestCode == 65332) {
            if (resultCode == RESULT_OK) {
                pickAttachmentFromUri(Uri.parse(data.getStringExtra("video_uri")));
            }
        } else if (requestCode == 61252) {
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
            // The soft keyboard is shown after a 200 ms delay, once the returning screen has
            // settled, instead of being shown at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showSoftInput(context, receiverWrapView.inputView);
                }
            }, 200);
        }else if (requestCode == REQUEST_CODE_SELECT_RECEIVER) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showSoftInput(context, secondReceiverWrapView.inputView);
                }
            }, 200);
        }
        else if (requestCode == 65360) {
            if (resultCode == RESULT_OK && data != null) {
                List<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    // Each attachment refreshes the view as it is added, so n attachments cause n
                    // refreshes.
                    for (Attachment attachment : attachments) {
                        appendAttachment(attachment);
                        refreshAttachmentView();
                    }
                }
            }
        } else if (requestCode == 65361) {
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
        // Image-changing branches set flag so the grid and send button are refreshed once here;
        // branches that return early skip this refresh.
        if (flag) {
            imageGridView.refresh();
            refreshSendButton();
        }
    }
}
