/*
 * Shows a cloud-disk folder attachment as a name with an optional remove button, filled from the
 * attachment's CloudDiskFile1 data. The constructor looks up the child views once, and bindData
 * refills them from the inherited attachment on every call. The name's font size is chosen after
 * layout from its line count. Taps on the remove button and on the card go to the inherited
 * removeAttachment and listener.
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
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;

public class CloudFolderAttachmentView extends AttachmentView {
    private View cloudFileView;
    private CircleImageView iconView;
    private TextView titleView;
    private ImageView removeButton;

    public CloudFolderAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public CloudFolderAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudFolderAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_cloud_folder, this, true);
        cloudFileView = findViewById(R.id.cloud_file);
        iconView = (CircleImageView) findViewById(R.id.iv_cloud_icon);
        titleView = (TextView) findViewById(R.id.tv_cloud_title);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void bindData() {
        // No attachment, or no folder data, sends the view to unbind; the attachment type is not
        // consulted.
        if (attachment == null || attachment.getAtt_cloudFolder() == null) {
            unbind();
            return;
        }
        CloudDiskFile1 cloudDiskBean = attachment.getAtt_cloudFolder();
        // An empty name hides the title. Otherwise the font size is settled in a posted task,
        // because getLineCount only reflects the text after layout: one line uses 16sp and more
        // lines use 14sp.
        if (StringUtils2.isEmpty(cloudDiskBean.getName())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(cloudDiskBean.getName());
            titleView.setVisibility(View.VISIBLE);
            cloudFileView.post(new Runnable() {
                @Override
                public void run() {
                    if(titleView.getLineCount() == 1) {
                        titleView.setTextSize(16f);
                    } else {
                        titleView.setTextSize(14f);
                    }
                }
            });
        }
        // Out of remove mode the button is hidden and its listener is cleared, so a handler from
        // an earlier bind cannot fire.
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
     * The click reads the attachment field when tapped, so it reports whatever was last bound. It
     * does nothing if no listener is set.
     */
    private void setClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onAttachmentClick(attachment);
                }
            }
        });
    }
}
