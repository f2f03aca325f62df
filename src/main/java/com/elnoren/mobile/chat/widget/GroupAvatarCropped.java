/*
 * Group avatar variant that adds a single-image mode, which centres one picture on a white
 * background instead of showing the multi-avatar layout.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.group.ui.GroupAvatar;

/**
 * 群头像，单图模式下居中显示图片
 */
public class GroupAvatarCropped extends GroupAvatar {
    /**
     * Value passed to setMode to pick the single-image mode; any other value falls through to the
     * parent's handling.
     */
    public static final int MODE_SINGLE_IMAGE = 11;

    public GroupAvatarCropped(Context context) {
        super(context);
    }

    public GroupAvatarCropped(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupAvatarCropped(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setMode(int mode) {
        // This mode is handled here alone, without calling super.setMode. The other branch first
        // restores the layout's visibility and CENTER_CROP, undoing an earlier single-image call,
        // before delegating.
        if (mode == MODE_SINGLE_IMAGE) {
            multiAvatarLayout.setVisibility(GONE);
            setBackgroundColor(Color.WHITE);
            avatarImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            multiAvatarLayout.setVisibility(VISIBLE);
            avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            super.setMode(mode);
        }
    }
}
