/*
 * Renders a course-info attachment as a card with a circular course icon, the course name, the
 * creator's name and an optional remove button. The constructor chain ends in the three-argument
 * constructor, which inflates the layout and caches the child views. bindAttachment fills the card
 * from the attachment's lesson data whenever there is any, without checking the attachment type.
 * When there is no lesson data, it falls back to unbind.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.opencourse.Att_CourseInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;

public class CourseInfoView extends AttachmentView {

    private LinearLayout courseInfoLayout;
    private CircleImageView courseIcon;
    private TextView nameText;
    private TextView tagText;
    private TextView creatorText;
    private ImageView removeButton;

    public CourseInfoView(@NonNull Context context) {
        this(context, null);
    }

    public CourseInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_course_info, this, true);
        courseInfoLayout = (LinearLayout) findViewById(R.id.course_info);
        courseIcon = (CircleImageView) findViewById(R.id.iv_course_icon);
        nameText = (TextView) findViewById(R.id.tvClassName);
        tagText = (TextView) findViewById(R.id.tv_tag);
        creatorText = (TextView) findViewById(R.id.tv_course_creator);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void bindAttachment() {
        // The attachment type is not consulted, so any attachment carrying lesson data is shown
        // with this card.
        if (attachment != null && attachment.getAtt_lesson() != null) {
            Att_CourseInfo courseInfo = attachment.getAtt_lesson();
            String name = courseInfo.getName();
            String imageUrl = courseInfo.getImageurl();
            String creatorName = courseInfo.getUname();

            courseIcon.setVisibility(View.VISIBLE);
            // The URL is passed to the loader as it is, even when empty, together with the default
            // image resource.
            ActivityUtils.loadImage(getContext(), imageUrl, courseIcon, R.drawable.ic_default_image);
            // An empty name hides the name row; otherwise it shows the name.
            if (StringUtils2.isEmpty(name)) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setText(name);
                nameText.setVisibility(View.VISIBLE);

            }
            // Same rule as the name: an empty creator name hides its row, so a reused card never
            // shows a previous creator.
            if (StringUtils2.isEmpty(creatorName)) {
                creatorText.setVisibility(View.GONE);
            } else {
                creatorText.setText(creatorName);
                creatorText.setVisibility(View.VISIBLE);
            }
            // Both branches reset the listener, so toggling removeMode between binds leaves no old
            // remove handler in place.
            if (removeMode == 1) {
                removeButton.setVisibility(VISIBLE);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRemove();
                    }
                });
            } else {
                removeButton.setVisibility(GONE);
                removeButton.setOnClickListener(null);
            }
            setItemClickListener();
        } else {
            unbind();
        }
    }

    /**
     * The listener reads clickListener at tap time, so a null clickListener makes taps do nothing,
     * and a listener set after binding is still used.
     */
    private void setItemClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAttachmentClick(attachment);
                }
            }
        });
    }
}
