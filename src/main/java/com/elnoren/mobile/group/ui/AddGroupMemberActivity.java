package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.dao.ContactsDepartmentStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks people (and, unless "onlyChoicePerson" is set, departments) from the locally stored
 * organization tree. Tapping a department opens it; checking a row selects it. The people given in
 * "selectedItems" and the departments in "selectedDeptItems" start checked, and the whole
 * selection goes back under the same two keys.
 */
public class AddGroupMemberActivity extends AppBaseActivity {

    /**
     * People are matched by List.contains and remove, that is by equals.
     */
    private final ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Departments are matched by id (indexOfDept), not by object.
     */
    private final ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    /** The departments opened, from the top; empty at the top level. */
    private final ArrayList<ContactsDepartmentInfo> path = new ArrayList<>();
    /**
     * The current level's departments first, then its people; a single adapter shows both kinds.
     */
    private final List<Object> rows = new ArrayList<>();
    private boolean onlyChoicePerson;
    private RowAdapter adapter;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onlyChoicePerson = intent.getBooleanExtra("onlyChoicePerson", false);
        ArrayList<ContactPersonInfo> persons = intent.getParcelableArrayListExtra("selectedItems");
        if (persons != null) {
            selectedPersons.addAll(persons);
        }
        ArrayList<ContactsDepartmentInfo> depts = intent.getParcelableArrayListExtra("selectedDeptItems");
        // With onlyChoicePerson set, the given departments are dropped, so the result holds no
        // departments.
        if (depts != null && !onlyChoicePerson) {
            selectedDepts.addAll(depts);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        layout.addView(titleView);
        ListView listView = new ListView(this);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a department opens it; tapping a person toggles their selection.
                onRowClick(rows.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = rows.get(position);
                // Only a long press on a department selects it. For people, returning false leaves
                // the press unhandled.
                if (row instanceof ContactsDepartmentInfo && !onlyChoicePerson) {
                    toggleDept((ContactsDepartmentInfo) row);
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
        // Height 0 with weight 1 lets the list fill the space between the title and the button.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText(R.string.add_member_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
        showLevel();
    }

    /** Fills the list with the opened department's sub-departments and people. */
    private void showLevel() {
        rows.clear();
        ContactsDepartmentStore deptStore = ContactsDepartmentStore.getInstance(this);
        ContactManager personStore = ContactManager.getInstance(this);
        // The top level shows the root departments and all people.
        if (path.isEmpty()) {
            titleView.setText(R.string.add_member_title);
            rows.addAll(deptStore.getRootDepts(true));
            rows.addAll(personStore.getAllPersons(true));
        } else {
            ContactsDepartmentInfo dept = path.get(path.size() - 1);
            titleView.setText(dept.getName());
            rows.addAll(deptStore.getChildren(dept.getId()));
            rows.addAll(personStore.getPersons(dept.getCustom() == 1 ? "17" : "16", dept.getId()));
        }
        adapter.notifyDataSetChanged();
    }

    private void onRowClick(Object row) {
        if (row instanceof ContactsDepartmentInfo) {
            path.add((ContactsDepartmentInfo) row);
            showLevel();
        } else {
            ContactPersonInfo person = (ContactPersonInfo) row;
            // remove returns false when the person was not selected, so this one step toggles.
            if (!selectedPersons.remove(person)) {
                selectedPersons.add(person);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleDept(ContactsDepartmentInfo dept) {
        // Matched by id because departments passed in through the intent are different objects
        // from those in rows.
        int index = indexOfDept(dept);
        if (index >= 0) {
            selectedDepts.remove(index);
        } else {
            selectedDepts.add(dept);
        }
    }

    private int indexOfDept(ContactsDepartmentInfo dept) {
        for (int i = 0; i < selectedDepts.size(); i++) {
            String id = selectedDepts.get(i).getId();
            // A selected department with a null id never matches.
            if (id != null && id.equals(dept.getId())) {
                return i;
            }
        }
        return -1;
    }

    private void returnSelection() {
        Intent data = new Intent();
        // Returns the whole selection, including choices made on other levels.
        data.putParcelableArrayListExtra("selectedItems", selectedPersons);
        data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first climbs one level. Only at the top does it leave the screen, without setting a
        // result.
        if (path.isEmpty()) {
            super.onBackPressed();
        } else {
            path.remove(path.size() - 1);
            showLevel();
        }
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the level changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row uses the same layout, so a recycled view is always a CheckedTextView.
            CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
            Object row = rows.get(position);
            if (row instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo dept = (ContactsDepartmentInfo) row;
                // " >" marks a department row, which opens when tapped.
                view.setText(dept.getName() + " >");
                view.setChecked(indexOfDept(dept) >= 0);
            } else {
                ContactPersonInfo person = (ContactPersonInfo) row;
                view.setText(person.getName());
                view.setChecked(selectedPersons.contains(person));
            }
            return view;
        }
    }
}
