/*
 * Renders an exam attachment (type 34) as a card with an optional round header logo, a title and
 * an optional remove button. The constructors chain into initViews, which inflates the layout and
 * caches the three child views. bindAttachment fills the card only for type 34 with exam data and
 * otherwise calls unbind. This class extends unbind to also drop the card's click listener. Taps
 * on the card are routed to itemClickListener.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.AttCourseCeyan;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;

public class ExamView extends AttachmentView {
    private CircleImageView headerImage;
    private TextView titleText;
    private View removeButton;

    public ExamView(@NonNull Context context) {
        this(context, null);
    }

    public ExamView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_exam, this, true);
        headerImage = (CircleImageView) findViewById(R.id.ivExamHeader);
        titleText = (TextView) findViewById(R.id.tvExamTitle);
        removeButton = findViewById(R.id.iv_remove);
    }

    @Override
    public void unbind() {
        super.unbind();
        // Runs after the base cleanup, so a card that holds no attachment has no tap handler left.
        setOnClickListener(null);
    }

    @Override
    public void bindAttachment() {
        if (attachment != null
                && attachment.getAttachmentType() == 34
                && attachment.getAtt_course_ceyan() != null) {

            AttCourseCeyan att_course_ceyan = attachment.getAtt_course_ceyan();
            String title = att_course_ceyan.getTitle();
            String logo = att_course_ceyan.getLogo();

            // With no logo the header is hidden; with one it is made visible and loaded.
            if (!TextUtils.isEmpty(logo)) {
                headerImage.setVisibility(VISIBLE);
                ActivityUtils.loadImage(getContext(), logo, headerImage);
            } else {
                headerImage.setVisibility(GONE);
            }
            // The title is set without an empty check, so a null or empty title leaves the text
            // view shown but blank.
            titleText.setText(title);

            // setClickable(true) is what makes the isClickable() check pass, so a successful bind
            // always installs the tap listener.
            setClickable(true);
            if (isClickable()) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // itemClickListener is called only when it has been set.
                        if (itemClickListener != null) {
                            itemClickListener.onAttachmentClick(attachment);
                        }
                    }
                });
            }
            // Both branches reset the listener, so a change in removeMode between binds leaves no
            // old remove handler.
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

        } else {
            unbind();
        }
    }
}
