package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.dao.ReplyDraftDao;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.TDataParser;
import com.gartetor.task.JsonPostTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * A screen to write a reply, or edit one: text, up to imageMaxCount images and the attachments
 * that come back from the pages it opens. Subclasses build the signed post URL and say what the
 * reply answers. New replies keep an unsent draft under draftKey when the user leaves.
 * <p>
 * Args (parseArgs): "parentReply" the reply answered (none: the reply answers the item itself),
 * "editReply" the reply edited, "resultImageWidth" the width images are scaled to, "flagInfo".
 * Editor args (initEditor): "hintText", "historyText", "historyImages", "imageMaxCount",
 * "canChooseOriginalImg", "inputType" (1 opens the album at once).
 * Result (RESULT_OK): "reply" the posted reply.
 */
public abstract class BaseReplyEditorActivity extends BaseActivity {

    private static final int REQUEST_PICK_IMAGES = 0xEF26;

    protected int fromType;
    protected TopicReply editingReply;
    protected TopicReply targetReply;
    protected String draftKey;
    protected UUID requestUuid;
    protected int maxWidth;
    protected String flagInfo;
    /**
     * Posting runs on this executor, which defaults to the platform's shared thread pool.
     */
    protected Executor taskExecutor = AsyncTask.THREAD_POOL_EXECUTOR;

