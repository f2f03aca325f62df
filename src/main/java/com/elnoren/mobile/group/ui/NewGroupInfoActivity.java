/*
 * Builds its screen in code: a name line, plus two buttons only when the "data" bundle holds a
 * group. One button opens GroupAddMemberActivity in select mode, with the group in an "args"
 * bundle. The other opens TopicCreateFolderActivity for a result, marked as a new folder at the
 * root. When that result comes back OK, onActivityResult reads the group from the intent again and
 * opens the new folder through AppLauncher.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.AppLauncher;

/**
 * Shows a newly created group: its name, and buttons to add members and to make a topic folder.
 * Takes a Bundle extra "data" holding "groupInfo".
 */
public class NewGroupInfoActivity extends Activity {

    private static final int REQUEST_CREATE_FOLDER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getBundleExtra("data");
        final Group group = data == null ? null : (Group) data.getParcelable("groupInfo");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this);
        // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
        nameView.setPadding(32, 32, 32, 32);
        layout.addView(nameView);
        // Without a group, the screen shows only an empty name line.
        if (group != null) {
            nameView.setText(group.getName());
            Button addMember = new Button(this);
            addMember.setText(R.string.group_add_member);
            addMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewGroupInfoActivity.this, GroupAddMemberActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("groupInfo", group);
                    args.putInt("from", GroupAddMemberActivity.MODE_SELECT);
                    intent.putExtra("args", args);
                    startActivity(intent);
                }
            });
            layout.addView(addMember);
            // A first folder for the group's topics; the folder made opens (onActivityResult).
            Button createFolder = new Button(this);
            createFolder.setText(R.string.topic_create_folder);
            createFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewGroupInfoActivity.this, TopicCreateFolderActivity.class);
                    // Unlike the member screen, the folder screen gets its values as separate
                    // intent extras rather than a bundle, with isCreate true and rootFolderId 0.
                    intent.putExtra("groupInfo", group);
                    intent.putExtra("isCreate", true);
                    intent.putExtra("from", TopicCreateFolderActivity.FROM_TOPIC);
                    intent.putExtra("rootFolderId", 0);
                    startActivityForResult(intent, REQUEST_CREATE_FOLDER);
                }
            });
            layout.addView(createFolder);
        }
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER && resultCode == RESULT_OK) {
            // The group is not kept in a field, so it is read again from the launching intent. The
            // folder comes from the result's "topicFolder" extra. Its id and name, with the
            // group's id and bbsid, are used to open it.
            Group group = (Group) getIntent().getBundleExtra("data").getParcelable("groupInfo");
            TopicFolder folder = data.getParcelableExtra("topicFolder");
            AppLauncher.openFolder(this, group.getId(), folder.getId(), folder.getName(), group.getBbsid());
        }
    }
}
