/*
 * Multi-choice list of the user's groups. It asks GroupManager for the groups, from the cache if
 * already loaded, and mirrors them into groups and a parallel names list that backs the adapter.
 * maxCount is enforced on each tap. On confirm it maps the checked positions back to Group objects
 * and hands them to GroupSelector, whose callback must be set beforehand or the pick goes nowhere.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The group picker of {@link GroupSelector}: lists the user's groups with check boxes and, on
 * confirm, passes the checked ones to the selector's callback.
 */
public class GroupSelectActivity extends AppCompatActivity {

    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MAX_COUNT = "maxCount";

    private final List<Group> groups = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_select);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tvGroupSelectTitle)).setText(title);
        }
        // 0, the default when the extra is missing, means no limit.
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 0);
        listView = (ListView) findViewById(R.id.lvGroupSelect);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has already toggled the tapped row, so going over the limit undoes
                // that tap. Example: maxCount 2 with two rows checked; checking a third gives 3 >
                // 2, so it is unchecked again. Unchecking a row only lowers the count, so that tap
                // is never undone.
                if (maxCount > 0 && listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        findViewById(R.id.btnGroupSelectOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        GroupManager.getInstance(this).loadGroups(this, new GroupManager.LoadCallback() {
            @Override
            public void onStart() {
            }

            // Overrides onComplete itself, so onGroupsLoaded is not called and the list is shown
            // whatever the success flag is; after a failed first load it is empty.
            @Override
            public void onComplete(boolean success, String msg) {
                showGroups();
            }
        });
    }

    private void showGroups() {
        groups.clear();
        names.clear();
        groups.addAll(GroupManager.getInstance(this).getGroups());
        for (Group group : groups) {
            names.add(group.getName());
        }
        // names is the adapter's own backing list, so refilling it and notifying is enough; no new
        // adapter is needed.
        adapter.notifyDataSetChanged();
    }

    private void confirm() {
        List<Group> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < groups.size(); i++) {
            // Checked positions index groups, which is kept in adapter order by showGroups.
            if (checked.get(i)) {
                selected.add(groups.get(i));
            }
        }
        // With nothing checked the callback is not called at all; the screen closes either way.
        if (!selected.isEmpty()) {
            GroupSelector.getInstance().onGroupsSelected(selected);
        }
        finish();
    }
}
