/*
 * Shows one name field that either creates a folder or renames an item on the cloud disk,
 * depending on the "mode" extra. A tap on save trims the name and posts a multipart form through a
 * DataLoader. The loader id differs by mode, and the completion listener uses it to fill the
 * Result's status and message from the raw response. When the load finishes, the loader is
 * destroyed and the spinner hidden. The activity then either finishes with RESULT_OK or shows the
 * server's message. The extras "path", "token" and, for rename, "editItem" are read once in
 * onCreate and used by every later step.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetor.util.StringUtils2;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网盘-新建文件夹
 */
public class CloudCreateAndEditActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Loader ids also name the request kind: onLoaderResult and CompleteListener both switch on
     * them to choose how the response is handled.
     */
    private static final int CREATE_LOADER_ID = 38801;
    private static final int RENAME_LOADER_ID = 38802;

    /**
     * Values of the "mode" extra; a missing extra defaults to MODE_CREATE, and any value other
     * than MODE_CREATE is handled as a rename.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_RENAME = 1;

    private TextView titleView;
    private Button rightButton;
    private EditText nameEdit;
    private View progressBar;
    /**
     * Item being renamed, taken from the "editItem" extra; initNameField reads its name in rename
     * mode, so that mode expects the extra to be present.
     */
    private CloudDiskFile1 editItem;

    private InputMethodManager inputMethodManager;

    private int mode;
    /**
     * Parent directory; request paths are built as path + "/" + name, so "/docs" and "plans" give
     * "/docs/plans".
     */
    private String path;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_create_folder);
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode", MODE_CREATE);
            path = intent.getStringExtra("path");
            token = intent.getStringExtra("token");
            editItem = intent.getParcelableExtra("editItem");
        }
        // initViews reads mode and editItem, so the extras must be read before it runs.
        initViews();
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

    }


    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        nameEdit = (EditText) findViewById(R.id.editFileName);
        nameEdit.addTextChangedListener(textWatcher);
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);

        if (mode == MODE_CREATE) {
            titleView.setText(getResources().getString(R.string.create_folder));
        } else {
            titleView.setText(getResources().getString(R.string.topic_rename_folder));
        }
        initNameField();
        updateSaveButton();
    }

    private void initNameField() {
        if (mode == MODE_CREATE) {
            nameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
        } else {
            nameEdit.setText(editItem.getName());
            if (editItem.isIsfile()) {
                nameEdit.setHint(getResources().getString(R.string.rename_cloud_file));
            } else {
                nameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
            }
            // Puts the cursor after the prefilled name, e.g. after the fifth character for
            // "notes", so typing appends.
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRight) {
            saveName();
            // The analytics event is logged on every save tap, including taps that saveName
            // rejects for an empty name.
            MobclickAgent.onEvent(CloudCreateAndEditActivity.this, "createFolder");
        } else if (v.getId() == R.id.iv_delete) {
            nameEdit.setText("");
        } else if (v.getId() == R.id.btnLeft) {
            hideKeyboard();
            finish();
        }
    }

    private void saveName() {
        // Trimming means a name of only spaces is rejected with a toast, even though
        // updateSaveButton showed the button in its active colour.
        String name = nameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(name)) {
            ToastUtils2.showToast(this, "请输入内容");
            return;
        }
        submitName(name);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    };

    private void updateSaveButton() {
        rightButton.setText(R.string.save);
        // Checks the untrimmed length; the button stays visible and clickable either way, only its
        // colour changes, and saveName does the real empty check.
        if (nameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void submitName(String name) {
        hideKeyboard();
        progressBar.setVisibility(View.VISIBLE);
        try {
            Bundle params = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            if (mode == MODE_CREATE) {
                // initLoader reuses an existing loader with the same id, which would keep the old
                // form or replay its old result; destroying it first makes onCreateLoader build a
                // new DataLoader with this entity.
                getSupportLoaderManager().destroyLoader(CREATE_LOADER_ID);
                entity.addPart("d", new StringBody(path + "/" + name, Charset.forName("UTF-8")));
                entity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
                params.putString("apiUrl", ApiUrls.getCreateFolderUrl());

                getSupportLoaderManager().initLoader(CREATE_LOADER_ID, params, new SubmitCallbacks(entity, name));
            } else {
                getSupportLoaderManager().destroyLoader(RENAME_LOADER_ID);
                String rename = path + "/" + name;
                if (editItem != null) {
                    // Rename sends the old path as "s" and the new one as "d", both under the same
                    // parent path, so only the last path segment changes.
                    entity.addPart("s", new StringBody(path + "/" + editItem.getName(), Charset.forName("UTF-8")));
                }
                entity.addPart("d", new StringBody(rename, Charset.forName("UTF-8")));
                entity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
                entity.addPart("client", new StringBody("true", Charset.forName("UTF-8")));
                params.putString("apiUrl", ApiUrls.getRenameFolderUrl());
                getSupportLoaderManager().initLoader(RENAME_LOADER_ID, params, new SubmitCallbacks(entity, name));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * Called from SubmitCallbacks.deliverResult once a load finishes; ids other than the two known
     * ones are ignored.
     */
    private void onLoaderResult(int id, Result result) {
        switch (id) {
            case CREATE_LOADER_ID:
                handleCreateResult(result);
                break;
            case RENAME_LOADER_ID:
                handleRenameResult(result);
                break;
        }
    }

    private void handleRenameResult(Result result) {
        // Status 1 means success; the create path sets it in parseCreateResponse, while the rename
        // path leaves it to DataParser.parseResultStatus.
        if (result.getStatus() == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtils2.showMessage(this, result.getMessage());
        }
    }

    private void handleCreateResult(Result result) {
        if (result.getStatus() == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtils2.showMessage(this, result.getMessage());
        }
    }

    /**
     * A new instance is made per submit so that onCreateLoader can hand that submit's form to its
     * DataLoader.
     */
    private class SubmitCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private MultipartEntity entity;
        private String name;

        public SubmitCallbacks(MultipartEntity entity, String name) {
            this.entity = entity;
            this.name = name;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // args carries the "apiUrl" put by submitName; entity is the multipart body to post.
            DataLoader loader = new DataLoader(CloudCreateAndEditActivity.this, args, entity);
            loader.setOnCompleteListener(new CompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            deliverResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        public void deliverResult(Loader<Result> loader, Result result) {
            // Destroying the loader before dispatch lets a retry after a failure start a fresh
            // load under the same id.
            getSupportLoaderManager().destroyLoader(loader.getId());
            progressBar.setVisibility(View.GONE);
            onLoaderResult(loader.getId(), result);
        }
    }

    private class CompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // An empty response returns early, leaving the Result as the loader produced it, so no
            // status or message is set here.
            if (StringUtil.isEmpty(result.getRawData())) {
                return;
            }
            switch (id) {
                case CREATE_LOADER_ID:
                    parseCreateResponse(result);
                    break;
                case RENAME_LOADER_ID:
                    DataParser.parseResultStatus(context, result);
                    break;
            }
        }
    }

    private void parseCreateResponse(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject json = new JSONObject(rawData);
            // optInt returns 0 when "result" is missing or not numeric, so such a response counts
            // as failure; optString returns "" for a missing "msg".
            int status = json.optInt("result");
            String message = json.optString("msg");
            if (status == 1) {
                result.setStatus(1);
                result.setMessage(message);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
