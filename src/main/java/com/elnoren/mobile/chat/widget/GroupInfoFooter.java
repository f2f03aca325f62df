/*
 * Footer for a group-info screen that shows a quit or dismiss button depending on whether the
 * current user owns the group. It hides the button when the group's stored config marks the group
 * closed. The current user id is read once at construction; setGroupData compares it with the
 * group owner and wires the click to the registered listener. The closed check looks up the group
 * id through the shared ChatConfigHelper instance. The public memberMoreView, loadFooter and
 * loadingText are left for the host to toggle.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatGroupConfig;
import com.elnoren.mobile.chat.util.ChatConfigHelper;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;

public class GroupInfoFooter extends RelativeLayout {
	private View footerView;
	private Button quitButton;
	public View memberMoreView;
	public View loadFooter;
	public TextView loadingText;
	private Context context;
	private GroupInfoFooterListener listener;
	private EMGroup group;
	private ContactPersonInfo contactInfo;
	private String currentUserId;

	public GroupInfoFooter(Context context) {
		super(context);
		init(context);
	}

	public GroupInfoFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GroupInfoFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The layout is inflated with a null parent, so the params passed to addView below decide
		// its width and height.
		footerView = LayoutInflater.from(context).inflate(
				R.layout.view_conversation_info_footer, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(footerView, params);
		bindViews(footerView);
		currentUserId = ApiUrls.getUserId(getContext());
	}

	private void bindViews(View view) {
		quitButton = (Button) view.findViewById(R.id.btnQuitGroup);
		quitButton.setVisibility(GONE);
		memberMoreView = view.findViewById(R.id.v_member_more);
		loadFooter = view.findViewById(R.id.vLoadFooter);
		loadingText = (TextView) loadFooter.findViewById(R.id.tv_loading);
		loadFooter.findViewById(R.id.head_progressBar).setVisibility(
				View.GONE);
		// The loader serves as an end-of-list marker: the spinner is hidden, the list_end text is
		// shown, and the view stays gone until the host shows it.
		loadingText.setText(view.getContext().getString(R.string.list_end));
		loadFooter.setVisibility(View.GONE);
	}

	/**
	 * Null input is ignored. For an open group the owner read from g must be non-null. For
	 * example, an owner equal to currentUserId gives the dismiss label and passes isOwner true to
	 * the listener; any other owner gives the quit label and false.
	 */
	public void setGroupData(final EMGroup g) {
		if (g == null)
			return;
		group = g;
		// A closed group only hides the button; a click handler attached by an earlier call stays
		// on the hidden button.
		if (isGroupClosed(g)) {
			// 不显示退出按钮
			quitButton.setVisibility(GONE);
		} else {
			final boolean isOwner = group.getOwner().equals(currentUserId);
			quitButton.setVisibility(View.VISIBLE);
			if (isOwner) {
				quitButton.setText(context.getString(R.string.pcenter_wechat_dismiss));
			} else {
				quitButton.setText(context.getString(R.string.pcenter_wechat_quite));
			}
			quitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onQuitOrDismiss(g, isOwner);
					}
				}
			});
		}
	}
	
	/**
	 * A missing config counts as open, so a group with no stored config still gets the button.
	 */
	public boolean isGroupClosed(EMGroup group) {
		ChatGroupConfig config = ChatConfigHelper.getInstance().getGroupConfig(group.getGroupId());
		if (config == null) {
			return false;
		}
		return config.isClosed();
	}

	public void setGroupInfoFooterListener(GroupInfoFooterListener listener) {
		this.listener = listener;
	}

	public interface GroupInfoFooterListener {
		void onQuitOrDismiss(EMGroup group, boolean isOwner);
	}
}
