package com.elnoren.mobile.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.group.Attachment;

/**
 * Base of the attachment cards: holds the attachment shown, the remove mode (1 shows the remove
 * button) and the listeners a card reports taps and removal to. A subclass draws the attachment in
 * bindAttachment (or bindData) and clears itself in unbind.
 */
public class AttachmentView extends FrameLayout {

    protected Attachment attachment;
    protected int removeMode;
    /** The same attachment and remove mode, under the names the note cards read them by. */
    protected Attachment attachmentItem;
    protected int deleteMode;
    protected int imageMode;
    /** Told when the card is tapped; the cards name it listener, clickListener or itemClickListener. */
    protected AttachmentListener listener;
    protected AttachmentListener clickListener;
    protected AttachmentListener itemClickListener;
    protected OnRemoveListener onRemoveListener;

    public AttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the attachment; removeMode 1 lets the user remove it. */
    public void setAttachment(Attachment attachment, int removeMode) {
        this.attachment = attachment;
        this.removeMode = removeMode;
        attachmentItem = attachment;
        deleteMode = removeMode;
        // Both name pairs are set before binding, so a card that reads either attachment or
        // attachmentItem sees the new values.
        bindAttachment();
    }

    /**
     * Nothing is redrawn here; the mode only counts from the next bind.
     */
    public void setImageMode(int imageMode) {
        this.imageMode = imageMode;
    }

    /** Sets the listener told about taps on the card, whatever name the card reads it by. */
    public void setAttachmentListener(AttachmentListener attachmentListener) {
        listener = attachmentListener;
        clickListener = attachmentListener;
        itemClickListener = attachmentListener;
    }

    public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
        this.onRemoveListener = onRemoveListener;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    /** Draws the attachment; by default through refreshContent, refreshView and bindData. */
    public void bindAttachment() {
        // The base versions are empty, so a card overrides one of the three and the others do
        // nothing. The order only matters when a card overrides more than one.
        refreshContent();
        refreshView();
        bindData();
    }

    /** Draws the attachment (the voice card's name for it). */
    public void refreshContent() {
    }

    /** Draws the attachment (the video card's name for it). */
    public void refreshView() {
    }

    public void bindData() {
    }

    /** Hides the card when there is nothing it can show. */
    public void unbind() {
        // GONE takes no space in the list, but the card stays a child of its parent.
        setVisibility(GONE);
    }

    /** The remove button was tapped (the cards call it onRemove or removeAttachment). */
    protected void removeAttachment() {
        // All remove names end in onRemove, so a card that calls any of them reaches the same
        // listener.
        onRemove();
    }

    /** The note cards' name for removeAttachment. */
    protected void delete() {
        removeAttachment();
    }

    protected void onRemove() {
        // With no listener set, tapping remove does nothing.
        if (onRemoveListener != null) {
            onRemoveListener.onRemove(this, attachment);
        }
    }

    public interface AttachmentListener {
        void onAttachmentClick(Attachment attachment);
    }

    public interface OnRemoveListener {
        void onRemove(AttachmentView view, Attachment attachment);
    }
}
