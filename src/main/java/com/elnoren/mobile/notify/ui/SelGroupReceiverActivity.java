package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks receivers among the user's groups. The picked groups come back as "selectedGroupItems";
 * the people passed in "selectedItems" go back unchanged beside them. Groups passed in
 * "selectedGroupItems" start checked.
 */
public class SelGroupReceiverActivity extends AppBaseActivity {

    private static final int REQUEST_SEARCH = 1;
    private final List<Group> groups = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        ((TextView) findViewById(R.id.pick_title)).setText(R.string.contacts_group_title);
        listView = findViewById(R.id.pick_list);
        findViewById(R.id.pick_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        // A search row heads the list: SelGroupSearchActivity picks among groups and contacts
        // by name, and its picks are this screen's result.
        TextView searchRow = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, listView, false);
        searchRow.setText(R.string.search_bar_hint);
        searchRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SelGroupReceiverActivity.this, SelGroupSearchActivity.class)
                        .putExtras(getIntent()), REQUEST_SEARCH);
            }
        });
        listView.addHeaderView(searchRow);

        GroupManager.getInstance(this).loadGroups(this, new GroupManager.LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(boolean success, String msg) {
                if (!isFinishing()) {
                    showGroups();
                }
            }
        });
    }

    private void showGroups() {
        groups.clear();
        groups.addAll(GroupManager.getInstance(this).getGroups());
        List<String> names = new ArrayList<>();
        for (Group group : groups) {
            names.add(group.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<Group> selected = getIntent().getParcelableArrayListExtra("selectedGroupItems");
        if (selected != null) {
            for (int i = 0; i < groups.size(); i++) {
                for (Group s : selected) {
                    if (groups.get(i).getId() != null && groups.get(i).getId().equals(s.getId())) {
                        listView.setItemChecked(i + listView.getHeaderViewsCount(), true);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void returnSelection() {
        ArrayList<Group> selected = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            if (listView.isItemChecked(i + listView.getHeaderViewsCount())) {
                selected.add(groups.get(i));
            }
        }
        ArrayList<ContactPersonInfo> persons = getIntent().getParcelableArrayListExtra("selectedItems");
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedGroupItems", selected);
        data.putParcelableArrayListExtra("selectedItems", persons != null ? persons : new ArrayList<ContactPersonInfo>());
        setResult(RESULT_OK, data);
        finish();
    }
}
