/*
 * Shows a class QR-code course attachment: a course logo, the course name, the teacher and an
 * optional remove button, filled from the attachment's AttClassQRCodeInfo. initViews inflates the
 * layout and looks up the views once, and bindData refills them from the inherited attachment
 * whenever it is called. getCourseLogoUrl turns the course logo into a URL sized for a 68dp-wide
 * box. Card taps go to the inherited listener and remove taps go to removeAttachment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.makeramen.roundedimageview.RoundedImageView;

public class CourseCommonAttachmentView extends AttachmentView {
    private RoundedImageView iconView;
    private TextView contentView;
    private TextView unitView;
    private ImageView removeButton;
    private RelativeLayout courseLayout;
    private LinearLayout midLayout;
    private TextView tagView;

    public CourseCommonAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public CourseCommonAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseCommonAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating into this view with attachToRoot set to true has to happen before the lookups,
        // because they search the children that were just added.
        LayoutInflater.from(getContext()).inflate(R.layout.attachment_view_course_common, this, true);
        courseLayout = (RelativeLayout) findViewById(R.id.course);
        iconView = (RoundedImageView) findViewById(R.id.iv_course_icon);
        contentView = (TextView) findViewById(R.id.tv_course_content);
        unitView = (TextView) findViewById(R.id.tv_course_unit);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        midLayout = (LinearLayout) findViewById(R.id.llmid);
        tagView = (TextView) findViewById(R.id.tvCourseTag);
    }

    /**
     * Rendering needs both type 44 and QR-code info, and failing either check unbinds the view. A
     * non-44 attachment that happens to carry the info is still rejected.
     */
    @Override
    public void bindData() {
        // 44: class QR code course attachment
        if (attachment == null || attachment.getAtt_class_qrcode_info() == null || attachment.getAttachmentType() != 44) {
            unbind();
            return;
        }
        AttClassQRCodeInfo courseInfoBean = attachment.getAtt_class_qrcode_info();

        // The icon stays visible either way. An empty logo URL shows the default drawable
        // directly, and any other URL is loaded with that drawable passed along.
        String url = getCourseLogoUrl(courseInfoBean);
        if (StringUtils2.isEmpty(url)) {
            iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
        } else {
            ActivityUtils.loadImage(getContext(), url, iconView, R.drawable.ic_default_image);
        }
        iconView.setVisibility(View.VISIBLE);
        // The teacher row and the course name row are each hidden when StringUtils2.isBlank
        // reports true for their text.
        if (StringUtils2.isBlank(courseInfoBean.getCourseTeacher())) {
            unitView.setVisibility(View.GONE);
        } else {
            unitView.setText(courseInfoBean.getCourseTeacher());
            unitView.setVisibility(View.VISIBLE);
        }
        String courseName = courseInfoBean.getCourseName();
        if (StringUtils2.isBlank(courseName)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(courseName);
        }

        // removeMode 1 wires the button to removeAttachment; otherwise the button is hidden and
        // its listener cleared.
        if (removeMode == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAttachment();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
        setClickListener();
    }

    /**
     * Card taps pass the attachment that is current at tap time to the inherited listener, if one
     * is set.
     */
    private void setClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAttachmentClick(attachment);
                }
            }
        });
    }

    /**
     * Needs nothing beyond the AttClassQRCodeInfo itself, and returns a logo URL that
     * StringUtils2.isEmpty accepts unchanged. Otherwise the height follows rw and rh. Example:
     * rw=300, rh=300 at 204px wide gives 300*204/300 = 204, a square, which is also the fallback
     * when either value is missing, zero or fails to parse.
     */
    private String getCourseLogoUrl(AttClassQRCodeInfo attKnowledgeCard) {
        int radio = 68;
        int displayWidth = ScreenUtil.dp2px(getContext(), radio);
        String url = attKnowledgeCard.getCourseLogo();
        if (!StringUtils2.isEmpty(url)) {
            int imageHeight = 0;
            int imageWidth = 0;
            int height = 0;
            try {
                String rw = FileDownloader.getUrlParam(url, "rw");
                if (!StringUtils2.isEmpty(rw)) {
                    imageWidth = Integer.parseInt(rw);
                }
                String rh = FileDownloader.getUrlParam(url, "rh");
                if (!StringUtils2.isEmpty(rh)) {
                    imageHeight = Integer.parseInt(rh);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imageWidth != 0 && imageHeight != 0) {
                height = Math.round(imageHeight * displayWidth / imageWidth);
            } else {
                height = displayWidth;
            }
            url = ActivityUtils.buildImageUrl(url, displayWidth, height, 1);
        }
        return url;
    }

}
