/*
 * Shows every member of the user's person groups as one checkable row, reading both the groups and
 * their members from ContactManager. The persons list and the row labels are filled together, so
 * row i always shows persons.get(i), and checked positions are mapped back through that index on
 * confirm. Confirming stores the picks in ContactSelectionHolder, puts them into the result as
 * "selectedItems" with RESULT_OK and finishes the host activity.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.PersonGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks people from the user's person groups (a fragment page, opened with startFragmentForResult).
 * The picks go back both as "selectedItems" and through ContactSelectionHolder; people passed in
 * "selectedItems" start checked.
 */
public class AddMemberActivity extends BaseFragment {

    /**
     * Matches the list rows by index; it is filled in onActivityCreated.
     */
    private final ArrayList<ContactPersonInfo> persons = new ArrayList<>();
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(R.string.contacts_person_group_title);
        layout.addView(title);
        listView = new ListView(getActivity());
        // Multiple choice makes the ListView keep the checked state that returnSelection reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A height of 0 with weight 1 gives the list all the space the title and button leave.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(getActivity());
        confirm.setText(R.string.contacts_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        layout.addView(confirm);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContactManager manager = ContactManager.getInstance(getActivity());
        List<String> rows = new ArrayList<>();
        for (PersonGroup group : manager.getPersonGroups()) {
            for (ContactPersonInfo person : manager.getGroupMembers(group.getId())) {
                // A person found in several groups is listed once, under the first group reached;
                // matching uses ContactPersonInfo.equals.
                if (!persons.contains(person)) {
                    persons.add(person);
                    // The label is the group name, two spaces, then the person's shown name.
                    rows.add(group.getName() + "  " + person.getShowName());
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, rows));
        ArrayList<ContactPersonInfo> selected = getArguments() == null ? null
                : getArguments().<ContactPersonInfo>getParcelableArrayList("selectedItems");
        if (selected != null) {
            for (int i = 0; i < persons.size(); i++) {
                // Pre-checking also uses equals, so a passed-in person checks any listed person
                // equal to it, not only the same object.
                listView.setItemChecked(i, selected.contains(persons.get(i)));
            }
        }
    }

    private void returnSelection() {
        ArrayList<ContactPersonInfo> selected = new ArrayList<>();
        // Positions are walked in list order, so the picks come back in group order, not in the
        // order they were tapped.
        for (int i = 0; i < persons.size(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(persons.get(i));
            }
        }
        ContactSelectionHolder.setSelectedPersons(selected);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selected);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
