/*
 * Renders one approval step: it loads the approver's photo and name, turns the numeric status into
 * a coloured label, shows the remark line only when it is non-blank, and formats the update time.
 * The item layout is inflated into this view once, in either constructor, and its child views are
 * cached in public fields. After that, setApproveFlow can be called again for each step to
 * overwrite every field.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.notify.bean.ApproveFlow;
import com.elnoren.mobile.util.TimeFormatter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;

/**
 * 申批流程ui更新
 */
public class ApproveFlowItemView extends RelativeLayout {
	/**
	 * Cached child views; bindViews assigns them during construction, so each is null until the
	 * inflate has run.
	 */
	public CircleImageView photoView;
	public TextView nameView;
	public TextView opinionView;
	public TextView approvalOpinionView;
	public TextView timeView;
	public LinearLayout nameOpinionLayout;

	public ApproveFlowItemView(Context context) {
		super(context);
		initLayout();

	}

	public ApproveFlowItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	private void initLayout() {
		// Passing this as the root attaches the layout's children directly to this view, so
		// bindViews can find them with findViewById; binding before this inflate would find
		// nothing.
		LayoutInflater.from(getContext()).inflate(R.layout.item_approval_personnel, this);
		bindViews();
	}

	private void bindViews() {
		photoView = (CircleImageView) findViewById(R.id.ivPhoto);
		nameView = (TextView) findViewById(R.id.tv_name);
		opinionView = (TextView) findViewById(R.id.tv_opinion);
		approvalOpinionView = (TextView) findViewById(R.id.tv_approval_opinion);
		timeView = (TextView) findViewById(R.id.tv_time);
		nameOpinionLayout = (LinearLayout) findViewById(R.id.ll_name_opinion);
	}

	/**
	 * Both approveFlow and its approve user are dereferenced without checks, so neither may be
	 * null.
	 */
	public void setApproveFlow(ApproveFlow approveFlow) {
		ContactPersonInfo person = approveFlow.getApproveUser();
		ActivityUtils.loadImage(getContext(), person.getPic(), photoView);
		nameView.setText(person.getShowName());
		int status = approveFlow.getStatus();
		if (status == 1) {// 同意
			opinionView.setText("同意");
			opinionView.setTextColor(0xFF42cdb8);
			timeView.setVisibility(View.VISIBLE);
		} else if (status == 2) {// 拒绝
			opinionView.setText("拒绝");
			opinionView.setTextColor(0xFFff706a);
			timeView.setVisibility(View.VISIBLE);
		} else if (status == 0 || status == -1) {
			opinionView.setText("待审批");
			opinionView.setTextColor(0xFFffc300);
			timeView.setVisibility(View.GONE);
		} else if (status == 100) {
			opinionView.setText("发起申请");
			opinionView.setTextColor(0xFF333333);
			timeView.setVisibility(View.VISIBLE);
		} else if (status == 3) {
			opinionView.setText("转他人审批");
			opinionView.setTextColor(0xFF0099ff);
			timeView.setVisibility(View.VISIBLE);
		} else {
			opinionView.setText("");
		}
		// A blank remark hides the opinion line, but the remark text is still assigned below, so
		// the view always holds the current value.
		if (StringUtils2.isBlank(approveFlow.getRemark())) {
			approvalOpinionView.setVisibility(View.GONE);
		} else {
			approvalOpinionView.setVisibility(View.VISIBLE);
		}
		approvalOpinionView.setText(approveFlow.getRemark());
		// The time text is set even when the time view is hidden for a pending step.
		timeView.setText(TimeFormatter.format(approveFlow.getUpdateTime()));
	}

}
