/*
 * Shows a cloud-disk file attachment with a type icon, a formatted size, a name and an optional
 * remove button, filled from the attachment's AttCloudDiskFile. The constructor looks up the child
 * views once, and bindData refills them from the inherited attachment each time it is called. The
 * icon comes from CloudDiskIconHelper, and the size string is parsed as a number and passed to
 * FileSizeFormatter. The name's font size is picked after layout from its line count, and remove
 * and card taps go to the inherited removeAttachment and listener.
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
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudDiskIconHelper;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;

public class CloudFileAttachmentView extends AttachmentView {
    private View cloudFileView;
    private CircleImageView iconView;
    private TextView titleView;
    private TextView sizeView;
    private ImageView removeButton;

    public CloudFileAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public CloudFileAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudFileAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Because the layout is attached to this view during inflation, the findViewById calls
        // below can find its children.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_cloud_file, this, true);
        cloudFileView = findViewById(R.id.cloud_file);
        iconView = (CircleImageView) findViewById(R.id.iv_cloud_icon);
        titleView = (TextView) findViewById(R.id.tv_cloud_title);
        sizeView = (TextView) findViewById(R.id.tv_cloud_size);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void bindData() {
        // A missing attachment, or one without cloud-disk data, is unbound; the attachment type
        // itself is not checked here.
        if (attachment == null || attachment.getAtt_clouddisk() == null) {
            unbind();
            return;
        }
        AttCloudDiskFile cloudDiskBean = attachment.getAtt_clouddisk();
        int icon = CloudDiskIconHelper.getIconRes(getContext(), cloudDiskBean);
        iconView.setImageResource(icon);
        if (StringUtils2.isEmpty(cloudDiskBean.getSize())) {
            sizeView.setVisibility(View.GONE);
        } else {
            String fSize = cloudDiskBean.getSize();
            // A size that is not a number is ignored and leaves result at 0, so the formatter is
            // given 0 and the row stays visible. Only an empty size string hides the row.
            double result = 0;
            try {
                result = Double.parseDouble(fSize);
            } catch (Exception e) {
            }
            sizeView.setText(FileSizeFormatter.format(result));
            sizeView.setVisibility(View.VISIBLE);
        }
        if (StringUtils2.isEmpty(cloudDiskBean.getName())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(cloudDiskBean.getName());
            titleView.setVisibility(View.VISIBLE);
            // The line count is only known once the text has been laid out, so the check is posted
            // to run later. A one-line name is shown at 16sp and a wrapped one at 14sp.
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
        if (removeMode == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAttachment();
                }
            });
        } else {
            // Clearing the listener as well as hiding the button means a rebind out of remove mode
            // drops the handler set by an earlier bind.
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
        setClickListener();
    }

    /**
     * Each bind replaces the card's click listener. Taps reach the inherited listener only when
     * one is set, and they carry the attachment field as it is at tap time.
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
