/*
 * Backs an expandable contact list whose first group positions are header slots (the department
 * list and an optional single extra person) and whose remaining positions are person groups.
 * refreshHeaders rebuilds the header slots when departments or the extra person change and on
 * every notifyDataSetChanged. All position math subtracts headerCount so that headers always come
 * before person groups. Row binding reads shared mode fields (selectMode, displayMode, listType,
 * sourceType, scene) to decide which buttons, labels and checkboxes show, and sends clicks to a
 * ContactActionListener. Selection lives in selectedPersons and selectedDepartments, which
 * checkbox callbacks, selectAll and deselectAll change in place; setGroups must supply a non-null
 * list before the list view asks for counts.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactGroupUtils;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonGroup;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.loader.ContactInfoLoader;
import com.elnoren.mobile.contacts.widget.DeptItemView;
import com.elnoren.mobile.contacts.widget.PersonItemView;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses can change person rows through the protected getPersonView and bindPersonState, which
 * read the protected mode and selection fields below.
 */
public class ContactsExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Optional. When set, getPersonView takes each person's relation code from it by puid instead
     * of mapping the contact manager's follow state, and it is the only source that can yield code
     * 1.
     */
    protected ContactInfoLoader roleResolver;
    protected Context context;
    /**
     * When true, person rows hide the attention area and show checkboxes, and department rows may
     * show checkboxes unless selectLocked or display mode CODE_7 or CODE_10 applies.
     */
    protected boolean selectMode; //选择模式
    protected int listType;
    protected String currentUid; //当前用户Uid
    protected int displayMode;
    protected ContactActionListener actionListener;
    protected SelectionChangeListener selectionListener;
    protected ContactManager contactsManager;
    /**
     * When true, department rows never show a checkbox, even in select mode; setCheckable writes
     * the inverse of its argument here.
     */
    private boolean selectLocked = false; //选择锁定
    /**
     * Scene 5 hides the person checkbox and, when the adapter level is 1, blanks the department
     * info labels.
     */
    private int scene = 0; // 场景
    /**
     * When non-empty, shown as one header group whose children are the departments; null or empty
     * means there is no department header.
     */
    private List<ContactsDepartmentInfo> departments;
    /**
     * Person groups that follow the headers; getGroupCount calls size() on it, so it must be set
     * before the list view asks for counts.
     */
    private ArrayList<ContactPersonGroup> groups;
    /**
     * Number of filled slots in headerItems, from 0 to 2; group positions below it are headers.
     */
    private int headerCount = 0;
    /**
     * Holds the departments list and/or extraPerson in that order; getChildrenCount and getChild
     * identify a slot by comparing references with those two fields.
     */
    private Object[] headerItems = new Object[2];
    /**
     * Current person selection, with the newest checked person first; setSelectedPersons replaces
     * the reference, so the adapter then edits the caller's list.
     */
    protected ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Selected departments, matched against rows by comparing ids as strings; selectAll and
     * deselectAll iterate it directly, so it must stay non-null.
     */
    private ArrayList<ContactsDepartmentInfo> selectedDepartments = new ArrayList<>();
    /**
     * Recomputed by refreshHeaders only while departments are non-empty; otherwise it keeps its
     * last value.
     */
    private boolean hasGroups = false;
    private boolean showDepartments = true;
    private boolean showGroups = true;
    private boolean deleteMode = false;
    private ContactPersonInfo extraPerson;//特殊成员
    public int displayFlag = 0;
    public int sourceType = 0;
    public int sourceFlag = 0;
    /**
     * Adapter-wide level, checked only together with scene 5; separate from each department's own
     * getLevel.
     */
    private int level = 0;

    /**
     * currentUid is read once here and compared with every person's uid to hide the attention area
     * on the user's own row, so it must be non-null.
     */
    public ContactsExpandableAdapter(Context context) {
        this.context = context;
        contactsManager = ContactManager.getInstance(context);
        currentUid = ApiUrls.getUid(context);
    }
    public void setDisplayFlag(int flag) {
        this.displayFlag = flag;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceFlag(int sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    /**
     * Rebuilds the headers at once, so the extra person gets its own one-child group after any
     * department header.
     */
    public void setExtraPerson(ContactPersonInfo extraPerson) {
        this.extraPerson = extraPerson;
        refreshHeaders();
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setRoleResolver(ContactInfoLoader roleResolver) {
        this.roleResolver = roleResolver;
    }

    public void setShowDepartments(boolean showDepartments) {
        this.showDepartments = showDepartments;
    }

    public void setShowGroups(boolean showGroups) {
        this.showGroups = showGroups;
    }

    /**
     * Also rebuilds the headers. hasGroups is computed from the groups field as it is at this
     * moment, so setting groups first keeps it in step.
     */
    public void setDepartments(List<ContactsDepartmentInfo> departments) {
        this.departments = departments;
        refreshHeaders();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<ContactsDepartmentInfo> getDepartments() {
        return departments;
    }

    /**
     * Does not rebuild the headers; hasGroups and the header slots catch up on the next
     * notifyDataSetChanged.
     */
    public void setGroups(ArrayList<ContactPersonGroup> groups) {
        this.groups = groups;
    }

    public ArrayList<ContactPersonGroup> getGroups() {
        return groups;
    }
    /**
     * Clears both slots, then fills them in a fixed order: the department list if non-empty, then
     * the extra person. Example: 3 departments and an extra person give headerCount 2, with
     * departments at slot 0 and the person at slot 1; with no departments the person moves to slot
     * 0 and headerCount is 1.
     */
    private void refreshHeaders() {
        headerCount = 0;
        for (int i = 0; i < headerItems.length; i++) {
            headerItems[i] = null;
        }
        if (departments != null && !departments.isEmpty()) {
            headerItems[headerCount] = departments;
            headerCount++;
            // hasGroups is only touched inside this branch, so with no departments it keeps
            // whatever an earlier call set.
            if (groups != null && !groups.isEmpty()) {
                hasGroups = true;
            } else {
                hasGroups = false;
            }
        }
        if (extraPerson != null) {
            headerItems[headerCount] = extraPerson;
            headerCount++;
        }
    }

    public int getHeaderCount() {
        return headerCount;
    }

    @Override
    public int getGroupCount() {
        // Example: 2 header slots and 5 person groups give 7 groups.
        return groups.size() + headerCount;
    }

    @Override
    public int getChildrenCount(int i) {
        // Header positions report the department count or exactly one child for the extra person.
        // Later positions map into groups; for in-range positions the subtraction already stays
        // below groups.size(), so the modulo leaves it unchanged. Example: headerCount 1 and
        // position 3 give group 2.
        if (i < headerCount) {
            if (headerItems[i] == departments) {
                return departments.size();
            } else if (headerItems[i] == extraPerson) {
                return 1;
            }
        } else {
            int count = (i - headerCount) % groups.size();
            return groups.get(count).getPersonList().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int i) {
        if (i < headerCount) {
            return headerItems[i];
        } else {
            int count = (i - headerCount) % groups.size();
            return groups.get(count);
        }
    }

    @Override
    public Object getChild(int i, int i1) {
        if (i < headerCount) {
            if (headerItems[i] == departments) {
                // The child position wraps with a modulo on the department list size, while person
                // children below are indexed directly.
                return departments.get(i1 % departments.size());
            } else if (headerItems[i] == extraPerson) {
                return extraPerson;
            }
        } else {
            int count = (i - headerCount) % groups.size();
            return groups.get(count).getPersonList().get(i1);
        }
        return null;
    }

    @Override
    public long getGroupId(int i) {
        // The group id is the position itself, which fits hasStableIds returning false.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Packs group and child into one id: group 3, child 7 gives 3007. Distinct pairs stay
        // distinct while child positions stay below 1000.
        return i * 1000 + i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Applied after the other menu rules in getChildView, so it overrides them on every department
     * row.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public View getGroupView(final int i, boolean b, View view, ViewGroup viewGroup) {
        // Group views are inflated fresh on each call, and the recycled view argument is ignored.
        if (i < headerCount) {
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dept_group, null);
            View itemContainer = rootView.findViewById(R.id.itemContainer);
            // The header container starts hidden and is made visible in the else branch below,
            // when the header is the department list, showDepartments is set and hasGroups is
            // true.
            itemContainer.setVisibility(View.GONE);
            if (listType == ExtraConstants.CODE_20) {
                TextView labelView = (TextView) ViewUtils.findView(rootView, R.id.tv_label);
            }
            if (!showDepartments || !hasGroups || headerItems[i] != departments) {
                if (showGroups && hasGroups && headerItems[i] == groups) {
                    itemContainer.setVisibility(View.VISIBLE);
                }
            } else {
                itemContainer.setVisibility(View.VISIBLE);
            }
            return rootView;
        } else {
            // Each person group shows its head pinyin as the letter label.
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_person_group, null);
            View itemContainer = rootView.findViewById(R.id.itemContainer);
            itemContainer.setVisibility(View.VISIBLE);
            TextView labelView = (TextView) rootView.findViewById(R.id.tv_label);
            ContactPersonGroup group = (ContactPersonGroup) getGroup(i);
            labelView.setText(group.getHeadPinyin());
            View labelLayout = rootView.findViewById(R.id.ll_label0);
            // The first person group (position equal to headerCount) keeps the extra layout
            // ll_label0 when groups exist and are shown, and hides only the letter if it is empty.
            // Any other group with a non-empty head pinyin hides ll_label0, and one with an empty
            // head pinyin hides its whole container.
            if (!hasGroups || !showGroups || i != headerCount) {
                if (StringUtils2.isEmpty(group.getHeadPinyin())) {
                    itemContainer.setVisibility(View.GONE);
                } else {
                    labelLayout.setVisibility(View.GONE);
                }
            } else {
                labelLayout.setVisibility(View.VISIBLE);
                if (StringUtils2.isEmpty(group.getHeadPinyin())) {
                    labelView.setVisibility(View.GONE);
                }
            }
            return rootView;
        }
    }

    @Override
    public View getChildView(final int i, final int i1, boolean b, View view, ViewGroup viewGroup) {
        // getChild decides the row type: department objects get a DeptItemView, and any other
        // object is cast to ContactPersonInfo.
        Object data = getChild(i, i1);
        if (data instanceof ContactsDepartmentInfo) {
            final DeptItemView deptItemView;
            // A recycled view is reused only if it is already a DeptItemView; otherwise a new one
            // is inflated.
            if (view == null || !(view instanceof DeptItemView)) {
                deptItemView = (DeptItemView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contacts_dept, null);
            } else {
                deptItemView = (DeptItemView) view;
            }
            final ContactsDepartmentInfo info = (ContactsDepartmentInfo) data;
            deptItemView.setDepartmentInfo(info);

            // Level-1 departments: with sourceType 2 and list type CODE_20, the chat and setting
            // buttons and the unread dots show outside select mode, and in select mode the buttons
            // give way to an empty info label. Other level-1 cases hide the chat button and show
            // the info label in select mode. Because rows are reused, any widget a branch leaves
            // unset keeps its state from an earlier binding.
            if (info.getLevel() == 1) {
                if (sourceType == 2 && listType == ExtraConstants.CODE_20) {
                    if (selectMode) {
                        deptItemView.chatButton.setVisibility(View.GONE);
                        deptItemView.settingButton.setVisibility(View.GONE);
                        deptItemView.infoLabel.setText("");
                        deptItemView.infoLabel.setVisibility(View.VISIBLE);
                    } else {
                        deptItemView.chatButton.setVisibility(View.VISIBLE);
                        deptItemView.settingButton.setVisibility(View.VISIBLE);
                        deptItemView.infoLabel.setText("");
                        deptItemView.infoLabel.setVisibility(View.GONE);
                        if (info.getChatUnreadCount() > 0) {
                            deptItemView.chatUnreadView.setVisibility(View.VISIBLE);
                        } else {
                            deptItemView.chatUnreadView.setVisibility(View.GONE);
                        }

                        if (info.getGroupUnreadCount() > 0) {
                            deptItemView.groupUnreadView.setVisibility(View.VISIBLE);
                        } else {
                            deptItemView.groupUnreadView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (selectMode) {
                        deptItemView.chatUnreadView.setVisibility(View.GONE);
                        deptItemView.groupUnreadView.setVisibility(View.GONE);
                        deptItemView.chatButton.setVisibility(View.GONE);
                        deptItemView.infoLabel.setVisibility(View.VISIBLE);
                    } else {
                        deptItemView.chatButton.setVisibility(View.VISIBLE);
                        deptItemView.settingButton.setVisibility(View.VISIBLE);
                        deptItemView.infoLabel.setText("");
                        deptItemView.infoLabel.setVisibility(View.GONE);
                    }
                }
            } else {
                // Departments below level 1 follow the same select-mode switch outside list type
                // CODE_20. In CODE_20 the unread dots and the chat button are hidden and the info
                // label is shown whatever the mode.
                if (listType != ExtraConstants.CODE_20) {
                    if (selectMode) {
                        deptItemView.chatUnreadView.setVisibility(View.GONE);
                        deptItemView.groupUnreadView.setVisibility(View.GONE);
                        deptItemView.chatButton.setVisibility(View.GONE);
                        deptItemView.infoLabel.setVisibility(View.VISIBLE);
                    } else {
                        deptItemView.chatButton.setVisibility(View.VISIBLE);
                        deptItemView.settingButton.setVisibility(View.VISIBLE);
                        deptItemView.infoLabel.setText("");
                        deptItemView.infoLabel.setVisibility(View.GONE);
                    }
                } else {
                    deptItemView.chatUnreadView.setVisibility(View.GONE);
                    deptItemView.groupUnreadView.setVisibility(View.GONE);
                    deptItemView.chatButton.setVisibility(View.GONE);
                    deptItemView.infoLabel.setVisibility(View.VISIBLE);
                }
            }

            // Runs after the level rules, so scene 5 at adapter level 1 blanks the info label
            // whatever those rules set.
            if(scene == 5 && getLevel()==1){
                deptItemView.infoLabel.setText("");
                deptItemView.infoLabel.setVisibility(View.GONE);
            }

            bindDeptClicks(deptItemView, info);
            // In select mode, except in display modes CODE_7 and CODE_10, a tap on the row content
            // goes to onDeptItemClick, the same callback as the top button.
            if (selectMode && displayMode != ExtraConstants.CODE_7&&displayMode != ExtraConstants.CODE_10) {
                deptItemView.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onDeptItemClick(deptItemView);
                        }
                    }
                });
            }
            // Display mode CODE_8 hides the info label after all the earlier rules have run.
            if (displayMode == ExtraConstants.CODE_8) {
                deptItemView.infoLabel.setVisibility(View.GONE);
            }
            // Menu flags go to setMenuVisible in a fixed order. Deletable rows get all three flags
            // and a delete label, custom rows (custom 1) get the last two and a quit label, and
            // other rows get only the last. Display mode CODE_5 then forces the last-only layout,
            // and deleteMode, applied last, overrides both.
            if (info.isCanDel()) {
                deptItemView.setMenuVisible(true, true, true);
                deptItemView.deleteButton.setText(R.string.common_delete);
            } else if (info.getCustom() == 1) {
                deptItemView.setMenuVisible(false, true, true);
                deptItemView.deleteButton.setText(R.string.grouplist_Quit);
            } else {
                deptItemView.setMenuVisible(false, false, true);
            }

            if (displayMode == ExtraConstants.CODE_5) {
                deptItemView.setMenuVisible(false, false, true);
            }
            if (deleteMode) {
                deptItemView.setMenuVisible(true, true, false);
                deptItemView.deleteButton.setText(R.string.common_delete);
            }

            // The edit button text changes only when the department config has a circle id. A
            // creator match with the view's userId sets the first extra-menu flag. List types
            // other than CODE_20 hide the extra menu, and CODE_20 without sourceType 2 makes no
            // extra-menu call.
            if (sourceType == 2 && listType == ExtraConstants.CODE_20) {
                if (info.getDeptConfig() != null && !TextUtils.isEmpty(info.getDeptConfig().getCircleid())) {
                    deptItemView.editButton.setText("小组");
                }

                if (info.getCustom() == 1 && info.getCreatorid() == deptItemView.userId) {
                    deptItemView.setExtraMenuVisible(true, true, false, 1);
                } else {
                    deptItemView.setExtraMenuVisible(false, true, false, 1);
                }
            } else if (listType != ExtraConstants.CODE_20) {
                deptItemView.setExtraMenuVisible(false, false, false, 1);
            }

            // The department checkbox shows only in select mode, when selection is not locked and
            // the display mode is neither CODE_7 nor CODE_10. The checkbox is first reset to
            // unchecked, then ticked if any selected department's id, compared as a string, equals
            // this row's id.
            if (selectMode && !selectLocked&&displayMode != ExtraConstants.CODE_7&&displayMode != ExtraConstants.CODE_10) {
                deptItemView.setSelect(true);
                deptItemView.setDeptChecked(false);
                if (selectedDepartments != null) {
                    for (ContactsDepartmentInfo item : selectedDepartments) {
                        if (("" + item.getId()).equals(info.getId())) {
                            deptItemView.setDeptChecked(true);
                            break;
                        }
                    }
                }
            } else {
                deptItemView.setSelect(false);
            }
            return deptItemView;
        } else {
            ContactPersonInfo contactPersonInfo = (ContactPersonInfo) data;
            // Person rows are built by the overridable getPersonView.
            return getPersonView(contactPersonInfo, view);
        }
    }

    /**
     * Builds or reuses a person row: it resolves a relation code, decides the attention area, sets
     * the check callback, then binds the data and the checkbox state. Inflation uses the adapter's
     * context, not the parent's.
     */
    protected View getPersonView(final ContactPersonInfo contactPersonInfo, View view) {
        final PersonItemView personItemView;
        if (view == null || !(view instanceof PersonItemView)) {
            personItemView = (PersonItemView) LayoutInflater.from(context).inflate(R.layout.item_person, null);
        } else {
            personItemView = (PersonItemView) view;
        }

        personItemView.setActionVisibility(false, contactPersonInfo.isCanDel());
        bindPersonClicks(personItemView, contactPersonInfo);
        int status = 0;
        boolean show = false;
        // Relation code: the roleResolver by puid if one is set; otherwise the follow state by
        // uid, mapped 1 to 2, 2 to 3 and anything else to 0. Codes 2 and 3 set show, which
        // bindPersonStrict receives as 1.
        if (roleResolver != null) {
            status = roleResolver.getRelation(contactPersonInfo.getPuid());
        } else {
            status = contactsManager.getFollowState(contactPersonInfo.getUid());
            if (status == 1)
            {
                status = 2;
            } else if (status == 2) {
                status = 3;
            } else {
                status = 0;
            }
        }
        if (status == 2 || status == 3) {
            show = true;
        }
        // The attention area appears only outside select mode, outside display mode CODE_11, and
        // on rows other than the current user's.
        if (displayMode != ExtraConstants.CODE_11 && !selectMode && !currentUid.equals(contactPersonInfo.getUid())) {
            personItemView.attentionLabel.setVisibility(View.VISIBLE);
            personItemView.attentionLayout.setVisibility(View.VISIBLE);
            // A person whose own status is 2 (separate from the relation code) gets an invite
            // label when a phone or an email exists, and no attention area when both are empty.
            // Every other person is bound by relation code.
            if (contactPersonInfo.getStatus() == 2) {
                if (StringUtils2.isEmpty(contactPersonInfo.getPhone()) == true && StringUtils2.isEmpty(contactPersonInfo.getEmail()) == true) {
                    personItemView.attentionLabel.setVisibility(View.GONE);
                    personItemView.attentionLayout.setVisibility(View.GONE);
                } else {
                    personItemView.attentionLabel.setBackgroundResource(R.drawable.blue_btn_border_5);
                    personItemView.attentionLabel.setTextColor(context.getResources().getColor(R.color.normal_blue));
                    personItemView.attentionLabel.setText(context.getString(R.string.pcenter_message_addfirend_invite));
                    personItemView.attentionLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the label's click is throttled by isFastClick; the layout's
                            // click below calls onInviteClick directly.
                            if (CommonUtils.isFastClick()) {
                                return;
                            }
                            if (actionListener != null) {
                                actionListener.onInviteClick(contactPersonInfo);
                            }
                            return;
                        }
                    });
                    personItemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onInviteClick(contactPersonInfo);
                            }
                            return;
                        }
                    });
                }
            } else {
                bindPersonState(personItemView, contactPersonInfo, status);
            }
            // Display mode CODE_5 hides the action buttons and the attention area after they have
            // been bound.
            if (displayMode == ExtraConstants.CODE_5) {
                personItemView.setActionVisibility(false, false);
                personItemView.attentionLabel.setVisibility(View.GONE);
                personItemView.attentionLayout.setVisibility(View.GONE);
            }
        } else {
            personItemView.attentionLabel.setVisibility(View.GONE);
            personItemView.attentionLayout.setVisibility(View.GONE);
        }

        // Replaced on every bind. Persons with a null or empty uid are ignored.
        personItemView.setPersonItemListener(new PersonItemView.PersonItemListener() {
            @Override
            public void onPersonChecked(ContactPersonInfo info, boolean isChecked) {
                if (info == null || StringUtils2.isEmpty(info.getUid())) {
                    return;
                }
                if (selectedPersons != null) {
                    // Unchecking removes the first selected entry with the same uid. Checking
                    // inserts at index 0 without a duplicate check. The selection listener then
                    // receives the adapter's own list.
                    if (!isChecked) {
                        for (int i = 0; i < selectedPersons.size(); i++) {
                            String uid = selectedPersons.get(i).getUid();
                            if (info.getUid().equals(uid)) {
                                selectedPersons.remove(i);
                                break;
                            }
                        }
                    } else {
                        // 添加到列表最前面
                        selectedPersons.add(0, info);
                    }
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedPersons);
                    }
                }
            }
        });
        // Checkbox visibility follows selectMode, but scene 5 hides it afterwards regardless.
        personItemView.setSelect(selectMode);
        if(scene == 5){
            personItemView.selectCheckBox.setVisibility(View.GONE);
        }
        personItemView.bindPersonStrict(contactPersonInfo, show ? 1 : 0, sourceFlag);
        personItemView.setExtraVisible(false);
        // In select mode, a puid found in selectedPersons shows the checked drawable. Failing
        // that, a puid in checkedPersons shows the preselected drawable without changing the
        // checked flag; otherwise the box is unchecked. The match here is by puid, while the check
        // callback above adds and removes by uid.
        if (selectMode) {
            if (isPersonChecked(contactPersonInfo.getPuid(), 0)) {
                personItemView.selectCheckBox.setChecked(true);
                personItemView.selectCheckBox.setButtonDrawable(R.drawable.group_member_checked);
            } else if (isPersonChecked(contactPersonInfo.getPuid(), 1)) {
                personItemView.selectCheckBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else {
                personItemView.selectCheckBox.setChecked(false);
                personItemView.selectCheckBox.setButtonDrawable(R.drawable.state_unchecked);
            }
        }
        return personItemView;
    }

    /**
     * Codes 2 and 3 draw a gray label with one of two added texts and report onAttentionClick with
     * false. Any other code draws a blue add-friend label and reports true. Only the gray state
     * throttles clicks with isFastClick. Code 1 alone shows attentionMeLabel, and the contact
     * manager mapping in getPersonView never produces 1.
     */
    protected void bindPersonState(PersonItemView personItemView, final ContactPersonInfo contactPersonInfo, int personState) {
        if (personState == 2 || personState == 3) {
            if (personState == 2) {
                personItemView.attentionLabel.setText(context.getString(R.string.pcenter_message_addfirend_Added));
            } else {
                personItemView.attentionLabel.setText(R.string.persioninfo_added_friend);
            }
            personItemView.attentionLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onAttentionClick(contactPersonInfo, false);
                    }
                }
            });

            personItemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onAttentionClick(contactPersonInfo, false);
                    }
                }
            });

            personItemView.attentionLabel.setBackgroundResource(R.drawable.gray_btn_border_5);
            personItemView.attentionLabel.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            personItemView.attentionLabel.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            personItemView.attentionLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAttentionClick(contactPersonInfo, true);
                    }
                }
            });
            personItemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAttentionClick(contactPersonInfo, true);
                    }
                }
            });
            personItemView.attentionLabel.setBackgroundResource(R.drawable.blue_btn_border_5);
            personItemView.attentionLabel.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }

        if (personState == 1) {
            personItemView.attentionMeLabel.setVisibility(View.VISIBLE);
        } else {
            personItemView.attentionMeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the invite and delete listeners on every bind, so a reused row reports the current
     * person.
     */
    private void bindPersonClicks(PersonItemView personItemView,
                                  final ContactPersonInfo contactPersonInfo) {
        personItemView.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onInviteClick(contactPersonInfo);
                }
            }
        });
        personItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPersonDeleteClick(contactPersonInfo);
                }
            }
        });
    }

    /**
     * Sets the department button listeners on every bind, so a reused row reports the current
     * department. The edit and setting buttons both go to onDeptEditClick, and the top button goes
     * to onDeptItemClick.
     */
    private void bindDeptClicks(final DeptItemView deptItemView, final ContactsDepartmentInfo contactsDepartmentInfo) {
        deptItemView.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeptInviteClick(contactsDepartmentInfo);
                }
            }
        });

        deptItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeptDeleteClick(contactsDepartmentInfo);
                }
            }
        });

        deptItemView.topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeptItemClick(deptItemView);
                }
            }
        });

        deptItemView.memberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeptMemberClick(contactsDepartmentInfo);
                }
            }
        });

        deptItemView.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeptEditClick(contactsDepartmentInfo);
                }
            }
        });

        deptItemView.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeptEditClick(contactsDepartmentInfo);
                }
            }
        });

        // The chat button calls onDeptChatClick when sourceType is 2; otherwise, outside list type
        // CODE_20, it calls onDeptMemberClick. With sourceType other than 2 and list type CODE_20,
        // the chat button gets no listener here.
        if (sourceType == 2) {
            deptItemView.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDeptChatClick(contactsDepartmentInfo);
                    }
                }
            });
        } else if (listType != ExtraConstants.CODE_20) {
            deptItemView.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDeptEditClick(contactsDepartmentInfo);
                    }
                }
            });

            deptItemView.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDeptMemberClick(contactsDepartmentInfo);
                    }
                }
            });
        }
    }

    // type 0,选人，1默认选中
    protected boolean isPersonChecked(String puid, int type) {
        // Linear scan by puid; an empty puid or a null list gives false. Any type other than 0
        // reads checkedPersons.
        if (type == 0) {
            if (TextUtils.isEmpty(puid) || selectedPersons == null) return false;
            for (ContactPersonInfo info : selectedPersons) {
                if (puid.equals(info.getPuid())) {
                    return true;
                }
            }
        } else {
            if (TextUtils.isEmpty(puid) || checkedPersons == null) return false;
            for (ContactPersonInfo info : checkedPersons) {
                if (puid.equals(info.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Preselected persons, drawn with their own drawable in select mode. They are not part of
     * selectedPersons and are not counted by isAllSelected.
     */
    private ArrayList<ContactPersonInfo> checkedPersons = new ArrayList<>();

    public void setCheckedPersons(ArrayList<ContactPersonInfo> checkedPersons) {
        this.checkedPersons = checkedPersons;
    }

    /**
     * With departments present, every department id must be in selectedDepartments. Then every
     * person from the groups, plus extraPerson, must have a uid match in selectedPersons. With no
     * departments and no persons the result is true. Example: 2 departments both selected and 3
     * persons with 1 selected return false at the first unmatched person.
     */
    public boolean isAllSelected() {
        List<ContactPersonInfo> allPersons = null;
        if (departments != null && !departments.isEmpty()) {
            if (selectedDepartments == null || selectedDepartments.isEmpty()) {
                return false;
            } else {
                for (ContactsDepartmentInfo item : departments) {
                    boolean checked = false;
                    for (ContactsDepartmentInfo selectedItem : selectedDepartments) {
                        if (("" + selectedItem.getId()).equals(item.getId())) {
                            checked = true;
                            break;
                        }
                    }
                    if (!checked) return false;
                }
            }
        }
        // extraPerson is counted like any group member.
        allPersons = ContactGroupUtils.collectPersons(groups);
        if (extraPerson != null) {
            allPersons.add(extraPerson);
        }
        if (!allPersons.isEmpty()) {
            if (selectedPersons == null || selectedPersons.isEmpty()) {
                return false;
            } else {
                for (ContactPersonInfo item : allPersons) {
                    boolean checked = false;
                    for (ContactPersonInfo selectedItem : selectedPersons) {
                        if (selectedItem.getUid().equals(item.getUid())) {
                            checked = true;
                            break;
                        }
                    }
                    if (!checked) return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds each missing department and person, matched by id string and by uid, so repeated calls
     * add no duplicates. It then refreshes the rows but does not call the selection listener.
     */
    public void selectAll() {
        List<ContactPersonInfo> allPersons = null;
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo item : departments) {
                boolean checked = false;
                for (ContactsDepartmentInfo selectedItem : selectedDepartments) {
                    if (("" + selectedItem.getId()).equals(item.getId())) {
                        checked = true;
                        break;
                    }
                }
                if (!checked) {
                    selectedDepartments.add(item);
                }
            }
        }
        allPersons = ContactGroupUtils.collectPersons(groups);
        if (extraPerson != null) {
            allPersons.add(extraPerson);
        }
        if (!allPersons.isEmpty()) {
            for (ContactPersonInfo item : allPersons) {
                boolean checked = false;
                for (ContactPersonInfo selectedItem : selectedPersons) {
                    if (selectedItem.getUid().equals(item.getUid())) {
                        checked = true;
                        break;
                    }
                }
                if (!checked) {
                    selectedPersons.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For each department and person, removes the first matching selected entry. The break after
     * each remove is needed, because going on with a for-each after removing from the same list
     * can throw ConcurrentModificationException. Selections that are not in the current data stay
     * selected.
     */
    public void deselectAll() {
        List<ContactPersonInfo> allPersons = null;
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo item : departments) {
                for (ContactsDepartmentInfo selectedItem : selectedDepartments) {
                    if (("" + selectedItem.getId()).equals(item.getId())) {
                        selectedDepartments.remove(selectedItem);
                        break;
                    }
                }
            }
        }
        allPersons = ContactGroupUtils.collectPersons(groups);
        if (extraPerson != null) {
            allPersons.add(extraPerson);
        }
        if (!allPersons.isEmpty()) {
            for (ContactPersonInfo item : allPersons) {
                for (ContactPersonInfo selectedItem : selectedPersons) {
                    if (selectedItem.getUid().equals(item.getUid())) {
                        selectedPersons.remove(selectedItem);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        refreshHeaders();
        super.notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind; no notification is sent.
     */
    public void setSelectMode(boolean selectMode) {

        this.selectMode = selectMode;
    }

    /** Whether department rows can be checked (ContactSelectFragment's name for the lock). */
    public void setCheckable(boolean checkable) {
        setSelectLocked(!checkable);
    }

    public void setSelectLocked(boolean selectLocked) {
        this.selectLocked = selectLocked;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * Keeps the given list itself, so checkbox callbacks, selectAll and deselectAll then change
     * the caller's list.
     */
    public void setSelectedPersons(ArrayList<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    /**
     * Kept by reference; selectAll and deselectAll iterate it without a null check.
     */
    public void setSelectedDepartments(ArrayList<ContactsDepartmentInfo> selectedDepartments) {
        this.selectedDepartments = selectedDepartments;
    }

    public void setSelectionListener(SelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }


    public void setActionListener(ContactActionListener listener) {
        this.actionListener = listener;
    }
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Row action callbacks. Every click handler checks for a null listener, so none fire until
     * setActionListener is called.
     */
    public interface ContactActionListener {
        void onDeptInviteClick(ContactsDepartmentInfo info);

        void onDeptDeleteClick(ContactsDepartmentInfo info);

        void onDeptMemberClick(ContactsDepartmentInfo info);

        void onDeptEditClick(ContactsDepartmentInfo info);

        void onDeptChatClick(ContactsDepartmentInfo info);

        void onDeptItemClick(DeptItemView deptItemView);

        void onAttentionClick(ContactPersonInfo contactPersonInfo, boolean attention);

        void onInviteClick(ContactPersonInfo contactPersonInfo);

        void onPersonStateChanged(ContactPersonInfo contactPersonInfo, boolean attention);

        void onPersonDeleteClick(ContactPersonInfo contactPersonInfo);

        void onPersonClick(ContactPersonInfo contactPersonInfo);
    }

    /**
     * Receives the adapter's live selectedPersons list after each checkbox change.
     */
    public interface SelectionChangeListener {
        void onSelectionChanged(List<ContactPersonInfo> selected);
    }
}
