/*
 * Shows a course attachment with a course logo and a knowledge label, plus an optional remove
 * button, filled from the attachment's AttCourse. The constructor sets the inherited listener to
 * an inner callback. Card taps go through that callback to the inherited clickListener, while taps
 * on the label call openAttachment, which hands the attachment to
 * AttachmentOpener.openCourseAttachment. getCourseLogoUrl produces a logo URL scaled to a
 * 68dp-wide box, or an empty string, in which case a default image is shown.
 * AttachmentActionCallback extends the listener contract with that open action.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;

public class CourseAttachmentView extends AttachmentView {
    private CircleImageView iconView;
    private TextView contentView;
    private TextView unitView;
    private ImageView removeButton;
    private LinearLayout courseLayout;

    public CourseAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public CourseAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_course, this, true);
        // Field initializers run right after super returns, so callback is already built at this
        // point. If listener is later replaced by a plain AttachmentListener, label taps do
        // nothing, because they require an AttachmentActionCallback.
        listener = callback;
        courseLayout = (LinearLayout) findViewById(R.id.course);
        iconView = (CircleImageView) findViewById(R.id.iv_course_icon);
        contentView = (TextView) findViewById(R.id.tv_course_content);
        unitView = (TextView) findViewById(R.id.tv_course_unit);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void bindData() {
        // Only the presence of course data is checked here, not the attachment type.
        if (attachment == null || attachment.getAtt_course() == null) {
            unbind();
            return;
        }
        AttCourse courseInfoBean = attachment.getAtt_course();

        // Both branches leave the icon visible. An empty URL, which getCourseLogoUrl returns when
        // there is no forwarded course or no logo, shows the default drawable directly instead of
        // loading an image.
        String url = getCourseLogoUrl(courseInfoBean);
        if (StringUtils2.isEmpty(url)) {
            iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
            iconView.setVisibility(View.VISIBLE);
        } else {
            ActivityUtils.loadImage(getContext(), url, iconView, R.drawable.ic_default_image);
            iconView.setVisibility(View.VISIBLE);
        }
        unitView.setText(courseInfoBean.getKnowledgeLabel());
        unitView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        // Builds a two-colour label: the three-character prefix 来自- in grey and the bracketed
        // course name in blue. Example: the course name Math gives 来自-《Math》, nine characters,
        // grey over 0 to 3 and blue over 3 to 9. The exclusive flags keep text inserted at either
        // edge from taking a colour.
        String s = "《" + courseInfoBean.getCourseName() + "》";
        String fromfanya = "来自-";
        String name = fromfanya + s;
        SpannableString spannableString = new SpannableString(name);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF999999"));
        spannableString.setSpan(colorSpan, 0, fromfanya.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#FF0066CC"));
        spannableString.setSpan(colorSpan1, fromfanya.length(), name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(spannableString);


        // removeMode 1 shows the button wired to removeAttachment; otherwise the button's listener
        // is cleared, so a handler from an earlier bind cannot fire.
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
        setClickListeners();
    }

    /**
     * The card and the knowledge label get separate actions: the card reports a click, and the
     * label opens the course only when listener is an AttachmentActionCallback.
     */
    private void setClickListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAttachmentClick(attachment);
                }
            }
        });
        unitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener instanceof AttachmentActionCallback) {
                    ((AttachmentActionCallback) listener).openAttachment(attachment);
                }
            }
        });
    }

    /**
     * Returns an empty string when the course has no forwarded course or no knowledge logo.
     * Otherwise the logo URL's rw and rh parameters set the aspect ratio of a 68dp-wide box, which
     * falls back to a square when either value is missing, zero or unparsable. Example: rw=400,
     * rh=200 at 204px wide gives a height of 200*204/400 = 102px.
     */
    private String getCourseLogoUrl(AttCourse attKnowledgeCards) {
        String url = "";
        if (attKnowledgeCards.getforwardCourse() != null) {
            int radio = 68;
            int displayWidth = ScreenUtil.dp2px(getContext(), radio);
            url = attKnowledgeCards.getKnowledgeLogo();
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
        }
        return url;
    }

    // 附件
    private AttachmentActionCallback callback = new AttachmentActionCallback() {
        // Card clicks received through this callback are forwarded to the inherited clickListener,
        // and are dropped when it is null.
        @Override
        public void onAttachmentClick(Attachment attachment) {
            if (clickListener != null) clickListener.onAttachmentClick(attachment);
        }

        // Opening the course is delegated to AttachmentOpener, using this view's context.
        @Override
        public void openAttachment(Attachment attachment) {
            AttachmentOpener.openCourseAttachment(getContext(), attachment);
        }
    };

    /**
     * Listeners that implement this interface also receive label taps through openAttachment;
     * plain AttachmentListener instances only get card clicks.
     */
    public interface AttachmentActionCallback extends AttachmentListener {
        void openAttachment(Attachment attachment);

    }

}
