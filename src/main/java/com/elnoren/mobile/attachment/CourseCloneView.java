/*
 * Renders a cloned-course attachment as a card with a thumbnail, the course name, a teacher line
 * and an optional remove button. Each constructor chains into the three-argument one, which
 * inflates the shared course layout and caches its child views once. bindAttachment reads the
 * inherited attachment, removeMode and clickListener fields. When the attachment is of type 40 and
 * carries clone info, it fills the card; otherwise it hands off to unbind. buildLogoUrl sizes the
 * logo request to a 68dp width and keeps the aspect ratio given by the logo URL's rw and rh
 * parameters.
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
import com.elnoren.mobile.group.AttCourseCloneInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.makeramen.roundedimageview.RoundedImageView;

public class CourseCloneView extends AttachmentView {

    private TextView tagText;
    private RoundedImageView courseIcon;
    private TextView courseNameText;
    private TextView teacherText;
    private ImageView removeButton;
    private LinearLayout midLayout;
    private RelativeLayout courseContainer;

    public CourseCloneView(@NonNull Context context) {
        this(context, null);
    }

    public CourseCloneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseCloneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.attachment_view_course_common, this, true);
        courseContainer = (RelativeLayout) findViewById(R.id.course);
        courseIcon = (RoundedImageView) findViewById(R.id.iv_course_icon);
        courseNameText = (TextView) findViewById(R.id.tv_course_content);
        teacherText = (TextView) findViewById(R.id.tv_course_unit);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        midLayout = (LinearLayout) findViewById(R.id.llmid);
        tagText = (TextView) findViewById(R.id.tvCourseTag);
    }

    @Override
    public void bindAttachment() {
        // All three conditions must hold before any view is touched. A null attachment, missing
        // clone info or any type other than 40 takes the unbind branch instead.
        if (attachment != null && attachment.getAttCourseCloneInfo() != null &&
                attachment.getAttachmentType() == 40) {
            AttCourseCloneInfo attCourseCloneInfo = attachment.getAttCourseCloneInfo();
            // logo
            String logoUrl = buildLogoUrl(attCourseCloneInfo);
            // An empty URL skips the loader and sets the default drawable directly, so a reused
            // card does not keep the previous course's image.
            if (StringUtils2.isEmpty(logoUrl)) {
                courseIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
            } else {
                ActivityUtils.loadImage(getContext(), logoUrl, courseIcon, R.drawable.ic_default_image);
            }
            courseIcon.setVisibility(View.VISIBLE);

            String teacherName = attCourseCloneInfo.getCourseTeacher();
            // isBlank, not isEmpty, is used here, so a whitespace-only teacher name also hides the
            // row.
            if (StringUtils2.isBlank(teacherName)) {
                teacherText.setVisibility(View.GONE);
            } else {
                teacherText.setText(attCourseCloneInfo.getCourseTeacher());
                teacherText.setVisibility(View.VISIBLE);
            }
            // 课程名
            String courseName = attCourseCloneInfo.getCourseName();
            if (StringUtils2.isBlank(courseName)) {
                courseNameText.setVisibility(View.GONE);
            } else {
                courseNameText.setVisibility(View.VISIBLE);
                courseNameText.setText(courseName);
            }

            // Both branches set the listener, so reusing the card with a different removeMode
            // never leaves an old remove handler attached.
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
            // clickListener is read when the tap happens, not when this listener is installed, so
            // a listener assigned after binding still receives the click.
            setItemClickListener();
        } else {
            unbind();
        }

    }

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

    private String buildLogoUrl(AttCourseCloneInfo attCourseCloneInfo) {
        // Target width in pixels; the height is derived from it below.
        int dp_68 = ScreenUtil.dp2px(getContext(), 68);
        String logoThumbnailUrl = attCourseCloneInfo.getCourseLogo();
        if (!StringUtils2.isEmpty(logoThumbnailUrl)) {
            int rw = 0;
            int rh = 0;

            // A non-numeric rw or rh throws NumberFormatException here, and the exception is only
            // logged. A value parsed before the failure is kept, and the other one stays 0.
            try {
                String rwString = FileDownloader.getUrlParam(logoThumbnailUrl, "rw");
                if (!StringUtils2.isEmpty(rwString)) {
                    rw = Integer.parseInt(rwString);
                }
                String rhString = FileDownloader.getUrlParam(logoThumbnailUrl, "rh");
                if (!StringUtils2.isEmpty(rhString)) {
                    rh = Integer.parseInt(rhString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int w = dp_68;
            // A missing or zero dimension gives a square 68dp box. Otherwise the product is
            // divided as integers before Math.round, so the height is truncated. For example, with
            // rw=200, rh=100 and 68dp = 204px, h = 100*204/200 = 102.
            int h = rw == 0 || rh == 0 ? dp_68 : Math.round(rh * w / rw);
            logoThumbnailUrl = ActivityUtils.buildImageUrl(logoThumbnailUrl, w, h, 1);
        }
        // An empty input logo comes back unchanged, and bindAttachment treats that as "use the
        // default image".
        return logoThumbnailUrl;
    }
}
