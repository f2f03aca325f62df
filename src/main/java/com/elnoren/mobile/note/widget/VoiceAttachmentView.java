/*
 * Shows one voice attachment of a note: its duration, file size, play animation and upload state.
 * It also lets the user play or pause it, retry a failed upload or delete it. While its window is
 * visible, the view subscribes to the shared VoicePlayerManager and VoiceUploadManager. Play-state
 * callbacks redraw the icon animation. Upload callbacks are filtered by source (from), owner id
 * (currentId), type and local path before they change the progress area. A voice is identified by
 * objectId2, then objectId, then local path. After a successful upload, the local path is replaced
 * by server ids, both in the item and in the provided playlist.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.VoicePlayerManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.ui.NoteConstants;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class VoiceAttachmentView extends AttachmentView implements View.OnClickListener {
    /**
     * Source tag that must equal UploadAttachment.getFrom() for an upload event to affect this
     * view; it is also passed to the upload manager for status queries and retries.
     */
    private int from;

    public VoiceAttachmentView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Listeners are added only while visible and removed otherwise, so the singleton managers
        // stop calling into a hidden view. The immediate onPlayStateChanged call syncs the icon
        // with any playback that started while the view was hidden.
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            VoicePlayerManager.getInstance().addListener(attachmentListener);
            VoiceUploadManager.getInstance(getContext()).addListener(uploadListener);
            this.attachmentListener.onPlayStateChanged();
        } else {
            VoicePlayerManager.getInstance().removeListener(attachmentListener);
            VoiceUploadManager.getInstance(getContext()).removeListener(uploadListener);
        }
    }

    /**
     * Gates refreshPlayAnimation so the icon's animation is only started or stopped while the view
     * is attached to a window.
     */
    private boolean attached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public VoiceAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void refreshContent() {
        // Anything other than attachment type code 26 with voice data hides the whole content and
        // skips all wiring below.
        if (this.attachmentItem == null
                || this.attachmentItem.getAttachmentType() != 26
                || this.attachmentItem.getAtt_voice() == null) {
            this.contentView.setVisibility(View.GONE);
            return;
        }
        this.contentView.setVisibility(View.VISIBLE);
        refreshPlayAnimation();
        final AttVoice attVoice = this.attachmentItem.getAtt_voice();
        sizeText.setText(formatFileSize(attVoice.getFileLength()));
        sizeText.setVisibility(View.VISIBLE);
        sizeText.setTextColor(0xff999999);
        titleText.setText(formatDuration(attVoice.getVoiceLength()));
        titleText.setVisibility(View.VISIBLE);
        // The listener is replaced on every refresh. State 1 from getPlayState means this very
        // voice is playing, so a tap pauses it; any other state starts the playlist positioned at
        // this voice.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPlayState() == 1) {
                    VoicePlayerManager.getInstance().pause();
                } else {
                    openPlaylist();
                }
            }
        });
        // Runs after the size text is set above, so for a voice without server ids the size is
        // replaced by an upload status message.
        updateUploadState();

        // Only deleteMode 1 shows the remove button, which asks for confirmation before calling
        // delete().
        if (deleteMode == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
    }

    private void showDeleteDialog() {
        new ConfirmDialog(context)
                .setMessage(R.string.delete_attachemt_message)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                })
                .show();
    }

    /**
     * Finds this voice's index in the provider's list using only its first non-empty key:
     * objectId2, else objectId, else local path. Example: for list [A, B, C] where B has the same
     * objectId2, startIndex is 1. With no match, startIndex stays 0 and playback starts at the
     * first item. If there is no provider or it returns null, a one-item list of this attachment
     * is played instead.
     */
    private void openPlaylist() {
        List<Attachment> attachments = playlistProvider == null ? null : playlistProvider.getAttachments();
        int startIndex = 0;
        if (attachments != null && !attachments.isEmpty()) {
            AttVoice thisVoice = this.attachmentItem.getAtt_voice();
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                AttVoice att = attachment.getAtt_voice();
                if (!StringUtils2.isEmpty(thisVoice.getObjectId2())) {
                    if (StringUtils2.isEqual(thisVoice.getObjectId2(), att.getObjectId2())) {
                        startIndex = i;
                        break;
                    }
                } else if (!StringUtils2.isEmpty(thisVoice.getObjectId())) {
                    if (StringUtils2.isEqual(thisVoice.getObjectId(), att.getObjectId())) {
                        startIndex = i;
                        break;
                    }
                } else if (!StringUtils2.isEmpty(thisVoice.getLocal_Path())) {
                    if (StringUtils2.isEqual(thisVoice.getLocal_Path(), att.getLocal_Path())) {
                        startIndex = i;
                        break;
                    }
                }
            }
        }
        if (attachments == null) {
            attachments = new ArrayList<>();
            attachments.add(attachmentItem);
        }
        VoicePlayerManager.getInstance().play(getContext(), attachments, startIndex);
    }

    /**
     * 显示上传失败、等待上传、未上传或已上传的状态
     */
    private void updateUploadState() {
        // Only a voice with both server ids blank counts as not uploaded; its status comes from
        // the upload manager, keyed by item, from and currentId. Status 1 is failed, 0 is waiting,
        // and any other value is shown as not uploaded.
        AttVoice voice = attachmentItem.getAtt_voice();
        if (StringUtils2.isBlank(voice.getObjectId2()) && StringUtils2.isBlank(voice.getObjectId())) {
            int status = VoiceUploadManager.getInstance(context).getUploadStatus(attachmentItem, from, currentId);
            if (status == 1) {//上传失败
                progressView.setImageResource(R.drawable.voice_upload_refresh_bg);
                sizeText.setText("上传失败！点击重新上传");
                sizeText.setTextColor(0xffff3b30);
                processLayout.setVisibility(View.VISIBLE);
                processText.setVisibility(View.GONE);
                // Making processLayout clickable lets onClick retry the upload; the waiting and
                // uploaded states turn this off.
                processLayout.setClickable(true);
            } else if (status == 0) {//等待上传
                processLayout.setVisibility(View.GONE);
                processText.setVisibility(View.GONE);
                sizeText.setText("等待上传");
                sizeText.setTextColor(0xff999999);
                processLayout.setClickable(false);
            } else {//未上传
                sizeText.setText("未上传");
                sizeText.setTextColor(0xffff3b30);
                processText.setVisibility(View.GONE);
                progressView.setImageResource(R.drawable.voice_upload_refresh_bg);
                processLayout.setVisibility(View.VISIBLE);
                processLayout.setClickable(true);
            }
        } else {//已上传
            processLayout.setVisibility(View.GONE);
            processLayout.setClickable(false);
            sizeText.setText(formatFileSize(voice.getFileLength()));
            sizeText.setVisibility(View.VISIBLE);
            sizeText.setTextColor(0xff999999);
        }
    }

    public View getRlcontainer() {
        return container;
    }

    /**
     * Inflated root of the voice layout; refreshContent hides it for items that are not voices.
     */
    protected View contentView;

    private LayoutInflater inflater;
    private ImageView voiceIcon;
    private ImageView removeButton;
    private TextView sizeText;
    private TextView titleText;
    private TextView progressPercentText;
    private View container;

    private void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's XML layout params are dropped; the params below
        // give full width and wrapped height.
        this.contentView = inflater.inflate(R.layout.view_attachment_newvoice_file, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(this.contentView, lp);
        bindViews(this.contentView);
    }

    private void bindViews(View view) {
        this.voiceIcon = (ImageView) view.findViewById(R.id.ivImage);
        // Looked up on this view rather than on contentView; that works because contentView is
        // already added when bindViews runs.
        this.removeButton = (ImageView) findViewById(R.id.iv_remove);
        this.sizeText = (TextView) view.findViewById(R.id.tvSize);
        this.titleText = (TextView) view.findViewById(R.id.tvTitle);
        this.progressPercentText = (TextView) view.findViewById(R.id.tvProcess);
        this.progressPercentText.setVisibility(View.GONE);
        this.processText = (TextView) view.findViewById(R.id.tv_process);
        this.processLayout = view.findViewById(R.id.rl_process);
        this.processLayout.setVisibility(View.GONE);
        this.progressView = (VoicePlayProgressView) view.findViewById(R.id.vPlayProgressView);
        this.container = view.findViewById(R.id.rlcontainer);//这里是修改背景的容器
        // This view handles processLayout clicks, but it starts non-clickable until a failed or
        // not-uploaded state enables it.
        this.processLayout.setOnClickListener(this);
        this.processLayout.setClickable(false);
    }

    private Context context;

    /**
     * State 1 puts the animated background on the icon and loops it. Every other state stops the
     * last started animation and shows the static icon, so the two non-playing branches behave the
     * same.
     */
    private void refreshPlayAnimation() {
        if (!attached) {
            return;
        }
        int state = getPlayState();
        if (state == 1) {
            voiceIcon.setBackgroundResource(R.drawable.voice_play_anim);
            // The cast relies on voice_play_anim resolving to an animation-list drawable.
            playAnimation = (AnimationDrawable) voiceIcon.getBackground();
            playAnimation.setOneShot(false);
            playAnimation.start();
        } else if (state == 2) {
            if (playAnimation != null) {
                playAnimation.stop();
            }
            voiceIcon.setBackgroundResource(R.drawable.icon_att_voice_3);
        } else {
            if (playAnimation != null) {
                playAnimation.stop();
            }
            voiceIcon.setBackgroundResource(R.drawable.icon_att_voice_3);
        }
    }

    /**
     * Last animation started by refreshPlayAnimation, kept so a later state change can stop it.
     */
    AnimationDrawable playAnimation;

    private VoicePlayerManager.PlayStateListener attachmentListener = new VoicePlayerManager.PlayStateListener() {
        @Override
        public void onPlayStateChanged() {
            refreshPlayAnimation();
        }
    };

    /**
     * Returns the manager's play state only when the manager's current attachment is this voice,
     * and 0 otherwise. For a voice with no server ids, the local paths must match. Otherwise, both
     * objectId and objectId2 must match. Example: this voice has objectId "x" and the playing one
     * has "x" with equal objectId2, so the manager's state is returned.
     */
    private int getPlayState() {
        if (this.attachmentItem != null) {
            AttVoice att = this.attachmentItem.getAtt_voice();
            Attachment playAtta = VoicePlayerManager.getInstance().getCurrentAttachment();
            if (playAtta != null) {
                AttVoice playVoice = playAtta.getAtt_voice();
                if (playVoice != null) {
                    if (StringUtils2.isBlank(att.getObjectId2()) && StringUtils2.isBlank(att.getObjectId())) {
                        return StringUtils2.isEqual(att.getLocal_Path(), playVoice.getLocal_Path())
                                ? VoicePlayerManager.getInstance().getPlayState() : 0;
                    }
                    if (StringUtils2.isEqual(att.getObjectId2(), playVoice.getObjectId2()) &&
                            StringUtils2.isEqual(att.getObjectId(), playVoice.getObjectId())) {
                        return VoicePlayerManager.getInstance().getPlayState();
                    } else {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    //convert duration
    public String formatDuration(long duration) {
        int hour = (int) duration / 3600;
        long dt = duration % 3600;
        int min = (int) dt / 60;
        int sec = (int) dt % 60;
        StringBuilder sb = new StringBuilder();
        String h = "";
        String m = "";
        String s = "";
        if (hour > 0) {
            h = hour + "时";
        }
        if (min > 0) {
            m = min + "分";
        }
        if (sec > 0) {
            s = sec + "秒";
        }
        sb.append(h).append(m).append(s);
        return sb.toString();
    }

    /**
     * Applies night-mode-aware resources. refreshContent and the upload-state methods later set
     * fixed text colors on sizeText, which override this one.
     */
    public void applyTheme() {
        this.container.setBackgroundResource(
                NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        titleText.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        sizeText.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    /**
     * Uses integer math with one truncated decimal. Example: 1572864 bytes gives 1 MB with a
     * remainder of 524288, and 524288*10/1048576 = 5, so the result is "1.5MB". 1536 gives "1.5KB"
     * and 500 gives "500B". Zero or negative sizes take the bytes branch.
     */
    protected String formatFileSize(long fileSize) {
        StringBuilder sb = new StringBuilder();
        long r = fileSize / 1024;
        if (r > 0) {
            r = fileSize / (1024 * 1024);
            if (r > 0) {
                sb.append(r).append(".").append((fileSize % (1024 * 1024)) * 10 / (1024 * 1024)).append("MB");
            } else {
                r = fileSize / 1024;
                sb.append(r).append(".").append((fileSize % 1024) * 10 / 1024).append("KB");
            }
        } else {
            sb.append(fileSize).append("B");
        }
        return sb.toString();
    }

    /*
    附件上传后需要更新
    */
    private PlaylistProvider playlistProvider;

    /**
     * Matches the event's id against currentId, tolerating NoteConstants.ID_PREFIX on one side
     * only. Example: a currentId of prefix + "42" against an upload id of "42" has the prefix
     * stripped, and the two match. Both values must be non-null, because startsWith is called on
     * each of them.
     */
    private boolean isCurrentAttachment(UploadAttachment attachment) {
        if (attachment == null) {
            return false;
        }
        if (currentId.startsWith(NoteConstants.ID_PREFIX) || attachment.getId().startsWith(NoteConstants.ID_PREFIX)) {
            if (currentId.startsWith(NoteConstants.ID_PREFIX) && attachment.getId().startsWith(NoteConstants.ID_PREFIX)) {
                return StringUtils2.isEqual(currentId, attachment.getId());
            } else if (currentId.startsWith(NoteConstants.ID_PREFIX)) {
                String currentId1 = currentId.replaceFirst(NoteConstants.ID_PREFIX, "");
                return StringUtils2.isEqual(currentId1, attachment.getId());
            } else if (attachment.getId().startsWith(NoteConstants.ID_PREFIX)) {
                String id = attachment.getId().replaceFirst(NoteConstants.ID_PREFIX, "");
                return StringUtils2.isEqual(id, currentId);
            } else {
                return false;
            }
        }
        return StringUtils2.isEqual(currentId, attachment.getId());
    }

    /**
     * Owner id used to filter upload events and to query or retry uploads; set it through
     * setCurrentId before upload callbacks can arrive.
     */
    private String currentId;

    /**
     * Shows the progress ring with the upload icon and percentage, and disables retry while an
     * upload runs.
     */
    public void showUploading() {
        progressView.setShowProgress(true);
        progressView.setImageResource(R.drawable.voice_upload_bg);
        processLayout.setVisibility(View.VISIBLE);
        processText.setVisibility(View.VISIBLE);
        processLayout.setClickable(false);
    }

    /**
     * Returns to the plain size display once an upload has succeeded.
     */
    public void resetProgress() {
        progressView.setShowProgress(false);
        sizeText.setText(formatFileSize(attachmentItem.getAtt_voice().getFileLength()));
        sizeText.setTextColor(0xff999999);
        processLayout.setVisibility(View.GONE);
        processLayout.setClickable(false);
    }

    public void showUploadFailed() {
        progressView.setShowProgress(false);
        progressView.setImageResource(R.drawable.voice_upload_refresh_bg);
        sizeText.setText("上传失败！点击重新上传");
        sizeText.setTextColor(0xffff3b30);
        processLayout.setVisibility(View.VISIBLE);
        processText.setVisibility(View.GONE);
        processLayout.setClickable(true);
    }

    /**
     * Example: received 512 and total 2048 give a ring at 512/2048, the text "512B/2.0KB" and
     * "25%". With total 0, the double division yields Infinity or NaN, which the int cast turns
     * into Integer.MAX_VALUE or 0.
     */
    public void updateProgress(int received, int total) {
        progressView.setShowProgress(true);
        progressView.setMaxLength(total);
        progressView.setCurLength(received);
        sizeText.setText(formatFileSize(received) + "/" + formatFileSize(total));
        sizeText.setTextColor(0xff999999);
        processLayout.setVisibility(View.VISIBLE);
        processText.setVisibility(View.VISIBLE);
        processText.setText((int) (received * 1.0 / total * 100) + "%");
        processLayout.setClickable(false);
    }

    /**
     * Must match the from value of upload events for this view to react to them.
     */
    public void setFrom(int from) {
        this.from = from;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }


    // 上传监听
    private VoiceUploadManager.UploadListener uploadListener = new VoiceUploadManager.UploadListener() {
        @Override
        public void onUploadStart(UploadAttachment uploadAttachment) {
            if (uploadAttachment == null
                    || uploadAttachment.getFrom() != from
                    || !isCurrentAttachment(uploadAttachment)) {
                return;
            }
            if (uploadAttachment.getAttachmentType() != attachmentItem.getAttachmentType() || uploadAttachment.getAttachment() == null) {
                return;
            }
            AttVoice attVoice = uploadAttachment.getAttachment().getAtt_voice();
            if (attVoice == null || !StringUtils2.isEqual(attVoice.getLocal_Path(), attachmentItem.getAtt_voice().getLocal_Path())) {
                return;
            }
            showUploading();
        }

        @Override
        public void onUploadSuccess(UploadAttachment uploadAttachment) {
            if (uploadAttachment == null
                    || uploadAttachment.getFrom() != from
                    || !isCurrentAttachment(uploadAttachment)) {
                return;
            }
            // Skips when this item already has an objectId or has no local path, so only the first
            // success for a local recording is applied.
            if (uploadAttachment.getAttachmentType() != attachmentItem.getAttachmentType() ||
                    !StringUtils2.isBlank(attachmentItem.getAtt_voice().getObjectId()) ||
                    StringUtils2.isBlank(attachmentItem.getAtt_voice().getLocal_Path()) || uploadAttachment.getAttachment() == null) {
                return;
            }
            AttVoice attVoice = uploadAttachment.getAttachment().getAtt_voice();
            if (attVoice == null || !StringUtils2.isEqual(attVoice.getLocal_Path(), attachmentItem.getAtt_voice().getLocal_Path())) {
                return;
            }
            // The playlist is patched before the item's voice is replaced below, because
            // updatePlaylistVoices matches entries by the item's current local path.
            resetProgress();

            // 更新播放列表内对应语音的资源地址和状态
            updatePlaylistVoices(uploadAttachment.getAttachment());

            // Clearing the path and adopting the returned voice makes getPlayState, openPlaylist
            // and updateUploadState treat this item as uploaded from now on.
            attVoice.setLocal_Path(null);
            attachmentItem.setAtt_voice(attVoice);
        }

        // Only entries with no server ids and the same local path are changed: their path is
        // cleared and both ids are copied, so they keep matching this voice by id during playback.
        private void updatePlaylistVoices(Attachment attaResult) {
            List<Attachment> attachments = playlistProvider == null ? null : playlistProvider.getAttachments();
            if (attachments != null && !attachments.isEmpty()) {
                AttVoice thisVoice = attachmentItem.getAtt_voice();
                for (int i = 0; i < attachments.size(); i++) {
                    Attachment attachment = attachments.get(i);
                    AttVoice att = attachment.getAtt_voice();
                    if (StringUtils2.isEmpty(att.getObjectId2()) && StringUtils2.isEmpty(att.getObjectId())) {
                        if (StringUtils2.isEqual(thisVoice.getLocal_Path(), att.getLocal_Path())) {
                            att.setLocal_Path(null);
                            att.setObjectId(attaResult.getAtt_voice().getObjectId());
                            att.setObjectId2(attaResult.getAtt_voice().getObjectId2());
                        }
                    }
                }
            }
        }

        @Override
        public void onUploadFailure(UploadAttachment uploadAttachment) {
            if (uploadAttachment == null
                    || uploadAttachment.getFrom() != from
                    || !isCurrentAttachment(uploadAttachment)) {
                return;
            }
            // Any server id on the item means it is already uploaded, so a late failure event
            // cannot show the retry state.
            if (uploadAttachment.getAttachmentType() != attachmentItem.getAttachmentType() ||
                    !StringUtils2.isBlank(attachmentItem.getAtt_voice().getObjectId()) ||
                    !StringUtils2.isBlank(attachmentItem.getAtt_voice().getObjectId2()) || uploadAttachment.getAttachment() == null) {
                return;
            }
            AttVoice attVoice = uploadAttachment.getAttachment().getAtt_voice();
            if (attVoice == null || !StringUtils2.isEqual(attVoice.getLocal_Path(), attachmentItem.getAtt_voice().getLocal_Path())) {
                return;
            }
            showUploadFailed();
        }

        @Override
        public void onUploadProgress(UploadAttachment uploadAttachment, int received, int total) {
            if (uploadAttachment == null
                    || uploadAttachment.getFrom() != from
                    || !isCurrentAttachment(uploadAttachment)) {
                return;
            }
            // Uses the same checks as the failure handler, so progress is drawn only for a voice
            // that is still local.
            if (uploadAttachment.getAttachmentType() != attachmentItem.getAttachmentType() ||
                    !StringUtils2.isBlank(attachmentItem.getAtt_voice().getObjectId()) ||
                    !StringUtils2.isBlank(attachmentItem.getAtt_voice().getObjectId2()) || uploadAttachment.getAttachment() == null) {
                return;
            }
            AttVoice attVoice = uploadAttachment.getAttachment().getAtt_voice();
            if (attVoice == null || !StringUtils2.isEqual(attVoice.getLocal_Path(), attachmentItem.getAtt_voice().getLocal_Path())) {
                return;
            }
            updateProgress(received, total);
        }

        @Override
        public void onUploadSkipped(UploadAttachment uploadAttachment) {

        }
    };
    /**
     * Ring inside processLayout that shows either upload progress or the retry icon.
     */
    VoicePlayProgressView progressView;
    /**
     * Clickable area that triggers a retry; its visibility and clickability are set by each upload
     * state.
     */
    View processLayout;
    /**
     * Percentage label, shown only while uploading.
     */
    TextView processText;

    @Override
    public void onClick(View v) {
        //处理上传失败重试等操作
        if (v == processLayout) {
            // After asking the manager to retry, updateUploadState redraws at once from the
            // manager's new status instead of waiting for a callback.
            VoiceUploadManager.getInstance(context).retryUpload(attachmentItem, currentId, from);
            updateUploadState();
        }
    }

    /**
     * The provider is read lazily on each play or upload success, so its list can change after it
     * is set.
     */
    public void setPlaylistCallback(PlaylistProvider playlistProvider) {
        this.playlistProvider = playlistProvider;
    }

    /**
     * The entries returned are played and may be modified in place after an upload, so returning
     * the live list keeps those changes.
     */
    public interface PlaylistProvider {
        List<Attachment> getAttachments();
    }
}
