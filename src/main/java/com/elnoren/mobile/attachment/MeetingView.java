/*
 * Renders a meeting attachment (type 36) as a card whose binding only sets up the remove button
 * and the tap handler. The constructor chain ends in the three-argument constructor, which
 * inflates the layout, keeps the context and caches the title, content, container and remove
 * views. getRlcontainer exposes the container view to callers. A type other than 36, or missing
 * meeting data, falls back to unbind.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class MeetingView extends AttachmentView{

    private Context context;
    private TextView titleText;
    private TextView contentText;
    private View container;
    private ImageView removeButton;

    public View getRlcontainer() {
        return container;
    }

    public MeetingView(@NonNull Context context) {
        this(context, null);
    }

    public MeetingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_meeting, this, true);
        this.context = context;
        titleText = (TextView) findViewById(R.id.tvTitle);
        contentText = (TextView) findViewById(R.id.tvContent);
        container = findViewById(R.id.rlcontainer);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void unbind() {
        // Only delegates to the base unbind, so the tap listener installed by bindAttachment is
        // not cleared here.
        super.unbind();
    }

    @Override
    public void bindAttachment() {
        if (attachment != null
                && attachment.getAttachmentType() == 36
                && attachment.getAtt_meeting() != null) {
            // Both branches reset the listener, so a change in removeMode between binds leaves no
            // old remove handler.
            if (removeMode == 1) {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRemove();
                    }
                });
            } else {
                removeButton.setVisibility(View.GONE);
                removeButton.setOnClickListener(null);
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemClickListener is read at tap time, so a listener set after binding still
                    // receives the click.
                    if (itemClickListener != null) {
                        itemClickListener.onAttachmentClick(attachment);
                    }
                }
            });

        } else {
            unbind();
        }
    }
}
