/*
 * Header for a group info screen: it shows the group name, a member count, an add-member row and a
 * QR-code section whose switch opens or closes the group's QR code on the server.
 * setCreateDeptData should be called first. It stores the data, sets the switch and section
 * visibility from the config, and binds the invite code and QR image through bindDeptConfig. A
 * switch click sends an open or close request chosen by qrCodeShown. The response callback then
 * sets qrCodeShown, the switch and the section together, and rebinds the config after a successful
 * open. Name and add-member clicks go to an optional GroupInfoHeaderListener.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.bean.CreateDeptData;
import com.elnoren.core.util.DisplayUtil;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.ToastUtils2;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupInfoHeaderView extends LinearLayout implements View.OnClickListener {
	public Context context;
	public RelativeLayout groupNameLayout; //群名称 布局
	public TextView groupNameText;
	public RelativeLayout addMemberLayout;//添加成员
	public LinearLayout qrCodeDetail;
	public SwitchButton qrCodeSwitch;//群二维码开关
	public ImageView qrCodeImage;//二维码
	public TextView inviteCodeText; // 邀请码
	public TextView qrCodeIntroText; // 二维码说明
	public TextView qrCodeInstructionsText;
	/**
	 * Null until setCreateDeptData runs; while it is null, the QR requests and the group-name
	 * click return without doing anything.
	 */
	private CreateDeptData deptData;

	private GroupInfoHeaderListener listener;

	public TextView memberLabelText;

	public RelativeLayout memberLayout;//群成员 布局
	/**
	 * Holds the last known server state, not the switch's checked state. onClick reads it to
	 * choose between the open and close request, and it changes only in setCreateDeptData and the
	 * two request callbacks.
	 */
	private boolean qrCodeShown = false; // 是否开启了二维码

	/**
	 * This constructor stores the context field; bindDeptConfig and the QR requests use that
	 * field, so views inflated from XML pass it to them.
	 */
	public GroupInfoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public GroupInfoHeaderView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	protected void initViews() {
		// The layout is inflated into this view itself, so every findViewById below has to come
		// after this call.
		LayoutInflater.from(getContext()).inflate(R.layout.view_team_info_header, this);
		qrCodeDetail = (LinearLayout) findViewById(R.id.vgGroupQRCodeDetail);
		groupNameText = (TextView) findViewById(R.id.tvLabGroupName);
		groupNameLayout = (RelativeLayout) findViewById(R.id.rlGroupName);
		groupNameLayout.setOnClickListener(this);
		addMemberLayout = (RelativeLayout) findViewById(R.id.rlAddMember);
		addMemberLayout.setOnClickListener(this);
		memberLabelText = (TextView) findViewById(R.id.tvMemberLable);
		memberLayout= (RelativeLayout) findViewById(R.id.rlGroupMember);
		qrCodeSwitch = (SwitchButton) findViewById(R.id.cbGroupQRCode);
		inviteCodeText=(TextView) findViewById(R.id.tvInviteCode);
		qrCodeSwitch.setOnClickListener(this);
		qrCodeImage=(ImageView) findViewById(R.id.ivGroupQRCode);
		qrCodeIntroText = (TextView) findViewById(R.id.tvQRCodeIntro);
		qrCodeInstructionsText = (TextView) findViewById(R.id.tvQRCodeInstructions);
	}

	public void setTvMemberLableText(String name){
		// Builds the label as one string resource, then ":", then name, then a second string
		// resource; the count arrives already formatted as a string.
		memberLabelText.setText(getResources().getString(R.string.pcenter_contents_member) + ":" + name + getResources().getString(R.string.pcenter_contents_people));
	}
	
	public void setTvLabGroupNameText(String name){
		groupNameText.setText(name);
	}
	public void setIsShowText(boolean b){
		if(b){
			memberLayout.setVisibility(View.VISIBLE);
		}else{
			memberLayout.setVisibility(View.GONE);
		};
	}

	public void setCreateDeptData(CreateDeptData data) {
		deptData = data;
		CreateDeptData.Deptconfig deptconfig = data.getDeptconfig();
		setTvLabGroupNameText(data.getName());
		// Only the value 1 means on; any other value shows the switch off and hides the QR
		// details.
		if (deptconfig.getShowqrcode() == 1) { // 开启二维码
			qrCodeShown = true;
			qrCodeSwitch.setChecked(true);
			qrCodeDetail.setVisibility(View.VISIBLE);

		} else { // 关闭二维码 状态
			qrCodeShown = false;
			qrCodeSwitch.setChecked(false);
			qrCodeDetail.setVisibility(View.GONE);
		}
		bindDeptConfig(deptconfig);
	}

	private void bindDeptConfig(CreateDeptData.Deptconfig deptconfig) {
		inviteCodeText.setText(deptconfig.getIncode());
		// Paints the image white before the new code loads, so the previous image does not stay
		// visible while loading.
		qrCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));
		
		String barcode=deptconfig.getConfig().getCode2url();
		int size = ScreenUtil.dp2px(context, 202);
		// The URL's "origin" text is replaced with the target pixel size twice over, so if dp2px
		// yields 404 it becomes "404_404". An empty or null URL is passed on unchanged.
		if (!TextUtils.isEmpty(barcode)) {
			barcode = barcode.replace("origin", size + "_" + size);
		}
		DisplayUtil.displayImage(qrCodeImage, barcode);//加载二维码
		
		SpannableString spannableString = new SpannableString("使用星河学堂客户端首页右上角的扫一扫");
		// Colors the characters at indexes 2 to 6 of the fixed text, five in all since end index 7
		// is exclusive, in opaque blue 0099FF.
		spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF),2,7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		qrCodeIntroText.setText(spannableString);
		formatExpireTime(deptconfig.getExpiretime());
		
	}
	public void formatExpireTime(long expiretime) {
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String datestr=df.format(new Date(expiretime));

	}

	/**
	 * 开启二维码
	 *
	 */
	private void enableQRCode() {
		if (deptData == null) {
			return;
		}
		// Appending "" turns the numeric dept id into the string the URL builder takes.
		String deptId = deptData.getDeptconfig().getDeptid() + "";
		String url = ApiUrls.getOpenQRCodeUrl(deptId);
		Class<CreateDeptData.Deptconfig> clazz = CreateDeptData.Deptconfig.class;
		// The callback's data is cast to TData; the class passed in is the payload type, which the
		// success branch casts back to Deptconfig.
		new HttpTask<>(context, url, clazz, new TaskCallback() {
			@Override
			public void onPostExecute(Object data) {
				TData tdate=(TData)data;
				if (tdate.getResult() == 1) { // 二维码开启成功
					qrCodeShown = true;
					qrCodeSwitch.setChecked(true);
					qrCodeDetail.setVisibility(View.VISIBLE);
					// A successful open returns a fresh config, so the invite code and QR image
					// are rebound from it rather than from deptData.
					bindDeptConfig((CreateDeptData.Deptconfig) tdate.getData());
				} else { // 二维开启失败
					// On failure the UI is forced back to off, whatever the switch showed after
					// the tap.
					qrCodeShown = false;
					qrCodeSwitch.setChecked(false);
					qrCodeDetail.setVisibility(View.GONE);
					String errorMsg=tdate.getErrorMsg();
					if(TextUtils.isEmpty(errorMsg)){
						errorMsg="关闭群二维码失败";
					}
					ToastUtils2.showText(context, errorMsg);
				}
			}
		}).execute();
	}

	private void disableQRCode() {
		if (deptData == null) {
			return;
		}
		String deptId = deptData.getDeptconfig().getDeptid() + "";
		String url = ApiUrls.getCloseQRCodeUrl(deptId);
		Class<CreateDeptData.Deptconfig> clazz = CreateDeptData.Deptconfig.class;
		new HttpTask<>(context, url, clazz, new TaskCallback() {
			@Override
			public void onPostExecute(Object data) {
				TData tdate=(TData)data;
				// A successful close needs no rebinding; the QR section is only hidden.
				if (tdate.getResult() == 1) { // 关闭 二维码成功
					qrCodeShown = false;
					qrCodeSwitch.setChecked(false);
					qrCodeDetail.setVisibility(View.GONE);
				} else { // 关闭二维码失败 
					// On failure the switch and section are put back to on, because the group's
					// code is still open.
					qrCodeShown = true;
					qrCodeSwitch.setChecked(true);
					qrCodeDetail.setVisibility(View.VISIBLE);
					String errorMsg=tdate.getErrorMsg();
					if(TextUtils.isEmpty(errorMsg)){
						errorMsg="关闭群二维码失败";
					}
					ToastUtils2.showText(context, errorMsg);
				}
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlGroupName:
			// The listener is told only when one is set and setCreateDeptData has already run.
			if (listener != null) {
				if(deptData==null){
					return;
				}
				listener.onGroupNameClick();
			}
			break;
			
		case R.id.rlAddMember:
			if(listener!=null){
				listener.onAddMemberClick();
			}
			break;

		case R.id.cbGroupQRCode:
			// The request depends on qrCodeShown, not on the switch's current checked state; the
			// callbacks set the switch explicitly once the response arrives.
			if (qrCodeShown) {
				// 关闭二维码
				disableQRCode();
			} else {
				// 开启二维码
				enableQRCode();
			}
			break;
		}
	}

	public void setGroupInfoHeaderListener(GroupInfoHeaderListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for the host; onClick fires onGroupNameClick and onAddMemberClick.
	 */
	public interface GroupInfoHeaderListener {
		void onDeptUpdated(String name, long expireTime);
		void onGroupNameClick(); //获取群名称 点击
		void onAddMemberClick(); //添加群成员
	}


}
