/*
 * Shows the team list screen: a header with one row per unit from ContactsUnitManager, then an
 * extra header view, above the inherited department and person list. Tapping a team row opens a
 * ContactsListFragment for that unit's fid, using a copy of the arguments. The footer view and the
 * right button open the build-department flow instead. onActivityCreated attaches the header views
 * in a fixed order and may start a contacts sync followed by a reload. onDeptsLoaded rebuilds the
 * team header once the static deptChanged or personAdded flag is raised, and shows a tappable
 * create hint when no departments come back.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.MultipleUnitsInfo;
import com.elnoren.mobile.contacts.dao.ContactsUnitManager;
import com.elnoren.mobile.contacts.widget.DeptItemView;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ScreenUtil;

import java.util.List;

/**
 * Contacts Home Fragment
 *
 */

public class TeamListFragment extends ContactsListFragment {

	private View teamHeaderView;
	/**
	 * Set in onCreateView, before createTeamLayout needs it; it is also read again in
	 * onActivityCreated.
	 */
	private ContactsUnitManager unitManager;
	private DeptItemView noTeamItem = null;
	private View footerView;
	private View emptyFooter;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		unitManager = ContactsUnitManager.getInstance(activity);
		// The header is built before super.onCreateView so it exists when onActivityCreated
		// attaches it.
		teamHeaderView =  createTeamLayout(inflater);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private LinearLayout createTeamLayout(LayoutInflater inflater )
	{
		LinearLayout mContainer = new LinearLayout(activity);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// A null or empty unit list yields an empty container, which is still attached as a
		// header.
		List<MultipleUnitsInfo> dataList = unitManager.getUnits();
		if(dataList != null && dataList.size() > 0){
			for(int i = 0 ; i < dataList.size() ; i++){
				DeptItemView item = createTeamItem(inflater , dataList.get(i).getName(),dataList.get(i).getFid());
				mContainer.addView(item , lp);
			}

		}
        return mContainer;
	}


