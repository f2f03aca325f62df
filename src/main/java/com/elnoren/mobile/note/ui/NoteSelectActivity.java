/*
 * Shows three radio tabs above a multiple-choice list and rebuilds the list whenever the checked
 * tab changes, using GroupManager's groups, ContactManager's person groups or all contacts. The
 * items field holds the shown tab's objects in list order, so position i of the ListView is
 * items.get(i). Both preselection and the result use the key at KEYS[tab - 1], and each switch
 * resets the checks to the incoming selection, so only the shown tab's choices are returned. When
 * loadGroups completes, the group tab is redrawn if it is still the one shown.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks who may read a notebook, one kind at a time: tab 1 the user's groups, 2 person groups,
 * 3 contacts. The extras "selectedGroupItems", "selectPersonGroups" and "selectedItems" come in
 * checked; OK returns RESULT_OK with the shown tab's list under the same key and "isFromGroup"
 * set to the tab.
 */
public class NoteSelectActivity extends AppBaseActivity {

    /**
     * Indexed by tab - 1: tab 1 is groups, 2 is person groups and 3 is contacts.
     */
    private static final String[] KEYS = {"selectedGroupItems", "selectPersonGroups", "selectedItems"};

    private ListView listView;
    /**
     * The objects behind the shown rows, in the same order as the adapter's names.
     */
    private final List<Parcelable> items = new ArrayList<>();
    /**
     * Starts at 1 to match the first tab, which onCreate checks.
     */
    private int tab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RadioGroup tabs = new RadioGroup(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        int[] titles = {R.string.notebook_edit_group, R.string.notebook_edit_persongroup, R.string.note_select_persons};
        for (int i = 0; i < titles.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids 1 to 3 double as tab numbers, so checkedId can go straight to showTab.
            button.setId(i + 1);
            button.setText(titles[i]);
            tabs.addView(button);
        }
        root.addView(tabs);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button okButton = new Button(this);
        okButton.setText(R.string.note_list_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        root.addView(okButton);
        setContentView(root);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        // Checking the first tab after the listener is set makes it draw through showTab.
        tabs.check(1);
        GroupManager.getInstance(this).loadGroups(this, new GroupManager.LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(boolean success, String msg) {
                // Redraws only while the group tab is still selected. The success flag is ignored,
                // so the tab is rebuilt from whatever groups the manager holds, and its checks are
                // reset to the incoming selection.
                if (tab == 1 && !isFinishing()) {
                    showTab(1);
                }
            }
        });
    }

    private void showTab(int tab) {
        this.tab = tab;
        items.clear();
        List<String> names = new ArrayList<>();
        if (tab == 1) {
            for (Group group : GroupManager.getInstance(this).getGroups()) {
                items.add(group);
                names.add(group.getName());
            }
        } else if (tab == 2) {
            for (PersonGroup group : ContactManager.getInstance(this).getPersonGroups()) {
                items.add(group);
                names.add(group.getName());
            }
        } else {
            for (ContactPersonInfo person : ContactManager.getInstance(this).getAllPersons(false)) {
                items.add(person);
                names.add(person.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Preselection always comes from the launching intent, not from checks made on screen, so
        // switching away and back restores the incoming selection.
        List<Parcelable> selected = getIntent().getParcelableArrayListExtra(KEYS[tab - 1]);
        for (int i = 0; i < items.size(); i++) {
            // Matching uses a typed id rather than equals, so a passed-in copy of an item is still
            // checked.
            listView.setItemChecked(i, selected != null && indexOf(selected, items.get(i)) >= 0);
        }
    }

    private void returnSelection() {
        ArrayList<Parcelable> selected = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(items.get(i));
            }
        }
        Intent data = new Intent();
        // The tab number tells the caller which key carries the list.
        data.putExtra("isFromGroup", tab);
        data.putParcelableArrayListExtra(KEYS[tab - 1], selected);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The position of item in list, matched by id (puid for persons), or -1. */
    private static int indexOf(List<Parcelable> list, Parcelable item) {
        for (int i = 0; i < list.size(); i++) {
            // A linear scan in which the first match wins.
            if (idOf(list.get(i)).equals(idOf(item))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The prefix keeps ids of different kinds apart; for example, group 5 and person group 5 give
     * "g5" and "p5".
     */
    private static String idOf(Parcelable item) {
        if (item instanceof Group) {
            return "g" + ((Group) item).getId();
        } else if (item instanceof PersonGroup) {
            return "p" + ((PersonGroup) item).getId();
        }
        // Anything that is neither a group nor a person group is cast to a contact and keyed by
        // its puid.
        return "c" + ((ContactPersonInfo) item).getPuid();
    }
}
