/*
 * Looks the group up by "imGroupId" and, when found, gives the avatar view the member pictures
 * from ChatContactManager; an unknown group shows the avatar view unset. The avatar view is the
 * whole content.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;

/**
 * A chat group's avatar ("imGroupId"), made of its members' pictures, shown large.
 */
public class GroupAvatarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupAvatar avatar = new GroupAvatar(this);
        EMGroup group = ChatGroupManager.getGroup(getIntent().getStringExtra("imGroupId"));
        if (group != null) {
            avatar.setImage(ChatContactManager.getInstance(this).getGroupPics(group, new ArrayList<String>()));
        }
        setContentView(avatar);
    }
}
