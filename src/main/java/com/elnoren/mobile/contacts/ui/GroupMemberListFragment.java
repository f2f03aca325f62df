package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;

/**
 * 群成员: the members of the group "groupId", to pick from or to search by name (the search page of
 * GroupMemberSearchActivity).
 */
public class GroupMemberListFragment extends AttentionSelectActivity {

    /**
     * Replaces the follow-list title; the isfollower argument is not read here.
     */
    @Override
    protected void onPrepare() {
        ((TextView) getView().findViewById(R.id.tvTitle)).setText(R.string.group_members);
    }

    @Override
    protected String getListUrl() {
        Bundle args = getArguments();
        String groupId = args == null ? null : args.getString("groupId");
        // All members come in one page; the search keyword filters them locally by name.
        return ApiUrls.buildUrl("groupMembers", "puid", ApiUrls.getPuid(context), "groupId", groupId);
    }
}
