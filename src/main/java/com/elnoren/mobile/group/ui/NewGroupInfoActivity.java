package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;

/**
 * Shows a newly created group: its name. Takes a Bundle extra "data" holding "groupInfo".
 */
public class NewGroupInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getBundleExtra("data");
        Group group = data == null ? null : (Group) data.getParcelable("groupInfo");
        TextView nameView = new TextView(this);
        nameView.setPadding(32, 32, 32, 32);
        if (group != null) {
            nameView.setText(group.getName());
        }
        setContentView(nameView);
    }
}