	private DeptItemView createTeamItem(LayoutInflater inflater,String deptName,final String fid) {
		DeptItemView deptView = (DeptItemView)inflater.inflate(R.layout.item_contacts_dept_team, null);
		deptView.setDisplayOptions(false , false , false);
		// Each row keeps the fid of its own unit for openTeamList.
		deptView.setOnClickListener(v->openTeamList((DeptItemView)v,fid));
		ContactsDepartmentInfo dmpInfo = new ContactsDepartmentInfo();
		dmpInfo.setUsercount(-1);
		dmpInfo.setName(deptName);
		if(TextUtils.equals(deptName, setSortType(R.string.pcenter_message_SendWeChat_Persongroup))){
			deptView.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contacts_persongroup, 0, 0, 0);
			deptView.tvName.setCompoundDrawablePadding(ScreenUtil.dpToPx(activity, 5f));
		}
		deptView.setDepartmentInfo(dmpInfo);
		return deptView;
	}


	public String setSortType(int sortType){
		String name = activity.getString(sortType);
		return name;
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		footerView = LayoutInflater.from(activity).inflate(R.layout.item_deptfooter_view, null);
		footerView.setVisibility(View.GONE);
		emptyFooter = LayoutInflater.from(activity).inflate(R.layout.item_deptfooter_2view, null);
		emptyFooter.setVisibility(View.GONE);

		// When fromNotice and fromType are both 1, the team header is not attached.
		if(fromNotice == 1 && fromType == 1){

		}else{
			personList.addHeaderView(teamHeaderView);
		}
		adapter.setDeleteMode(false);
		rightButton.setVisibility(View.GONE);

		List<MultipleUnitsInfo> unitList = unitManager.getUnits();
		List<ContactsDepartmentInfo> deptList;
		int person = personDb.getCount(true);
		// A non-empty fidMu restricts the root departments to that unit; the boolean is false only
		// when sourceType is CODE_20.
		if(!TextUtils.isEmpty(fidMu)){
			deptList = deptDb.getRootDepts(sourceType == ExtraConstants.CODE_20 ? false : true, fidMu);
		}else{
			deptList = deptDb.getRootDepts(sourceType == ExtraConstants.CODE_20 ? false : true);
		}

		// A sync runs only when the unit list is non-null and empty and, in addition, the
		// department list is empty or no persons are stored. For example, 0 units, 3 departments
		// and 0 persons triggers it; 0 units, 3 departments and 5 persons does not.
		if((null != unitList && unitList.size() == 0) &&
				((deptList !=null && deptList.size() == 0) || person == 0) ){
			if (noTeamItem != null) {
				noTeamItem.setVisibility(View.GONE);
			}
			personLoader.syncContacts(new TaskCallback() {
				@Override
				public void onPostExecute(Object result) {
					if(personDb.getCount(true) != 0){
						if(noTeamItem != null){
							noTeamItem.setVisibility(View.VISIBLE);
						}
					}
					// The list reloads after the sync however it ended.
					loadAsync(true);
				}
			});
		}

		footerView.setOnClickListener(this);
		// The build-department footer is only added outside choice mode.
		if (choiceMode) {
			rightButton.setVisibility(View.GONE);
		} else {
			personList.addFooterView(footerView);
		}

		// Added after teamHeaderView, so it sits beneath the team rows; it stays hidden until
		// onDeptsLoaded gets departments.
		personList.addHeaderView(emptyFooter);
		personList.refreshView();
	}

	private void openTeamList(DeptItemView deptItemView , final String fid) {
		// The "-1" row opens the list with no unit scope, without topTitle and without fid_mu.
		if(fid.equals("-1")){
			Bundle bd = getArguments();
			if (bd == null) {
				bd = new Bundle();
			}else{
				// Copying the arguments keeps the removals and puts below from changing this
				// fragment's own Bundle.
				bd = new Bundle(bd);
			}
			bd.putBoolean("showDeptList", true);
			bd.putBoolean("showSearchHeader", true);
			bd.remove("dept");
			bd.remove(ExtraConstants.EXTRA_FROM3);
			bd.remove("newTeamDept");
			Intent intent = new Intent(activity, ContactsListFragment.class);
			intent.putExtras(bd);
			startFragmentForResultForSwipeBackActivity(intent, 1);
		}else{
			final String teamName = deptItemView.tvName.getText().toString();
			Intent intent;
			Bundle bd = getArguments();
			if (bd == null) {
				bd = new Bundle();
			}else{
				bd = new Bundle(bd);
			}
			bd.putBoolean("showDeptList", true);
			bd.putBoolean("showSearchHeader", true);
			bd.remove("dept");
			bd.remove(ExtraConstants.EXTRA_FROM3);
			bd.remove("newTeamDept");
			// The child screen gets the tapped row's label as its title and the unit fid as
			// fid_mu.
			bd.putString("topTitle", teamName);
			bd.putString("fid_mu", fid);
			intent = new Intent(activity, ContactsListFragment.class);
			intent.putExtras(bd);
			startFragmentForResultForSwipeBackActivity(intent, 1);
		}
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
		} else if (v == footerView){
			// The footer and the right button both clear refreshArg before opening the
			// build-department screen.
			refreshArg = false;
			openBuildDept();
		} else if (v.getId() == R.id.btnRight) {
			refreshArg = false;
			openBuildDept();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void showPersons(List<ContactPersonInfo> dataList) {
		super.showPersons(dataList);
		// The header's visibility tracks whether it is attached, so it is added or removed only
		// once per change of sortType.
		if (sortType == 0) {
			if (teamHeaderView.getVisibility() == View.GONE) {
				teamHeaderView.setVisibility(View.VISIBLE);
				personList.addHeaderView(teamHeaderView);
			}
		} else {
			if (teamHeaderView.getVisibility() == View.VISIBLE) {
				teamHeaderView.setVisibility(View.GONE);
				personList.removeHeaderView(teamHeaderView);
			}
		}
	}

	@Override
	protected void setupTitle() {
		super.setupTitle();
		// Choice mode gets the add-member title; otherwise the contacts title is used.
		if (choiceMode) {
			titleView.setText(setSortType(R.string.myfriend_addmember));
		}
		else {
			titleView.setText(setSortType(R.string.pcenter_message_Contacts));
		}
	}

	@Override
	protected void setEmptyVisible(boolean tag) {
		noListTip.setVisibility(View.GONE);
		if (tag){
			// With an empty list the right button shows, except in choice mode when only persons
			// may be chosen; outside choice mode it gets the group-add icon.
			if (choiceMode) {
				if (onlyChoicePerson) {
					rightButton.setVisibility(View.GONE);
				} else {
					rightButton.setVisibility(View.VISIBLE);
				}
			} else {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
			}
		}

	}


	@Override
	protected void onDeptsLoaded(final List<ContactsDepartmentInfo> dataList) {
		super.onDeptsLoaded(dataList);
		//Department dataList add refresh teamList
		if((BuildDeptActivity.deptChanged || BuildPersonActivity.personAdded)&& currentMode == 1){
			if(fromNotice == 1 && fromType ==1){

			}else{
				if(null != emptyFooter){
					// Both views come off and go back on in the same order, so emptyFooter stays
					// below the new team header.
					personList.removeHeaderView(emptyFooter);
				}
				if(null != teamHeaderView){
					personList.removeHeaderView(teamHeaderView);
				}

				teamHeaderView = createTeamLayout(LayoutInflater.from(activity));

				personList.addHeaderView(teamHeaderView);
				personList.addHeaderView(emptyFooter);
			}
		}
		// With departments, emptyFooter is shown; without any, the no-team hint, centred on a
		// tappable tag, replaces the arrow.
		if(null != dataList && dataList.size() > 0){
			emptyFooter.setVisibility(View.VISIBLE);
		}else {
			noListTip.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.GONE);
			emptyFooter.setVisibility(View.GONE);
			String notice = getString(R.string.no_team_and_create);
			String tag1 = getString(R.string.no_team_and_create_tag);
			// If the tag text is not inside the hint, the hint is shown as plain text with no
			// clickable part.
			int indexTag = notice.indexOf(tag1);
			if (indexTag<0) {
				tvNoDataTip.setText(notice);
			}else {
				SpannableString spannableString = new SpannableString(notice);
				// Greys out the first 10 characters of the hint.
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_cccccc)),0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(getResources().getColor(R.color.blue_0099ff));
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
					openBuildDept();
					}
				};
				// 字体部署可点击处理
				spannableString.setSpan(clickableSpan, indexTag, indexTag + tag1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// LinkMovementMethod is what lets the ClickableSpan receive taps, which open
				// openBuildDept.
				tvNoDataTip.setText(spannableString);
				//是TextView获取焦点，点击可跳转
				tvNoDataTip.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	@Override
	protected void loadMode(int newMode) {
		super.loadMode(newMode);
	}

	@Override
	protected void loadAsync(boolean refresh) {
		// The progress bar is shown before the parent starts loading.
		progressBar.setVisibility(View.VISIBLE);
		super.loadAsync(refresh);
	}

	@Override
	protected void refreshList() {
		super.refreshList();
	}

}
