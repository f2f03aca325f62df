package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.group.ui.GroupAvatar;

/**
 * A conversation's head image: the members' pictures in a group avatar, under a cover drawn on
 * top of them.
 */
public class ConversationAvatar2 extends GroupAvatar {

    public ConversationAvatar2(Context context) {
        super(context);
    }

    public ConversationAvatar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoverResource(int resId) {
        // The cover is the view's foreground, drawn over the pictures, and it replaces any earlier
        // cover.
        setForeground(getContext().getDrawable(resId));
    }
}
