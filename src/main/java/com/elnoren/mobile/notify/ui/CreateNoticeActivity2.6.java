package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.app.KeyboardUtil;
import com.elnoren.mobile.chat.event.ChatVoiceEvent;
import com.elnoren.mobile.chat.ui.ChatUiHelper;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.dao.RecentPictureDao;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.helper.AttachVideoHelper;
import com.elnoren.mobile.helper.ImageUploader;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.video.log.Logger2;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;

/**
 * Note composer activity: new notices, edits, replies and drafts, plus an editor mode that returns
 * its title, text and image paths to the caller. Receivers live in static fields, so they survive
 * the activity and are shared by every instance.
 */
public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener,
View.OnFocusChangeListener, ExpressionPanelListener, NotePanelFragment.VoiceRecordListener {

    public static final int REQUEST_EDIT_NOTICE = 65367;
    public static final int REQUEST_ATTACH_FILE = 65320;
    public static final int REQUEST_ATTACH_NOTEBOOK = 65321;
    private static final int CLOUD_DISK_REQUEST = 65365;
    private static final int REQUEST_ATTACH_CHAT = 61222;
    private static String operationTag = "operation";
    private static String voiceFragmentTag = "voice";

    /**
     * Main receiver list and copy list. Back-press decides between finishing and saving a draft by
     * checking all four sub-lists of each for null or empty.
     */
    public static SelPersonInfo receiverListOne = new SelPersonInfo();
    public static SelPersonInfo receiverListTwo = new SelPersonInfo();

    protected Context context;
    private LoaderManager loaderManager;

    protected EditText contentEdit;
    private TextView backView;
    private TextView sendView;
    protected View progressView;
    private Button addButton;
    private Button addCsButton;
    protected EditText titleEdit;
    private TextView loadingTextView;
    private FooterFragment footerFragment;
    private WordWrapViewReceiver attachWrapReceiver;
    private WordWrapViewReceiver ccWrapView;
    protected View panelView;
    NotePanelFragment notePanel;

    private UserInfo userInfo;
    private TextLengthWatcher attachmentHandler;
    protected int currentMode = 0;

    private TextView hintView;

    private int courseIdMode;
    private int noticeMode;
    private NoticeInfo editingNotice;
    private boolean editMode = false;
    private int maxImageCount = 9;
    public String noticeLabel = "通知";
    // 100：图片面板，101：语音面板
    private int footerState = 100;
    private boolean chatMode = false;
    private boolean chatModeFlag = false;


    @Override
    public void onClick(View view) {
        if(view == backView) {//返回
            // While the image popup is up, back is ignored, so a back press cannot close the page
            // under the popup.
            if (popupVisible)
                return;

            if (editingNotice != null) {
                // Empty or null title and content become "", so a cleared field equals the trimmed
                // text of an empty EditText and does not count as a change.
                if (TextUtils.isEmpty(editingNotice.getTitle())) {
                    editingNotice.setTitle("");
                }

                if (TextUtils.isEmpty(editingNotice.getContent())) {
                    editingNotice.setContent("");
                }
                // A reminder counts as unchanged only when both its email time and message time
                // are now or in the past. A future time means there are unsaved edits.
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

                if (noticeMode == ExtraConstants.NOTICE_REPLY || noticeMode == ExtraConstants.NOTICE_REPLY_ALL || noticeMode == ExtraConstants.NOTICE_REPLY_QUOTE) {
                    // For replies, a title of "Re:", "Re:" plus the subject, or the bare subject
                    // is treated as empty. So is any title when replySubject is empty, because the
                    // generated prefix is not user input.
                    if (titleEdit.getText().toString().trim().equals("Re:") || titleEdit.getText().toString().trim().equals("Re:" + replySubject) || StringUtil.isEmpty(replySubject) || titleEdit.getText().toString().trim().equals(replySubject)) {
                        isTitleEmpty = true;
                    } else {
                        isTitleEmpty = false;
                    }
                } else {
                    // Unlike the reply branch and the edit branch, this test is not trimmed, so a
                    // title of only spaces counts as non-empty.
                    isTitleEmpty = titleEdit.getText().toString().length() == 0;
                }
                // Finish without a prompt only when nothing was entered or chosen: text, images,
                // attachments, reminder and both receiver lists.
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
                    // The 400 ms delay lets the focus clear and the keyboard hide before the
                    // dialog or the draft save runs. The runnable rechecks the views for null
                    // because the activity may change in between.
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
        } else if(view == sendView) {//发送
            MobclickAgent.onEvent(this, "sendMail");
            //后台上传任务进行中
            boolean vbl = (boolean) PrefsUtil.get(this, "UPLOADTASKSTATE", false);
            if (vbl) {
                AttachVideoHelper.showUploadingTip(this, sendView);
                return;
            }
            if (editingNotice != null) {
                if (TextUtils.isEmpty(editingNotice.getTitle())) {
                    editingNotice.setTitle("");
                }
                if (TextUtils.isEmpty(editingNotice.getContent())) {
                    editingNotice.setContent("");
                }
                // Same unchanged test as on back. An untouched edited notice shows a toast instead
                // of sending a request.
                if (titleEdit.getText().toString().trim().equals(editingNotice.getTitle()) &&
                        contentEdit.getText().toString().trim().equals(editingNotice.getContent()) &&
                        isSameImages(selectedImages, originalImages) && !hasDraftChanges() &&
                        (remindInfo == null || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0 && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0))) {
                    ToastUtils2.showText(context, noticeLabel + "没有变化");
                    ActivityUtils.hideSoftInput(this, sendView);
                    return;
                }
                // This check comes after the unchanged test, so in edit mode the "no change" toast
                // can still show.
                if (editMode)//编辑模式，点击无效
                    return;

                ActivityUtils.hideSoftInput(this, sendView);
                uploadNotice();

            } else if (currentMode == ExtraConstants.TOPIC_EDITOR) {//发布编辑器
                ActivityUtils.hideSoftInput(this, sendView);
                // Editor mode uploads images first. The result is built only in the upload success
                // callback.
                uploadImages(selectedImages);
                Log.e("TAG", "发布话题编辑器");
            } else {
                if (popupVisible)
                    return;
                ActivityUtils.hideSoftInput(this, sendView);
                submitNotice();

            }
        } else if (view.getId() == R.id.choose_camera) {//拍照
            openCameraForImages();
            hideNotePanel();
        } else if (view.getId() == R.id.choose_pick) {//从相册选图片
            Intent intent = new Intent();
            intent.setClass(this, AlbumActivity.class);
            // The current selection goes to the album so it can preselect those images. The album
            // caps its picks at maxImageCount (9).
            intent.putExtra("selectedBmp", (Serializable) selectedImages);
            intent.putExtra("imgMaxSize", maxImageCount);
            intent.putExtra("canChooseOriginalImg", 1);
            startActivityForResult(intent, 65314);
            hideNotePanel();
        } else if (view.getId() == R.id.choose_canncel || view.getId() == R.id.rlMain) {
            //取消，不处理
        } else if (view.getId() == R.id.iv_operation) {
            // Runs before toggling the panel so a photo taken in the last ten minutes can show its
            // popup above the panel.
            checkPendingImage();
            if (chatMode) {
                if (footerState == 100) {
                    showNotePanel();
                } else if (footerState == 101) {
                    showDiscardVoiceDialog();
                }
            } else {
                if (footerState == 100) {
                    // Replace and commitAllowingStateLoss allow the transaction even after state
                    // is saved. The price is that the panel change may be lost if the state is
                    // restored.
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
            receiverListOne.clear();
        } else if (view.getId() == R.id.btn_remove_cs) {
            receiverListTwo.clear();
        }
    }

    private void showFooterPanel() {
        // Added only once, by tag, so calling again does not stack duplicate footer fragments.
        if (getSupportFragmentManager().findFragmentByTag(operationTag) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, footerFragment, operationTag).commitAllowingStateLoss();
        }
        Fragment voiceTemp = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (voiceTemp != null) {
            getSupportFragmentManager().beginTransaction().hide(voiceTemp).commitAllowingStateLoss();
        }
        hintView.setVisibility(View.GONE);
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
        // In chat mode the voice state is broadcast. False here means the voice panel is leaving,
        // and showNoteFragment sends true.
        if (chatMode && !chatModeFlag) {
            EventBus.getDefault().post(new ChatVoiceEvent(false));
        }

    }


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

    private void showReceiverTab() {
        addButton.setVisibility(View.VISIBLE);
        addCsButton.setVisibility(View.GONE);
        attachWrapReceiver.inputView.setVisibility(View.VISIBLE);
        ccWrapView.inputView.setVisibility(View.GONE);
        attachWrapReceiver.inputView.requestFocus();
        KeyboardUtil.showSoftInput(attachWrapReceiver.inputView);
    }

    private void showCcTab() {
        addButton.setVisibility(View.GONE);
        addCsButton.setVisibility(View.VISIBLE);
        attachWrapReceiver.inputView.setVisibility(View.GONE);
        ccWrapView.inputView.setVisibility(View.VISIBLE);
        ccWrapView.inputView.requestFocus();
        KeyboardUtil.showSoftInput(ccWrapView.inputView);

    }

    private String replySubject;
    private ArrayList<Attachment> attachments;
    private Bundle savedBundle;
    private SharedPreferences preferences;

    /**
     * Sends an empty path list when no images are selected. The result is only delivered after
     * ImageUploader reports success.
     */
    private void uploadImages(List<ImageItem> selectedImages) {
        progressView.setVisibility(View.VISIBLE);
        List<String> paths = new ArrayList<>();
        if (selectedImages != null && selectedImages.size() > 0) {
            for (int i = 0; i < selectedImages.size(); i++) {
                paths.add(selectedImages.get(i).getImagePath());
            }
        }
        ImageUploader.upload(this, paths, new ImageUploader.Callback() {
            @Override
            public void onSuccess(List<String> paths) {
                progressView.setVisibility(View.GONE);
                for (String item : paths) {
                    // Appends to a field list, so paths from an earlier successful call would stay
                    // in the result.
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

    private boolean popupVisible = false;
    protected ChatUiHelper imagePopup;
    protected View contentView;
    protected View ccTab;


    protected long getLastPictureTime() {
        return preferences.getLong("last_picture_time", 0);
    }

    protected void saveLastPictureTime(long lastImgTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_picture_time", lastImgTime);
        editor.commit();
    }
    private RecentPictureDao imageDao;
    private ContentView contentView2;
    private ImageItem pendingImage;
    protected Handler uiHandler = new Handler();

    // 十分钟内新拍的图片，在底部面板上方弹出提示
    protected void checkPendingImage() {
        pendingImage = imageDao.getLatestImage();
        if (pendingImage == null)
            return;
        long lastImgTime = getLastPictureTime();
        if (pendingImage.getTokenTime() <= lastImgTime)
            return;
        if (System.currentTimeMillis() - pendingImage.getTokenTime() > 10 * 60 * 1000)
            return;
        // Saved before the path check, so a photo with no path is still marked as shown and is
        // never offered again.
        saveLastPictureTime(pendingImage.getTokenTime());
        String imagePath = pendingImage.getImagePath();
        if (StringUtils2.isEmpty(imagePath)) {
            imagePath = pendingImage.getImagePath();
        }
        if (StringUtils2.isEmpty(imagePath)) {
            return;
        }
        Glide.with(this).load(imagePath).into(imagePopup.imageView);
        imagePopup.setImagePath(imagePath);

        resetPanelState();

        // The popup is shown after 300 ms, once the footer panel has a height. It is dismissed at
        // 5300 ms, so it stays up about 5 seconds.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinished(CreateNoticeActivity2.this)) {
                    return;
                }
                // The y offset is the footer height plus 55 dp, which puts the popup just above
                // the panel. Both runnables stop early if the activity has finished.
                int bottomPadding = findViewById(R.id.fl_footer_panel).getHeight() + DisplayUtil.dp2px(CreateNoticeActivity2.this, 55f);
                // 83：左下角
                imagePopup.showAtLocation(contentView2, 83,
                        DisplayUtil.dp2px(CreateNoticeActivity2.this, 12f), bottomPadding);
                DialogManager.getInstance().register(imagePopup);
            }
        }, 300);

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

    private boolean hasDraftChanges() {
        return attachmentManager.hasChanged();
    }
    private NoteAttachmentHelper attachmentManager;
    private static final int REQUEST_ATTACH_NOTE = 65347;
    private static final int REQUEST_ATTACH_GROUP = 61252;
    
    /**
     * In chat mode, recording must first be confirmed as discarded. The callback calls this method
     * again, so chatMode must have been cleared by then or the prompt repeats.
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
            // Loader 6 is destroyed before init, so a new request replaces a finished one instead
            // of initLoader reusing its cached result.
            loaderManager.destroyLoader(6);
            setUploading(true);

            progressView.setVisibility(View.VISIBLE);
            loadingTextView.setText("正在更新...");
            String url = ApiUrls.getUpdateNoticeUrl(context);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(6, bundle, new NoticeUploadCallbacks(editingNotice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private NoticeRemindInfo remindInfo;
    private List<ImageItem> selectedImages;
    private List<ImageItem> originalImages;
    private boolean isTitleEmpty;
    private boolean draftRestored = false;
    
    // 图片上传
    private ContentBody buildImageBody(String path) {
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

        bitmap = scaleBitmap(bitmap);
        if (bitmap == null)
            return null;
        ByteArrayOutputStream bao = compressToStream(bitmap);
        // The file name is the text after the last "/". A path with no "/" uses the whole path.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        ByteArrayBody result = new ByteArrayBody(bao.toByteArray(), fileName);
        // Recycled after toByteArray has copied the bytes, so the body does not depend on the
        // bitmap.
        bitmap.recycle();
        try {
            bao.flush();
            bao.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private ByteArrayOutputStream compressToStream(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // JPEG quality is 60. The caller closes the stream.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bao);
        return bao;
    }

    /**
     * Caps the shorter side at 1080 px. A 4000×3000 image scales to height 1080, and an image with
     * both sides at most 1080 is returned as is.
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
     * The first pass reads only the bounds. The second pass subsamples by the shorter side divided
     * by 1080, using integer division. Example: 3000×4000 gives 3000/1080 = 2, so it decodes at
     * about 1500×2000, and scaleBitmap finishes the reduction.
     */
    public Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int ratio = 1;
        if (height < width) {
            if (height > 1080)
                ratio = height / 1080;
        } else {
            if (width > 1080)
                ratio = width / 1080;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = ratio;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(pathName, options);
    }

    private ContentBody buildStringBody(String value) {
        StringBody result = null;
        try {
            // The text is sent as UTF-8, so Chinese titles and content survive the multipart
            // upload. On the exception path this returns null.
            result = new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 比较两组图片的地址是否一致
    public boolean isSameImages(List<ImageItem> selectedImages, List<ImageItem> originalImages) {
        if (selectedImages.size() != originalImages.size())
            return false;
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

    private void selectReceivers() {
        // Course mode (1) opens class selection preloaded with the current classes and the type-7
        // persons, using request code 65300. Any other mode opens the general picker with 65299.
        if (courseIdMode == 1) {
            Intent intent = new Intent(this, SelClazzReceiverActivity.class);
            intent.putExtra("selectedClazzItems", receiverListOne.list_clazz);
            intent.putParcelableArrayListExtra("selectedItems", receiverListOne.getPersonList(7));
            startActivityForResult(intent, 65300);
        } else {
            startActivityForResult(new Intent(this, SelReceiverActivity.class), 65299);
        }
    }
    private List<String> uploadedPaths = new ArrayList<>();
}
