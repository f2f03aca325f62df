/*
 * Builds the contacts home screen: a header of fixed entry rows placed above the inherited person
 * list, with each row labelled from a string resource. Each row is a DeptItemView whose click goes
 * to toggleDeptSelection. That method fills the fragment arguments with the flags the target
 * screen needs and opens it for result code 1. The header is built in onCreateView before the
 * superclass creates its view, attached in onActivityCreated, and then kept or removed by
 * showPersons according to sortType. loadAsync, loadMode and refreshList are overridden so the
 * parent's list loading does not run. All that is left is hiding the organization label.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.courselist.CourseListFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChatPersonSelectActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.widget.DeptItemView;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts Home Fragment
 *
 */

public class ContactsHomeFragment extends ContactsListFragment {

	/**
	 * Section label placed after the organization row; setEmptyVisible and loadAsync toggle it.
	 */
	private View organizationLabel;

	private DeptItemView myPersonGroupItem;
	private DeptItemView organizationItem;
	private DeptItemView myContactsItem;
	private DeptItemView phoneContactsItem;

	private DeptItemView addFriendItem;
	private DeptItemView selectGroupItem;
	private DeptItemView coursesTakenItem;
	private DeptItemView myGroupChatItem;
	private DeptItemView myAttentionItem;
	private DeptItemView attentionMyItem;

