/*
 * Shows a paged list of people tied to one user by following: with followerFlag 1 the tip text
 * says that user follows nobody yet, with 0 that nobody follows that user. The user and the flag
 * come from the fragment arguments. loadPersons builds a follow-list URL from them and from how
 * many persons are already held, then runs it through a ContactsLoader. onLoadFinished merges the
 * page into the inherited persons list without duplicates and updates the count label, the tip and
 * the load-more state. refresh empties persons first, while loadPage and retryLoad simply load
 * again, so the page number always follows the list size.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.gartetor.to.TDataList;
import com.elnoren.mobile.contacts.loader.ContactsLoader;
import com.elnoren.mobile.login.ui.PersonInfoLauncher;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.RefreshMode;

import java.util.List;

public class AttentionPersonFragment extends AttentionSelectActivity{

	protected int totalCount;
	protected LoaderManager loaderManager;
	/**
	 * One fixed ID, so each load replaces the previous loader instead of adding another.
	 */
	private static int LOADER_ID = 88;
	/**
	 * Used both as the page size sent in the URL and to work out the next page number from
	 * persons.size().
	 */
	private static int PAGE_SIZE = 20;
	/** 用户对象 */
	private UserInfo user;
	/** 是否关注标识 0：对方的关注 1：我的关注 */
	private int followerFlag = 0;
	/** 通讯录管理者标识 */
	private int adminFlag;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		loaderManager = getLoaderManager();
		Bundle bundle = getArguments();
		if (bundle != null) {
			user = (UserInfo) bundle.getSerializable("user");
			followerFlag = bundle.getInt("isfollower");
		}
		// Arguments are read before the superclass call, so user and followerFlag are already set
		// while the superclass sets itself up.
		super.onActivityCreated(savedInstanceState);
		listView.setRefreshMode(RefreshMode.LOAD_MORE);

	}

	@Override
	protected void refresh() {
		// 执行刷新操作
		if(persons != null && persons.size() > 0){
			persons.clear();
		}
		loadPersons();
	}

	@Override
	protected void onPrepare() {
	}

	@Override
	protected void updateTipText() {
		// Fallback pronoun when sex is neither 1 nor 0.
		String pronoun = "ta";
		// user must have come in the "user" argument; it is only set in onActivityCreated.
		int sex = user.getSex();
		if (sex == 1) {
			pronoun = "他";
		} else if (sex == 0) {
			pronoun = "她";
		}
		if (followerFlag == 1) {
			tipView.setTipText(pronoun+"还没有关注任何人哦!");
		}else{
			tipView.setTipText("还没有任何人关注"+pronoun);
		}
	}


	/**
	 * 加载更多的联系人列表
	 */
	protected void loadPersons() {
		loadingView.setVisibility(View.VISIBLE);
		// initLoader reuses an existing loader with the same ID and ignores the new arguments, so
		// destroying it first makes onCreateLoader run again with the new URL.
		loaderManager.destroyLoader(LOADER_ID);
		// With 0 persons held this gives page 1; with 20 held, 20/20+1 gives page 2.
		int page = (persons.size() / PAGE_SIZE) + 1;
		int count = persons.size() % PAGE_SIZE;
		if (count > 0) {
			page += 1;
		}
		String url = ApiUrls.getFollowListUrl(followerFlag, -1, user.getPuid(), user.getId(), page, PAGE_SIZE);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);

		LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> callbacks = new LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>>() {

			@Override
			public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
				return new ContactsLoader<ContactPersonInfo>(context, args, ContactPersonInfo.class, false);
			}

			@Override
			public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
				// The finished loader is dropped so a later initLoader creates a new one rather
				// than returning this cached result again.
				loaderManager.destroyLoader(LOADER_ID);
				loadingView.setVisibility(View.GONE);
				listView.onRefreshComplete();
				if (data.getResult() == 1) {
					adminFlag = data.getData().getIsadmin();
					if(adminFlag == 1){
						//当前用户是通讯录管理员时显示专用提示
						tipView.setTipText(getResources().getString(R.string.her_attention_hint));
					}
					// totalCount and the adapter are only set on the first page; later pages keep
					// the first total.
					if (persons.isEmpty()) {
						totalCount = data.getData().getAllCount();
						listView.setAdapter(listAdapter);
					}
					appendPersons(data.getData().getList());

					listView.setListPerson(persons);

					// Extra person details load in the background, and the adapter is redrawn once
					// they arrive.
					personInfoLoader.loadPersonInfo(persons, new TaskCallback() {
						@Override
						public void onPostExecute(Object result) {
							listAdapter.notifyDataSetChanged();
						}
					});
					onPersonsChanged(persons);


					if (totalCount == 0) {
						countView.setVisibility(View.GONE);
					} else {
						countView.setVisibility(View.VISIBLE);
						countView.setText("人员数量("+totalCount+")");
					}

					// Example with totalCount 45: after 20 and after 40 persons more data remains;
					// after 45 load-more turns off.
					if (persons.size() >= totalCount) {
						listView.setHasMoreData(false);
					} else {
						listView.setHasMoreData(true);
					}
				}else{
					String error = data.getErrorMsg();
					if (StringUtils2.isEmpty(error)) {
						error = "加载失败";
					}
					ToastUtils2.showToast(context, error);
				}

				// Runs after both success and failure, so a failed first load still shows the
				// empty tip.
				if(persons.isEmpty()){
					tipView.setVisibility(View.VISIBLE);
				}else{
					tipView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {

			}
		};
		loaderManager.initLoader(LOADER_ID, bundle, callbacks);
	}


	@Override
	public void updateLoadMore() {
		super.updateLoadMore();
		if (filterType != 0 || followerFlag == 1 || followerFlag == 0) {
			listView.setHasMoreData(true);
			listView.showLoadMore(true, null);
		}
	}

	@Override
	protected void loadPage() {
		loadPersons();
	}

	@Override
	protected void retryLoad() {
		loadPage();
	}

	private void appendPersons(List<ContactPersonInfo> personList) {
		if (personList == null) {
			return;
		}
		// Walks backwards so removing index i never shifts items not yet checked. Items already in
		// persons (by equals) are removed from the incoming list itself before the rest is
		// appended.
		for (int i = personList.size() - 1; i >= 0; i--) {
			ContactPersonInfo personInfo = personList.get(i);
			if (persons.contains(personInfo)) {
				personList.remove(i);
			}
		}
		persons.addAll(personList);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvTitle){
			// A tap on the title opens the shown user's profile by puid; the superclass still gets
			// the click.
			PersonInfoLauncher.showPersonInfo(context, user.getPuid());
		}
		super.onClick(v);
	}
}
