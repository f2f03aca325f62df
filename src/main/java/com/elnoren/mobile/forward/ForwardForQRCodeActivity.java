/*
 * Shows one forwarded item (post, note, subject, live or regular course, cloud-disk file, video,
 * chat group, circle, web page, micro course or class code) as a card with title, description,
 * logo and a QR code of its share link, and lets the user save or forward a snapshot of that card.
 * onCreate reads the ForwardParams extra and binds views, then showAttachment dispatches on the
 * first attachment's type to a show method that picks fields and usually calls showCard, which
 * ends in generateQRCode and a background QRCodeTask. The save and forward buttons run
 * CaptureTask, which writes the card container as a JPEG to qrCodePath before either adding it to
 * the gallery or opening ForwardActivity. A RESULT_OK from that activity closes this one with
 * RESULT_OK.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudDiskIconHelper;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.util.AppPaths;
import com.gartetor.cache.FileCacheManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForwardForQRCodeActivity extends BaseActivity2 {
    /**
     * Intent extra key under which the ForwardParams parcelable must be passed; loadParams reads
     * it, and the activity finishes at once if it is absent.
     */
    public static final String EXTRA_FORWARD_SOURCE = "forwardSource";
    /**
     * Request code for ForwardActivity; onActivityResult reacts only to results that carry this
     * code.
     */
    private static final int REQUEST_FORWARD = 0xff00;
    /**
     * Side length in pixels requested from the QR encoder; the shown bitmap is usually smaller,
     * because cropMatrix strips the white margin the encoder puts around the symbol.
     */
    private static final int QR_SIZE = 416;

    private ForwardParams forwardParams;
    private TextView saveView;
    private TextView leftButton;
    private View containerView;
    private Button rightButton;
    private TextView topTitleView;
    private TextView titleView;
    private TextView contentView;
    private ConversationAvatar2 chatLogoView;
    private GroupAvatar groupLogoView;
    private ImageView qrCodeView;
    private ImageView logoView;
    /**
     * Target file for the captured card, fixed once per activity instance in loadParams; every
     * save or forward rewrites this same file.
     */
    private String qrCodePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_froward_qrcode);
        // loadParams must run before bindViews and showAttachment, since every show method reads
        // forwardParams; returning right after finish keeps them from running on null params.
        if (!loadParams()) {
            finish();
            return;
        }
        // Views are bound before showAttachment because every show path writes into these fields.
        bindViews();
        bindListeners();
        showAttachment();
    }

    private boolean loadParams() {
        Intent intent = getIntent();
        forwardParams = intent.getParcelableExtra(EXTRA_FORWARD_SOURCE);
        // The path is built even when params are missing; createFileName makes the name from the
        // current millisecond time plus ".jpg".
        qrCodePath = AppPaths.ROOT_PATH + File.separator + "images"
                + File.separator + "qrcode" + File.separator + createFileName();
        return forwardParams != null;
    }

    private void bindViews() {
        logoView = (ImageView) findViewById(R.id.ivLogo);
        topTitleView = (TextView) findViewById(R.id.tvTopTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        titleView = (TextView) findViewById(R.id.tvTitle);
        qrCodeView = (ImageView) findViewById(R.id.ivQRCode);
        saveView = (TextView) findViewById(R.id.tvSave);
        leftButton = (TextView) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        containerView = findViewById(R.id.rlContiner);
        chatLogoView = (ConversationAvatar2) findViewById(R.id.chatLogo);
        groupLogoView = (GroupAvatar) findViewById(R.id.groupLogo);
    }

    private void bindListeners() {
        ClickListener listener = new ClickListener();
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        saveView.setOnClickListener(listener);
    }

    /**
     * 显示要分享的附件内容。
     */
    private void showAttachment() {
        // Only the first attachment is displayed, so the list needs at least one entry; a type
        // code not handled below leaves the layout's default card and starts no QR encoding.
        Attachment attachment = forwardParams.getAttachmentList().get(0);
        int type = attachment.getAttachmentType();
        if (type == 1) {
            // 帖子
            showTopic(attachment);
        } else if (type == 2) {
            // 笔记
            showNote(attachment);
        } else if (type == 3
                || type == 4
                || type == 6) {
            // 专题
            showSubject(attachment);
        } else if (type == 15) {
            // 实时课程
            showChatCourse(attachment);
        } else if (type == 18) {
            // 云盘
            showCloudDisk(attachment);
        } else if (type == 29) {
            // 展示视频
            showVideo(attachment);
        } else if (type == 23) {
            // 聊天群组
            showChatGroup(attachment);
        } else if (type == 7) {
            // 圈子
            showGroup(attachment);
        } else if (type == 25) {
            // 外链网页
            showWebPage(attachment);
        } else if (type == 17) {
            // 课程
            showCourse(attachment);
        } else if (type == 41) {
            // 微课
            showMicroCourse(attachment);
        } else if (type == 44) {
            // 班级二维码
            showClassQRCode(attachment);
        }
    }

    private void showClassQRCode(Attachment attachment) {
        if (attachment == null || attachment.getAtt_class_qrcode_info() == null) {
            return;
        }
        AttClassQRCodeInfo qrCodeInfo = attachment.getAtt_class_qrcode_info();
        // Class code card: course name as title, teacher as description, and no resource logo
        // (-1), so showCard loads the course logo path.
        showCard(qrCodeInfo.getCourseName(),qrCodeInfo.getCourseTeacher(),null,-1,qrCodeInfo.getCourseLogo(),qrCodeInfo.getUrl());
    }

    /**
     * 显示微课：
     * 标题：title
     * LOGO：cover
     */
    private void showMicroCourse(Attachment attachment) {
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse == null) return;

        String sourceUrl = microCourse.getUrl();
        String logoPath = microCourse.getCover();

        // Micro course card has no description line; a blank cover falls back to the default tag
        // icon in showCard.
        showCard(microCourse.getTitle(), null, null, -1, logoPath, sourceUrl);
    }

    /**
     * 显示课程：
     * 标题：knowledgeLabel
     * 描述：courseName
     * LOGO：knowledgeLogo
     */
    private void showCourse(Attachment attachment) {
        AttCourse course = attachment.getAtt_course();
        if (course == null) return;
        String sourceUrl = course.getKnowledgeUrl();
        String logo = course.getKnowledgeLogo();
        // Regular course card: the knowledge label is the title and the course name is the
        // description, with the knowledge URL encoded.
        showCard(course.getKnowledgeLabel(), course.getCourseName(), null, -1, logo, sourceUrl);
    }

    /**
     * 显示外链网页
     */
    private void showWebPage(Attachment attachment) {
        if (attachment == null || attachment.getAtt_web() == null) {
            return;
        }
        AttWebPage webPage = attachment.getAtt_web();
        showCard(webPage.getTitle(), webPage.getContent(), null, -1, webPage.getLogo(), webPage.getUrl());
    }

    /**
     * 显示圈子
     * 标题：groupName
     * LOGO：groupLogo
     */
    private void showGroup(Attachment attachment) {
        if (attachment == null || attachment.getAtt_group() == null) {
            return;
        }
        AttGroupInfo group = attachment.getAtt_group();
        String title = group.getGroupName();
        List<String> logos = group.getGroupLogo();
        String sourceUrl = group.getShareUrl();

        // Circles bypass showCard because they use the multi-image GroupAvatar instead of
        // logoView, so this method must set every view's visibility itself.
        if (StringUtils2.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        logoView.setVisibility(View.GONE);
        groupLogoView.setVisibility(View.VISIBLE);
        chatLogoView.setVisibility(View.GONE);
        // A null logo list shows the placeholder drawable; otherwise the images are handed to the
        // avatar with a display count of four.
        if (logos == null) {
            groupLogoView.setImageResource(R.drawable.ic_group_head_item);
        } else {
            groupLogoView.setImage(logos);
            groupLogoView.setDisplayCount(4);
        }
        contentView.setVisibility(View.GONE);
        generateQRCode(sourceUrl);
    }

    /**
     * 显示聊天群组
     */
    private void showChatGroup(Attachment attachment) {
        if (attachment == null || attachment.getAtt_chat_group() == null) {
            return;
        }
        AttChatGroup group = attachment.getAtt_chat_group();
        ArrayList<String> logoList = group.getListPic();
        logoView.setVisibility(View.GONE);
        groupLogoView.setVisibility(View.GONE);
        // The gray cover is set before any images, so it is what remains when the group has no
        // picture list.
        chatLogoView.setCoverResource(R.drawable.fg_gray_group_head);
        chatLogoView.setVisibility(View.VISIBLE);

        String title = group.getGroupName();
        // The QR source is built by ApiUrls from id, name and pictures rather than read from the
        // attachment.
        String sourceUrl = ApiUrls.getChatGroupShareUrl(group.getGroupId(), group.getGroupName(), group.getListPic());
        if (logoList != null) {
            chatLogoView.setImage(logoList);
        }
        if (StringUtils2.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        contentView.setVisibility(View.GONE);
        generateQRCode(sourceUrl);
    }

    /**
     * 显示视频
     */
    private void showVideo(Attachment attachment) {
        if (attachment == null || attachment.getAtt_video() == null) {
            return;
        }

        AttVideo att_video = attachment.getAtt_video();
        String title = att_video.getFileTitle();
        long fileSize = att_video.getFileLength();

        String coverUrl = att_video.getCoverUrl();
        String fileSizeText = formatFileSize(fileSize);
        // The share link is made from the video's second object id; the size line comes from
        // formatFileSize.
        String sourceUrl = "https://share.example/share/" +
                att_video.getObjectId2() + "/playVideo?version=1";
        showCard(title, fileSizeText, null, -1, coverUrl, sourceUrl);
    }

    /**
     * Formats a byte count with one decimal, truncated not rounded, using 1024 steps: 500 gives
     * "500B", 1,536 gives "1.5KB", 1,572,864 gives "1.5MB".
     */
    protected String formatFileSize(long fileSize) {
        long K = fileSize / 1024;
        String size = "";
        if (K > 0) {
            long M = fileSize / 1024 / 1024;
            if (M > 0) {
                // Tenths of a megabyte come from the remainder below 1,048,576 bytes: for
                // 1,572,864 the remainder is 524,288, times 10 divided by 1,048,576 gives 5.
                long G = fileSize % (1024 * 1024) * 10 / (1024 * 1024);
                size = M + "." + G + "MB";
            } else {
                // Tenths of a kilobyte come from the remainder below 1024: for 1,536 the remainder
                // is 512, times 10 divided by 1024 gives 5.
                long B = fileSize % 1024 * 10 / 1024;
                size = K + "." + B + "KB";
            }
        } else {
            size = fileSize + "B";
        }
        return size;
    }

    /**
     * 显示云盘
     */
    private void showCloudDisk(Attachment attachment) {
        if (attachment == null || attachment.getAtt_clouddisk() == null) {
            return;
        }
        AttCloudDiskFile diskFile = attachment.getAtt_clouddisk();
        // The icon resource is chosen from the file and passed as logoResId, so showCard uses it
        // and never loads a remote logo for disk files.
        int logoResId = CloudDiskIconHelper.getIconResId(this, diskFile);
        String size = null;
        // A non-empty size string must be numeric, since Double.parseDouble throws
        // NumberFormatException otherwise; an empty one leaves size null, which hides the
        // description line.
        if (!StringUtils2.isEmpty(diskFile.getSize())) {
            size = FileSizeFormatter.format(Double.parseDouble(diskFile.getSize()));
        }
        String sourceUrl = ForwardHelper.getCloudDiskShareUrl(diskFile);
        showCard(diskFile.getName(), size, null, logoResId, null, sourceUrl);
    }

    /**
     * 显示直播课程
     */
    private void showChatCourse(Attachment attachment) {
        if (attachment == null || attachment.getAtt_chat_course() == null) {
            return;
        }

        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        String title = null;
        String infoText = chatCourse.getSubTitle();
        int logoResId = getLiveStatusIcon(chatCourse.getLiveStatus());

        // An empty course title falls back to the localized "live" string, so the card always has
        // a title.
        if (StringUtils2.isEmpty(chatCourse.getTitle())) {
            title = getString(R.string.live);
        } else {
            title = chatCourse.getTitle();
        }
        showCard(title, infoText, null, logoResId, null, ForwardHelper.getChatCourseShareUrl(attachment));
    }

    /**
     * Maps the live status to an icon: 1 streaming, 3 ended, 4 ended when ifreview is 0 and not
     * started otherwise; 0 and every other value keep the not-started icon.
     */
    public int getLiveStatusIcon(LiveStatus liveStatus) {
        // A null status is replaced by one with value -1 so it reaches the default icon instead of
        // failing on getLivestatus.
        if (liveStatus == null) {
            liveStatus = new LiveStatus();
            liveStatus.setLivestatus(-1);
        }

        int liveStatusId = R.drawable.icon_live_not_start;
        int liveStatusInt = liveStatus.getLivestatus();

        if (liveStatusInt == 1) {
            //直播中
            liveStatusId = R.drawable.icon_live_steaming;
        } else if (liveStatusInt == 3) {
            // 已结束
            liveStatusId = R.drawable.icon_live_end;
        } else if (liveStatusInt == 4) {
            // ifreview 为 0 时显示已结束，否则显示未开始
            if (liveStatus.getIfreview() == 0) {
                liveStatusId = R.drawable.icon_live_end;
            } else {
                liveStatusId = R.drawable.icon_live_not_start;
            }
        } else if (liveStatusInt == 0) {
            liveStatusId = R.drawable.icon_live_not_start;
        }

        return liveStatusId;
    }

    /**
     * 显示专题、期刊、报纸等。
     */
    private void showSubject(Attachment attachment) {
        if (attachment == null || attachment.getAtt_subject() == null) {
            return;
        }
        AttSubject attSubject = attachment.getAtt_subject();
        // Category 0 shows the subject's own title, description, logo and link; any other category
        // shows chapter fields and a "来自-" source line.
        if (attSubject.getCategory() == 0) {
            String logoPath = attSubject.getSubjectLogo();
            showCard(attSubject.getSubjectTitle(), attSubject.getSubjectDescription(), null, -1,
                    logoPath, attSubject.getSubjectLink());
        } else {
            SpannableString spannableString = null;
            String title = attSubject.getChapterTitle();
            String logoPath = attSubject.getChapterLogo();
            String extra = "";
            // A non-empty subject title is wrapped in book-title marks; otherwise a bracketed
            // label is chosen from the attachment type.
            if (!StringUtils2.isEmpty(attSubject.getSubjectTitle())) {
                extra = "《" + attSubject.getSubjectTitle() + "》";
            } else {
                if (attachment.getAttachmentType() == 3) {
                    extra = "[专题]";
                } else if (attachment.getAttachmentType() == 6) {
                    extra = "[期刊]";
                } else if (attachment.getAttachmentType() == 4) {
                    extra = "[报纸]";
                } else if (attachment.getAttachmentType() == 5) {
                    extra = "[网络阅读]";
                }
            }
            // Example: subject title X gives "来自-《X》"; an empty title on type 6 gives "来自-[期刊]",
            // and a type with no label gives just "来自-".
            String content = "来自-" + extra;
            spannableString = new SpannableString(content);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0,
                    "来自-".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), "来自-".length(),
                    content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The chapter link, not the subject link, is the QR source for non-zero categories.
            showCard(title, content, null, -1, logoPath, attSubject.getChapterLink());
        }
    }

    /**
     * 显示二维码卡片
     */
    private void showCard(String title, String info, SpannableString spannable, int logoResId, String logoPath, String sourceUrl) {
        // Fills the shared card: blank title or description hides its view, a description string
        // wins over the spannable when both are given, and the QR code is generated last.
        if (StringUtils2.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (StringUtils2.isBlank(info) && spannable == null) {
            contentView.setVisibility(View.GONE);
        } else if (!StringUtils2.isBlank(info)) {
            contentView.setText(info);
            contentView.setVisibility(View.VISIBLE);
        } else if (spannable != null) {
            contentView.setText(spannable);
            contentView.setVisibility(View.VISIBLE);
        }
        logoView.setVisibility(View.VISIBLE);
        groupLogoView.setVisibility(View.GONE);
        chatLogoView.setVisibility(View.GONE);
        // Logo order: a resource id other than -1 wins, else a non-blank path is loaded, else the
        // default tag icon is used.
        if (StringUtils2.isBlank(logoPath) && logoResId == -1) {
            logoView.setImageResource(R.drawable.icon_att_app_tag);
        } else if (logoResId != -1) {
            logoView.setImageResource(logoResId);
        } else {
            // Remote logos load asynchronously, with the tag icon as the fallback resource.
            ActivityUtils.loadImage(this, logoPath, logoView, R.drawable.icon_att_app_tag);
        }
        generateQRCode(sourceUrl);
    }

    /**
     * 生成二维码图片并展示到UI上。
     */
    private void generateQRCode(String sourceUrl) {
        // A blank URL shows a toast and leaves the QR view with whatever the layout shows.
        if (StringUtils2.isBlank(sourceUrl)) {
            ToastUtils2.showToast(this, "没有找到二维码生成源!");
            return;
        }
        // A new task is made per call, as an AsyncTask runs only once; encoding happens off the
        // main thread and the bitmap is set in onPostExecute.
        new QRCodeTask().execute(sourceUrl);
    }

    /**
     * 显示笔记。
     */
    private void showNote(Attachment attachment) {
        if (attachment == null || attachment.getAtt_note() == null) {
            return;
        }
        AttNote attNote = attachment.getAtt_note();
        String sourceUrl = attNote.getShareUrl();
        String title = null;
        String info = attNote.getContentTxt();
        int logoResId = -1;
        // Title order: the note title, else the text body, else "图片" when only images exist, else
        // no title line.
        if (!StringUtils2.isBlank(attNote.getTitle())) {
            title = attNote.getTitle();
        } else if (StringUtils2.isBlank(info)) {
            // 内容为空
            if (attNote.getImages() != null && !attNote.getImages().isEmpty() &&
                    StringUtils2.isEmpty(attNote.getTitle()) && StringUtils2.isEmpty(attNote.getContentTxt())) {
                // 全图片
                title = "图片";
            } else {
                title = null;
            }
        } else {
            // 内容不为空
            title = info;
        }
        String creatorName = attNote.getCreatorName();
        // A null creator becomes "" so the text reads "来自的笔记" instead of containing "null", and
        // the span length below stays valid.
        if (creatorName == null) {
            creatorName = "";
        }
        int creatorColor = Color.parseColor("#FF0099ff");
        String content = "来自" + creatorName + "的笔记";
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int fromStringLen = "来自".length();
        // Colors only the creator name: it starts after the two characters of "来自" and spans the
        // name's length, so a three-character name covers offsets 2 to 5.
        spannableString.setSpan(new ForegroundColorSpan(creatorColor), fromStringLen, fromStringLen + creatorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String logoPath = null;
        // A note without images has no logo path and gets the default icon; otherwise the first
        // image is resized to a thumbnail URL.
        if (attNote.getImages() == null || attNote.getImages().isEmpty()) {
            logoPath = null;
        } else {
            // 取第1张图片，压缩，以满足宫格形式的缩略图。
            logoPath = getThumbnailUrl(attNote.getImages().get(0));
        }

        showCard(title, content, null, logoResId, logoPath, sourceUrl);
    }

    /**
     * 显示话题。
     */
    private void showTopic(Attachment attachment) {
        if (attachment == null || attachment.getAtt_topic() == null) {
            return;
        }
        AttTopic attTopic = attachment.getAtt_topic();
        String sourceUrl = attTopic.getShareUrl();
        String content = null;
        // Title order for posts: title, else body text, else "图片" if images exist, else null,
        // which hides the title view.
        if (!StringUtils2.isBlank(attTopic.getTitle())) {
            content = attTopic.getTitle();
        } else if (!StringUtils2.isBlank(attTopic.getContent())) {
            content = attTopic.getContent();
        } else {
            if (!(attTopic.getImages() == null || attTopic.getImages().isEmpty())) {
                content = "图片";
            }
        }
        // A post with no circle yields just "来自-" as its source line.
        String info = "来自-" + (attTopic.getAtt_group() == null ? "" : attTopic.getAtt_group().getName());
        SpannableString spannableString = new SpannableString(info);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, "来自-".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), "来自-".length(), info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String logoPath = null;
        if (attTopic.getImages() == null || attTopic.getImages().isEmpty()) {
            logoPath = null;
        } else {
            // 取第1张图片，压缩，以满足宫格形式的缩略图。
            logoPath = getThumbnailUrl(attTopic.getImages().get(0));
        }

        showCard(content, info, null, -1, logoPath, sourceUrl);
    }

    /**
     * 返回指定尺寸的缩略图URL。
     */
    private String getThumbnailUrl(String imgUrl) {
        // The default thumbnail is a 68dp square, turned into pixels for the current screen.
        int width = ScreenUtil.dpToPx(this, 68);
        int height = width;
        if (!StringUtils2.isEmpty(imgUrl)) {
            int imgWidth = 0;
            int imgHeight = 0;
            // Pixel size is read from the rw and rh URL parameters; a parse failure is caught and
            // leaves that dimension 0, which keeps the square size.
            try {
                String rw = FileDownloader.getUrlParam(imgUrl, "rw");
                if (!StringUtils2.isEmpty(rw)) {
                    imgWidth = Integer.parseInt(rw);
                }
                String rh = FileDownloader.getUrlParam(imgUrl, "rh");
                if (!StringUtils2.isEmpty(rh)) {
                    imgHeight = Integer.parseInt(rh);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Height keeps the image's aspect ratio in integer arithmetic: with width 204, rw 800
            // and rh 600, 600*204/800 gives 153.
            if (imgWidth != 0 && imgHeight != 0) {
                height = Math.round(imgHeight * width / imgWidth);
            }
            // A URL holding "origin" has that token replaced by a size such as "204_153Q50".
            if (imgUrl.contains("origin")) {
                imgUrl = imgUrl.replace("origin", width + "_" + height + "Q50");
            } else if (imgUrl.contains("star3")) {
                // For these URLs the first size token (digits, underscore, digits, optional suffix
                // letters) is replaced with the new size; the first number needs at least two
                // digits.
                String regex = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(imgUrl);
                imgUrl = matcher.replaceFirst(width + "_"
                        + height + "Q50");
            }
        }
        // Empty URLs, and URLs with neither token, are returned unchanged.
        return imgUrl;
    }

    /**
     * 转发二维码图片。
     */
    private void forwardQRCode() {
        // Forwarding first captures the card to qrCodePath; only a successful write starts the
        // forward screen with that image.
        CaptureTask task = new CaptureTask(CaptureTask.MODE_SAVE, new ActionCallback() {
            @Override
            public void onStart() {
                // Do nothing.
            }

            @Override
            public void onSuccess() {
                forwardPicture(qrCodePath);
            }
        });
        task.execute();
    }

    /**
     * 保存二维码图片到本地。
     */
    private void saveQRCode() {
        // Saving uses the same capture to qrCodePath, then copies the result into the gallery on
        // success.
        CaptureTask task = new CaptureTask(CaptureTask.MODE_SAVE, new ActionCallback() {
            @Override
            public void onStart() {
                // Do nothing.
            }

            @Override
            public void onSuccess() {
                saveImageToGallery(qrCodePath);
            }
        });
        task.execute();
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 将图片缓存文件的路径保存到公共相册中。
     */
    private void saveImageToGallery(String imgPath) {
        // The image is copied to a new timestamped file so the gallery entry is not touched when
        // qrCodePath is rewritten by a later capture.
        File cacheDir = FileCacheManager.getInstance().getDir("chaoxingmobile_images");
        File savedFile = new File(cacheDir, System.currentTimeMillis() + ".jpg");
        ActivityUtils.copyFile(new File(imgPath), savedFile);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The media store row points at the copied file's absolute path so the gallery lists the
        // image.
        values.put(MediaStore.Images.ImageColumns.DATA, savedFile.getAbsolutePath());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ToastUtils2.showToast(this, "保存图片成功");
    }

    /**
     * 转发图片
     */
    private void forwardPicture(String path) {
        List<ForwardPictureInfo> pictureList = null;
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(path);
        pictureList = new ArrayList<ForwardPictureInfo>();
        pictureList.add(pictureInfo);

        // The capture is forwarded as one local picture in forward mode 2, with no attachments.
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(pictureList);
        startForwardActivity(2, sourceData, null);
    }

    /**
     * 启动转发页面。
     *
     * @param forwardBty  转发类型
     * @param sourceData  转发源数据
     * @param attachments 转发附件
     */
    public void startForwardActivity(int forwardBty, SourceData sourceData,
                                     ArrayList<Attachment> attachments) {
        Intent intent = new Intent(this, ForwardActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("sourceData", sourceData);
        data.putInt("forwardMode", forwardBty);
        data.putParcelableArrayList("attachments", attachments);
        intent.putExtras(data);
        // The result returns through onActivityResult under REQUEST_FORWARD.
        startActivityForResult(intent, REQUEST_FORWARD);
    }

    /**
     * 捕获一个视图的内容，并返回其位图。
     *
     * @return 捕获成功则返回其位图，否则返回null。
     */
    private Bitmap captureView(View v) {
        Bitmap bitmap = null;
        // The view's drawing cache gives a bitmap of what is currently drawn, including the QR
        // image set by QRCodeTask.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap != null) {
            // A copy is made so the cache can be switched off while the returned bitmap stays
            // valid.
            bitmap = Bitmap.createBitmap(cacheBitmap);
            v.setDrawingCacheEnabled(false); /* 使用完毕后就关闭缓存。 */
        }
        return bitmap;
    }

    /**
     * 以当前时间创建文件名。
     */
    private String createFileName() {
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * 生成二维码位图
     */
    private Bitmap createQRBitmap(String url, int width, int height) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The encoder returns a matrix of the requested size with the QR symbol centered in a
            // white margin.
            BitMatrix matrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, width, height);
            // A frame count of 0 crops to the symbol's exact bounds, so the image has no margin.
            matrix = cropMatrix(matrix, 0);
            width = matrix.getWidth();
            height = matrix.getHeight();
            int[] pixels = new int[width * height];

            // Pixels are filled row by row, with set modules black and all others white.
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            // RGB_565 is enough because the image holds only opaque black and white.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);

            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException ex) {
            ex.printStackTrace();
            // A null return makes QRCodeTask leave the image view unchanged.
            return null;
        }
    }

    /**
     * Cuts QR code area from the encoded matrix.
     *
     * @param matrix         Original matrix.
     * @param outterFrameCnt How many frames should be attached on original area.
     */
    private static BitMatrix cropMatrix(BitMatrix matrix, int outterFrameCnt) {
        int topLeftX, topLeftY, newWidth, newHeight;
        // ZXing gives the bounds of all set bits as left, top, width, height.
        int[] rect = matrix.getEnclosingRectangle();
        topLeftX = rect[0];
        topLeftY = rect[1];
        // Example: bounds 32, 32, 352, 352 with frame count 2 give a 356 by 356 matrix whose
        // symbol sits at offsets 2 to 353 and whose two-module border stays clear.
        newWidth = rect[2] + outterFrameCnt * 2;
        newHeight = rect[3] + outterFrameCnt * 2;

        BitMatrix result = new BitMatrix(newWidth, newHeight);
        result.clear();
        for (int x = outterFrameCnt; x < newWidth - outterFrameCnt; x++) {
            for (int y = outterFrameCnt; y < newHeight - outterFrameCnt; y++) {
                // Each target cell maps back to the source by removing the frame offset and adding
                // the top-left corner.
                if (matrix.get((x - outterFrameCnt + topLeftX), (y - outterFrameCnt + topLeftY))) {
                    result.set(x, y);
                }
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed forward closes this screen; a canceled one leaves the card open for
        // another try.
        if (requestCode == REQUEST_FORWARD
                && resultCode == RESULT_OK) {
            finishWithResult();
        }
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Left button goes back, right button forwards the captured card, and the save text
            // saves it to the gallery.
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                forwardQRCode();
            } else if (id == R.id.tvSave) {
                saveQRCode();
            }
        }
    }

    private class QRCodeTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return generateBitmap(params);
        }

        protected Bitmap generateBitmap(String... params) {
            // Exactly one non-blank URL is accepted; any other input yields null and no image.
            if (params.length != 1) {
                return null;
            }

            String sourceUrl = params[0];
            if (StringUtils2.isBlank(sourceUrl)) {
                return null;
            }

            Bitmap bitmap = createQRBitmap(sourceUrl, QR_SIZE, QR_SIZE);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showQRCode(result);
        }

        /**
         * A null bitmap leaves the previous image in place.
         */
        protected void showQRCode(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                qrCodeView.setImageBitmap(result);
            }
        }
    }

    private class CaptureTask extends AsyncTask<Void, Void, Boolean> {
        public static final int MODE_SHARE = 1;
        public static final int MODE_SAVE = 2;

        private int mode;
        private ActionCallback callback;

        public CaptureTask(int mode, ActionCallback callback) {
            this.mode = mode;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return captureAndSave(params);
        }

        protected Boolean captureAndSave(Void... params) {
            // The card container is captured, not the whole screen, so the saved picture holds
            // title, logo and QR code.
            Bitmap bitmap = captureView(containerView);
            if (bitmap == null) {
                return false;
            }
            // Writes a JPEG at quality 100 to qrCodePath; the result is false if the capture or
            // the write fails.
            boolean succ = ActivityUtils.saveBitmap(bitmap, qrCodePath, Bitmap.CompressFormat.JPEG, 100);
            return succ;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveDone(result);
        }

        protected void onSaveDone(Boolean result) {
            super.onPostExecute(result);
            // The success callback runs only after a successful write, so forward and gallery
            // steps never read a missing file.
            if (result && callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Hooks for CaptureTask: onStart runs on the main thread before the capture, and onSuccess
     * after a successful save.
     */
    interface ActionCallback {
        public void onStart(); // Before execution.

        public void onSuccess(); // After successful execution.
    }

    /**
     * Starts this screen for a result; args must hold the ForwardParams parcelable under
     * EXTRA_FORWARD_SOURCE, or the activity finishes at once.
     */
    public static void start(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ForwardForQRCodeActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }
}
