/*
 * Creates a new personal contact group, or renames an existing one when a "personGroup" extra is
 * passed. onCreate reads that extra before initViews, which uses it to pick the title and prefill
 * the name. A text watcher keeps the clear icon and the Done button in step with the trimmed name
 * and caps the name at 16 characters. Done calls submit, which sends the request through
 * ContactManager and finishes on success; only a successful create sets RESULT_OK.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.PersonGroup;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

/**
 * 新建或重命名分组
 */

public class ModifyPersonGroupActivity extends AppBaseActivity implements
        OnClickListener {
    private static final int REQUEST_CREATE_GROUP = 0x15;
    private static final int LOADER_RENAME_GROUP = 0x16;

    private LoaderManager loaderManager;
    private InputMethodManager inputMethodManager;

    private EditText nameEdit;
    private ImageView deleteIcon;
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private View progressBar;
    private ContactManager personGroupService;
    /**
     * Group being renamed; null means the screen creates a new group.
     */
    private PersonGroup group = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_dept_edit);
        // Read before initViews because the title and the prefilled name depend on it.
        group = (PersonGroup) getIntent().getParcelableExtra("personGroup");
        initViews();
        loaderManager = getSupportLoaderManager();
        personGroupService = ContactManager.getInstance(this);
        inputMethodManager = (InputMethodManager) this.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        titleView =findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.message_new_group));
        if (group != null) {
            titleView.setText(getString(R.string.note_Rename));
        }
        nameEdit = findViewById(R.id.editName);
        nameEdit.setHint(R.string.persongroup_create_hint);
        if (group != null && !TextUtils.isEmpty(group.getName())) {
            String name = group.getName();
            nameEdit.setText(name);
            // Puts the cursor after the prefilled name so typing appends to it.
            nameEdit.setSelection(name.length());

        }
        deleteIcon = findViewById(R.id.iv_delete);
        deleteIcon.setOnClickListener(this);
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Runs on every edit with the trimmed text. Past 16 characters a toast is shown and
            // the excess is cut: a 17th character is removed by delete(16, 17), and that delete
            // fires this method again with 16 characters, which passes the check.
            @Override
            public void afterTextChanged(Editable s) {
                String groupName = s.toString().trim();
                if (StringUtil.isEmpty(groupName)) {
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    if (deleteIcon.getVisibility() == View.GONE) {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                }
                updateButtons(groupName);
                if (groupName.length() > 16) {
                    ToastUtils2.show(ModifyPersonGroupActivity.this, R.string.persongroup_create);
                    s.delete(16, groupName.length());
                }
            }

        });
        // Sets the initial state after setOnClickListener, because setting a click listener makes
        // the button clickable again and would undo setClickable(false) for an empty name.
        updateButtons(nameEdit.getText().toString().trim());
    }

    /**
     * A non-empty name shows the clear icon and makes Done clickable in the active colour; an
     * empty one hides the icon and disables and greys Done.
     */
    private void updateButtons(String trim) {
        if (!TextUtils.isEmpty(trim)) {
            deleteIcon.setVisibility(View.VISIBLE);
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(
                    R.color.user_change_btn));
        } else {
            deleteIcon.setVisibility(View.GONE);
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(
                    R.color.normal_gray));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(leftButton)) {
            hideKeyboard();
            // Back reports RESULT_CANCELED so a caller waiting for a new group knows none was
            // made.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.equals(rightButton)) {
            submit();
        } else if (v.equals(deleteIcon)) {
            // Clearing the text goes through the watcher, which hides the icon and disables Done.
            nameEdit.setText("");

        }
    }

    /**
     * The empty check repeats the button rule in case submit is reached with an empty name; a
     * rename to the unchanged name is refused without sending a request.
     */
    private void submit() {
        String groupName = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(groupName)) {
            ToastUtils2.show(this, "分组名不能为空");
            return;
        } else {
            if (group == null) {
                createGroup(groupName);
            } else {
                if (groupName.equals(group.getName())) {
                    ToastUtils2.show(this, "分组名没有变化");
                    return;
                }
                renameGroup(groupName);
            }
        }
    }

    private void renameGroup(String groupName) {
        // The numeric id is turned into a string with + "". On success the activity finishes
        // without calling setResult, so the caller gets the default RESULT_CANCELED, unlike
        // createGroup.
        personGroupService.renameGroup(group.getId() + "", groupName, new TaskListener() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                // A null result hides the progress bar and leaves the screen open with no message.
                if (result == null) {
                    return;
                }
                TData data = (TData) result;
                if (data.getResult() == 1) {
                    finish();
                } else {
                    String errorMsg = data.getErrorMsg();
                    if (StringUtils2.isBlank(errorMsg)) {
                        errorMsg = "抱歉，修改分组失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.show(ModifyPersonGroupActivity.this, errorMsg);
                }
            }

        });

    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    private void createGroup(String groupName) {
        // On success sets RESULT_OK before finishing so the caller can tell a group was created; a
        // failure toasts the error message or a fixed fallback text.
        personGroupService.createGroup(groupName, new TaskListener() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }
                TData data = (TData) result;
                if (data.getResult() == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    String errorMsg = data.getErrorMsg();
                    if (StringUtils2.isBlank(errorMsg)) {
                        errorMsg = "抱歉，获取分组列表失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.show(ModifyPersonGroupActivity.this, errorMsg);
                }
            }
        });
    }
}
