/*
 * Turns a contacts list into a picker whose confirm button, depending on launch arguments, creates
 * a chat, returns the selection to the caller, opens a group invite, adds course members, or posts
 * new contacts to the server. onCreateView builds the header (selected-person strip plus one entry
 * per stored unit) and takes the activity's LoaderManager; onActivityCreated then reads the
 * arguments, copies any preselected persons into selectedPersons2, and wires the confirm route, so
 * that order of lifecycle calls is required. Sub-screens report back through onActivityResult,
 * which replaces the selection and refreshes the strip and right button. Server submissions run as
 * loaders under two fixed ids, each destroyed before reuse and again once its result arrives.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatCreator;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.MultipleUnitsInfo;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactsUnitManager;
import com.elnoren.mobile.contacts.widget.DeptItemView;
import com.elnoren.mobile.contacts.widget.SelectedPersonsView;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSelectFragment extends ContactsListFragment {

    /**
     * Request codes for the group-invite and course-add screens; onActivityResult finishes this
     * activity with RESULT_OK only when one of these screens returns RESULT_OK, and otherwise
     * stays put.
     */
    protected static final int courseAddRequestCode = 0xfe;
    protected static final int groupInviteRequestCode = 0xff;

    /**
     * Loader ids on the activity-scoped LoaderManager; each submit destroys its id first so
     * initLoader builds a fresh loader with the new arguments instead of handing back the previous
     * loader and its cached result.
     */
    private static final int userSubmitLoaderId = 22;
    private static final int memberSubmitLoaderId = 23;

    /**
     * Taken from the activity rather than the fragment, so the submit loaders are tied to the
     * activity's loader lifecycle.
     */
    private LoaderManager loaderManager2;

    /**
     * Compared with AddGroupNewMember2Activity.REQUEST_FROM_ADD_MEMBER in the confirm route and
     * forwarded to the search screen; 0 when the argument is absent.
     */
    private int requestSource = 0;
    private DeptItemView noTeamView = null;
    private View footerView;
    private View footer2View;
    /**
     * The fragment's own selection; after onActivityCreated the inherited selectedPersons field
     * points at its list_person, so both names refer to one list.
     */
    private SelPersonInfo selectedPersons2 = new SelPersonInfo();
    private SelectedPersonAdapter selectedPersonAdapter;
    private SelectedPersonsView selectedPersonsView;
    private View headerLayout;

    /**
     * Flag read from the arguments; only when it equals 1 is group read, and the confirm button
     * then routes to the group invite.
     */
    private int groupMemberSource;
    private Group group;
    /**
     * Flag read from the arguments; only when it equals 1 are classId, courseId, memberType and
     * needVerification read for the course-member submission.
     */
    private int courseMemberSource;
    private String classId;
    private String courseId;
    private int memberType;
    private boolean needVerification;
    private String extraText;

    /**
     * Unit pid for the add-contacts URL; defaults to an empty string and is reset to one in
     * loadFlowerData if null.
     */
    private String groupPid;

    /**
     * When true, showPersonResult hands the selection back through ContactSelectionHolder instead
     * of calling the group service.
     */
    private boolean addPersonOnly = false;
    private ContactManager groupMemberService;
    private PersonGroup personGroup;
    private ContactsUnitManager contactsUnitManager;

    /**
     * Caches the host activity here because onCreateView and createDeptLayout use the field before
     * any other lifecycle step.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * contactsUnitManager must be set before createDeptLayout reads the units, and
     * selectedPersonsView must exist before the layout adds it; the header is only built here and
     * is attached to the list later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contactsUnitManager = ContactsUnitManager.getInstance(activity);
        selectedPersonsView = new SelectedPersonsView(activity);
        headerLayout = createDeptLayout(inflater);
        loaderManager2 = activity.getSupportLoaderManager();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Stacks the selected-person strip on top, then one clickable entry per stored unit; a null or
     * empty unit list yields a header holding only the strip. The height -2 is
     * ViewGroup.LayoutParams.WRAP_CONTENT.
     */
    private LinearLayout createDeptLayout(LayoutInflater inflater) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2);
        List<MultipleUnitsInfo> multipleUnitsInfoList = contactsUnitManager.getUnits();
        layout.addView(selectedPersonsView, lp);
        if (multipleUnitsInfoList != null && multipleUnitsInfoList.size() > 0) {
            for (int i = 0; i < multipleUnitsInfoList.size(); i++) {
                layout.addView(createDeptItem(inflater, multipleUnitsInfoList.get(i).getName(), multipleUnitsInfoList.get(i).getFid()), lp);
            }
        }
        return layout;
    }

    /**
     * Each entry passes its unit fid to openDeptSelection when clicked. The entry whose name
     * equals the localized person-group string gets an extra left icon with 5dp padding, so that
     * match depends on the current locale's text.
     */
    private DeptItemView createDeptItem(LayoutInflater inflater, String name, String fidMu) {
        DeptItemView divider = (DeptItemView) inflater.inflate(R.layout.item_contacts_dept_team, null);
        divider.setIndicatorVisible(false, false, false);
        divider.setOnClickListener(view -> openDeptSelection((DeptItemView) view, fidMu));
        ContactsDepartmentInfo contactsDepartmentInfo = new ContactsDepartmentInfo();
        contactsDepartmentInfo.setUsercount(-1);
        contactsDepartmentInfo.setName(name);
        if (TextUtils.equals(name, setSortType(R.string.pcenter_message_SendWeChat_Persongroup))) {
            divider.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contacts_persongroup, 0, 0, 0);
            divider.tvName.setCompoundDrawablePadding(ScreenUtil.dp2px(activity, 5.0F));
        }
        divider.setDepartmentInfo(contactsDepartmentInfo);
        return divider;
    }

    /**
     * Only resolves a string resource through the activity; used for titles and for the
     * person-group name match.
     */
    public String setSortType(int strRes) {
        return activity.getString(strRes);
    }

    /**
     * getArguments() must be non-null here, because the bundle is read without a null check.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        personGroup = bundle.getParcelable("personGroup");
        groupMemberService = ContactManager.getInstance(activity);

        addPersonOnly = bundle.getBoolean("addPerson", false);
        groupPid = bundle.getString("pid", "");

        requestSource = bundle.getInt("AddGroupNewMember2Activity", 0);
        groupMemberSource = bundle.getInt("fromAddGroupMember");
        if (groupMemberSource == 1) {
            group = bundle.getParcelable("group");
        }

        courseMemberSource = bundle.getInt("fromCourseAddMember");
        if (courseMemberSource == 1) {
            classId = bundle.getString("classId");
            courseId = bundle.getString("courseId");
            memberType = bundle.getInt("memberType");
            needVerification = bundle.getBoolean("needVerification");
        }
        footerView = LayoutInflater.from(activity).inflate(R.layout.item_deptfooter_view, null);
        footerView.setVisibility(View.GONE);
        footer2View = LayoutInflater.from(activity).inflate(R.layout.item_deptfooter_2view, null);
        footer2View.setVisibility(View.GONE);

        selectedPersonAdapter = new SelectedPersonAdapter(activity, selectedPersons2);
        selectedPersonsView.listView.setAdapter(selectedPersonAdapter);
        // Preselected persons from the base class are copied into selectedPersons2 under key 11,
        // the same key every getPersonList call in this class uses, and the strip and right button
        // are refreshed.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            selectedPersonsView.listView.setVisibility(View.VISIBLE);
            selectedPersons2.addPersonList(selectedPersons, 11);
            refreshSelection();
        } else {
            selectedPersonsView.listView.setVisibility(View.GONE);
        }

        // From here on, additions and removals through selectedPersons change selectedPersons2
        // too.
        selectedPersons = selectedPersons2.list_person;

        personList.addHeaderView(headerLayout);
        adapter.setCheckable(false);

        rightButton.setVisibility(View.GONE);
        List<MultipleUnitsInfo> mulList = contactsUnitManager.getUnits();
        int selectedPersonCount = personDb.getPersonCount(true);
        List<ContactsDepartmentInfo> selectedDeptList;
        // fidMu comes from the base class; when set, departments are limited to that unit.
        if (!TextUtils.isEmpty(fidMu)) {
            selectedDeptList = deptDb.getDepts(sourceType != ExtraConstants.CODE_20
                    , fidMu);
        } else {
            selectedDeptList = deptDb.getDepts(sourceType != ExtraConstants.CODE_20);
        }
        // A sync runs only when the unit list is non-null but empty and the local store has no
        // departments or no persons; e.g. zero units, five departments and zero persons triggers a
        // sync followed by a forced reload, while a null unit list skips it.
        if (mulList != null && mulList.size() == 0) {
            if ((selectedDeptList != null && selectedDeptList.size() == 0) || selectedPersonCount == 0) {
                if (noTeamView != null) {
                    noTeamView.setVisibility(View.GONE);
                }
                personLoader.syncContacts(new TaskCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        if (personDb.getPersonCount(true) != 0 && noTeamView != null) {
                            noTeamView.setVisibility(View.GONE);
                        }
                        loadAsync(true);
                    }
                });
            }
        }
        // The build-department footer is added only outside choice mode, but its click listener is
        // set in both cases.
        footerView.setOnClickListener(this);
        if (choiceMode) {
            rightButton.setVisibility(View.GONE);
        } else {
            personList.addFooterView(footerView);
        }
        // footer2View is attached as a header and stays hidden until onDeptsLoaded finds at least
        // one department.
        personList.addHeaderView(footer2View);
        personList.refresh();
        // Branches are checked in this order and only the first match runs: chat creation, return
        // to the add-member screen, group invite, course members, department return for fromNote
        // 5, then contact or person-group submission.
        if (choiceMode) {
            confirmButton.setOnClickListener(view -> {
                if (chatSign == 2) {
                    loadByDeptType();
                } else if (requestSource == AddGroupNewMember2Activity.REQUEST_FROM_ADD_MEMBER) {
                    ContactSelectionHolder.savePersons(selectedPersons);
                    activity.setResult(Activity.RESULT_OK, new Intent());
                    activity.finish();
                } else if (groupMemberSource == 1) {
                    startGroupInvite(selectedPersons2.getPersonList(11));
                } else if (courseMemberSource == 1) {
                    // With verification the dialog activity collects the request; without it the
                    // members are posted at once with an empty message.
                    if (needVerification) {
                        confirmSelection();
                    } else {
                        showInvalidInput("");
                    }
                } else if (fromNote == 5) {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    // Nothing happens when no person is selected; a person group, if present,
                    // takes precedence over the add-contacts request.
                    List<ContactPersonInfo> deptList = selectedPersons2.getPersonList(11);
                    if (deptList != null && deptList.size() > 0) {
                        if (personGroup != null) {
                            showPersonResult(deptList);
                        } else {
                            loadFlowerData(deptList);
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the persons through ContactSelectionHolder with a limit argument of 10000 rather than
     * through the intent; the dialog's result comes back under courseAddRequestCode.
     */
    private void confirmSelection() {
        ArrayList<ContactPersonInfo> deptList = selectedPersons2.getPersonList(11);
        ContactSelectionHolder.savePersonsLimited(deptList, 10000);
        AddCourseStudentDialogActivity.start(activity, classId, courseId, needVerification, memberType, courseAddRequestCode);
    }

    /**
     * Returns silently on an empty selection or when no group was passed in; the persons travel
     * through ContactSelectionHolder and only the group goes in the "args" bundle.
     */
    private void startGroupInvite(ArrayList<ContactPersonInfo> deptList) {
        if (deptList == null || deptList.isEmpty() || group == null) {
            return;
        }
        Intent intent = new Intent(getContext(), GroupInviteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        ContactSelectionHolder.savePersonsLimited(deptList, 10000);
        intent.putExtra("args", bundle);
        activity.startActivityForResult(intent, groupInviteRequestCode);
    }

    /**
     * The two branches differ only in that a real unit id also adds "topTitle" from the entry's
     * label and "fid_mu". The arguments are copied so the fragment's own bundle is untouched, and
     * the department keys are removed so the child list starts at the department level.
     * departmentId must be non-null, and the result returns with request code 1.
     */
    private void openDeptSelection(DeptItemView divider, String departmentId) {
        Bundle b;
        Intent intent;
        if (departmentId.equals("-1")) {
            Bundle bundle = getArguments();
            if (bundle == null) {
                b = new Bundle();
            } else {
                b = new Bundle(bundle);
            }
            b.putBoolean("showDeptList", true);
            b.putBoolean("showSearchHeader", true);
            b.remove("dept");
            b.remove(ExtraConstants.EXTRA_FROM3);
            b.remove("newTeamDept");
            b.putParcelableArrayList("selectedItems", selectedPersons);
            if (fromNote == 5) {
                b.putBoolean("choiceModel", true);
            }
            intent = new Intent(activity, ContactsListFragment.class);
            intent.putExtras(b);
            startFragmentForResultForSwipeBackActivity(intent, 1);
        } else {
            Bundle bundle = getArguments();
            if (bundle == null) {
                b = new Bundle();
            } else {
                b = new Bundle(bundle);
            }
            b.putBoolean("showDeptList", true);
            b.putBoolean("showSearchHeader", true);
            b.remove("dept");
            b.remove(ExtraConstants.EXTRA_FROM3);
            b.remove("newTeamDept");
            String topTitle = divider.tvName.getText().toString();
            b.putString("topTitle", topTitle);
            b.putString("fid_mu", departmentId);
            b.putParcelableArrayList("selectedItems", selectedPersons);
            if (fromNote == 5) {
                b.putBoolean("choiceModel", true);
            }
            intent = new Intent(activity, ContactsListFragment.class);
            intent.putExtras(b);
            startFragmentForResultForSwipeBackActivity(intent, 1);
        }
    }

    /**
     * Clicks on the search bar, the build-department footer, the right button and anything else
     * delegated to the base class are handled here.
     */
    @Override
    public void onClick(View v) {
        if (v == searchBar) {
            // This branch searches on a copy of the arguments and, in choice mode, adds the
            // current persons, departments and their combined count; both paths use request code
            // 1.
            if (fromNote == 5) {
                Intent search = new Intent(activity, ContactPersonSearchActivity.class);
                Bundle bundle = getArguments();
                Bundle b = new Bundle();
                if (bundle != null) {
                    b.putAll(bundle);
                }
                b.remove("dept");
                if (choiceMode) {
                    b.putParcelableArrayList("selectedItems", selectedPersons);
                    b.putParcelableArrayList("selectedDeptItems", selectedDepts);
                    b.putInt("selCount", selectedPersons.size() + selectedDepts.size());
                    search.putExtras(b);
                    getActivity().startActivityForResult(search, 1);
                } else {
                    search.putExtras(b);
                    getActivity().startActivityForResult(search, 1);
                }
            } else {
                // Unlike the branch above, these keys are written into the fragment's own
                // arguments bundle when one exists, so they remain there for later reads.
                Intent intent = new Intent(getActivity(), AllPersonSearchActivity.class);
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putBoolean("showContacts", true);
                bundle.putParcelableArrayList("selectedItems", selectedPersons);
                bundle.putInt("AddGroupNewMember2Activity", requestSource);
                // sChoicePersons is passed through the shared holder while selectedPersons goes in
                // the bundle.
                ContactSelectionHolder.savePersons(sChoicePersons);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, 1);
            }
        } else if (v == footerView) {
            openBuildDept();
        } else if (v.getId() == R.id.btnRight) {
            openBuildDept();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Header visibility records whether headerLayout is attached, so it is added or removed once
     * per switch between sortType 0 and any other sort, never twice.
     */
    @Override
    protected void showPersons(List<ContactPersonInfo> newList) {
        super.showPersons(newList);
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

    /**
     * The title reads as add-member in choice mode and as the contacts title otherwise.
     */
    @Override
    protected void setupTitle() {
        super.setupTitle();
        if (choiceMode) {
            titleView.setText(setSortType(R.string.myfriend_addmember));
        } else {
            titleView.setText(setSortType(R.string.pcenter_message_Contacts));
        }
    }

    /**
     * noListTip is hidden on every call. Only when visible is true does the right button change:
     * hidden in modes 11, 9 and 10, shown only when at least one person is selected in person-only
     * choice mode, shown in other choice modes, and shown with an add icon outside choice mode.
     */
    @Override
    protected void setEmptyVisible(boolean visible) {
        noListTip.setVisibility(View.GONE);
        if (visible) {
            if (mode == ExtraConstants.CODE_11 || mode == ExtraConstants.CODE_9 || mode == ExtraConstants.CODE_10) {
                rightButton.setVisibility(View.GONE);
            } else {
                if (choiceMode) {
                    if (onlyChoicePerson) {
                        List<ContactPersonInfo> deptList = selectedPersons2.getPersonList(11);
                        if (deptList != null) {
                            if (deptList.size() > 0) {
                                rightButton.setVisibility(View.VISIBLE);
                            } else {
                                rightButton.setVisibility(View.GONE);
                            }
                        } else {
                            rightButton.setVisibility(View.GONE);
                        }
                    } else {
                        rightButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
                }
            }
        }
    }

    /**
     * An empty or null department list shows the no-team tip and hides the arrow and footer2View;
     * any department shows footer2View.
     */
    @Override
    protected void onDeptsLoaded(List<ContactsDepartmentInfo> deptList) {
        super.onDeptsLoaded(deptList);
        if (deptList == null || deptList.size() == 0) {
            noListTip.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            footer2View.setVisibility(View.GONE);
            tvNoDataTip.setText("暂无团队");
        } else {
            footer2View.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadMode(int newMode) {
        super.loadMode(newMode);
    }

    /**
     * Shows the progress bar before the base class starts loading.
     */
    @Override
    protected void loadAsync(boolean force) {
        progressBar.setVisibility(View.VISIBLE);
        super.loadAsync(force);
    }

    @Override
    protected void refreshList() {
        super.refreshList();
    }

    /**
     * Steps run in order: mode 11 forwards any result, even a cancelled one or null data, and
     * finishes; invite and course codes finish only on RESULT_OK; every other result needs
     * RESULT_OK and non-null data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mode == ExtraConstants.CODE_11) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return;
        }

        if (requestCode == groupInviteRequestCode || requestCode == courseAddRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        // Persons come from the intent extra or, failing that, from
        // ContactSelectionHolder.takePersons.
        ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
        if (persons == null) {
            persons = ContactSelectionHolder.takePersons(true);
        }
        ArrayList<ContactsDepartmentInfo> deptList = data.getParcelableArrayListExtra("selectedDeptItems");
        // The selection is replaced only when persons are non-empty, and departments only
        // alongside them; e.g. zero persons and two departments leaves both lists unchanged.
        if (persons != null && persons.size() > 0) {
            selectedPersons2.list_person.clear();
            selectedPersons2.addPersonList(persons, 11);
            if (deptList != null && deptList.size() > 0) {
                selectedPersons2.list_dept.clear();
                selectedPersons2.list_dept.addAll(deptList);
            }
        }
        // For fromNote 5 the department list from the result, possibly null, is returned to the
        // caller regardless of the checks above.
        if (fromNote == 5) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selectedDeptItems", deptList);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            refreshSelection();
        }
    }

    /**
     * Hides the strip when no person is stored under key 11, notifies its adapter, then updates
     * the right button.
     */
    private void refreshSelection() {
        if (selectedPersons2.getPersonList(11).isEmpty()) {
            selectedPersonsView.listView.setVisibility(View.GONE);
        } else {
            selectedPersonsView.listView.setVisibility(View.VISIBLE);
        }
        selectedPersonAdapter.notifyDataSetChanged();

        loadInitialData();
    }

    /**
     * Removes duplicates by puid using a TreeSet, so the result is also sorted by puid; e.g. puids
     * b, a, b give [a, b]. Every puid must be non-null or compareTo throws.
     */
    private ArrayList<ContactPersonInfo> showDeptMembers(List<ContactPersonInfo> all) {
        Set<ContactPersonInfo> us = new TreeSet<>(new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByPuid((ContactPersonInfo) o1, (ContactPersonInfo) o2);
            }

            public int compareByPuid(ContactPersonInfo u1, ContactPersonInfo u2) {
                return u1.getPuid().compareTo(u2.getPuid());
            }
        });
        us.addAll(all);
        return new ArrayList<>(us);
    }


    /**
     * The right button is always made visible. It reads as the confirm text followed by the count
     * in parentheses, e.g. three selected gives "(3)", and is clickable when the selection is
     * non-empty or the mode is CODE_4; otherwise it turns grey and unclickable with its text
     * unchanged.
     */
    private void loadInitialData() {
        rightButton.setVisibility(View.VISIBLE);
        if ((selectedPersons2 != null && selectedPersons2.getSize() != 0) || mode == ExtraConstants.CODE_4) {
            rightButton.setText(activity.getString(R.string.comment_ok) + "(" + selectedPersons2.getSize() + ")");
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
            rightButton.setClickable(true);
        } else {
            rightButton.setTextColor(getResources().getColor(R.color.gray_999999));
            rightButton.setClickable(false);
        }
    }

    /**
     * The ChatCreator receives the whole selection. A result of 1 finishes with RESULT_OK; any
     * other Integer only hides the progress bar. The activity's intent must carry extras, and a
     * non-empty "imGroupId" creates the chat inside that group.
     */
    private void loadByDeptType() {
        ChatCreator jigsawCreator = new ChatCreator(activity, selectedPersons2, new TaskCallback() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                int status = (Integer) result;
                if (status == 1) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
        String parentGroupId = activity.getIntent().getExtras().getString("imGroupId");
        if (TextUtils.isEmpty(parentGroupId)) {
            jigsawCreator.create();
        } else {
            jigsawCreator.createForGroup(parentGroupId);
        }
    }

    /**
     * Only in choice mode with a confirm button is the person count passed on to
     * showSelectedCount.
     */
    @Override
    protected void updateSelectedCount() {
        if (selectedPersons == null) {
            return;
        }
        int count = selectedPersons.size();
        if (choiceMode && confirmButton != null) {
            showSelectedCount(selectedDepts, count, confirmButton);
        }
    }

    /**
     * Loader callbacks for the add-contacts request; only userSubmitLoaderId creates a loader, and
     * other ids return null.
     */
    private class ContactAddCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case userSubmitLoaderId:
                    return new DepDataLoader<>(activity, args, String.class, false);
                default:
                    return null;
            }
        }

        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleContactAddResult(loader, data);
        }

        public void onLoaderReset(Loader<TData<String>> loader) {

        }

        /**
         * The loader is destroyed first so a later submission builds a new one. On result 1 it
         * sets the two static flags on BuildPersonActivity and finishes; otherwise it shows msg,
         * then errorMsg, then a fixed failure text, taking the first non-empty one.
         */
        public void handleContactAddResult(Loader<TData<String>> loader,
                                           TData<String> result) {
            loaderManager2.destroyLoader(userSubmitLoaderId);
            progressBar.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                BuildPersonActivity.personAdded = true;
                BuildPersonActivity.hasResult = true;
                activity.finish();
            } else {
                String msg = result.getMsg();
                if (StringUtils2.isEmpty(msg)) {
                    msg = result.getErrorMsg();
                }
                if (StringUtils2.isEmpty(msg)) {
                    msg = "抱歉，添加联系人失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.show(activity, msg);
            }
        }

    }

    /**
     * Holds the multipart body built in showInvalidInput and hands it to the DataLoader created
     * for memberSubmitLoaderId.
     */
    private final class MemberSubmitCallbacks implements LoaderManager.LoaderCallbacks<com.gartetor.loader.Result> {

        MultipartEntity entity;

        MemberSubmitCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public Loader<com.gartetor.loader.Result> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case memberSubmitLoaderId:
                    return new DataLoader(activity, args, entity);
                default:
                    return null;
            }
        }

        public void onLoadFinished(Loader<com.gartetor.loader.Result> loader, com.gartetor.loader.Result data) {
            handleSubmitResult(loader, data);
        }

        public void onLoaderReset(Loader<com.gartetor.loader.Result> loader) {

        }

        /**
         * The raw response is parsed as JSON. result 1 shows msg when present and finishes with
         * RESULT_OK, and a failure shows errorMsg only when present. Any exception, including
         * unparseable or missing data, shows a generic error message from ActivityUtils.
         */
        public void handleSubmitResult(Loader<com.gartetor.loader.Result> loader,
                                       com.gartetor.loader.Result result) {

            loaderManager2.destroyLoader(memberSubmitLoaderId);
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject json = new JSONObject(result.getRawData());
                if (json.optInt("result") == 1) {
                    String msg = json.optString("msg");
                    if (!StringUtils2.isEmpty(msg)) {
                        ToastUtils2.show(activity, msg);
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    String msg = json.optString("errorMsg");
                    if (!StringUtils2.isEmpty(msg)) {
                        ToastUtils2.show(activity, msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.show(activity, ActivityUtils.getErrorMessage(activity, e));
            }
        }
    }

    /**
     * Builds a "users" JSON array with name, phone and email for each person, plus uid except for
     * type 4, and posts it to the add-contacts URL for groupPid through DepDataLoader. The outcome
     * arrives in ContactAddCallbacks.
     */
    protected void loadFlowerData(List<ContactPersonInfo> deptList) {
        loaderManager2.destroyLoader(userSubmitLoaderId);
        progressBar.setVisibility(View.VISIBLE);
        Bundle data = new Bundle();
        List<String> paramName = new ArrayList<>();
        List<Object> paramValue = new ArrayList<>();
        try {
            JSONArray array = new JSONArray();
            for (ContactPersonInfo person : deptList) {
                JSONObject json = new JSONObject();
                if(person.getType() != 4) {
                    json.put("uid", person.getUid());
                }
                json.put("name", person.getName());
                json.put("phone", person.getPhone());
                json.put("email", person.getEmail());

                array.put(json);
            }
            paramName.add("users");
            paramValue.add(array);
            String url;
            if (groupPid == null) {
                groupPid = "";
            }
            url = ApiUrls.getAddContactsUrl(groupPid);

            ArrayList<NameValuePair> params = ApiUrls.buildNameValuePairs(paramName
                    .toArray(new String[]{}), paramValue.toArray(new Object[0]));
            data.putString("url", url);
            data.putSerializable("nameValuePairs", params);
            loaderManager2.initLoader(userSubmitLoaderId, data,
                    new ContactAddCallbacks());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When addPersonOnly is false, the persons are added to personGroup by name and by id as a
     * string; a null result only hides the progress bar. Otherwise the list goes back through
     * ContactSelectionHolder, and the cast holds because the caller passes the ArrayList from
     * getPersonList.
     */
    protected void showPersonResult(List<ContactPersonInfo> deptList) {
        if (!addPersonOnly) {
            groupMemberService.addPersonsToGroup(personGroup.getName(), "" + personGroup.getId(),
                    deptList, new TaskListener() {
                        public void onUpdateProgress(Object progressObject) {

                        }

                        public void onPreExecute() {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        public void onPostExecute(Object result) {
                            progressBar.setVisibility(View.GONE);
                            if (null == result) {
                                return;
                            }
                            TDataList personList = (TDataList) result;
                            if (personList.getResult() == 1) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            } else {
                                String msg = personList.getErrorMsg();
                                if (StringUtils2.isEmpty(msg)) {
                                    msg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                                }
                                ToastUtils2.show(activity, msg);
                            }
                        }
                    });
        } else {
            ContactSelectionHolder.savePersons((ArrayList<ContactPersonInfo>) deptList);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Does nothing without selected persons or a courseId. Persons without a puid are dropped,
     * e.g. three selected with one missing a puid gives a memberInfo array of two. msgContent is
     * sent only with verification, which also chooses the verify URL over the add URL.
     */
    private void showInvalidInput(String msgContent) {
        ArrayList<ContactPersonInfo> deptList = selectedPersons2.getPersonList(11);
        if (deptList == null || deptList.isEmpty() || TextUtils.isEmpty(courseId)) {
            return;
        }
        loaderManager2.destroyLoader(memberSubmitLoaderId);
        try {
            org.json.JSONArray array = new org.json.JSONArray();

            for (ContactPersonInfo person : deptList) {
                org.json.JSONObject userInfo = forwardToPerson(person);
                if (userInfo != null) {
                    array.put(userInfo);
                }
            }
            org.json.JSONObject memberInfo = new org.json.JSONObject();
            memberInfo.put("memberInfo", array);
            String memberInfoJson = memberInfo.toString();

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("classId", new StringBody(classId, Charset.forName("UTF-8")));
            entity.addPart("courseId", new StringBody(courseId, Charset.forName("UTF-8")));
            entity.addPart("memberType", new StringBody(memberType + "", Charset.forName("UTF-8")));
            entity.addPart("needVerification", new StringBody(needVerification + "", Charset.forName("UTF-8")));
            if (needVerification) {
                entity.addPart("msgContent", new StringBody(msgContent, Charset.forName("UTF-8")));
            }
            entity.addPart("memberInfo", new StringBody(memberInfoJson, Charset.forName("UTF-8")));
            String api = needVerification ? ApiUrls.getCourseMemberVerifyUrl() : ApiUrls.getCourseMemberAddUrl();
            Bundle data = new Bundle();
            data.putString("apiUrl", api);
            progressBar.setVisibility(View.VISIBLE);
            loaderManager2.initLoader(memberSubmitLoaderId, data, new MemberSubmitCallbacks(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null person or an empty puid. The "uid" key gets the puid here, unlike
     * loadFlowerData, which sends getUid.
     */
    private org.json.JSONObject forwardToPerson(ContactPersonInfo person) {
        if (person == null || StringUtils2.isEmpty(person.getPuid())) {
            return null;
        }
        try {
            org.json.JSONObject userInfo = new org.json.JSONObject();
            userInfo.put("uid", person.getPuid());
            userInfo.put("uname", person.getUname());
            userInfo.put("name", person.getName());
            userInfo.put("email", person.getEmail());
            userInfo.put("phone", person.getPhone());
            return userInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * In choice mode without onlyChoicePerson, and outside modes 13 and 10, departments count as
     * selections too, e.g. two persons and three departments show 5. The count goes to the search
     * header when there is one, otherwise to the confirm button.
     */
    @Override
    protected void showSelectedCount(ArrayList<ContactsDepartmentInfo> selectedDepts, int selPersons, Button confirmButton) {
        if (choiceMode) {
            if (!onlyChoicePerson) {
                if (mode != ExtraConstants.CODE_13 && mode != ExtraConstants.CODE_10) {
                    if (selectedDepts.size() > 0 || selPersons > 0) {
                        selPersons = selPersons + selectedDepts.size();
                    }
                }
            }
        }
        if (searchHeader != null) {
            searchHeader.setSelectCount(selPersons);
        } else {
            updateButtonState(activity, confirmButton, selPersons);
        }
    }

    /**
     * The label is the same in both states; only the colour and clickability change, so zero
     * selections grey the button and disable it. A null button is ignored.
     */
    private void updateButtonState(Context context, Button confirmButton, int count) {
        if (confirmButton != null) {
            if (count == 0) {
                confirmButton.setTextColor(Color.parseColor("#999999"));
                confirmButton.setText(context.getString(R.string.comment_finish));
                confirmButton.setClickable(false);
            } else {
                confirmButton.setTextColor(Color.parseColor("#0099ff"));
                confirmButton.setText(context.getString(R.string.comment_finish));
                confirmButton.setClickable(true);
            }
        }
    }
}
