/*
 * Builds a name field and a save button in code. save trims the input, rejects an empty name with
 * a toast, and runs the rename on the Hyphenate group manager in an AsyncTask; the result is
 * handled back on the main thread, finishing with data only on success.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/**
 * Renames a chat group ("imGroupId", current name "imGroupName"). On success the new name comes
 * back as "imGroupName" with RESULT_OK.
 */
public class GroupNameEditActivity extends BaseActivity {
    private String groupId;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_name_edit_title);
        groupId = getIntent().getStringExtra("imGroupId");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setSingleLine();
        // Prefilled with the current name so a small edit is easy.
        nameEdit.setText(getIntent().getStringExtra("imGroupName"));
        layout.addView(nameEdit);
        Button save = new Button(this);
        save.setText(R.string.chat_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(save);
        setContentView(layout);
    }

    private void save() {
        // Trimmed first, so a name of only spaces counts as empty.
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(this, R.string.group_name_empty);
            return;
        }
        // The rename is a blocking network call, so it runs off the main thread; onPostExecute
        // then touches the UI on it.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    EMClient.getInstance().groupManager().changeGroupName(groupId, name);
                    return true;
                } catch (HyphenateException e) {
                    // Any HyphenateException becomes false, which shows the failure toast.
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    setResult(RESULT_OK, new Intent().putExtra("imGroupName", name));
                    finish();
                } else {
                    // On failure the screen stays open with the typed name, so saving can be tried
                    // again.
                    ToastUtils2.showToast(GroupNameEditActivity.this, "操作失败！");
                }
            }
        }.execute();
    }
}
