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

/**
 * Shows a newly created group: its name, and a button to add members. Takes a Bundle extra "data"
 * holding "groupInfo".
 */
public class NewGroupInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getBundleExtra("data");
        final Group group = data == null ? null : (Group) data.getParcelable("groupInfo");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this);
        nameView.setPadding(32, 32, 32, 32);
        layout.addView(nameView);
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
        }
        setContentView(layout);
    }
}
