package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseExpressionActivity;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.gartetor.cache.ImageCache;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public class CreateNoticeActivity2 extends BaseExpressionActivity
        implements View.OnClickListener, View.OnFocusChangeListener,
        ExpressionPanelListener, NotePanelFragment.VoiceRecordListener {

    public static final int RESULT_NONE = 0;
    public static final int RESULT_OK_ITEM = 1;
    public static final int REQUEST_CODE_IMAGE = 100;

    /**
     * The support FragmentActivity accepts request codes only in the lower 16 bits, so these
     * values stay at or below 65535.
     */
    private static final int CLOUD_DISK_REQUEST = 65365;
    public static final int REQUEST_CODE_ATTACHMENT_FILE = 65367;
    public static final int REQUEST_CODE_RECEIVER = 65320;
    public static final int REQUEST_CODE_GROUP = 65321;
    public static final int REQUEST_CODE_CONTACT = 65346;
    private static String voiceFragmentTag = "voice";
    /**
     * Static, so the count is shared by every instance of this activity and outlives it.
     */
    public static int imageCount;

    // ==================== 视图 ====================
    protected EditText titleEdit;
    protected EditText contentEdit;

    // ==================== 数据 ====================
    private List<ImageItem> originalImages;
    private List<ImageItem> selectedImages;
    protected NoticeInfo noticeInfo;

    private int maxImageCount = 9;
    private Handler mainHandler = new Handler();
    protected int currentMode = 0;

    protected Context context;
    public String noticeLabel = "通知";

    private LoaderManager loaderManager;
    private NoteAttachmentHelper attachmentManager;
    private TextLengthWatcher textWatcher;
    private NoticeRemindInfo remindInfo;
    private TextView loadingTextView;
    private View progressView;
    private View emptyHintView;
    NotePanelFragment attachAdapter;

    private SharedPreferences preferences;
    private boolean editMode = false;
    private boolean isSelectPhotoClicked = false;
    private boolean allowEdit = true;

    private int footerState = 100;
    private View footerPanel;
    private FrameLayout contentContainer;

    private void showVoiceFragment() {
        // Recording is refused while a voice call is active.
        if (VoiceCallManager.isCallActive()) {
            ToastUtils2.showText(this, "正在语音通话，请稍后再试");
            return ;
        }
        // Any earlier voice fragment is removed before a new one is added under the same tag. This
        // keeps only one in the footer panel.
        Fragment f = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        NotePanelFragment voiceFragment = new NotePanelFragment();
        attachAdapter = voiceFragment;
        attachAdapter.setVoiceRecordListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, voiceFragment, voiceFragmentTag).commitAllowingStateLoss();
        // A fresh panel starts with no recording in progress and none pending upload.
        chatMode = false;
        chatModeFlag = false;
        showNotePanel();
    }

    // 正在录音
    private boolean chatMode = false;
    // 录音已完成但尚未上传
    private boolean chatModeFlag = false;

    @Override
    public void onChatPanelOpened() {
    }

    @Override
    public void onChatPanelClosed() {

    }

    @Override
    public void onExpressionPanelToggled(boolean visible) {

    }

    public void showDiscardVoiceDialog() {
        ConfirmDialog discardDialog = new ConfirmDialog(this);
        // The message depends on whether a finished recording is waiting for upload or the
        // recording is still unfinished.
        if (chatModeFlag) {
            discardDialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            discardDialog.setMessage(R.string.recode_not_finish_message);
        }
        discardDialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onVoiceRecordDiscard();
            }
        });
        discardDialog.show();
    }

    public void confirmDiscardRecording(final Runnable action) {
        ConfirmDialog discardDialog = new ConfirmDialog(this);
        discardDialog.setMessage("录音还未上传，决定放弃录音发布吗？");
        discardDialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The recording flag is cleared before the action runs, so the action does not see
                // a recording in progress.
                chatMode = false;
                action.run();
            }
        });
        discardDialog.show();
    }

    public void confirmLeaveEdit() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(getString(R.string.message_forget_edit_notice));
        confirmDialog.setNegativeButton(R.string.comment_cancle, null).setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In edit mode, confirming only hides the progress view and ends the uploading
                // state; the screen stays open. Otherwise the activity closes.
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

    public void showSaveDraftDialog() {
        ConfirmDialog draftDialog = new ConfirmDialog(this);
        draftDialog.setMessage(getString(R.string.wrtite_notice_tips));
        draftDialog.setNegativeButton(getString(R.string.write_notice_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "No" clears the draft before closing. Saving a draft happens only outside edit
                // mode.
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

    @Override
    public void onAttachmentSelected(Attachment attachment) {
        // A null attachment still closes the voice panel and resets the recording state.
        if (attachment != null) {
            addSingleAttachment(attachment);
            refreshAttachmentView();
        }
        // The voice fragment is removed on every way out of recording, whether selected, dismissed
        // or discarded, so a later showVoiceFragment starts clean.
        Fragment f = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        chatMode = false;
        progressView.setVisibility(View.GONE);
        hideNotePanel();
    }

    @Override
    public void onVoiceUploadStart() {
        progressView.setVisibility(View.VISIBLE);
        loadingTextView.setText("录音上传中.....");
    }

    @Override
    public void onVoiceUploadHidden() {
        chatMode = false;
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onVoiceDialogDismissed() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        chatMode = false;
        hideNotePanel();
    }

    @Override
    public void onVoiceRecorded() {
        // Set after recording finishes. showDiscardVoiceDialog reads it to choose its message, and
        // onVoiceRecordStart clears it.
        chatModeFlag = true;
    }

    @Override
    public void onVoiceRecordStart() {
        chatMode = true;
        chatModeFlag = false;
    }

    @Override
    public void onVoiceRecordDiscard() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        chatMode = false;
        hideNotePanel();
    }

    @Override
    protected void showViewsDelayed() {
        // Content and the empty hint stay hidden while the base class shows its views. After 30 ms
        // the hint is shown and the note panel is hidden.
        contentContainer.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.GONE);
        super.showViewsDelayed();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                emptyHintView.setVisibility(View.VISIBLE);
                hideNotePanel();
            }
        }, 30);
    }

    @Override
    public void onFooterPanelShown() {
        // The panel opens only while footerState still has its initial value of 100.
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
     * Builds the multipart request that saves the notice and handles the server reply.
     */
    private final class NoticeUploadCallbacks implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo noticeInfo;

        public NoticeUploadCallbacks(NoticeInfo noticeInfo) {
            this.noticeInfo = noticeInfo;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TData<NoticeInfo>> loader = null;
            // Only loader id 6 builds a request. Any other id falls through and returns null.
            switch (id) {
                case 6:
                    MultipartEntity entity = new MultipartEntity();

                    //用户id
                    entity.addPart("uid",
                            buildStringBody(LoginManager.getInstance(context).getCurrentUserId()));
                    //通知ID
                    entity.addPart("noticeId",
                            buildStringBody("" + noticeInfo.getId()));

                    // Title and content are trimmed. An empty result is still sent as an empty
                    // part, so the fields are always present.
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
                        // Each remind value is turned into a string by appending "", and is sent
                        // only when that string is not empty per StringUtil.isEmpty.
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

                    // Images split by origin. Items already on the server are sent by URL in
                    // files_url, and local items are uploaded as file parts under "files".
                    int size = selectedImages.size();

                    List<ImageItem> images = new ArrayList<>();
                    String imgUrl = "";
                    for (int i = 0; i < size; i++) {
                        ImageItem item = selectedImages.get(i);
                        if (item.isFromServer()) {
                            // Each URL is followed by ";", so two server images "a" and "b" give
                            // "a;b;".
                            imgUrl = imgUrl + item.getImgUrl() + ";";
                        } else {
                            images.add(selectedImages.get(i));
                        }
                    }

                    if (null != images && images.size() > 0) {
                        ContentBody imageBody;
                        for (ImageItem image : images) {
                            // Originals are sent as the raw file. Otherwise buildImageBody
                            // prepares the body, and an image is left out when that returns null.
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

                    // With no server images, files_url is sent as ";" and never as an empty value.
                    if (imgUrl.length() == 0) {
                        imgUrl = ";";
                    }

                    if (!TextUtils.isEmpty(imgUrl)) {
                        entity.addPart("files_url", buildStringBody(imgUrl));
                    } else {
                        entity.addPart("files_url", buildStringBody(""));
                    }

                    // The attachment part is added only when the list is non-null and its JSON is
                    // non-empty.
                    ArrayList<Attachment> attachments = attachmentManager.getAttachments();
                    if (attachments != null) {
                        String attachmentInfo = JsonParser.getInstance().toJson(attachments);
                        if (!StringUtil.isEmpty(attachmentInfo)) {
                            entity.addPart("attachment", buildStringBody(attachmentInfo));
                        }
                    }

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

        public void onNoticeUploaded(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            // Loader 6 is destroyed before the result is handled. A later initLoader or
            // restartLoader with id 6 then calls onCreateLoader again and builds a new entity from
            // the current form.
            loaderManager.destroyLoader(6);
            progressView.setVisibility(View.GONE);
            setUploading(false);
            // A result of 1 means success. The returned NoticeInfo goes back to the caller under
            // "noticeInfo", and the activity finishes. Any other result keeps the screen open and
            // shows the error message.
            if (data.getResult() == 1) {
                Intent intent = new Intent();
                intent.putExtra("noticeInfo", data.getData());
                setResult(RESULT_OK, intent);
                finish();
                // The toast uses the application-level context, so it can still be shown after
                // finish().
                ToastUtils2.showText(context, data.getMsg());
            } else {
                ToastUtils2.showText(context, data.getErrorMsg());
            }
        }
    }

    class FanyaNoticeMissionItemModle implements Serializable {
        private String cid;
        private String stuid;

        public FanyaNoticeMissionItemModle(String cid, String stuid) {
            super();
            this.cid = cid;
            this.stuid = stuid;
        }
    }

    private class TextLengthWatcher implements TextWatcher {

        private int maxLength;
        int lastLength = 0;

        public TextLengthWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Records the trimmed length before the edit so afterTextChanged can compare the two.
            String value = s.toString().trim();
            lastLength = value.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString().trim();
            int length = value.length();
            // The send button is refreshed on every change except when the trimmed text was empty
            // and is still empty.
            if (lastLength == 0 && length > 0
                    || lastLength > 0 && length == 0
                    || lastLength > 0 && length > 0) {
                refreshSendButton();
            }
        }

        // ASCII characters count as half a character
        private int countWeightedLength(CharSequence charSequence) {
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

    public class ImageGridAdapter implements TopicGridView.GridAdapter {

        LayoutInflater inflater;

        private ImageLoader imageLoader;
        private DisplayImageOptions imageOptions;

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            initImageOptions();
        }

        private void initImageOptions() {
            // Memory and disk caching are off, and RGB_565 stores 2 bytes per pixel instead of 4
            // for ARGB_8888.
            imageOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .build();
        }

        @Override
        public int getCount() {
            // Both branches return imageCount. When imageCount equals maxImageCount, the value
            // returned is maxImageCount.
            if (imageCount == maxImageCount) {
                return maxImageCount;
            }
            return imageCount;
        }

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
                // The first time a recycled view is reused for position 0, its old bitmap is
                // cleared. allowEdit is then turned off, so this happens only once per activity.
                if (allowEdit) {
                    if (position == 0) {
                        holder.imageView.setImageBitmap(null);
                        allowEdit = false;
                    }
                }
            }

            // The slot at index imageCount is the "add image" tile that follows the selected
            // images. At position 9 it is hidden, so no tenth image can be added.
            if (position == imageCount) {
                holder.imageView.setImageResource(R.drawable.topic_img_add);
                holder.imageView.setBackgroundResource(0);
                if (position == 9) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else {
                // Every position below imageCount must exist in selectedImages, so imageCount has
                // to stay in step with that list.
                ImageItem item = selectedImages.get(position);
                String url = null;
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
                    url = item.getThumbnailPath();
                    if (StringUtil.isEmpty(url) || !new File(url).exists()) {
                        url = item.getImagePath();
                    }
                    url = "file://" + url;
                }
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
