/*
 * Header for a group-info screen that reuses GroupInfoHeaderView with a different layout and then
 * hides most of the sections the base view fills in.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.contacts.ContactManager;
import com.hyphenate.chat.EMGroup;

public class GroupInfoHeader extends GroupInfoHeaderView {
	public GroupInfoHeader(Context context) {
		super(context);
	}

	public GroupInfoHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupInfoHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces the base init. It sets the inherited fields the base class works with (context, the
	 * two manager singletons, currentUserId) and inflates view_conversation_new_info_header, so
	 * bindViews runs on this layout.
	 */
	@Override
	protected void init(Context context) {
		this.context = context;
		chatGroupManager = ChatContactManager.getInstance(this.context);
		contactManager = ContactManager.getInstance(this.context);
		headerView = LayoutInflater.from(context).inflate(
				R.layout.view_conversation_new_info_header, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(headerView, params);
		bindViews(headerView);
		// The listener detaches itself on the first global layout pass and does nothing else.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		currentUserId = ApiUrls.getUserId(getContext());
	}

	@Override
	public void setGroupData(EMGroup g) {
		// super runs first so that the hides below override any visibility it sets. Group name,
		// search, members, the settings rows, instructions and transfer stay gone for every group.
		super.setGroupData(g);
		groupNameLayout.setVisibility(GONE);
		searchBar.setVisibility(GONE);
		memberLayout.setVisibility(GONE);
		silentLayout.setVisibility(GONE);
		noDisturbingLayout.setVisibility(GONE);
		needVerifyLayout.setVisibility(GONE);
		clearRecordLayout.setVisibility(GONE);
		actionHistoryLayout.setVisibility(GONE);
		clearNotInUnitLayout.setVisibility(GONE);
		instructionsText.setVisibility(GONE);
		transferGroupLayout.setVisibility(GONE);
	}
}
