/*
 * A footer view for a course-detail screen that inflates its own layout into itself and hides the
 * quit row and the end-of-list loader at construction. Later it labels the quit button by the
 * user's role. The caller passes a group and course info through setCourseData and registers a
 * listener, which receives the group and the teacher flag when the button is clicked.
 * memberMoreView, loadFooter and loadingText are public so the host screen can show or hide them
 * itself.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;

public class CourseDetailFooter extends RelativeLayout {
	private ViewGroup quitGroupContainer;
	private View footerView;
	private Button quitButton;
	public View memberMoreView;
	public View loadFooter;
	public TextView loadingText;
	private Context context;
	private CourseDetailFooterListener listener;
	private EMGroup group;
	private ContactPersonInfo contactInfo;
	private String currentUserId;

	public CourseDetailFooter(Context context) {
		super(context);
		init(context);
	}

	public CourseDetailFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CourseDetailFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The layout is inflated with a null parent, so the MATCH_PARENT width and WRAP_CONTENT
		// height given to addView set the footer's size.
		footerView = LayoutInflater.from(context).inflate(
				R.layout.view_course_detail_footer, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(footerView, params);
		bindViews(footerView);
		currentUserId = ApiUrls.getUserId(getContext());
	}

	private void bindViews(View view) {
		quitGroupContainer = (ViewGroup) view
				.findViewById(R.id.rlQuitGroup);
		quitButton = (Button) view.findViewById(R.id.btnQuitGroup);
		quitGroupContainer.setVisibility(GONE);
		memberMoreView = view.findViewById(R.id.v_member_more);
		loadFooter = view.findViewById(R.id.vLoadFooter);
		loadingText = (TextView) loadFooter.findViewById(R.id.tv_loading);
		loadFooter.findViewById(R.id.head_progressBar).setVisibility(
				View.GONE);
		// The loader doubles as an end-of-list marker: its spinner is hidden, it shows the
		// list_end text, and it stays gone until the host reveals it.
		loadingText.setText(view.getContext().getString(R.string.list_end));
		loadFooter.setVisibility(View.GONE);
	}

	/**
	 * A null group leaves the footer unchanged. courseInfo must be non-null because isTeacher is
	 * read from it. The quit row is kept hidden here while the button's label and click handler
	 * are set.
	 */
	public void setCourseData(final EMGroup g, final ChatCourseInfo courseInfo) {
		if (g == null)
			return;
		group = g;
		final boolean isTeacher = courseInfo.isTeacher();
		quitGroupContainer.setVisibility(GONE);
		if (isTeacher) {
			// Teachers get the dismiss-class label; everyone else gets the drop-course label.
			quitButton.setText("解散班级");
		} else {
			quitButton.setText("退课");
		}
		// The handler captures g and isTeacher from this call, so a later call replaces it with
		// fresh values. With no listener registered, a click does nothing.
		quitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onQuitOrDismiss(g, isTeacher);
				}
			}
		});
	}
	
	public void setCourseDetailFooterListener(CourseDetailFooterListener listener) {
		this.listener = listener;
	}

	public interface CourseDetailFooterListener {
		void onQuitOrDismiss(EMGroup group, boolean isOwner);
	}
}
