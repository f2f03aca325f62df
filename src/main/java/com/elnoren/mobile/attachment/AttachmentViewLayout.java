/*
 * Builds a vertical stack of attachment cards from a list. setAttachments clears the layout, asks
 * createView for a card for each attachment type, wires each card's remove and click callbacks,
 * and then appends an optional one-pixel divider after the last card. The edit-mode and tail flags
 * are read only while the cards are being built, so they must be set before setAttachments or
 * setAttachmentList is called. When a card is removed through its remove button, it is taken out
 * of this layout first and the outer remove listener is told afterwards.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.group.Attachment;

import java.util.List;

/**
 * Vertical list of attachment cards: picks the card for each attachmentType. In edit mode each
 * card shows its remove button, and removing takes the card out of the list.
 */
public class AttachmentViewLayout extends LinearLayout {

    /**
     * Read as each card is built and passed to the card as 1 in edit mode and 0 otherwise;
     * changing it later does not touch cards already shown.
     */
    private boolean editMode;
    private boolean showTailView = true;
    private String currentId;
    private int from;
    private AttachmentView.OnRemoveListener onRemoveListener;

    public AttachmentViewLayout(Context context) {
        this(context, null);
    }

    public AttachmentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Whether a divider line follows the last card. */
    public void setShowTailView(boolean showTailView) {
        this.showTailView = showTailView;
    }

    /** The id of the item (e.g. the note) the attachments belong to. */
    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /** Told when the user removes a card in edit mode (after the card is taken out). */
    public void setOnRemoveListener(AttachmentView.OnRemoveListener onRemoveListener) {
        this.onRemoveListener = onRemoveListener;
    }

    public void setAttachmentList(List<Attachment> attachments) {
        setAttachments(attachments, 0);
    }

    /** Shows the attachments from index start on; types with no card are skipped. */
    public void setAttachments(List<Attachment> attachments, int start) {
        // Clearing first makes each call replace the old cards and divider rather than add to
        // them.
        removeAllViews();
        // A null list leaves the layout empty, and with no children the divider is not added
        // either.
        if (attachments != null) {
            for (int i = start; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                AttachmentView view = createView(getContext(), attachment.getAttachmentType());
                // Types that createView does not know give null and are skipped, so child
                // positions can differ from list positions; e.g. start 0 with types [known,
                // unknown, known] yields two cards, at children 0 and 1.
                if (view == null) {
                    continue;
                }
                // Each card gets its own wrapper listener, which removes that card from this
                // layout before forwarding to the outer listener; the outer listener is looked up
                // at call time, so one set later still receives the call.
                view.setOnRemoveListener(new AttachmentView.OnRemoveListener() {
                    @Override
                    public void onRemove(AttachmentView view, Attachment attachment) {
                        removeView(view);
                        if (onRemoveListener != null) {
                            onRemoveListener.onRemove(view, attachment);
                        }
                    }
                });
                view.setAttachmentListener(new AttachmentView.AttachmentListener() {
                    @Override
                    public void onAttachmentClick(Attachment attachment) {
                        // Opening the attachment is left to AttachmentOpener, using this layout's
                        // context.
                        AttachmentOpener.open(getContext(), attachment);
                    }
                });
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                view.setAttachment(attachment, editMode ? 1 : 0);
            }
        }
        // The divider is added only when at least one card was added; it is 1 pixel high, full
        // width, and stays in place if cards are later removed.
        if (showTailView && getChildCount() > 0) {
            View tail = new View(getContext());
            tail.setBackgroundColor(0xFFE5E5E5);
            addView(tail, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** The card for one attachment type, or null when the type has none. */
    public static AttachmentView createView(Context context, int attachmentType) {
        // Each known type maps to a new card instance, so every call creates a fresh view.
        switch (attachmentType) {
            case Attachment.TYPE_NOTE:
                return new NoteView2(context);
            case Attachment.TYPE_VOICE:
                return new com.elnoren.mobile.note.widget.VoiceAttachmentView(context);
            case Attachment.TYPE_VIDEO:
                return new com.elnoren.mobile.note.widget.NoteVideoAttachmentView(context);
            case Attachment.TYPE_GROUP:
                return new GroupView(context);
            case Attachment.TYPE_COURSE:
                return new CourseAttachmentView(context);
            case Attachment.TYPE_CLOUD_FILE:
                return new CloudFileAttachmentView(context);
            case Attachment.TYPE_COURSE_INFO:
                return new CourseInfoView(context);
            case Attachment.TYPE_MISSION:
                return new MissionView(context);
            case Attachment.TYPE_COURSE_CEYAN:
                return new ExamView(context);
            case Attachment.TYPE_MEETING:
                return new MeetingView(context);
            case Attachment.TYPE_BUILDSUBJECT_FOLDER:
                return new FolderAttachmentView(context);
            case Attachment.TYPE_CLOUD_FOLDER:
                return new CloudFolderAttachmentView(context);
            case Attachment.TYPE_BOOK:
                return new BookAttachmentView(context);
            case Attachment.TYPE_COURSE_CLONE:
                return new CourseCloneView(context);
            case Attachment.TYPE_CLASS_QRCODE_INFO:
                return new CourseCommonAttachmentView(context);
            default:
                return null;
        }
    }
}
