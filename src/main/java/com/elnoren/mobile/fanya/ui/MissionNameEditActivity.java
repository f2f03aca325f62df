/*
 * Renames a slide show. onCreate fills the box with the current title of the "task" extra, and the
 * left button leaves without a result. The right button trims the text and refuses an empty title
 * with a toast; otherwise it sets the title on the task and returns it as "task" with RESULT_OK.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.ClassPPT;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

/**
 * Renames a slide show ("task"): returns it with the new title.
 */
public class MissionNameEditActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_misson_group);
        // The "task" extra is required; it is read once, and the same object is changed and sent
        // back.
        final ClassPPT task = getIntent().getParcelableExtra("task");
        final EditText nameEdit = (EditText) findViewById(R.id.et_name);
        nameEdit.setText(task.getTitle());
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.common_rename);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = nameEdit.getText().toString().trim();
                // Because the text is trimmed first, a title of only spaces counts as empty.
                if (StringUtils2.isEmpty(title)) {
                    ToastUtils2.showText(MissionNameEditActivity.this, getString(R.string.group_name_not_null));
                    return;
                }
                task.setTitle(title);
                setResult(RESULT_OK, new Intent().putExtra("task", task));
                finish();
            }
        });
    }
}
