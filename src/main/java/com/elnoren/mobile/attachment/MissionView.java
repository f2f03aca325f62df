/*
 * Renders a mission attachment (type 30) as a card with a header image, a title, an optional
 * content line and an optional remove button. bindAttachment checks the type and the mission data,
 * then runs three helpers in turn. setHeaderImage picks the icon, setTitleAndContentTextAndLines
 * sets the texts and their line limits, and setRemoveButtonState sets up the remove button.
 * Missions whose atype is 34 get a fixed notice icon and also show their content; any other atype
 * shows only the title. Taps go to itemClickListener, and failing the checks calls unbind.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttMission;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;

public class MissionView extends AttachmentView {

    private TextView titleText;
    private ImageView headerImage;
    private RelativeLayout container;
    private TextView contentText;
    private ImageView removeButton;

    public MissionView(@NonNull Context context) {
        this(context, null);
    }

    public MissionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MissionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_mission, this, true);
        titleText = (TextView) findViewById(R.id.tvMissionTitle);
        headerImage = (ImageView) findViewById(R.id.ivMissionHeader);
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        contentText = (TextView) findViewById(R.id.tvMissionContent);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void bindAttachment() {
        if (attachment != null && attachment.getAtt_mission() != null
                && attachment.getAttachmentType() == 30) {
            AttMission attMission = attachment.getAtt_mission();
            setHeaderImage(attMission);
            setTitleAndContentTextAndLines(attMission);
            setRemoveButtonState();
            // setClickable(true) makes the following check always pass; itemClickListener is then
            // called only when it has been set.
            setClickable(true);
            if (isClickable()) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) itemClickListener.onAttachmentClick(attachment);
                    }
                });
            }
        } else {
            unbind();
        }
    }

    /**
     * Both branches reset the listener, so switching removeMode between binds leaves no old remove
     * handler.
     */
    private void setRemoveButtonState() {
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
    }

    private void setHeaderImage(AttMission attMission) {
        String alogo = attMission.getAlogo();
        // Made visible first because every branch below supplies an image.
        headerImage.setVisibility(View.VISIBLE);
        // atype 34 always uses the notice icon, even when alogo is set.
        if (attMission.getAtype() == 34) {
            headerImage.setImageResource(R.drawable.icon_att_notice);
        } else {
            // A blank logo shows the default picture directly; otherwise the same picture is
            // handed to the loader as its fallback.
            if (StringUtils2.isBlank(alogo)) {
                headerImage.setImageResource(R.drawable.icon_att_default_pic);
            } else {
                ActivityUtils.loadImage(getContext(), alogo, headerImage, R.drawable.icon_att_default_pic);
            }
        }
    }

    private void setTitleAndContentTextAndLines(AttMission attMission) {
        String title = attMission.getTitle();
        String content = attMission.getContent();
        // Hidden up front so that any atype other than 34, which returns early below, keeps no
        // content from an earlier bind on screen.
        contentText.setVisibility(View.GONE);
        if (!StringUtils2.isBlank(title)) {
            titleText.setText(title);
            // One line is the default. It is raised to two below only when the content row ends up
            // hidden.
            titleText.setMaxLines(1);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        // Missions of any other atype stop here, with the title capped at one line.
        if (attMission.getAtype() != 34) {
            return;
        }
        if (StringUtils2.isBlank(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }


        // The line limits share the space between the two texts. If both are visible, each gets
        // one line. If only the content is visible, it gets two lines in 14sp dark grey. If only
        // the title is visible, it gets two lines. With neither visible, no limit is changed.
        if (titleText.getVisibility() == View.VISIBLE && contentText.getVisibility() == View.VISIBLE) {
            titleText.setMaxLines(1);
            contentText.setMaxLines(1);
        } else if (titleText.getVisibility() == View.GONE && contentText.getVisibility() == View.VISIBLE) {
            contentText.setTextSize(14);
            contentText.setTextColor(Color.parseColor("#333333"));
            contentText.setMaxLines(2);
        } else if (contentText.getVisibility() == View.GONE && titleText.getVisibility() == View.VISIBLE) {
            titleText.setMaxLines(2);
        }
    }
}
