/*
 * Creates a friend group, or renames the one passed in the "friendGroup" extra, using the same
 * edit layout as the department screen. Confirm checks the trimmed name and starts one of two
 * loaders. The create request posts uid, gid, name and fids form fields and parses the reply into
 * a FriendGroup; the rename request encodes the id and the new name in its URL. Each callback
 * destroys its loader and hides the progress view. On success it returns the group under
 * "friendGroup" with RESULT_OK and finishes; otherwise it toasts an error. Cancel returns
 * RESULT_CANCELED.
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

import com.elnoren.core.CoreActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.FriendGroup;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 建立好友分组
 */
public class BuildFriendsGroupActivity extends CoreActivity implements View.OnClickListener {

    private TextView titleView;
    private Button cancelButton;
    private ImageView clearButton;
    private Button confirmButton;
    private EditText nameEdit;

    private TextView loadingText;
    private View progressView;

    private LoaderManager loaderManager;

    private InputMethodManager inputManager;

    /**
     * These ids only need to be unique within this activity's LoaderManager. Each callback
     * compares its id with them to set the loading text and the fallback failure message.
     */
    private static final int CREATE_GROUP_LOADER_ID = 0x15;
    private static final int RENAME_GROUP_LOADER_ID = 0x16;

    /**
     * Null means create mode; a group from the intent switches the title, the prefill and
     * submitName to rename mode.
     */
    private FriendGroup friendGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_dept_edit);

        // Read before initViews, which uses it for the title and the prefilled name.
        friendGroup = getIntent().getParcelableExtra("friendGroup");
        initViews();

        loaderManager = getSupportLoaderManager();
        inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.pcenter_new_grrop));

        if (null != friendGroup) {
            titleView.setText(getString(R.string.common_rename));
        }

        nameEdit = (EditText) findViewById(R.id.editName);

        nameEdit.setHint("请输入名称");
        // The prefill is skipped when the group's name is empty; the cursor is placed after the
        // last character.
        if (null != friendGroup && !TextUtils.isEmpty(friendGroup.getName())) {
            String name = friendGroup.getName();
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }

        // Unlike the department screen, the clear button is never hidden and the watcher below
        // does nothing, so the confirm button does not follow the text; all checks happen in
        // submitName.
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnLeft);
        cancelButton.setText(getString(R.string.comment_cancle));
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(getResources().getColor(R.color.account_gray));
        cancelButton.setCompoundDrawables(null, null, null, null);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btnRight);
        confirmButton.setText(getString(R.string.comment_sure));
        confirmButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        confirmButton.setTextSize(16);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        loadingText = (TextView) findViewById(R.id.tvLoading);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Cancel reports RESULT_CANCELED explicitly, so the caller can tell it apart from a
        // success with a changed group.
        if (view.equals(cancelButton)) {
            hideKeyboard();
            setResult(RESULT_CANCELED);
            finish();
        } else if (view.equals(confirmButton)) {
            submitName();
        } else if (view.equals(clearButton)) {
            nameEdit.setText("");
        }
    }

    private void submitName() {
        String name = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtils2.showToast(this, "分组名不能为空");
            return;
        }

        // An unchanged name keeps the screen open with a toast instead of closing it.
        if (null == friendGroup) {
            createGroup(name);
        } else {
            if (name.equals(friendGroup.getName())) {
                ToastUtils2.showToast(this, "分组名没有变化");
                return;
            } else {
                renameGroup(name);
            }
        }
    }

    public void hideKeyboard() {
        inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    private void createGroup(String name) {
        // The old loader is destroyed so initLoader builds a new one with these arguments instead
        // of reusing a cached result.
        loaderManager.destroyLoader(CREATE_GROUP_LOADER_ID);
        progressView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();

        args.putString("url", ApiUrls.getCreateFriendGroupUrl());
        // The form fields travel in the Bundle as a Serializable list under "nameValuePairs", next
        // to the URL. gid and fids are sent empty, and uid is the logged-in user from
        // LoginManager.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        LoginManager loginManager = LoginManager.getInstance(this);
        pairs.add(new BasicNameValuePair("uid", loginManager.getUid()));
        pairs.add(new BasicNameValuePair("gid", ""));
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("fids", ""));
        args.putSerializable("nameValuePairs", (Serializable) pairs);
        loaderManager.initLoader(CREATE_GROUP_LOADER_ID, args, new CreateGroupCallbacks(name));
    }

    private void renameGroup(String name) {
        loaderManager.destroyLoader(RENAME_GROUP_LOADER_ID);
        progressView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        // Renaming sends no form fields; the group id and the new name go into the URL, which
        // ApiUrls builds with this activity as context.
        args.putString("url", ApiUrls.getRenameFriendGroupUrl(this, friendGroup.getId(), name));
        loaderManager.initLoader(RENAME_GROUP_LOADER_ID, args, new RenameGroupCallbacks(friendGroup, name));
    }

    /**
     * Handles the create request, whose reply MsgLoader parses into a TMsg carrying the new
     * FriendGroup.
     */
    private class CreateGroupCallbacks implements LoaderManager.LoaderCallbacks<TMsg<FriendGroup>> {
        private int loaderId;
        private String groupName;

        public CreateGroupCallbacks(String groupName) {
            this.groupName = groupName;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<FriendGroup>> loader, TMsg<FriendGroup> data) {
            handleCreateResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TMsg<FriendGroup>> loader) {

        }

        @Override
        public Loader<TMsg<FriendGroup>> onCreateLoader(int id, Bundle args) {
            loaderId = id;
            // The loading text is changed only for the create id, so any other id keeps the
            // layout's default text.
            if (id == CREATE_GROUP_LOADER_ID) {
                loadingText.setText("正在创建分组，请稍等...");
            }
            return new MsgLoader<FriendGroup>(BuildFriendsGroupActivity.this, args, FriendGroup.class, false);
        }

        public void handleCreateResult(Loader<TMsg<FriendGroup>> loader, TMsg<FriendGroup> result) {
            final int loadId = loaderId;
            loaderManager.destroyLoader(loaderId);
            progressView.setVisibility(View.GONE);
            if (result.getResult() == 1) {

                // When the server reports success but returns no group, the screen still finishes,
                // but without setResult the caller sees Android's default RESULT_CANCELED.
                if (null != result.getMsg()) {
                    FriendGroup resultGroup = result.getMsg();
                    // 返回新建的分组
                    Intent intent = new Intent();
                    intent.putExtra("friendGroup", resultGroup);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else {
                String msg = result.getErrorMsg();
                // An empty message becomes the fixed create apology only for the create id; for
                // any other id the inner ternary keeps msg as it was.
                msg = StringUtils2.isEmpty(msg) ?
                        (loadId == CREATE_GROUP_LOADER_ID) ? "抱歉，创建分组失败~~(>_<)~~，请稍后再试" : msg : msg;
                ToastUtils2.showToast(BuildFriendsGroupActivity.this, msg);
            }
        }
    }

    /**
     * 重命名分组
     */
    private class RenameGroupCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {


        private int loaderId;
        /**
         * The same FriendGroup object that came from the intent; it is renamed in place only after
         * the server confirms.
         */
        private FriendGroup group;
        private String newName;

        /**
         * 构造函数
         *
         * @param friendGroup FriendGroup
         * @param name        String
         */
        public RenameGroupCallbacks(FriendGroup friendGroup, String name) {
            this.group = friendGroup;
            this.newName = name;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleRenameResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            loaderId = id;

            if (id == RENAME_GROUP_LOADER_ID) {
                // The loading text is set only when the id matches the rename loader.
                loadingText.setText("正在修改分组名，请稍等...");
            }
            return new DepDataLoader<String>(BuildFriendsGroupActivity.this, args, String.class, false);
        }

        public void handleRenameResult(Loader<TData<String>> loader, TData<String> result) {
            final int loadId = loaderId;
            loaderManager.destroyLoader(loaderId);
            progressView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                // The name is updated only after result code 1, so a failed rename leaves the
                // group object unchanged for a retry.
                group.setName(newName);

                Intent intent = new Intent();
                intent.putExtra("friendGroup", group);
                setResult(RESULT_OK, intent);

                finish();
            } else {
                String msg = result.getErrorMsg();
                // Same fallback rule as creation: the rename apology replaces an empty message
                // only for the rename id.
                msg = StringUtils2.isEmpty(msg) ?
                        (loadId == RENAME_GROUP_LOADER_ID) ? "抱歉，修改分组名失败~~(>_<)~~，请稍后再试" : msg : msg;
                ToastUtils2.showToast(BuildFriendsGroupActivity.this, msg);
            }
        }
    }

    /**
     * Mutable holder for one int value, which starts at 0 until setValue is called.
     */
    static class IntHolder {
        int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }


}
