/*
 * Shows a book attachment as a card with a cover image, a title, an optional description and an
 * optional remove button, filled from the attachment's AttBook data. The layout is inflated once
 * in the constructor, and initViews looks its child views up into fields, so bindData can be
 * called again whenever the inherited attachment changes. bindData checks the attachment type and
 * asks resizeCoverUrl for a cover URL scaled to a 68dp-wide box. It then wires the remove button
 * and the card click to the inherited removeAttachment and listener.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttBook;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;

/**
 * 图书附件
 */

public class BookAttachmentView extends AttachmentView {
    private CircleImageView iconView;
    private TextView        titleView;
    private TextView        contentView;
    private ImageView       removeButton;

    public BookAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public BookAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation has to come before initViews, because the findViewById calls there only find
        // children that this layout has just added to the view.
        inflate(getContext(), R.layout.attachment_view_book, this);
        initViews();
    }

    private void initViews() {
        iconView = (CircleImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    /**
     * Only type 39 attachments are rendered; anything else, or no attachment at all, goes to
     * unbind. The book data is read without a null check, so a type 39 attachment must carry an
     * AttBook.
     */
    @Override
    public void bindData() {
        // 39: book attachment
        if (attachment == null || attachment.getAttachmentType() != 39) {
            unbind();
            return;
        }
        AttBook bookBean = attachment.getAtt_book();

        String url = bookBean.getBookCoverUrl();
        url = resizeCoverUrl(url);
        ActivityUtils.loadImage(getContext(), url, iconView, R.drawable.bg_img_default_att_header);
        titleView.setText(bookBean.getBookTitle());
        String bookContent = bookBean.getBookContent();
        // An empty description hides the content row instead of showing it blank.
        if (StringUtils2.isEmpty(bookContent)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(bookContent);
            contentView.setVisibility(View.VISIBLE);
        }
        // removeMode 1 shows the remove button and routes its tap to removeAttachment; any other
        // value hides it.
        if (removeMode == 1) {
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAttachment();
                }
            });
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early whenever CommonUtils.isFastClick reports true, so those taps never
                // reach the listener; other taps pass the attachment that is current when the tap
                // happens.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null) listener.onAttachmentClick(attachment);
            }
        });
    }

    /**
     * Returns the URL unchanged when StringUtils2.isEmpty accepts it. Otherwise
     * ActivityUtils.buildImageUrl sizes it to a 68dp-wide box whose height follows the aspect
     * ratio given by the URL's rw and rh parameters.
     */
    private String resizeCoverUrl(String url) {
        if (!StringUtils2.isEmpty(url)) {
            int radio = 68;
            int displayWidth = ScreenUtil.dp2px(getContext(), radio);

            int imageHeight = 0;
            int imageWidth = 0;
            int height = 0;
            try {
                // A value that fails to parse is logged and leaves that dimension at 0. If rw
                // parsed but rh did not, the width is kept and the height stays 0.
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
            // Both dimensions must be nonzero to scale; otherwise the box is square. Example:
            // rw=200, rh=300 and a 204px display width give 300*204/200 = 306px. The arithmetic is
            // int, so any fraction is dropped before Math.round sees the value.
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
