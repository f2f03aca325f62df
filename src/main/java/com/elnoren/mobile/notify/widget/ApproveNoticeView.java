/*
 * Shows an approval notice by turning its content into an "opinion" line and then adding approval
 * controls. setData picks one of three formats from the proposer flag and source type, then calls
 * updateApproval. updateApproval inflates, from ViewStubs and only when first needed, an opinion
 * panel (approve status 2) and a flow list (flow present). The panel's buttons pass the notice, a
 * decision code and the typed opinion to the listener, which is read at click time, so it may be
 * set before or after setData.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.pref.NoteTextLoader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;

/**
 * 审批流程的UI（布局，流程，页面逻辑）
 */
public class ApproveNoticeView extends NoticeBaseView {

	/**
	 * Filled from its ViewStub the first time it is needed. A stub can inflate only once and then
	 * leaves the hierarchy, so this cached field is the only later handle.
	 */
	private ApprovalOpinionView opinionView;// 审批控件
	private ApprovalFlowView flowView;// 流程view
	private NoticeBodyView.NoticeBodyListener listener;

	public ApproveNoticeView(Context context) {
		super(context);
		this.context = context;
	}

	public ApproveNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.create_approval_base_item, this);

		imageLayout = (LinearLayout) view.findViewById(R.id.llImage);
		contentView = (EditText) view.findViewById(R.id.tvContent);
		attachmentView = (AttachmentViewLayout) view.findViewById(R.id.view_attachments);
		// Content width is the screen width minus 24dp in pixels; for example, 1080px at density 3
		// gives 1080 − 72 = 1008.
		contentWidth = ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 24.0F);
	}

	@Override
	public void setData(NoticeInfo data) {
		this.notice = data;
		// A null notice is stored and the method returns before updateApproval, so panels shown
		// earlier stay as they were.
		if (notice == null) {
			return;
		}
		// Empty content shows the creator's name with a fixed grey "transferred to another
		// approver" label, built as HTML so the colour tag applies.
		if (StringUtils2.isEmpty(data.getContent())) {
			String Content = data.getCreaterName() + "的审批意见: " + "<font color = \"#999999\">" + "转他人审批"
					+ "</font>";
			contentView.setText(Html.fromHtml(Content));
		} else {
			// Carriage returns, alone or before a line feed, become single newlines so split sees
			// each line.
			String realContent = data.getContent().replace("\r\n", "\n").replaceAll("\r", "\n");
			String approvalTitle = data.getCreaterName();
			// 审批中申请通过且包含审批意见的情况
			String[] strs = realContent.split("\n");
			String firstSubStr = strs[0];
			// Source type 4002 with a proposer other than 1 gets opinion formatting; proposer 1
			// gets rich-text loading; every other notice uses the same opinion formatting in the
			// else branch below.
			if (notice.getProposer() == 1 || (notice.getSourceType() == 4002)) {// 若发起人为自己或来源类型为4002
				if (notice.getSourceType() == 4002 && notice.getProposer() != 1) {
					if (firstSubStr.equals("同意") || firstSubStr.equals("拒绝")) {
						// A single-line "同意" or "拒绝" puts the whole content in the accept or
						// reject colour.
						if (strs.length == 1) {
							String str = firstSubStr.equals("同意") ? approvalTitle + "的审批意见: "
									+ "<font color = \"#42cdb8\">" + realContent + "</font>" : approvalTitle
									+ "的审批意见: " + "<font color = \"#ff706a\">" + realContent + "</font>";
							contentView.setText(Html.fromHtml(str));
						} else if (firstSubStr.equals("同意") || firstSubStr.equals("拒绝")) {
							String approvalOpin = firstSubStr.equals("同意") ? approvalTitle
									+ "的审批意见: "
									+ "<font color = \"#42cdb8\">"
									+ firstSubStr
									+ "</font>"
									+ "\r\n<font color = \"#999999\">"
									+ strs[1]
									+ "</font>"
									: approvalTitle
											+ "的审批意见: "
											+ "<font color = \"#ff706a\">"
											+ firstSubStr
											+ "</font>"
											+ "\r\n<font color = \"#999999\">" + strs[1] + "</font>";
							// Html.fromHtml treats a raw line break as ordinary whitespace, so the
							// "\r\n" placeholder becomes <br /> to keep the opinion and the remark
							// on separate lines.
							approvalOpin = approvalOpin.replace("\r\n", "<br />");
							contentView.setText(Html.fromHtml(approvalOpin));
						} else {
							contentView.setText(approvalTitle + "的审批意见: " + realContent);
						}
					} else {
						contentView.setText(approvalTitle + "的审批意见: " + realContent);
					}
				} else {
					// The normalised text is written back to the notice before loading.
					// NoteTextLoader fills the content view and, once loaded, the callback marks
					// the content as edited.
					notice.setContent(realContent);
					SpannableString noteText = new SpannableString(realContent);
					NoteTextLoader.load(getContext(), contentView, noteText, new NoteTextLoader.RichTextCallback() {

						@Override
						public void onLoaded(String html) {
							contentEdited = true;
						}
					});
				}
			} else {
				if (firstSubStr.equals("同意") || firstSubStr.equals("拒绝")) {
					if (strs.length == 1) {
						String str = firstSubStr.equals("同意") ? approvalTitle + "的审批意见: "
								+ "<font color = \"#42cdb8\">" + realContent + "</font>" : approvalTitle +"的审批意见: "
										+ "<font color = \"#ff706a\">" + realContent + "</font>";
						contentView.setText(Html.fromHtml(str));
					} else if (firstSubStr.equals("同意") || firstSubStr.equals("拒绝")) {
						String approvalOpin = firstSubStr.equals("同意") ? approvalTitle + "的审批意见: "
								+ "<font color = \"#42cdb8\">"
								+ firstSubStr
								+ "</font>"
								+ "\r\n<font color = \"#999999\">"
								+ strs[1]
								+ "</font>"
								: approvalTitle + "的审批意见: "
										+ "<font color = \"#ff706a\">"
										+ firstSubStr
										+ "</font>"
										+ "\r\n<font color = \"#999999\">"
										+ strs[1] + "</font>";
						approvalOpin = approvalOpin.replace("\r\n", "<br />");
						contentView.setText(Html.fromHtml(approvalOpin));

					} else {
						contentView.setText(approvalTitle + "的审批意见: " + realContent);
					}
				} else {
					contentView.setText(approvalTitle + "的审批意见: " + realContent);
				}
			}
			// Only non-empty content reaches this line; the empty-content branch leaves the view's
			// visibility unchanged.
			contentView.setVisibility(View.VISIBLE);
		}
		updateApproval();
	}

	private void updateApproval() {
		// The panel is inflated only for approve status 2. Once inflated, any other status just
		// hides it.
		if (opinionView == null && notice.getApproveStatus() == 2) {
			ViewStub vs_approve = (ViewStub) findViewById(R.id.vs_approve);
			if (vs_approve != null) {
				opinionView = (ApprovalOpinionView) vs_approve.inflate();
			}
		}
		if (opinionView != null) {
			if (notice.getApproveStatus() != 2) {
				opinionView.setVisibility(View.GONE);
			} else {
				opinionView.setVisibility(View.VISIBLE);
				opinionView.submitButton.setVisibility(View.VISIBLE);
				// 同意 拒绝
				opinionView.approveButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// Approve sends code 1 and reject sends code 2. Submit sends 1 or 2
							// from the agree checkbox, always with the current opinion text.
							listener.onApprove(notice, 1, opinionView.opinionEdit.getText().toString());
						}
					}
				});
				opinionView.rejectButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onReject(notice, 2, opinionView.opinionEdit.getText().toString());
						}
					}
				});
				// 提交意见，同意，拒绝都行
				opinionView.submitButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onSubmitOpinion(notice, (opinionView.agreeCheckBox.isChecked() ? 1 : 2),
									opinionView.opinionEdit.getText().toString());
						}
					}
				});
				opinionView.opinionEdit.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// When a listener exists, ACTION_DOWN is consumed (returns true) so the
						// listener handles the edit touch; otherwise the edit field behaves
						// normally.
						if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
							listener.onOpinionEditTouch(opinionView.opinionEdit);
							return true;
						}
						return false;
					}
				});
			}
		}
		// The flow list follows the same pattern: it is inflated once when a flow first appears,
		// and after that it is shown or hidden to match the notice.
		if (flowView == null && notice.getApproveFlow() != null) {
			ViewStub vs_approve_flow = (ViewStub) findViewById(R.id.vs_approve_flow);
			if (vs_approve_flow != null) {
				flowView = (ApprovalFlowView) vs_approve_flow.inflate();
			}
		}
		if (flowView != null) {
			if (notice.getApproveFlow() != null) {
				flowView.setVisibility(View.VISIBLE);
				flowView.setApproveFlows(notice.getApproveFlow());
			} else {
				flowView.setVisibility(View.GONE);
			}
		}
	}

	public void setNoticeBodyListener(NoticeBodyView.NoticeBodyListener listener) {
		this.listener = listener;
	}

}
