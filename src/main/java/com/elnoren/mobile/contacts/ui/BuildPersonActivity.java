/*
 * Lets the user add contacts to the parent group named by the "pid" extra, either by typing a name
 * with a phone or email or by picking people in one of several selector screens. onCreate reads
 * the launch extras and opens the department selector at once; onClick opens the other sources,
 * each under a REQUEST_ code. Picks come back through onActivityResult, which takes the person
 * list from the result intent, ContactSelectionHolder or ChatSelectionHelper depending on that
 * code. Both the typed form and the picks end in submitPersons, which posts the people through a
 * DepDataLoader, and AddPersonCallback then either finishes the activity, setting the static
 * personAdded flag, or toasts the error.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.chat.manager.ChatSelectionHelper;
import com.elnoren.mobile.chat.ui.ChatPersonSelectActivity;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.group.ui.AddGroupMemberActivity;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人活动
 */

public class BuildPersonActivity extends AppBaseActivity implements
        OnClickListener {
    /**
     * Request codes for startActivityForResult and startFragmentForResult; onActivityResult
     * decides by this code where to read the picked persons from, so a picker launched with
     * REQUEST_DEPT is read from ContactSelectionHolder rather than from its result intent.
     */
    private static final int REQUEST_CONTACTS = 1;
    private static final int REQUEST_GROUP = 3;
    private static final int REQUEST_DEPT = 4;
    private static final int REQUEST_FRIEND = 5;
    public static final int REQUEST_PICK = 0x01;
    /**
     * Id of the single add-person loader; submitPersons destroys and recreates it for each
     * submission.
     */
    private static final int LOADER_ADD_PERSON = 22;
    /**
     * Static flag set to true after a successful submission, readable by other classes after this
     * activity has finished; nothing here sets it back to false.
     */
    public static boolean personAdded = false;
    private LoaderManager loaderManager;
    private InputMethodManager inputMethodManager;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText emailEdit;
    private Button leftButton;
    private Button rightButton;
    private TextView addView;
    private TextView titleView;
    private View contactsView;
    private View systemContactsView;
    /**
     * Parent id from the "pid" extra, passed on to the department selector and used for the add
     * request; submitPersons turns null into an empty string before building the URL.
     */
    private String parentId;
    private int MAX_NAME_LENGTH = 16;
    public View progressBar;
    /**
     * Accepts exactly 11 digits that start with 1 followed by 3, 5, 7 or 8, so 13812345678 passes
     * and 12812345678 fails; the ^ and $ anchors make find() behave as a whole-string match.
     */
    private Pattern phonePattern = Pattern.compile("^1(3|5|7|8)[0-9]{9}$");
    /**
     * Looks for word characters, an @, a domain and a dot suffix; the pattern has no anchors, so
     * find() succeeds when such an address appears anywhere in the text.
     */
    private Pattern emailPattern = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    private RelativeLayout friendLayout;
    private RelativeLayout selfContactsLayout;
    private RelativeLayout groupLayout;
    private RelativeLayout personGroupLayout;
    private RelativeLayout myAttentionLayout;
    private RelativeLayout attentionMyLayout;
    private RelativeLayout groupChatLayout;
    private RelativeLayout rootContactsLayout;
    /**
     * onCreate replaces this list with the "list_person" extra, which is null when the caller did
     * not supply it; it is only forwarded to the follower picker.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    protected View searchBar;
    /**
     * Taken from the "addPerson" extra and forwarded unchanged to the department selector.
     */
    private boolean isAddPerson = false;
    protected PersonGroup personGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_person_edit);
        // Clears the shared static flag that onActivityResult sets whenever a picker returns
        // RESULT_OK.
        BuildPersonActivity.hasResult = false;
        initViews();
        loaderManager = this.getSupportLoaderManager();
        inputMethodManager = (InputMethodManager) this.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        parentId = getIntent().getStringExtra("pid");
        personGroup = getIntent().getParcelableExtra("personGroup");
        selectedPersons = getIntent().getParcelableArrayListExtra(
                "list_person");
        isAddPerson = getIntent().getBooleanExtra("addPerson", false);
        // Opens the department selector as soon as the activity is created, without waiting for a
        // tap on rootContactsLayout.
        openDeptList();
    }

    protected void initViews() {
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.myfriend_addmember));
        nameEdit = findViewById(R.id.et_name);
        mobileEdit = findViewById(R.id.et_mobile);
        emailEdit = findViewById(R.id.et_email);
        addView = findViewById(R.id.tv_add);
        contactsView = findViewById(R.id.v_from_contacts);
        systemContactsView = findViewById(R.id.v_from_sys_contacts);

        leftButton = findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.pcenter_contents_sure));
        rightButton.setTextColor(this.getResources().getColor(
                R.color.user_change_btn));
        rightButton.setTextSize(16);
        rightButton.setOnClickListener(this);

        addView.setOnClickListener(this);
        contactsView.setOnClickListener(this);
        systemContactsView.setOnClickListener(this);

        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        friendLayout = findViewById(R.id.v_from_friend);
        friendLayout.setOnClickListener(this);
        selfContactsLayout = findViewById(R.id.v_from_self_contacts);
        selfContactsLayout.setOnClickListener(this);
        groupLayout = findViewById(R.id.v_from_group);
        groupLayout.setOnClickListener(this);

        personGroupLayout = findViewById(R.id.v_from_Person_group);
        // The personal-group entry starts hidden, so openAddMemberPicker cannot be reached by a
        // tap until the view is made visible.
        personGroupLayout.setVisibility(View.GONE);
        personGroupLayout.setOnClickListener(this);

        myAttentionLayout = findViewById(R.id.v_from_my_attention);
        myAttentionLayout.setOnClickListener(this);
        attentionMyLayout = findViewById(R.id.v_from_attention_my);
        attentionMyLayout.setOnClickListener(this);
        groupChatLayout = findViewById(R.id.v_from_group_chat);
        groupChatLayout.setOnClickListener(this);
        rootContactsLayout = findViewById(R.id.v_from_root_contacts);
        rootContactsLayout.setOnClickListener(this);
        searchBar = findViewById(R.id.searchBar);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes each registered view to its action; rightButton and addView both submit the typed
        // form, and friendLayout has no action.
        if (v.equals(leftButton)) {
            hideKeyboard();
            finish();
        } else if (v.equals(rightButton) || addView == v) {
            addTypedPerson();
        } else if (v == systemContactsView) {
            openSystemContacts();
        } else if (v == contactsView) {
            openGroupMemberPicker();
        } else if (v == selfContactsLayout) {
            openSelfContacts();
        } else if (v == friendLayout) {
            doNothing();
        } else if (v == groupLayout) {
            openGroupReceiver();
        } else if (v == personGroupLayout) {
            openAddMemberPicker();
        } else if (v == myAttentionLayout) {
            openFollowerPicker();
        } else if (v == attentionMyLayout) {
            openAttentionPicker();
        } else if (v == groupChatLayout) {
            openChatPicker();
        } else if (v == searchBar) {
            // Search results come back under REQUEST_CONTACTS and are read from the
            // "selectedItems" extra of the result intent.
            Intent searchintent = new Intent(this,
                    AllPersonSearchActivity.class);
            Bundle searchbundle = new Bundle();
            if (searchbundle == null) {
                searchbundle = new Bundle();
            }
            searchbundle.putBoolean("showContacts", true);
            searchbundle.putBoolean("choiceModel", true);
            searchintent.putExtras(searchbundle);
            startActivityForResult(searchintent, REQUEST_CONTACTS);
        } else if (v == rootContactsLayout) {
            openDeptList();
        }
    }

    /**
     * Opens the department contact selector in person-only choice mode. ContactSelectionHolder is
     * reset to an empty list first, so the REQUEST_GROUP fallback in onActivityResult does not
     * pick up persons left over from an earlier selection.
     */
    protected void openDeptList() {
        Intent intent = new Intent(this, ContactSelectFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.CODE_SELECTDEPT);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", parentId);
        bundle.putString("from", "addGroupMember");
        bundle.putInt(ExtraConstants.EXTRA_FROM,
                ExtraConstants.CONTACT_FROM_SELECGROUPMEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems",
                new ArrayList<ContactPersonInfo>());
        bundle.putParcelable("personGroup", personGroup);
        bundle.putBoolean("addPerson", isAddPerson);
        ContactSelectionHolder
                .setSelectedPersons(new ArrayList<ContactPersonInfo>());
        intent.putExtras(bundle);
        this.startFragmentForResult(intent, REQUEST_GROUP);
    }

    /**
     * Opens the attention selector with isfollower 1 and forwards selectedPersons. It is launched
     * with REQUEST_DEPT, so onActivityResult reads its picks from ContactSelectionHolder and needs
     * a non-null result intent.
     */
    private void openFollowerPicker() {
        Intent intent = new Intent(this, AttentionSelectActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM,
                ExtraConstants.FROM_ADDJOINT_INSTRUCTION);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 1);
        intent.putParcelableArrayListExtra("selectedItems",
                new ArrayList<ContactPersonInfo>());
        intent.putParcelableArrayListExtra("list_person",
                selectedPersons);
        this.startFragmentForResult(intent, REQUEST_DEPT);
    }

    /**
     * Same selector with isfollower 0, but launched with REQUEST_GROUP, so the result's
     * "selectedItems" extra is read first and the holder is used only as a fallback.
     */
    private void openAttentionPicker() {
        Intent intent = new Intent(this, AttentionSelectActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM,
                ExtraConstants.FROM_ADDJOINT_INSTRUCTION);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        intent.putParcelableArrayListExtra("selectedItems",
                new ArrayList<ContactPersonInfo>());
        this.startFragmentForResult(intent, REQUEST_GROUP);
    }

    // 聊天中好友
    private void openChatPicker() {
        // Chat-friend picks come back under REQUEST_FRIEND and are unpacked from the result extras
        // by ChatSelectionHelper.
        Intent intent = new Intent(this, ChatPersonSelectActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM,
                ExtraConstants.FROM_ADDJOINT_INSTRUCTION);
        intent.putExtra("choiceModel", true);
        intent.putExtra("onlyChoicePerson", true);
        intent.putParcelableArrayListExtra("selectedItems",
                new ArrayList<ContactPersonInfo>());
        this.startFragmentForResult(intent, REQUEST_FRIEND);
    }

    // 个人分组
    private void openAddMemberPicker() {
        // Launched with REQUEST_GROUP, so its picks are taken from "selectedItems" or, when that
        // extra is missing, from ContactSelectionHolder.
        Intent intent = new Intent(this,
                AddMemberActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM,
                ExtraConstants.FROM_ADDJOINT_INSTRUCTION);
        intent.putExtra("isAddMember", true);// 添加成员
        intent.putExtra("showSearchHeader", true);
        intent.putParcelableArrayListExtra("selectedItems",
                new ArrayList<ContactPersonInfo>());
        this.startFragmentForResult(intent, REQUEST_GROUP);
    }

    /**
     * The system contacts screen returns its picks in the "selectedItems" extra under
     * REQUEST_CONTACTS.
     */
    private void openSystemContacts() {
        Intent intent = new Intent(this, SystemContactsActivity.class);
        this.startActivityForResult(intent, REQUEST_CONTACTS);
    }

    /**
     * Differs from openSelfContacts only in the EXTRA_FROM3 value: CODE_NOTICE here,
     * CODE_SELECTDEPT there.
     */
    private void openGroupMemberPicker() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putInt(ExtraConstants.EXTRA_FROM,
                ExtraConstants.CONTACT_FROM_SELECGROUPMEMBER);
        bundle.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.CODE_NOTICE);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems",
                new ArrayList<ContactPersonInfo>());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_GROUP);
    }

    // 自己的通讯录
    private void openSelfContacts() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putInt(ExtraConstants.EXTRA_FROM,
                ExtraConstants.CONTACT_FROM_SELECGROUPMEMBER);
        bundle.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.CODE_SELECTDEPT);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems",
                new ArrayList<ContactPersonInfo>());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_GROUP);
    }

    private void doNothing() {
    }

    /**
     * Forwards this activity's own launch extras, such as pid and personGroup when present, then
     * sets "selectedItems" to an empty list and forces person-only choice.
     */
    private void openGroupReceiver() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelableArrayList("selectedItems",
                new ArrayList<ContactPersonInfo>());
        bundle.putBoolean("onlyChoicePerson", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_GROUP);
    }

    private void addTypedPerson() {
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtils2.show(this, "姓名不能为空");
            return;
        }

        if (StringUtil.isEmpty(mobile) && StringUtil.isEmpty(email)) {
            ToastUtils2.show(this, "手机和邮件不能同时为空");
            return;
        }

        if (!StringUtil.isEmpty(mobile) && !phonePattern.matcher(mobile).find()) {
            ToastUtils2.show(this, "手机号码格式不正确");
            return;
        }
        if (!StringUtil.isEmpty(email) && !emailPattern.matcher(email).find()) {
            ToastUtils2.show(this, "邮箱格式不正确");
            return;
        }
        ContactPersonInfo personInfo = new ContactPersonInfo();
        personInfo.setName(name);
        personInfo.setPhone(mobile);
        personInfo.setEmail(email);
        List<ContactPersonInfo> list = new ArrayList();
        list.add(personInfo);
        submitPersons(list);
    }

    /**
     * nameEdit's window token identifies the whole window, so the keyboard is hidden whichever
     * field has focus.
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * Sends all given persons in one request through the loader. The old loader is destroyed first
     * because initLoader would otherwise reuse an existing loader with this id and ignore the new
     * arguments. The progress bar shown here is hidden again in onLoadFinished.
     */
    protected void submitPersons(List<ContactPersonInfo> list) {
        loaderManager.destroyLoader(LOADER_ADD_PERSON);
        progressBar.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        List<String> fieldNames = new ArrayList();
        List<Object> fieldValues = new ArrayList();
        try {
            JSONArray json = new JSONArray();
            for (ContactPersonInfo p : list) {
                JSONObject personObject = new JSONObject();
                // Persons of type 4 are sent without a uid, with only name, phone and email.
                if (p.getType() != 4) {
                    personObject.put("uid", p.getUid());
                }
                personObject.put("name", p.getName());
                personObject.put("phone", p.getPhone());
                personObject.put("email", p.getEmail());
                json.put(personObject);
            }
            // The whole array becomes the single value of the "users" field given to
            // ApiUrls.buildParams.
            fieldNames.add("users");
            fieldValues.add(json);
            if (this.parentId == null) {
                this.parentId = "";
            }
            String url = ApiUrls.getAddPersonUrl(this.parentId);
            ArrayList<NameValuePair> nameValuePairs = ApiUrls.buildParams(
                    fieldNames.toArray(new String[0]),
                    fieldValues.toArray(new Object[0]));
            // DepDataLoader receives the request through these two bundle keys.
            bundle.putString("url", url);
            bundle.putSerializable("nameValuePairs", nameValuePairs);
            loaderManager.initLoader(LOADER_ADD_PERSON, bundle,
                    new AddPersonCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the add-person loader and handles its response.
     */
    private class AddPersonCallback implements
            LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            // Only the add-person id is handled; any other id gets no loader.
            if (id == LOADER_ADD_PERSON) {
                return new DepDataLoader(BuildPersonActivity.this, args,
                        String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> data) {
            // The loader is destroyed after each response so the next submitPersons starts a fresh
            // request instead of receiving this result again.
            loaderManager.destroyLoader(LOADER_ADD_PERSON);
            progressBar.setVisibility(View.GONE);
            // A result of 1 means the persons were added.
            if (data.getResult() == 1) {
                BuildPersonActivity.personAdded = true;
                finish();
            } else {
                // The error text falls back from getMsg to getErrorMsg, and to a fixed message
                // when both are blank.
                String error = data.getMsg();
                if (StringUtils2.isBlank(error)) {
                    error = data.getErrorMsg();
                }
                String errorMsg = error;
                if (StringUtils2.isBlank(errorMsg)) {
                    errorMsg = "抱歉，添加联系人失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.show(BuildPersonActivity.this, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Static flag that ContactsPersonTeamActivity also clears; set when any picker returns
     * RESULT_OK, even when nothing is then submitted.
     */
    protected static boolean hasResult = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves hasResult unchanged and submits nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        } else {
            hasResult = true;
        }

        ArrayList<ContactPersonInfo> mSelectedPersons = null;
        // The source of the picked list depends on the request code: REQUEST_CONTACTS reads the
        // intent extra, REQUEST_GROUP reads the extra and falls back to ContactSelectionHolder,
        // REQUEST_DEPT reads only the holder, and REQUEST_FRIEND goes through ChatSelectionHelper.
        if (requestCode == REQUEST_CONTACTS && data != null) {
            mSelectedPersons = data.getParcelableArrayListExtra("selectedItems");
        } else if (requestCode == REQUEST_GROUP) {

            if (data != null) {
                mSelectedPersons = data
                        .getParcelableArrayListExtra("selectedItems");
            }
            if (mSelectedPersons == null) {
                mSelectedPersons = (ArrayList<ContactPersonInfo>) ContactSelectionHolder
                        .getSelectedPersons(true);
            }
        } else if (requestCode == REQUEST_DEPT && data != null) {
            mSelectedPersons = (ArrayList<ContactPersonInfo>) ContactSelectionHolder
                    .getSelectedPersons(true);

        } else if (requestCode == REQUEST_CONTACTS && data != null) {
            mSelectedPersons = data
                    .getParcelableArrayListExtra("selectedItems");

        } else if (requestCode == REQUEST_FRIEND && data != null) {
            mSelectedPersons = ChatSelectionHelper.extractPersons(data
                    .getExtras());
        }
        // A null or empty list stops here, so no request is sent for an empty pick.
        if (mSelectedPersons == null || mSelectedPersons.isEmpty()) {
            return;
        }

        submitPersons(mSelectedPersons);
    }
}
