/*
 * Lists the groups the SDK's group manager holds locally as a multiple-choice list and, when the
 * confirm button is shown, returns the checked ones. The groups list and the adapter are filled in
 * the same loop, so a list position is also an index into groups, and confirm() relies on that to
 * map checked rows back to group ids. The click listener enforces the maxcount limit by unchecking
 * the row just tapped.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.ConversationInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks chat groups the user is in (extra "choiceModel"), at most "maxcount" of them when given.
 * The picks go back as "selectedItems", an ArrayList of ConversationInfo (group id and name).
 */
public class MyChatGroupsActivity extends BaseActivity2 {

    private final List<EMGroup> groups = new ArrayList<>();
    private ListView listView;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra there is no limit. With 0, every tap is undone at once, since one
        // checked row already exceeds it.
        maxCount = getIntent().getIntExtra("maxcount", Integer.MAX_VALUE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        // The order of this loop fixes the mapping from position to group. The groups are read
        // only here, so groups joined later appear only when the screen is created again.
        for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
            groups.add(group);
            adapter.add(group.getGroupName());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick over the limit is taken back at once.
                if (listView.getCheckedItemCount() > maxCount) {
                    // The ListView has already toggled the row when this runs, so the count
                    // includes this tap. For example, with maxcount 3 and three rows checked, a
                    // fourth tap makes the count 4 and is reverted.
                    listView.setItemChecked(position, false);
                }
            }
        });
        // A height of 0 with weight 1 lets the list fill the space above the optional confirm
        // button.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Without choiceModel no button is added, so setResult is never called and closing the
        // screen gives the caller RESULT_CANCELED.
        if (getIntent().getBooleanExtra("choiceModel", false)) {
            Button confirmButton = new Button(this);
            confirmButton.setText(R.string.album_done);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm();
                }
            });
            layout.addView(confirmButton);
        }
        setContentView(layout);
    }

    private void confirm() {
        ArrayList<ConversationInfo> selected = new ArrayList<>();
        // Walking groups by index matches list positions because both were filled in the same
        // order.
        for (int i = 0; i < groups.size(); i++) {
            if (listView.isItemChecked(i)) {
                ConversationInfo info = new ConversationInfo();
                info.setId(groups.get(i).getGroupId());
                info.setTitle(groups.get(i).getGroupName());
                selected.add(info);
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