    private EditText contentEdit;
    private LinearLayout imageBar;
    private View sendButton;
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * 9 until initEditor reads "imageMaxCount", with the same default.
     */
    private int imageMaxCount = 9;
    private int canChooseOriginalImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_editor);
        contentEdit = findViewById(R.id.etContent);
        imageBar = findViewById(R.id.llImages);
        sendButton = findViewById(R.id.btnRight);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        findViewById(R.id.btnImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImages();
            }
        });
        findViewById(R.id.btnLive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrimaryAction();
            }
        });
    }

    /**
     * Reads the reply answered or edited; false when the screen has nothing to reply to.
     */
    protected boolean parseArgs(Bundle args) {
        // Either may be missing. With no parent the reply answers the item; with no editReply it
        // is a new reply.
        targetReply = args.getParcelable("parentReply");
        editingReply = args.getParcelable("editReply");
        maxWidth = args.getInt("resultImageWidth");
        flagInfo = args.getString("flagInfo");
        // This base never refuses; only an override can return false.
        return true;
    }

    protected boolean isEditMode() {
        return editingReply != null;
    }

    /**
     * Fills the editor from the args the subclass built (see the class comment).
     */
    protected void initEditor(Bundle args) {
        // Without "hintText" the subclass hint is used.
        contentEdit.setHint(args.getString("hintText", getHintText()));
        String historyText = args.getString("historyText");
        if (historyText != null) {
            contentEdit.setText(historyText);
            contentEdit.setSelection(contentEdit.length());
        }
        imageMaxCount = args.getInt("imageMaxCount", 9);
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        ArrayList<ImageItem> historyImages = args.getParcelableArrayList("historyImages");
        if (historyImages != null) {
            // History images are added to whatever the list already holds.
            images.addAll(historyImages);
        }
        refreshImages();
        // An edited reply starts with its own attachments, so posting the edit sends them again.
        if (isEditMode() && editingReply.getAttachment() != null) {
            attachments.addAll(editingReply.getAttachment());
            onAttachmentsLoaded(attachments);
        }
        // Input type 1 opens the album only when no history images were given.
        if (args.getInt("inputType") == 1 && images.isEmpty()) {
            pickImages();
        }
    }

    /**
     * The URL the reply is posted to, with its signed query.
     */
    protected abstract String buildSignedParams();

    /**
     * Called with all attachments of the reply whenever some were added.
     */
    protected abstract void onAttachmentsLoaded(List<Attachment> attachments);

    protected abstract String getHintText();

    /**
     * Sent as "typeTag" with the reply when not empty.
     */
    protected abstract String getTypeTag();

    /**
     * Ties a red packet of a newly posted reply to that reply.
     */
    protected abstract void sendRedPacketAttach(AttRedPacket attRedPacket, ReplyResult result);

    /**
     * The editor's extra action (the live button).
     */
    protected abstract void onPrimaryAction();

    private void pickImages() {
        ArrayList<ImageItem> localImages = new ArrayList<>();
        int serverCount = 0;
        for (ImageItem item : images) {
            if (item.isFromServer()) {
                serverCount++;
            } else {
                localImages.add(item);
            }
        }
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", localImages);
        // Server images use up slots the album cannot fill: with 9 allowed and 3 on the server,
        // the album may pick 6.
        intent.putExtra("imgMaxSize", imageMaxCount - serverCount);
        intent.putExtra("canChooseOriginalImg", canChooseOriginalImg);
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes neither images nor attachments.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGES) {
            ArrayList<ImageItem> picked = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
            // The album returns the whole local selection; images already on the server stay.
            ArrayList<ImageItem> kept = new ArrayList<>();
            for (ImageItem item : images) {
                if (item.isFromServer()) {
                    kept.add(item);
                }
            }
            if (picked != null) {
                kept.addAll(picked);
            }
            images.clear();
            images.addAll(kept);
            refreshImages();
        } else {
            // Any request code other than the album's is read as an attachment page's result.
            // Attachments are appended, and the subclass gets the whole list.
            ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
            if (attachmentList != null) {
                attachments.addAll(attachmentList);
                onAttachmentsLoaded(attachments);
            }
        }
    }

    /**
     * One thumbnail per image; tapping a thumbnail takes the image out.
     */
    private void refreshImages() {
        imageBar.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.reply_editor_image_size);
        for (final ImageItem item : images) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // The gap is a tenth of the thumbnail: 100 px thumbnails get 10 px apart.
            lp.rightMargin = size / 10;
            imageBar.addView(imageView, lp);
            Glide.with(this).load(item.isFromServer() ? item.getImgUrl() : item.getImagePath()).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole bar is rebuilt, so the remaining thumbnails are bound again.
                    images.remove(item);
                    refreshImages();
                }
            });
        }
        imageBar.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void sendReply() {
        final String content = contentEdit.getText().toString().trim();
        // Blank text, after trimming, is allowed only when an image or attachment goes with it.
        if (content.isEmpty() && images.isEmpty() && attachments.isEmpty()) {
            ToastUtils2.showText(this, getString(R.string.reply_editor_empty));
            return;
        }
        final String url = buildSignedParams();
        // Disabled until the answer arrives, so a second tap cannot post twice.
        sendButton.setEnabled(false);
        new JsonPostTask<ReplyResult>(this, url, ReplyResult.class, new TaskCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                onReplyPosted((TMsg<ReplyResult>) result);
            }
        }) {
            @Override
            protected TMsg<ReplyResult> request(String... args) {
                // Content is taken at the tap. Images and attachments are read when this entity is
                // built.
                return TDataParser.parseMsg(FileDownloader.post(url, buildReplyEntity(content)),
                        ReplyResult.class);
            }
        }.executeOnExecutor(taskExecutor);
    }

    /**
     * The reply as a multipart form: "content", "attachment" (json), "imgUrls" (json list of the
     * images already on the server), one "file" part per local image, and "typeTag".
     */
    private HttpEntity buildReplyEntity(String content) {
        ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addTextBody("content", content, text);
        builder.addTextBody("attachment", JsonParser.getInstance().toJson(attachments), text);
        List<String> imgUrls = new ArrayList<>();
        for (ImageItem item : images) {
            if (item.isFromServer()) {
                imgUrls.add(item.getImgUrl());
            } else {
                // Local images go as "file" parts in list order. Server images go only by URL in
                // "imgUrls".
                builder.addBinaryBody("file", new File(item.getImagePath()));
            }
        }
        builder.addTextBody("imgUrls", JsonParser.getInstance().toJson(imgUrls), text);
        if (!StringUtils2.isEmpty(getTypeTag())) {
            builder.addTextBody("typeTag", getTypeTag(), text);
        }
        return builder.build();
    }

    private void onReplyPosted(TMsg<ReplyResult> result) {
        // An answer arriving while the screen closes is ignored.
        if (isFinishing()) {
            return;
        }
        sendButton.setEnabled(true);
        // Result 1 without a ReplyResult still counts as failure. The server's errorMsg is shown
        // when there is one.
        if (result.getResult() != 1 || result.getMsg() == null) {
            String error = result.getErrorMsg();
            ToastUtils2.showText(this, StringUtils2.isEmpty(error) ? getString(R.string.reply_editor_failed) : error);
            return;
        }
        ReplyResult replyResult = result.getMsg();
        if (!isEditMode()) {
            // Red packets already on an edited reply were tied to it when it was first posted.
            for (Attachment attachment : attachments) {
                if (attachment.getAtt_red_packet() != null) {
                    sendRedPacketAttach(attachment.getAtt_red_packet(), replyResult);
                }
            }
            // A new reply's draft is removed only once it has posted.
            if (!StringUtils2.isBlank(draftKey)) {
                getDraftDao().deleteDraft(draftKey);
            }
        }
        hideSoftInput();
        Intent data = new Intent();
        data.putExtra("reply", replyResult.getReply());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Edits never keep a draft; a new reply keeps one only when it has a draftKey.
        if (!isEditMode() && !StringUtils2.isBlank(draftKey)) {
            saveDraft();
        }
        hideSoftInput();
        super.onBackPressed();
    }

    /**
     * Keeps the text and images ("replyContent", "images": a json list of URLs and paths) under
     * draftKey; an empty editor drops the draft.
     */
    private void saveDraft() {
        String content = contentEdit.getText().toString();
        // Attachments are not kept in a draft. An editor with blank text and no images deletes any
        // earlier draft.
        if (StringUtils2.isBlank(content) && images.isEmpty()) {
            getDraftDao().deleteDraft(draftKey);
            return;
        }
        List<String> imagePaths = new ArrayList<>();
        for (ImageItem item : images) {
            imagePaths.add(item.isFromServer() ? item.getImgUrl() : item.getImagePath());
        }
        Map<String, String> draft = new HashMap<>();
        draft.put("replyContent", content);
        draft.put("images", JsonParser.getInstance().toJson(imagePaths));
        getDraftDao().saveDraft(draftKey, draft);
    }

    private ReplyDraftDao getDraftDao() {
        // Drafts are kept per signed-in user.
        return ReplyDraftDao.getInstance(this, LoginManager.getInstance(this).getCurrentUserId());
    }

    private void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }
}
