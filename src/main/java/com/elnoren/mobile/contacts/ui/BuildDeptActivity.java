/*
 * Edits a single department name. It creates a new department under the "pid" parent, or renames
 * the department passed in the "dept" extra. A text watcher keeps the confirm button usable only
 * for a non-empty trimmed name that differs from the current one, and it cuts input past 16
 * characters. Confirm checks the name and starts a create or rename loader whose URL comes from
 * ApiUrls; DeptLoaderCallbacks then closes the screen on success or toasts an error. Success also
 * writes shared static state that other screens read: deptChanged here, and
 * ContactsPersonTeamFragment.renamedDeptName after a rename.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

/**
 * 新建或重命名部门
 */
public class BuildDeptActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * 是否修改了部门
     */
    public static boolean deptChanged = false;
    /**
     * The shared callback class reads these ids back to choose between the create and rename
     * failure messages.
     */
    private static final int CREATE_LOADER_ID = 0x15;
    private static final int RENAME_LOADER_ID = 0x16;

    /**
     * Null means create mode; a department from the "dept" extra switches the title, the prefill
     * and submitName to rename mode.
     */
    private ContactsDepartmentInfo department;
    /**
     * Only used to build the create URL; a missing "pid" extra becomes "" so the URL builder never
     * gets null.
     */
    private String parentId;

    private Button cancelButton;
    private ImageView clearButton;
    private Button confirmButton;
    private EditText nameEdit;

    private View progressView;

    private InputMethodManager inputManager;
    private LoaderManager loaderManager;

    /**
     * Limit on the trimmed name length; afterTextChanged deletes anything past it.
     */
    private int maxNameLength = 16;

    /**
     * Read from the "newTeamDept" extra; only the value 2 changes success handling, opening the
     * team page for the returned department.
     */
    private int deptMode = 0;

    /**
     * Name sent by the last rename request, kept so the success handler can publish it after the
     * request finishes.
     */
    private String pendingName = "";

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_dept_edit);
        initViews();

        loaderManager = getSupportLoaderManager();
        inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent intent = getIntent();
        parentId = intent.getStringExtra("pid");

        deptMode = intent.getIntExtra("newTeamDept", 0);
        if (parentId == null) {
            parentId = "";
        }

        department = getIntent().getParcelableExtra("dept");

        // The watcher is already attached by initViews, so this setText fires afterTextChanged.
        // Because the text equals the department name, confirm ends up disabled, and a stored name
        // longer than 16 characters is cut right away.
        if (department != null) {
            titleView.setText(getString(R.string.common_rename));
            nameEdit.setText(department.getName());
            nameEdit.setSelection(department.getName().length());
        }

        if (department != null && !StringUtils2.isBlank(department.getName())) {
            confirmButton.setTextColor(getResources().getColor(R.color.account_gray));
            confirmButton.setClickable(false);
        }

        // 确认按钮初始不可点击,输入内容后才置为可点击
        confirmButton.setTextColor(getResources().getColor(R.color.account_gray));
        confirmButton.setClickable(false);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.pcenter_contents_team);

        nameEdit = (EditText) findViewById(R.id.editName);

        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnLeft);
        cancelButton.setText(getString(R.string.comment_cancle));
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(getResources().getColor(R.color.account_gray));
        cancelButton.setCompoundDrawables(null, null, null, null);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btnRight);
        confirmButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        confirmButton.setTextSize(16);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(getString(R.string.pcenter_contents_sure));
        confirmButton.setOnClickListener(this);
        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Button state is judged on trimmed text, so a name of only spaces counts as
                // empty.
                String content = s.toString().trim();
                if (StringUtil.isEmpty(content)) {
                    clearButton.setVisibility(View.GONE);
                    confirmButton.setTextColor(getResources().getColor(R.color.account_gray));
                    confirmButton.setClickable(false);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    confirmButton.setTextColor(getResources().getColor(R.color.user_change_btn));
                    confirmButton.setClickable(true);

                    // In rename mode an unchanged name disables confirm again. For example,
                    // renaming "Sales" to "Sales " trims back to "Sales", so the button stays
                    // gray.
                    if (department != null) {
                        if (department.getName().equals(content)) {
                            confirmButton.setTextColor(getResources().getColor(R.color.account_gray));
                            confirmButton.setClickable(false);
                        } else {
                            confirmButton.setTextColor(getResources().getColor(R.color.user_change_btn));
                            confirmButton.setClickable(true);
                        }
                    }
                }
                // For example, a 20-character name shows the toast and s.delete(16, 20) keeps the
                // first 16 characters. Editing s here fires afterTextChanged again on the
                // shortened text, which then passes this check.
                if (content.length() > maxNameLength) {
                    ToastUtils2.showToast(BuildDeptActivity.this, getResources().
                            getString(R.string.department_create));
                    s.delete(maxNameLength, content.length());
                    content = s.toString().trim();
                }
            }
        });
        // Asks for the soft keyboard 100 ms later through the field's message queue, after
        // onCreate has returned, rather than during view setup.
        nameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(nameEdit);
            }
        }, 100);
    }

    @Override
    public void onClick(View view) {
        // Cancel hides the keyboard before finishing and sets no result.
        if (view.equals(cancelButton)) {
            hideKeyboard();
            finish();
        } else if (view.equals(confirmButton)) {
            submitName();
        } else if (view.equals(clearButton)) {
            // Clearing the field also fires the watcher, which disables confirm; the check below
            // applies the same state directly.
            nameEdit.setText("");
            String content = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                confirmButton.setTextColor(getResources().getColor(R.color.account_gray));
                confirmButton.setClickable(false);
            }
        }
    }

    /**
     * 提交数据
     */
    private void submitName() {
        String name = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtils2.showToast(this, "部门名不能为空");
            return;
        }

        // An unchanged name in rename mode just closes the screen without a request, and without
        // setting deptChanged.
        if (department == null) {
            createDept(name);
        } else if (name.equals(department.getName())) {
            finish();
        } else {
            renameDept(name);
        }
    }

    public void hideKeyboard() {
        inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * 创建部门
     *
     * @param name 提交的name
     */
    private void createDept(String name) {
        // A name with any character outside isValidChar's ranges is rejected with a toast, and no
        // loader is started.
        if (hasInvalidChar(name)) {
            ToastUtils2.showToast(this, "部门名称不能包含表情字符");
            return;
        }
        // initLoader with an id that still has a loader would reuse that loader and its old
        // result, so the old one is destroyed first to make onCreateLoader run with the new URL.
        loaderManager.destroyLoader(CREATE_LOADER_ID);
        progressView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getCreateDeptUrl(name, parentId));
        loaderManager.initLoader(CREATE_LOADER_ID, args, new DeptLoaderCallbacks());
    }

    private void renameDept(String name) {
        if (hasInvalidChar(name)) {
            ToastUtils2.showToast(this, "部门名称不能包含表情字符");
            return;
        }
        // Set before the request so handleResult can publish it; the create path never changes it.
        pendingName = name;
        loaderManager.destroyLoader(RENAME_LOADER_ID);
        progressView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getRenameDeptUrl(name, department.getId()));
        loaderManager.initLoader(RENAME_LOADER_ID, args, new DeptLoaderCallbacks());
    }

    /**
     * One instance per request. onCreateLoader records the id so that handleResult can destroy the
     * right loader and choose the failure message.
     */
    private class DeptLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        private int loaderId;

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            loaderId = id;
            return new DepDataLoader<String>(BuildDeptActivity.this, args, String.class, false);
        }

        public void handleResult(Loader<TData<String>> loader, TData<String> result) {
            // The id is copied before the loader is destroyed, and destroying it means the next
            // submit builds a fresh loader.
            final int loadId = loaderId;
            loaderManager.destroyLoader(loaderId);
            progressView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                // Mode 2 opens the team page for the department described by the returned data;
                // both branches set deptChanged before closing.
                if (deptMode == 2) {
                    String teamfData = result.getData();
                    openTeamPage(teamfData);
                    deptChanged = true;
                    finish();
                } else {
                    deptChanged = true;
                    finish();
                    // finish() does not stop this method, so in rename mode the new name is still
                    // stored for ContactsPersonTeamFragment.
                    if (department != null) {
                        ContactsPersonTeamFragment.renamedDeptName = pendingName;
                    }
                }
            } else {
                String msg = result.getErrorMsg();
                // An empty server message is replaced by the create text when the id is
                // CREATE_LOADER_ID, and by the rename text for any other id.
                msg = StringUtils2.isEmpty(msg) ?
                        (loadId == CREATE_LOADER_ID) ? "抱歉，创建部门失败~~(>_<)~~，请稍后再试" :
                                "抱歉，部门重命名失败~~(>_<)~~，请稍后再试" : msg;
                ToastUtils2.showToast(BuildDeptActivity.this, msg);
            }
        }

    }

    /**
     * With empty data no team page opens, but handleResult still finishes this screen.
     */
    private void openTeamPage(String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            Intent intent = new Intent(this, ContactsPersonTeamActivity.class);
            // The team page receives both the parsed department and the raw JSON, with TeamCode 2.
            ContactsDepartmentInfo department = parseDepartment(jsonData);
            intent.putExtra("dept", department);
            intent.putExtra("deptJsonData", jsonData);
            intent.putExtra("TeamCode", 2);
            startActivity(intent);
        }
    }

    private ContactsDepartmentInfo parseDepartment(String jsonData) {
        return JsonParser.getInstance().fromJson(jsonData, ContactsDepartmentInfo.class);
    }

    /**
     * Returns true as soon as any UTF-16 unit falls outside isValidChar's ranges.
     */
    private boolean hasInvalidChar(String string) {
        int l = string.length();
        for (int i = 0; i < l; i++) {
            if (!isValidChar(string.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bitwise | and & evaluate every clause but give the same result as the short-circuit
     * forms. Surrogate units 0xD800–0xDFFF lie in none of the ranges, so any character above
     * U+FFFF, stored as a surrogate pair, makes hasInvalidChar return true. Control characters
     * other than 0x0, tab, LF and CR are rejected, and so are 0xFFFE and 0xFFFF.
     */
    private boolean isValidChar(char c) {
        return (c == 0x0
                | c == 0x9
                | c == 0xA
                | c == 0xD
                | (c >= 0x20 & c <= 0xD7FF)
                | (c >= 0xE000 & c <= 0xFFFD)
                | (c >= 0x10000 & c <= 0x10FFFF));
    }

}
