/*
 * Reply editor for a notice. It reads the notice and options from the "args" bundle, then builds
 * the editor's start-up bundle in one of two ways: from the reply being edited, or, for a new
 * reply, from a draft saved under a key made from the notice id. buildSignedParams supplies the
 * request URL for creating or editing a reply. Given a red packet and a reply result,
 * sendRedPacketAttach posts the link between the two. The primary action runs a real-name check,
 * then opens a verification web page unless a live session is in progress.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.dao.ReplyDraftDao;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.RealNameGuard;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.ui.BaseReplyEditorActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.task.JsonPostTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeReplyEditorActivity extends BaseReplyEditorActivity {

    private NoticeInfo noticeInfo;
    private int inputType;
    private String replyTypeName;
    protected LoaderManager loaderManager;
    /**
     * Draft store obtained for the current user id in onCreate; loadDraftHistory reads drafts from
     * it.
     */
    protected ReplyDraftDao draftDao;

    /**
     * Read from the launch args and passed to the editor bundle unchanged under the same key.
     */
    private int canChooseOriginalImg;

    protected UserInfo currentUser;

    protected View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderManager = getSupportLoaderManager();
        // parseArgs returns false when no notice was passed; setup then stops here, so container,
        // currentUser and draftDao stay unset and no editor is built.
        if (!parseArgs(getIntent().getBundleExtra("args"))) {
            return;
        }
        container = findViewById(R.id.container);
        currentUser = LoginManager.getInstance(this).getCurrentUser();
        draftDao = ReplyDraftDao.getInstance(this, LoginManager.getInstance(this).getCurrentUserId());
        // Runs last because draft loading needs draftDao and the values that parseArgs filled in.
        buildEditorArgs();
    }

    /**
     * In edit mode the hint names the author of the reply being edited, and that reply's text and
     * server images are preloaded. Otherwise the hint depends on whether a specific reply is
     * targeted, and any saved draft is loaded. The image limit is 9 in every branch, and
     * isFromMain is set only when there is no target reply.
     */
    private void buildEditorArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt(ExtraConstants.EXTRA_FROM, fromType);
        if (isEditMode()) {
            args.putString("hintText",
                    String.format(getString(R.string.topic_reply_note_edit), editingReply.getCreater_name()));
            args.putString("historyText", editingReply.getContent());
            if (targetReply == null) {
                args.putInt("imageMaxCount", 9);
                args.putBoolean("isFromMain", true);
            } else {
                args.putInt("imageMaxCount", 9);
            }
            List<TopicImage> topicImages = editingReply.getImg_data();
            if (topicImages != null && !topicImages.isEmpty()) {
                // Images of an edited reply already have server URLs, so each becomes an item
                // marked fromServer that carries its URL rather than a local path.
                ArrayList<ImageItem> existImages = new ArrayList<>();
                for (TopicImage topicImage : topicImages) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setFromServer(true);
                    imageItem.setImgUrl(topicImage.getImgUrl());
                    existImages.add(imageItem);
                }
                args.putParcelableArrayList("historyImages", existImages);
            }
        } else {
            if (targetReply == null) {
                String hintText = getHintText();
                args.putString("hintText", hintText);
                args.putInt("imageMaxCount", 9);
                args.putBoolean("isFromMain", true);
            } else {
                // Answering a specific reply: the hint is the review label followed by that
                // reply's author name.
                args.putString("hintText", getString(R.string.topic_review) + targetReply.getCreater_name());
                args.putInt("imageMaxCount", 9);
            }
            // Only new replies restore drafts; edit mode always starts from the edited reply's own
            // content.
            loadDraftHistory(args);
        }

        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        initEditor(args);
    }

    /**
     * Fills historyText and historyImages from the draft saved under draftKey. Images are stored
     * as a JSON list of strings: URL entries become server images, other non-empty entries become
     * local paths, and empty ones are skipped. For example, one URL, one file path and one empty
     * string yield two items. historyImages is put only if at least one item remains.
     */
    private void loadDraftHistory(Bundle args) {
        if (StringUtils2.isBlank(draftKey)) {
            return;
        }
        Map<String, String> map = draftDao.getDraft(draftKey);
        if (map != null) {
            args.putString("historyText", map.get("replyContent"));
            String imagesJson = map.get("images");
            if (!StringUtils2.isEmpty(imagesJson)) {
                try {
                    ArrayList<ImageItem> existImages = new ArrayList<>();
                    List<String> images = JsonParser.getInstance().fromJson(imagesJson,
                            new TypeToken<List<String>>() {
                            }.getType());
                    if (images != null && !images.isEmpty()) {
                        for (String imagePath : images) {
                            if (StringUtils2.isEmpty(imagePath)) {
                                continue;
                            }
                            ImageItem imageItem = new ImageItem();
                            if (StringUtils2.isUrl(imagePath)) {
                                imageItem.setFromServer(true);
                                imageItem.setImgUrl(imagePath);
                            } else {
                                imageItem.setImagePath(imagePath);
                            }
                            existImages.add(imageItem);
                        }
                        if (!existImages.isEmpty()) {
                            args.putParcelableArrayList("historyImages", existImages);
                        }
                    }
                } catch (Exception e) {
                    // A malformed image list is only logged; historyText was put earlier, so the
                    // text part of the draft is still restored.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean parseArgs(Bundle args) {
        super.parseArgs(args);
        inputType = args.getInt("inputType");
        noticeInfo = args.getParcelable("noticeInfo");
        replyTypeName = args.getString("typeStr", "评论");
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");

        fromType = ExtraConstants.FROM_NOTICE;

        if (noticeInfo != null) {
            draftKey = "notice_" + noticeInfo.getId();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 为创建评论请求构建参数
     */
    @Override
    protected String buildSignedParams() {
        List<BasicNameValuePair> params = new ArrayList<>();
        // The uuid is created once and kept in requestUuid, so later calls on the same activity
        // send the same value.
        if (requestUuid == null) {
            requestUuid = UUID.randomUUID();
        }
        String params_s = "";
        // Edit requests always send maxW and carry no uuid. Create requests send maxW only when it
        // is positive, and add flagInfo and the target replyId only when present.
        if (isEditMode()) {
            // 编辑评论
            params.add(new BasicNameValuePair("replyId", "" + editingReply.getId()));
            params.add(new BasicNameValuePair("uid", String.valueOf(currentUser.getId())));
            params.add(new BasicNameValuePair("maxW", "" + maxWidth));
            params.add(new BasicNameValuePair("puid", ApiUrls.getPuid(this)));
            params_s = ApiUrls.getEditReplyUrl(params);
        } else {
            params.add(new BasicNameValuePair("noticeId", String.valueOf(noticeInfo.getId())));
            params.add(new BasicNameValuePair("uid", String.valueOf(currentUser.getId())));
            params.add(new BasicNameValuePair("puid", ApiUrls.getPuid(this)));
            if (maxWidth > 0) {
                params.add(new BasicNameValuePair("maxW", "" + maxWidth));
            }
            if (!StringUtils2.isEmpty(flagInfo)) {
                params.add(new BasicNameValuePair("flagInfo", flagInfo));
            }
            // Set only when answering a specific reply; in edit mode the same key holds the edited
            // reply's id instead.
            if (targetReply != null) {
                params.add(new BasicNameValuePair("replyId", String.valueOf(targetReply.getId())));
            }
            // 生成uuid
            params.add(new BasicNameValuePair("uuid", requestUuid.toString()));
            params_s = ApiUrls.getNoticeReplyUrl(params);
        }
        return params_s;
    }

    @Override
    protected void onAttachmentsLoaded(List<Attachment> attachments) {

    }

    /**
     * 话题回复编辑框默认输入框提示语
     *
     * @return 话题回复默认文案
     */
    @Override
    protected String getHintText() {
        return getString(R.string.topic_review);
    }

    @Override
    protected String getTypeTag() {
        return "";
    }

    /**
     * The notice id and title, the fixed stype, and the reply id and text from result are
     * serialized into a JSON string. That string is nested as the "attachs" field next to the
     * packet id, wrapped in a one-element array and posted as the redpacketAttach form field. The
     * task's callback is empty, so the outcome is not handled here.
     */
    @Override
    protected void sendRedPacketAttach(AttRedPacket attRedPacket, ReplyResult result) {
        RedPaperParam param = new RedPaperParam();
        param.setSid(noticeInfo.getId() + "");
        param.setName(buildNoticeTitle(noticeInfo));
        param.setStype("8");
        param.setSid3(result.getReplyId() + "");
        param.setName3(result.getUpdateText());
        JSONArray array = new JSONArray();
        try {
            JSONObject params = new JSONObject();
            params.put("id", attRedPacket.getId());
            params.put("attachs", JsonParser.getInstance().toJson(param));
            array.put(params);
            String attachUrl = ApiUrls.getRedpacketAttachUrl();
            List<BasicNameValuePair> redpacketAttchParams = new ArrayList<>();
            redpacketAttchParams.add(new BasicNameValuePair("redpacketAttach", array.toString()));
            new JsonPostTask<>(getApplicationContext(), attachUrl, redpacketAttchParams,
                    RedpacketAttchResult.class, new TaskCallback() {

            }).executeOnExecutor(taskExecutor, new String[0]);
        } catch (JSONException e) {
            // A JSON build error is only logged, and the post is not sent.
            e.printStackTrace();
        }

    }

    /**
     * Picks a short label for the notice in this order: title, content, image placeholder,
     * attachment placeholder, then a string resource. Content longer than 30 characters is cut to
     * its first 28 plus "...", so 40 characters give 31; exactly 30 are kept whole.
     */
    private String buildNoticeTitle(NoticeInfo noticeInfo) {
        String topicTitle = noticeInfo.getTitle();
        if (!TextUtils.isEmpty(topicTitle)) {
            return topicTitle;
        }
        if (!TextUtils.isEmpty(noticeInfo.getContent())) {
            if (noticeInfo.getContent().length() > 30) {
                return noticeInfo.getContent().substring(0, 28) + "...";
            } else {
                return noticeInfo.getContent();
            }
        }
        if (noticeInfo.getImgs() != null && noticeInfo.getImgs().size() > 0) {
            return "[图片]";
        }
        if (noticeInfo.getList_attachment() != null && !noticeInfo.getList_attachment().isEmpty()) {
            // Any attachment without a red packet gives the attachment label; the red packet label
            // is used only when every attachment has a red packet.
            for (Attachment attachment : noticeInfo.getList_attachment()) {
                if (attachment.getAtt_red_packet() == null) {
                    return "[附件]";
                }
            }
            return "[红包]";
        }
        return getString(R.string.something_xuexitong_notices);
    }

    @Override
    protected void onPrimaryAction() {
        checkLoginAndAct();
    }

    /**
     * openReplyViewer is called only from the onVerified callback of the real-name check.
     */
    private void checkLoginAndAct() {
        RealNameGuard.checkRealName(this, new RealNameGuard.RealNameListener() {
            @Override
            public void onVerified() {
                openReplyViewer();
            }
        });
    }

    /**
     * During a live session only a tip is shown. Otherwise the real-name verification URL opens in
     * WebAppViewerActivity with useClientTool set to 1, started for a result under request code
     * 65512.
     */
    private void openReplyViewer() {
        if (LiveHelper.isLiving()) {
            LiveHelper.showLivingTip(this);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.getRealNameVerifyUrl(NoticeReplyEditorActivity.this, 3));
            params.setUseClientTool(1);
            Intent i = new Intent(this, WebAppViewerActivity.class);
            i.putExtra("webViewerParams", params);
            this.startActivityForResult(i, 65512);
        }
    }
}
