/*
 * Lets the user pick people to add to a group from organization, group-receiver, chat and
 * phone-contact pickers or a global search, keeping the picks in one SelPersonInfo under group 11.
 * Each picker is opened with the current people list so it can show them as chosen, and
 * onActivityResult replaces that list with whatever the picker returns. The confirm button shows
 * the count and is clickable only once something is picked; in select mode it opens
 * GroupInviteActivity, and when that returns OK this screen returns OK and closes. readIntent must
 * succeed before any view is set up.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.HorizontalListView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.manager.ChatSelectionHelper;
import com.elnoren.mobile.chat.ui.ChatPersonSelectActivity;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.ui.AllPersonSearchActivity;
import com.elnoren.mobile.contacts.ui.SelectedPersonAdapter;
import com.elnoren.mobile.contacts.ui.SystemContactsActivity;
import com.elnoren.mobile.group.ui.AddGroupMemberActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.search.widget.SearchBar;

import java.util.ArrayList;

public class GroupAddMemberActivity extends BaseActivity2 {
	/**
	 * Read from the "from" int in args: MODE_VIEW hides the confirm button, while MODE_SELECT
	 * shows it and also enables inviting and passing the picks to search.
	 */
	public static final int MODE_VIEW = 1;
	public static final int MODE_SELECT = 2;

	public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";  //手动添加群组成员

	public static final String CREATE_GROUP_SUCCESS = "createGropuSuccess";  //群创建成功


	/**
	 * Distinct request codes that onActivityResult uses to tell which picker answered.
	 */
	private static final int REQ_ALL_PERSON_SEARCH = 0xff00;
	private static final int REQ_GROUP_INVITE = 0xff01;  /*邀请从通讯录添加的成员入群*/
	private static final int REQ_SYSTEM_CONTACTS = 0xff02;
	private static final int REQ_GROUP_RECEIVER = 0xff03;
	private static final int REQ_CHAT_MEMBER = 0xff04;
	private static final int REQ_ADD_GROUP_MEMBER = 0xff05;

	//附加属性：创建群时的部分属性
	private String groupName;
	/**
	 * Defaults to 1 when the intent carries no "groupType".
	 */
	private int groupType;
	private String groupAvatarPath;

	/**
	 * 模式   1: 查看  2: 选择
	 */
	private int mode;
	private Group groupInfo;

	private SearchBar searchBar;
	private TextView tvTitle;
	private View pbWaiting;
	private TextView tvLoading;
	private Button btnLeft;
	private Button btnRight;
	private View organizationMemberView; //手动选择组织机构
	private View groupMemberView;        //手动选择群联系人
	private View chatMemberView;        //手动选群聊
	private View phoneMemberView;

	private TextView tv_search_hint;
	private View searchHintContainer;
	/**
	 * The one place picks are held: list_person is handed to each picker, and the person list of
	 * group 11 is what the confirm button counts and invites.
	 */
	private SelPersonInfo selection = new SelPersonInfo();
	private HorizontalListView lv_search_person;
	private SelectedPersonAdapter mSearchPersonAdapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add_memeber);
		if (!readIntent()) {
			finish();
			return;
		}
		initViews();
		setupAdapter();
		bindClicks();
	}

	/**
	 * Returns false only when the "args" bundle is missing; groupInfo may still be null, and mode
	 * becomes 0, neither view nor select, when "from" is absent.
	 */
	private boolean readIntent() {
		Intent intent = getIntent();
		Bundle args = intent.getBundleExtra("args");
		if (args == null) return false;
		groupInfo = (Group) args.get("groupInfo");
		mode = args.getInt("from");
		groupName = intent.getStringExtra("name");
		groupType = intent.getIntExtra("groupType", 1);
		groupAvatarPath = intent.getStringExtra("groupAvterPath");

		return true;
	}

	private void initViews() {
		searchBar = (SearchBar) findViewById(R.id.searchBar);
		searchBar.setSearchText(getString(R.string.elnoren_finding_hint));

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.pcenter_notes_group_new_member));

		pbWaiting = findViewById(R.id.pbWait);
		tvLoading = (TextView) findViewById(R.id.tvLoading);
		pbWaiting.setVisibility(View.GONE);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setTextColor(getResources().getColor(R.color.normal_blue));
		lv_search_person = (HorizontalListView) findViewById(R.id.lv_search_person);
		lv_search_person.setVisibility(View.GONE);
		organizationMemberView = findViewById(R.id.addOrganizationMember);
		groupMemberView = findViewById(R.id.addGroupMemebr);
		chatMemberView = findViewById(R.id.addChatMember);
		phoneMemberView = findViewById(R.id.addPhoneMember);

		// With nothing picked yet this greys out the confirm button and makes it unclickable.
		updateConfirmButton();
	}

	/**
	 * Runs after initViews, so in select mode the button text set by updateConfirmButton is
	 * overwritten with a count of 0.
	 */
	private void setupAdapter() {
		if (mode == MODE_VIEW) {
			btnRight.setVisibility(View.GONE);
		}
		if (mode == MODE_SELECT) {
			btnRight.setText(getString(R.string.commen_done) + "(" + 0 + ")");
			btnRight.setVisibility(View.VISIBLE);
		}

		// The adapter holds the same selection object, so notifyDataSetChanged after setPersonList
		// shows the new picks.
		mSearchPersonAdapter = new SelectedPersonAdapter(this, selection);
		lv_search_person.setAdapter(mSearchPersonAdapter);
	}

	private void bindClicks() {
		// Every view gets its own instance of one listener class that dispatches by view identity
		// or id.
		searchBar.setOnClickListener(new ViewClickListener());
		btnLeft.setOnClickListener(new ViewClickListener());
		btnRight.setOnClickListener(new ViewClickListener());
		organizationMemberView.setOnClickListener(new ViewClickListener());
		groupMemberView.setOnClickListener(new ViewClickListener());
		chatMemberView.setOnClickListener(new ViewClickListener());
		phoneMemberView.setOnClickListener(new ViewClickListener());
	}

	private class ViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The search bar is matched by reference, not by id.
			if (searchBar == v) {
				openAllPersonSearch();
			} else if (id == R.id.btnLeft) {
				onBackPressed();
			} else if (id == R.id.btnRight) {
				// Only select mode invites; a press in view mode does nothing.
				switch (mode) {
				case MODE_SELECT:
					// Invites people only, with no departments and an addMemFrom of 0.
					inviteMembers(selection.getPersonList(11),
						null, 0);
					break;
				}
			} else if (id == R.id.addPhoneMember) {
				openSystemContacts();
			}  else if (id == R.id.addGroupMemebr) {
				openGroupReceiverPicker();
			} else if (id == R.id.addChatMember) {
				openChatPicker();
			} else if (id == R.id.addOrganizationMember) {
				openOrganizationPicker();
			}
		}
	}

	private void openOrganizationPicker() {
		hideKeyboard();
		Bundle bundle = new Bundle();
		String from = FROM_ADD_GROUP_MEMBER;
		Intent intent = new Intent(GroupAddMemberActivity.this, AddGroupMemberActivity.class);
		bundle.putString("from", from);
		// Current picks go to the organization picker so it opens with them already chosen.
		bundle.putParcelableArrayList("selectedItems", selection.list_person);
		bundle.putParcelableArrayList("selectedDeptItems", selection.getDepartmentList(true));
		bundle.putBoolean("selUserInDept", false);
		bundle.putBoolean("onlyChoicePerson", true);  // 仅仅邀请人，而不邀请部门
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_ADD_GROUP_MEMBER);
		overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
	}

	private void openChatPicker() {
		hideKeyboard();
		Intent intent = new Intent(this, ChatPersonSelectActivity.class);
		// Forwards this activity's own extras, or a new bundle when there are none, and adds the
		// picker flags to them.
		Bundle args = getIntent().getExtras();
		if (args == null) {
			args = new Bundle();
		}
		args.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_ADD_MEMBER);
		args.putBoolean("choiceModel", true);
		args.putBoolean("onlyChoicePerson", true);  // 仅仅邀请人，而不邀请部门
		args.putParcelableArrayList("selectedPersonItems", selection.list_person);
		intent.putExtras(args);
		startFragmentForResult(intent, REQ_CHAT_MEMBER);
		overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
	}

	private void openGroupReceiverPicker() {
		Intent intent = new Intent(this, SelGroupReceiverActivity.class);
		// Forwards this activity's own extras with the current picks added.
		Bundle args = getIntent().getExtras();
		args.putParcelableArrayList("selectedItems", selection.list_person);
		args.putBoolean("onlyChoicePerson", true);  // 仅仅邀请人，而不邀请部门
		intent.putExtras(args);
		startActivityForResult(intent, REQ_GROUP_RECEIVER);
		overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
	}

	private void openSystemContacts() {
		hideKeyboard();
		Bundle bundle = new Bundle();
		String from = FROM_ADD_GROUP_MEMBER;
		Intent intent = new Intent(GroupAddMemberActivity.this, SystemContactsActivity.class);
		bundle.putString("from", from);
		bundle.putParcelableArrayList("selectedItems", selection.list_person);
		bundle.putBoolean("choiceModel", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_SYSTEM_CONTACTS);
		overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
	}

	/*邀请入群(手动选人)*/
	@SuppressWarnings("unchecked")
	private void inviteMembers(final ArrayList<ContactPersonInfo> selectedItems,
							   final ArrayList<ContactsDepartmentInfo> selectedDeptItems,
							   final int addMemFrom) {
		// Does nothing when both lists are null or empty; with 3 people and null departments it
		// opens the invite screen.
		if ((selectedItems != null && !selectedItems.isEmpty()) || (selectedDeptItems != null && !selectedDeptItems.isEmpty())) {
			Intent intent = new Intent(this, GroupInviteActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("groupInfo", groupInfo);
			// People travel through ContactSelectionHolder instead of the bundle, while
			// departments go in the bundle.
			ContactSelectionHolder.setSelectedPersons(selectedItems, 10000);
			bundle.putParcelableArrayList("selectedDept", selectedDeptItems);
			bundle.putInt("addMemFrom", addMemFrom);
			intent.putExtra("args", bundle);
			startActivityForResult(intent, REQ_GROUP_INVITE);
		}
	}

	private void openAllPersonSearch() {
		Intent intent = new Intent(this, AllPersonSearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("showContacts", true);
		bundle.putBoolean("choiceModel", true);
		// Only select mode passes the current picks and their count to the search screen.
		if (mode == MODE_SELECT) {
			ArrayList<ContactPersonInfo> persons = selection.getPersonList(11);
			bundle.putInt("selCount", persons.size());
			bundle.putParcelableArrayList("selectedItems", persons);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_ALL_PERSON_SEARCH);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// With no focused view there is no window token to hide the keyboard from, so nothing
			// is done.
			View decor = getCurrentFocus();
			if (decor != null)
				imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// -1 is Activity.RESULT_OK; any other code, cancel included, leaves the picks untouched.
		if (resultCode != -1) {
			return;
		}

		ArrayList<ContactPersonInfo> selectedItems = null;
		if (requestCode == REQ_ALL_PERSON_SEARCH || requestCode == REQ_SYSTEM_CONTACTS) {
			if (resultCode == -1) {
				selectedItems = data.getParcelableArrayListExtra("selectedItems");
				ArrayList<ContactsDepartmentInfo> selectedDeptList = data.getParcelableArrayListExtra("selectedDeptItems");
			}
		} else if (requestCode == REQ_GROUP_INVITE) {
			if (resultCode == -1) {
				setResult(-1);
				finish();
			}
			// The invite outcome must not reach the selection update below.
			return;
		} else if (requestCode == REQ_GROUP_RECEIVER || requestCode == REQ_ADD_GROUP_MEMBER) {
			if (resultCode == -1 && data != null) {
				selectedItems = data.getParcelableArrayListExtra("selectedItems");
				// Falls back to the holder when the picker returns no "selectedItems" extra.
				if (selectedItems == null) {
					selectedItems = ContactSelectionHolder.getSelectedPersons(true);
				}
			}
		} else if (requestCode == REQ_CHAT_MEMBER) {
			if (resultCode == -1 && data != null) {
				// Chat results are extracted from the returned extras by ChatSelectionHelper.
				selectedItems = ChatSelectionHelper.extractPersons(data.getExtras());
			}
		}

		// From here selectedItems is never null. An empty result clears the people list in group 11
		// and hides the strip, while a non-empty result replaces the people list in group 11.
		if (selectedItems == null) {
			selectedItems = new ArrayList<ContactPersonInfo>();
		}

		if (selectedItems == null || selectedItems.isEmpty()) {
			selection.setPersonList(selectedItems, 11);
			mSearchPersonAdapter.notifyDataSetChanged();
			lv_search_person.setVisibility(View.GONE);
		} else {
			selection.setPersonList(selectedItems, 11);
			mSearchPersonAdapter.notifyDataSetChanged();
			lv_search_person.setVisibility(View.VISIBLE);
		}
		// Refreshes the button's count and clickable state from the new picks.
		updateConfirmButton();
	}

	/**
	 * Clickability follows selection.getSize(), while the count shown is the size of the person
	 * list of group 11.
	 */
	private void updateConfirmButton() {
		if (selection == null || selection.getSize() == 0) {
			btnRight.setTextColor(getResources().getColor(R.color.gray_999999));
			btnRight.setClickable(false);
			btnRight.setText("确定");
		} else {
			btnRight.setTextColor(getResources().getColor(R.color.normal_blue));
			btnRight.setClickable(true);
			btnRight.setText("确定" + "(" +  selection.getPersonList(11).size() + ")");
		}
	}
}
