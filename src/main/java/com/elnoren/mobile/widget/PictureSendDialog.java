/*
 * Builds a custom dialog for sending or forwarding pictures: a title, optional text and
 * attachments, a text box, a square preview of one image, a scrollable strip of album-picked
 * images, and up to three buttons. Callers build it fluently with the setters and then call
 * show(). Picking, editing and previewing images run in other activities started for a result
 * through the host Activity, so that Activity must pass its results to handleActivityResult. That
 * method writes the returned paths back into selectedImages, the image message body or the first
 * forward picture, and then redraws the preview or the strip. The album count lives in a static
 * field, so every instance shares it.
 */
package com.elnoren.mobile.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.gartetor.common.ImageItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.cache.ImageCache;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;
import com.hyphenate.chat.EMImageMessageBody;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureSendDialog extends Dialog {

    /**
     * Static, so one count is shared by every dialog instance. refreshImageViews loops up to this
     * value, so it must always equal selectedImages.size(); the album result and the delete
     * handler both reset it from the list.
     */
    public static int selectedImageCount;
    public static int ALBUM_REQUEST_CODE = 2046;

    /** 编辑图片 */
    public static final int EDIT_IMAGE_REQUEST_CODE = 0xff00;
    /**
     * Result code for the thumbnails in the strip (previewEditImage), while
     * EDIT_IMAGE_REQUEST_CODE is used for the single square preview (previewTopicImage).
     */
    public static final int PREVIEW_IMAGE_REQUEST_CODE = 0xff02;
    /**
     * Must be an Activity, because the album and viewer launches cast it to Activity to call
     * startActivityForResult.
     */
    private Context context;
    private TextView titleView, contentView;
    private Button cancelButton, okButton, neutralButton;
    private View dividerLine, dividerLine1;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener neutralListener;
    private EditText etText;
    private ImageView ivAddImg;
    private LinearLayout llImgs;
    private List<ImageItem> selectedImages;
    private View hsvImg;
    private CircleImageView circleView; // 图片预览（分享、转发用）
    private boolean dismissOnClick = true;
    private int maxImageCount = 9;
    private AttachmentViewLayout viewAtt;
    /**
     * Grows with each non-null addAttachment call; the whole list is passed to viewAtt each time.
     */
    private List<Attachment> attachments = new ArrayList<>();
    private EMImageMessageBody imageMessageBody;
    /**
     * Only the first element is ever previewed or replaced after an edit.
     */
    private List<ForwardPictureInfo> forwardPictures;
    public PictureSendDialog(Context ctx) {
        super(ctx, ResourceUtils.getResourceId(ctx, "style", "customer_dialog"));
        context = ctx;
        initViews();
    }

    public PictureSendDialog(Context ctx, boolean cancelable,
                             final DialogInterface.OnCancelListener cancelListener) {
        super(ctx, cancelable, cancelListener);
        context = ctx;
        initViews();
    }

    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }


    @Override
    public void show() {
        super.show();
        DialogManager.getInstance().register(this);
    }


    /**
     * Views are looked up by resource name through ResourceUtils, but refreshImageViews uses the
     * generated R ids, so both must name the same layout entries.
     */
    private void initViews() {

        super.setContentView(ResourceUtils.getResourceId(context, "layout",
                "share_to_chat_add_dialog"));
        titleView = (TextView) findViewById(ResourceUtils.getResourceId(
                context, "id", "tvTitle"));
        viewAtt = findViewById(ResourceUtils.getResourceId(
                context, "id", "viewAtt"));
        circleView = (CircleImageView) findViewById(ResourceUtils.getResourceId(context, "id", "circleView"));
        contentView = (TextView) findViewById(ResourceUtils.getResourceId(
                context, "id", "tv_text_context"));
        cancelButton = (Button) findViewById(ResourceUtils.getResourceId(
                context, "id", "btnCancel"));
        okButton = (Button) findViewById(ResourceUtils.getResourceId(
                context, "id", "btnOk"));
        neutralButton = (Button) findViewById(ResourceUtils.getResourceId(
                context, "id", "btnNeutral"));
        dividerLine = findViewById(ResourceUtils.getResourceId(context, "id",
                "vDividerLine"));
        dividerLine1 = findViewById(ResourceUtils.getResourceId(context, "id",
                "vDividerLine1"));
        etText = (EditText) findViewById(ResourceUtils.getResourceId(
                context, "id", "etText"));
        ivAddImg = (ImageView) findViewById(ResourceUtils.getResourceId(
                context, "id", "ivAddImg"));
        llImgs = (LinearLayout) findViewById(ResourceUtils.getResourceId(context, "id", "llimgs"));
        hsvImg = findViewById(ResourceUtils.getResourceId(context, "id", "hsvImg"));
        // The image strip stays hidden until the album returns at least one image.
        hsvImg.setVisibility(View.GONE);
        selectedImages = new ArrayList<>();

        // One listener serves all four clickable views and tells them apart by identity in
        // onClick.
        ButtonClickListener listener = new ButtonClickListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        neutralButton.setOnClickListener(listener);
        ivAddImg.setOnClickListener(listener);
        circleView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The keyboard request is queued on the EditText and runs 150 ms later, not during
        // construction, which happens before the dialog is shown.
        etText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputKeyboard();
            }
        }, 150);
    }

    /**
     * 设置对话框标题
     */
    public PictureSendDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Each non-null attachment is appended and the view is shown again with the full list starting
     * at index 0; a null attachment changes nothing.
     */
    public void addAttachment(Attachment att, boolean clear) {
        if (att != null) {
            attachments.add(att);
            viewAtt.setAttachments(attachments, 0);
            viewAtt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeping the body lets a later edit result store its new local path through setLocalUrl.
     */
    public void setMessageBody(EMImageMessageBody imageMessageBody) {
        this.imageMessageBody = imageMessageBody;
        if (imageMessageBody != null) {
            showPreview(imageMessageBody.getLocalUrl());
        }
    }

    public void setForwardPictures(List<ForwardPictureInfo> forwardPictures) {
        this.forwardPictures = forwardPictures;
        if (forwardPictures != null && !forwardPictures.isEmpty()) {
            showPreview(forwardPictures.get(0).getLocalPath());
        }
    }

    /**
     * Loads the file asynchronously through Glide as a bitmap; an empty path leaves the current
     * preview as it is.
     */
    private void showPreview(String localPath) {
        if (StringUtil.isEmpty(localPath)) {
            return;
        }

        final String url = "file://" + localPath;
        Glide.with(context).asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The load can finish after the host has closed, so the view is left alone
                        // in that case.
                        if (ActivityUtils.isActivityFinished(getContext())) {
                            return;
                        }
                        if (bitmap != null) {
                            // The bitmap is scaled to a 168 dp square; on a screen with density
                            // 3.0 that is 504 x 504 pixels.
                            int width = ScreenUtil.dp2px(getContext(), 168);
                            int height = width;
                            bitmap = BitmapUtil.scale(bitmap, width, height);
                            circleView.setImageBitmap(bitmap);
                            circleView.setVisibility(View.VISIBLE);

                            // Tapping the preview opens the viewer in edit mode on the same path,
                            // and its result comes back under EDIT_IMAGE_REQUEST_CODE.
                            circleView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    previewTopicImage(localPath);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Opens the viewer for the square preview with editing on (setEdit(1)). The edited file path
     * returns through handleActivityResult.
     */
    private void previewTopicImage(String localPath) {
        TopicImage topicImage = new TopicImage();
        topicImage.setImgUrl(localPath); // topicImage的参数也会用于本地文件
        PreviewConfig config = new PreviewConfig();
        config.setEdit(1);
        topicImage.setConfig(config);

        Activity activity = (Activity) context;
        TopicImageViewerActivity.startForResultWithItem(
                activity, topicImage, false, EDIT_IMAGE_REQUEST_CODE);
    }
    /**
     * Same viewer setup as previewTopicImage, but the result code routes the returned path to the
     * matching strip item.
     */
    private void previewEditImage(String localPath) {
        TopicImage topicImage = new TopicImage();
        topicImage.setImgUrl(localPath); // topicImage的参数也会用于本地文件
        PreviewConfig config = new PreviewConfig();
        config.setEdit(1);
        topicImage.setConfig(config);

        Activity activity = (Activity) context;
        TopicImageViewerActivity.startForResultWithItem(
                activity, topicImage, false, PREVIEW_IMAGE_REQUEST_CODE);
    }

    /**
     * Emoticon codes in the text are turned into images by SmileUtils. Empty content returns early
     * and does not hide text set earlier.
     */
    public void setContent(String content) {
        if (StringUtil.isEmpty(content)) {
            return;
        }

        contentView.setText(SmileUtils.getSmiledText(context, content));
        contentView.setVisibility(View.VISIBLE);
    }


    /**
     * 设置对话框标题
     */
    public PictureSendDialog setTitleRes(int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public PictureSendDialog setOkButton(String text,
                                         DialogInterface.OnClickListener lis) {
        return setOkButton(text, 0, lis);
    }

    public PictureSendDialog setOkButton(int textId,
                                         DialogInterface.OnClickListener lis) {
        return setOkButton(null, textId, lis);
    }

    /**
     * Receives either a literal text or a string resource id, and a non-null text wins.
     * dividerLine1 is shown only if the cancel or neutral button is already visible when this
     * runs, so the order of the setter calls decides which dividers appear.
     */
    private PictureSendDialog setOkButton(String text, int textId,
                                          DialogInterface.OnClickListener lis) {
        okButton.setVisibility(View.VISIBLE);
        if (cancelButton.getVisibility() == View.VISIBLE
                || neutralButton.getVisibility() == View.VISIBLE) {
            dividerLine1.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(textId);
        }
        okListener = lis;
        return this;
    }

    public PictureSendDialog setCancelButton(String text,
                                             DialogInterface.OnClickListener lis) {
        return setCancelButton(text, 0, lis);
    }

    public PictureSendDialog setCancelButton(int textId,
                                             DialogInterface.OnClickListener lis) {
        return setCancelButton(null, textId, lis);
    }

    private PictureSendDialog setCancelButton(String text, int textId,
                                              DialogInterface.OnClickListener lis) {
        // dividerLine goes with the cancel button and appears only if the OK or neutral button is
        // already visible at this point.
        cancelButton.setVisibility(View.VISIBLE);
        if (okButton.getVisibility() == View.VISIBLE
                || neutralButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(textId);
        }
        cancelListener = lis;
        return this;
    }


    public PictureSendDialog setNeutralButton(String text,
                                              DialogInterface.OnClickListener lis) {
        return setNeutralButton(text, 0, lis);
    }

    public PictureSendDialog setNeutralButton(int textId,
                                              DialogInterface.OnClickListener lis) {
        return setNeutralButton(null, textId, lis);
    }

    private PictureSendDialog setNeutralButton(String text, int textId,
                                               DialogInterface.OnClickListener lis) {
        // Can show both dividers, depending on which of the other two buttons is already visible.
        neutralButton.setVisibility(View.VISIBLE);
        if (okButton.getVisibility() == View.VISIBLE) {
            dividerLine1.setVisibility(View.VISIBLE);
        }
        if (cancelButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            neutralButton.setText(text);
        } else {
            neutralButton.setText(textId);
        }
        neutralListener = lis;
        return this;
    }

    /**
     * The text box becomes visible even when the hint is empty; in that case only the hint is left
     * unchanged.
     */
    public PictureSendDialog setHint(String hint) {
        if (!StringUtils2.isEmpty(hint)) {
            etText.setHint(hint);
        }

        etText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Leading and trailing whitespace is trimmed, so blank input gives an empty string.
     */
    public String getInputText() {
        return etText.getText().toString().trim();
    }

    /**
     * 监听器 设置弹出框是否是否点击，结束后销毁
     *
     * @param isDismiss
     */
    public void setDismissOnClick(boolean isDismiss) {
        this.dismissOnClick = isDismiss;
    }

    /**
     * The host Activity must call this from onActivityResult. The album result replaces the whole
     * selection with the list in the "selectedBmp" extra. An edit result updates the message body
     * first, and the first forward picture only when there is no body. A preview result swaps the
     * path of the matching strip item.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ALBUM_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                selectedImages = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                selectedImageCount = selectedImages.size();
                refreshImageViews();
            }
        } else if (requestCode == EDIT_IMAGE_REQUEST_CODE) {  // 图片编辑
            if (resultCode == Activity.RESULT_OK && data != null) {
                String filePath = data.getStringExtra("filePath");
                if (imageMessageBody != null) {
                    imageMessageBody.setLocalUrl(filePath);
                } else if (forwardPictures != null && !forwardPictures.isEmpty()) {
                    forwardPictures.get(0).setLocalPath(filePath);
                }

                showPreview(filePath);
            }
        }else if (requestCode == PREVIEW_IMAGE_REQUEST_CODE) {//图片预览
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (selectedImages==null || selectedImages.isEmpty()){
                    return;
                }
                String originalUrl = data.getStringExtra("originalUrl");
                String filePath = data.getStringExtra("filePath");
                for (ImageItem imageItem : selectedImages) {
                    if (StringUtils2.isEqual(getImageDisplayPath(imageItem), originalUrl)){
                        imageItem.setFromServer(false);
                        imageItem.setImagePath(filePath);
                        refreshImageViews();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole strip from scratch on each call, with one 70 dp square per item. Every
     * item but the last gets a 10 dp right margin, so for three items the margins are 10, 10 and 0
     * dp.
     */
    private void refreshImageViews() {
        llImgs.removeAllViews();
        if (selectedImageCount > 0) {
            hsvImg.setVisibility(View.VISIBLE);
            for (int i = 0; i < selectedImageCount; i++) {
                View itemView = getLayoutInflater().inflate(R.layout.share_to_chat_add_dialog_item, null);
                ImageView ivImg = itemView.findViewById(R.id.ivImg);
                ImageView ivDel = itemView.findViewById(R.id.ivDel);
                final ImageItem imageItem = selectedImages.get(i);
                final String imgUrl = getImageDisplayPath(imageItem);
                ActivityUtils.loadImage(getContext(), imgUrl, ivImg);
                ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewEditImage(imgUrl);
                    }
                });
                ivImg.setBackgroundResource(R.drawable.ic_topic_image_border);
                ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting updates only this view and the list without rebuilding the
                        // strip, so the margins of the remaining items stay as they were; the
                        // strip is hidden once the count reaches zero.
                        llImgs.removeView(itemView);
                        selectedImages.remove(imageItem);
                        selectedImageCount = selectedImages.size();
                        if (selectedImageCount <= 0) {
                            hsvImg.setVisibility(View.GONE);
                        }
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ScreenUtil.dp2px(context, 70), ScreenUtil.dp2px(context, 70));
                if (i != selectedImageCount - 1) {
                    layoutParams.rightMargin = ScreenUtil.dp2px(context, 10);
                } else {
                    layoutParams.rightMargin = 0;
                }
                llImgs.addView(itemView, layoutParams);
            }
        }
    }

    private String getImageDisplayPath(ImageItem imageItem) {
        String imgUrl;
        if (imageItem.isFromServer()) {
            imgUrl = ImageCache.getCachePath(imageItem.getImagePath());
            if (!StringUtil.isEmpty(imgUrl)) {
                File imgFile = new File(imgUrl);
                if (!imgFile.exists()) {
                    imgUrl = imageItem.getImagePath();
                } else {
                    imgUrl = "file://" + imgUrl;
                }
            }
        } else {
            String thumbnailUrl = imageItem.getThumbnailPath();
            if (StringUtil.isEmpty(thumbnailUrl)) {
                thumbnailUrl = imageItem.getImagePath();
            } else if (!new File(thumbnailUrl).exists()) {
                thumbnailUrl = imageItem.getImagePath();
            }

            imgUrl = "file://" + thumbnailUrl;
        }
        return imgUrl;
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // OK calls its listener first and then dismisses only when dismissOnClick is set.
            // Cancel and neutral always dismiss after their listeners.
            if (v.equals(okButton)) {
                if (okListener != null) {
                    okListener.onClick(PictureSendDialog.this,
                            DialogInterface.BUTTON_POSITIVE);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            } else if (v.equals(cancelButton)) {
                InputMethodManager imm = (InputMethodManager) etText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard with HIDE_NOT_ALWAYS before the dialog closes.
                if (imm.isActive()) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (cancelListener != null) {
                    cancelListener.onClick(PictureSendDialog.this,
                            DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            } else if (v.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(PictureSendDialog.this,
                            DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            } else if (v.equals(ivAddImg)) {
                openAlbum();
            }
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // Passes the current selection and a limit of maxImageCount (9) so the album can show what
        // is already picked; the result comes back under ALBUM_REQUEST_CODE.
        Intent intent = new Intent();
        intent.setClass(context, AlbumActivity.class);
        intent.putExtra("selectedBmp", (Serializable) selectedImages);
        intent.putExtra("imgMaxSize", maxImageCount);
        ((Activity) context).startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    // 调起键盘
    private void showInputKeyboard() {
        // Focus must be enabled and requested before showSoftInput, or the input method has no
        // target view.
        if (etText != null) {
            //设置可获得焦点
            etText.setFocusable(true);
            etText.setFocusableInTouchMode(true);
            //请求获得焦点
            etText.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) etText
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(etText, 0);
        }
    }

}