	private View headerLayout;

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// activity must be set here, because createDeptLayout and setSortType use it during
		// onCreateView.
		this.activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Built before super.onCreateView so the header already exists when onActivityCreated
		// attaches it.
		headerLayout =  createDeptLayout(inflater);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private DeptItemView createDeptItem(LayoutInflater inflater,String deptName) {
		DeptItemView deptView = (DeptItemView)inflater.inflate(R.layout.item_contacts_dept, null);
		// Each row gets placeholder department info with usercount -1, which carries only the
		// label to display.
		deptView.setDisplayOptions(false , false , false);
		deptView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDeptSelection((DeptItemView)v);
			}
		});
		ContactsDepartmentInfo dmpInfo = new ContactsDepartmentInfo();
		dmpInfo.setUsercount(-1);
		dmpInfo.setName(deptName);
		// Only the row whose label matches this string gets the group icon and its 5 dp padding.
		if(TextUtils.equals(deptName, setSortType(R.string.pcenter_message_SendWeChat_Persongroup))){
			deptView.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contacts_persongroup, 0, 0, 0);
			deptView.tvName.setCompoundDrawablePadding(ScreenUtil.dpToPx(activity, 5f));
		}
		deptView.setDepartmentInfo(dmpInfo);
		return deptView;
	}

	private LinearLayout createDeptLayout(LayoutInflater inflater ){
		LinearLayout mContainer = new LinearLayout(activity);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		// All ten row fields are created here, so every field is non-null for the visibility calls
		// in onActivityCreated and the identity checks in toggleDeptSelection, even for rows not
		// added below.
		myPersonGroupItem = createDeptItem(inflater , setSortType(R.string.pcenter_message_my_Persongroup));
		myContactsItem = createDeptItem(inflater , setSortType(R.string.pcenter_message_SendWeChat_MyContacts));
		phoneContactsItem = createDeptItem(inflater , setSortType(R.string.pcenter_message_SendWeChat_PhoneContacts));
		addFriendItem = createDeptItem(inflater , setSortType(R.string.pcenter_contents_addFirend));
		selectGroupItem = createDeptItem(inflater, setSortType(R.string.pcenter_message_SendWeChat_SelectGroup));
		coursesTakenItem = createDeptItem(inflater, setSortType(R.string.pcenter_message_courses_taken));
		myGroupChatItem = createDeptItem(inflater, setSortType(R.string.pcenter_notes_group_addmember_MyGrouChat));
		organizationItem = createDeptItem(inflater , setSortType(R.string.pcenter_message_SendWeChat_OrganizationContacts));
		myAttentionItem = createDeptItem(inflater , setSortType(R.string.pcenter_message_my_attention));
		attentionMyItem = createDeptItem(inflater, setSortType(R.string.pcenter_message_attention_my));
		organizationLabel = LayoutInflater.from(activity).inflate(R.layout.item_dept_group, null);
		((TextView) organizationLabel.findViewById(R.id.tv_label)).setText(setSortType(R.string.pcenter_message_SendWeChat_OrganizationContacts));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The order of these addView calls is the order of the rows on screen.
		mContainer.addView(myPersonGroupItem, lp);
		mContainer.addView(organizationItem, lp);
		mContainer.addView(organizationLabel, lp);
		mContainer.addView(phoneContactsItem, lp);
		mContainer.addView(myContactsItem, lp);
		mContainer.addView(myAttentionItem, lp);
		mContainer.addView(attentionMyItem, lp);
		return mContainer;
	}

	public String setSortType(int sortType){
		// Only resolves a string resource through activity, so it needs the fragment to be
		// attached.
		String name = activity.getString(sortType);
		return name;

	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In mode CODE_6 the add-friend and courses rows are hidden.
		if (mode == ExtraConstants.CODE_6) {
			addFriendItem.setVisibility(View.GONE);
			coursesTakenItem.setVisibility(View.GONE);
		}

		// Attached with its default VISIBLE state, which showPersons reads as "header is
		// attached".
		personList.addHeaderView(headerLayout);
		adapter.setDeleteMode(false);
		rightButton.setVisibility(View.GONE);
		// If no persons are stored locally, the organization row stays hidden until a contacts
		// sync finishes. The count is checked again in the callback so the row only reappears when
		// the sync stored someone.
		if (personDb.getCount(true) == 0) {
			organizationItem.setVisibility(View.GONE);
			personLoader.syncContacts(new TaskCallback() {
				@Override
				public void onPostExecute(Object result) {
					if (personDb.getCount(true) != 0) {
						organizationItem.setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}

	private void toggleDeptSelection(DeptItemView deptItemView) {
		// When arguments exist this is the fragment's own Bundle, so the puts and removes below
		// carry over to later clicks. That is why each branch resets keys such as dept.
		Bundle bd = getArguments();
		if (bd == null) {
			bd = new Bundle();
		}
		// Rows are matched by object identity against the fields built in createDeptLayout.
		if (deptItemView == myContactsItem) {//我的联系人
			bd.putBoolean("showDeptList", true);
			bd.putBoolean("showSearchHeader", true);
			bd.remove("dept");
			// The my-contacts branch sets EXTRA_FROM3, and the organization and person-group
			// branches remove it, so a value left by an earlier click does not carry into them.
			bd.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.CODE_20);
			Intent intent = new Intent(activity, ContactsListFragment.class);
			intent.putExtras(bd);
			startFragmentForResult(intent, 1);
		} else if (deptItemView == phoneContactsItem) {//手机联系人
			Intent intent = new Intent(activity, SystemContactsActivity.class);
			bd.putBoolean("choiceModel", false);
			intent.putExtras(bd);
			// Started through the activity, so the result for code 1 reaches the activity's
			// onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(intent, 1);
		} else if (deptItemView == addFriendItem) {//添加朋友
		} else if (deptItemView == selectGroupItem) {//选择群组
			confirmSelection();
		} else if (deptItemView == coursesTakenItem) {//我上的课
			Intent intent = new Intent(activity, CourseListFragment.class);
			startFragment(intent);
		} else if(deptItemView == myGroupChatItem){//我的群聊
			Intent intent = new Intent(activity, ChatPersonSelectActivity.class);
			intent.putExtras(bd);
			startFragmentForResult(intent, 1);
		}else if (deptItemView == organizationItem) {//全部
			bd.putBoolean("showDeptList", true);
			bd.putBoolean("showSearchHeader", true);
			bd.remove("dept");
			bd.remove(ExtraConstants.EXTRA_FROM3);
			Intent intent = new Intent(activity, ContactsListFragment.class);
			intent.putExtras(bd);
			startFragmentForResult(intent, 1);
		} else if (deptItemView == myPersonGroupItem) {//我的人群
			bd.putBoolean("showDeptList", true);
			bd.putBoolean("showSearchHeader", true);
			bd.remove("dept");
			bd.remove(ExtraConstants.EXTRA_FROM3);
			Intent intent = new Intent(activity, AddMemberActivity.class);
			intent.putExtras(bd);
			startFragmentForResult(intent, 1);
		} else if (deptItemView == myAttentionItem) {//我关注的
			Intent intent = new Intent(activity, AttentionSelectActivity.class);
			// AttentionPersonFragment reads isfollower as followerFlag: 1 for people this user
			// follows, 0 for people following this user.
			bd.putInt("isfollower", 1);
			intent.putExtras(bd);
			startFragmentForResult(intent, 1);
		} else if (deptItemView == attentionMyItem) {//关注我的
			Intent intent = new Intent(activity, AttentionSelectActivity.class);
			bd.putInt("isfollower", 0);
			intent.putExtras(bd);
			startFragmentForResult(intent, 1);
		}
	}

	private void confirmSelection() {
		Bundle bd = getArguments();
		if (bd == null) {
			bd = new Bundle();
		}

		Intent intent = new Intent(activity, SelGroupReceiverActivity.class);
		// Opens group selection with an empty preselected list and choiceModel false.
		intent.putParcelableArrayListExtra("selectedItems", new ArrayList<>());
		intent.putExtra("title", setSortType(R.string.pcenter_message_SendWeChat_SelectGroup));
		bd.putBoolean("choiceModel", false);
		intent.putExtras(bd);
		getActivity().startActivityForResult(intent, 1);
	}

	@Override
	protected void loadMode(int newMode) {
	}

	@Override
	protected void refreshList() {
	}

	@Override
	public void onClick(View v) {
		if (v == searchBar) {
			Intent intent = new Intent(getActivity(), AllPersonSearchActivity.class);
			Bundle bd = getArguments();
			if (bd == null) {
				bd = new Bundle();
			}
			bd.putBoolean("showContacts", true);
			intent.putExtras(bd);
			getActivity().startActivityForResult(intent,1);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void showPersons(List<ContactPersonInfo> dataList) {
		super.showPersons(dataList);
		// The header's visibility tracks whether it is attached, so addHeaderView and
		// removeHeaderView each run only once per change of sortType.
		if (sortType == 0) {
			if (headerLayout.getVisibility() == View.GONE) {
				headerLayout.setVisibility(View.VISIBLE);
				personList.addHeaderView(headerLayout);
			}
		} else {
			if (headerLayout.getVisibility() == View.VISIBLE) {
				headerLayout.setVisibility(View.GONE);
				personList.removeHeaderView(headerLayout);
			}
		}
	}

	@Override
	protected void setupTitle() {
		super.setupTitle();
		titleView.setText(setSortType(R.string.pcenter_message_Contacts));
	}

	@Override
	protected void setEmptyVisible(boolean tag) {
		// noListTip is always hidden here. An empty list also hides the right button and the label
		// and pushes the no-data tip 200 dp down.
		noListTip.setVisibility(View.GONE);
		if (tag){
			rightButton.setVisibility(View.GONE);
			organizationLabel.setVisibility(View.GONE);
			tvNoDataTip.setPadding(0, ScreenUtil.dpToPx(activity, 200f), 0, 0);
		}
		else{
			organizationLabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void loadAsync(boolean refresh) {
		// No super call, so the parent's async load is skipped and only the label is hidden.
		organizationLabel.setVisibility(View.GONE);
	}
}
