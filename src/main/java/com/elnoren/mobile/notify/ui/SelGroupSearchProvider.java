package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks receivers by name: the user's groups (unless "onlyChoicePerson") and the contacts whose
 * name matches the keyword. The extras "selectedItems" (persons) and "selectedGroupItems"
 * (groups) come in checked and go back, as chosen, with RESULT_OK. On a search screen the
 * screen's confirm button returns them; opened on its own, its own button does.
 */
public class SelGroupSearchProvider extends Fragment implements SearchFragment {

    private final List<Object> items = new ArrayList<>();
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    private ArrayList<Group> selectedGroups = new ArrayList<>();
    private boolean onlyChoicePerson;
    private String keyword = "";
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private SearchCallback searchListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ArrayList<ContactPersonInfo> persons = args.getParcelableArrayList("selectedItems");
        ArrayList<Group> groups = args.getParcelableArrayList("selectedGroupItems");
        if (persons != null) {
            selectedPersons = new ArrayList<>(persons);
        }
        if (groups != null) {
            selectedGroups = new ArrayList<>(groups);
        }
        onlyChoicePerson = args.getBoolean("onlyChoicePerson", false);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(items.get(position), listView.isItemChecked(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (!(getActivity() instanceof BaseGroupSearchActivity)) {
            Button confirm = new Button(getContext());
            confirm.setText(android.R.string.ok);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchClick();
                }
            });
            root.addView(confirm);
        }
        if (!onlyChoicePerson) {
            GroupManager.getInstance(getContext()).loadGroups(getContext(), new GroupManager.LoadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(boolean success, String msg) {
                    refresh();
                }
            });
        }
        refresh();
        return root;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
        if (adapter != null) {
            refresh();
        }
    }

    @Override
    public void setSearchListener(SearchCallback listener) {
        searchListener = listener;
    }

    @Override
    public void onSearchClick() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selectedPersons);
        data.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void refresh() {
        if (getContext() == null) {
            return;
        }
        items.clear();
        adapter.clear();
        if (!onlyChoicePerson) {
            for (Group group : GroupManager.getInstance(getContext()).getGroups()) {
                if (group.getName() != null && group.getName().contains(keyword)) {
                    items.add(group);
                    adapter.add(group.getName());
                }
            }
        }
        if (keyword.length() > 0) {
            for (ContactPersonInfo person : ContactManager.getInstance(getContext()).search(keyword, false)) {
                items.add(person);
                adapter.add(person.getName());
            }
        }
        for (int i = 0; i < items.size(); i++) {
            listView.setItemChecked(i, indexOf(items.get(i)) >= 0);
        }
    }

    private void toggle(Object item, boolean checked) {
        int index = indexOf(item);
        if (item instanceof Group) {
            if (checked && index < 0) {
                selectedGroups.add((Group) item);
            } else if (!checked && index >= 0) {
                selectedGroups.remove(index);
            }
        } else {
            if (checked && index < 0) {
                selectedPersons.add((ContactPersonInfo) item);
            } else if (!checked && index >= 0) {
                selectedPersons.remove(index);
            }
        }
        if (searchListener != null) {
            searchListener.onSearchItemSelected(selectedGroups.size() + selectedPersons.size());
        }
    }

    /** The position of item among the chosen ones of its kind, matched by id, or -1. */
    private int indexOf(Object item) {
        if (item instanceof Group) {
            for (int i = 0; i < selectedGroups.size(); i++) {
                if (selectedGroups.get(i).getId() != null && selectedGroups.get(i).getId().equals(((Group) item).getId())) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < selectedPersons.size(); i++) {
                if (selectedPersons.get(i).getPuid() != null && selectedPersons.get(i).getPuid().equals(((ContactPersonInfo) item).getPuid())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
