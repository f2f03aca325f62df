/*
 * Renders a group attachment as a card with a group avatar, a fixed type label, the group name and
 * an optional remove button. The constructor chain ends in the three-argument constructor, which
 * inflates the layout and caches the child views. bindAttachment fills the card from the
 * attachment's group info, whatever the attachment type, and falls back to unbind when there is
 * none. The inherited imageMode and removeMode fields adjust the avatar style and the remove
 * button.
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
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.gartetor.util.StringUtils2;

import java.util.List;

public class GroupView extends AttachmentView {

    private View groupContainer;
    private GroupAvatar groupAvatar;
    private TextView typeText;
    private TextView nameText;
    private ImageView removeButton;


    public GroupView(@NonNull Context context) {
        this(context, null);
    }

    public GroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_group, this, true);
        groupContainer = findViewById(R.id.group);
        groupAvatar = (GroupAvatar) findViewById(R.id.iv_group_icon);
        typeText = (TextView) findViewById(R.id.tv_group);
        nameText = (TextView) findViewById(R.id.tv_name);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void bindAttachment() {
        if (attachment != null && attachment.getAtt_group() != null) {
            AttGroupInfo att_group = attachment.getAtt_group();
            List<String> groupLogos = att_group.getGroupLogo();
            // 头像
            if (groupLogos == null) {
                groupAvatar.setImageResource(R.drawable.ic_group_head_item);
            } else {
                groupAvatar.setImage(groupLogos);
                groupAvatar.setDisplayStyle(4);
                groupAvatar.setVisibility(VISIBLE);
            }
            // Checked after the logo branch so that imageMode 1 overrides the style 4 set there.
            // It also applies when the default drawable is shown.
            if (imageMode == 1) {
                groupAvatar.setDisplayStyle(-1);
            }

            if (StringUtils2.isEmpty(att_group.getGroupName())) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setText(att_group.getGroupName());
                nameText.setVisibility(View.VISIBLE);
            }
            // The label is a fixed string and does not depend on the group data.
            typeText.setText("小组");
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
     * clickListener is read at tap time, so a listener set after binding still receives the click.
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
