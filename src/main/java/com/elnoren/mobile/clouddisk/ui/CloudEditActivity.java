/*
 * Creates a folder or renames an item. The "yunPanType" extra decides whether the request goes to
 * the personal cloud endpoints or to the other cloud endpoints. saveName trims the entered name
 * and hands it to submitPersonal or submitToFolder. These build a multipart form with the user's
 * puid, the name and the "_token" extra, then start a loader whose id encodes both target and
 * action. CompleteListener parses the raw JSON by that id into the Result's status and message,
 * plus a parsed CloudDiskFile1 where one is present. SubmitCallbacks then destroys the loader and
 * routes the Result to a handler, which either finishes with RESULT_OK or shows the server's
 * message. When renaming, the file extension is hidden while editing and added back before
 * sending.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartetor.util.StringUtils2;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.clouddisk.CloudDiskSelection;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的云-新建文件夹
 */
public class CloudEditActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * One id per target and action; onLoaderResult and CompleteListener both switch on these, so
     * adding a request kind needs a case in each.
     */
    private static final int PERSONAL_CREATE_LOADER_ID = 38801;
    private static final int PERSONAL_RENAME_LOADER_ID = 38802;
    private static final int CLOUD_CREATE_LOADER_ID = 38803;
    private static final int CLOUD_RENAME_LOADER_ID = 38804;



    public static final int MODE_CREATE = 0;
    public static final int MODE_RENAME = 1;

    private TextView titleView;
    private Button rightButton;
    private EditText nameEdit;
    private RadioGroup publicStateGroup;
    private View progressBar;
    private CloudDiskFile1 editItem;
    /**
     * Parent folder from the "folder" extra; without it, the personal create omits "pntid" and the
     * other create sends "fldid" as "0".
     */
    private CloudDiskFile1 folder;
    private InputMethodManager inputMethodManager;

    /**
     * Held as an ordinal of CloudFragment.CLOUD_TYPE; only TYPE_PERSONAL_CLOUD selects the
     * personal endpoints, and any other value selects the folder endpoints.
     */
    private int cloudType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    private int mode;
    private String token;
    /**
     * Current user from LoginManager; every request sends this user's puid.
     */
    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_create_folder);
        user = LoginManager.getInstance(this).getCurrentUser();
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode", MODE_CREATE);
            editItem = intent.getParcelableExtra("editItem");
            folder = intent.getParcelableExtra("folder");
            token = intent.getStringExtra("token");
            cloudType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }
        // finish() does not return from onCreate, so with a blank token the views below are still
        // set up while the activity closes.
        if(StringUtil.isBlank(token)){
            ToastUtils2.showMessage(this,"参数错误");
            finish();
        }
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
        publicStateGroup = (RadioGroup) findViewById(R.id.rg_public_state);
        initNameField();
        updateSaveButton();
    }

    private void initNameField() {
        if (mode == MODE_CREATE) {
            nameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
        } else {
            // Splits the extension off at the last dot so only the base name is edited:
            // "report.final.pdf" shows "report.final". This also applies to folder names. A name
            // like ".cfg", whose dot is at index 0, shows empty text.
            String itemName = editItem.getName();
            int indexOfPoint = itemName.lastIndexOf(".");
            if(indexOfPoint!=-1){
                itemName = itemName.substring(0, indexOfPoint);
            }
            nameEdit.setText(itemName);
            if (editItem.isIsfile()) {
                nameEdit.setHint(getResources().getString(R.string.rename_cloud_file));
            } else {
                nameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
            }
            // Cursor goes after the shown base name, e.g. after "report.final".
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRight) {
            saveName();
            // Logged on every save tap, including ones rejected for an empty name.
            MobclickAgent.onEvent(CloudEditActivity.this, "createPersonalCloudFolder");
        } else if (v.getId() == R.id.iv_delete) {
            nameEdit.setText("");
        } else if (v.getId() == R.id.btnLeft) {
            hideKeyboard();
            finish();
        }
    }

    private void saveName() {
        String name = nameEdit.getText().toString().trim();
        // Only whitespace counts as empty after the trim above; the user then sees a toast and no
        // request is sent.
        if (StringUtils2.isEmpty(name)) {
            ToastUtils2.showToast(this, "请输入内容");
            return;
        }
        // isPersonalCloud chooses the endpoint family; each submit method then branches on mode
        // itself.
        if(isPersonalCloud()){
            submitPersonal(name);
        }else{
            submitToFolder(name);
        }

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
        // Uses the untrimmed length; the button is always visible and only its colour changes,
        // while saveName performs the actual empty check.
        if (nameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPersonalCloud(){
        return cloudType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    }

    private void submitPersonal(String name) {
        hideKeyboard();
        progressBar.setVisibility(View.VISIBLE);
        try {
            Bundle params = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            if (mode == MODE_CREATE) {
                // initLoader would reuse a loader still registered under this id together with its
                // old form; destroying it first forces a new DataLoader built around this entity.
                getLoaderManager().destroyLoader(PERSONAL_CREATE_LOADER_ID);
                entity.addPart("puid", new StringBody(user.getPuid(), Charset.forName("UTF-8")));
                entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                if (folder != null) {
                    // Personal create names the parent as "pntid" only when a folder was passed;
                    // otherwise the field is left out.
                    entity.addPart("pntid", new StringBody(folder.getResid(), Charset.forName("UTF-8")));
                }
                entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));

                params.putString("apiUrl", ApiUrls.getPersonalCreateFolderUrl());

                getLoaderManager().initLoader(PERSONAL_CREATE_LOADER_ID, params, new SubmitCallbacks(entity, name));
            } else {
                // Re-attaches the extension hidden by initNameField, taken from the item's current
                // name. For example, editing "report" of "report.pdf" to "summary" sends
                // "summary.pdf". A name without a dot is sent as typed.
                String itemName = editItem.getName();
                int indexOfPoint = itemName.lastIndexOf(".");
                if(indexOfPoint!=-1){
                    name = name + itemName.substring(indexOfPoint, itemName.length());
                }
                getLoaderManager().destroyLoader(PERSONAL_RENAME_LOADER_ID);
                entity.addPart("puid", new StringBody(user.getPuid(), Charset.forName("UTF-8")));
                entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                // The item is identified by "resid", and the new name is sent alone, without a
                // path.
                entity.addPart("resid", new StringBody(editItem.getResid(), Charset.forName("UTF-8")));
                entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                params.putString("apiUrl", ApiUrls.getPersonalRenameUrl());
                getLoaderManager().initLoader(PERSONAL_RENAME_LOADER_ID, params, new SubmitCallbacks(entity, name));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void submitToFolder(String name) {
        hideKeyboard();
        progressBar.setVisibility(View.VISIBLE);
        try {
            Bundle params = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            if (mode == MODE_CREATE) {
                getLoaderManager().destroyLoader(CLOUD_CREATE_LOADER_ID);
                entity.addPart("puid", new StringBody(user.getPuid(), Charset.forName("UTF-8")));
                entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                if (folder != null) {
                    entity.addPart("fldid", new StringBody(folder.getResid(), Charset.forName("UTF-8")));
                } else {
                    // With no parent folder, the create targets folder id "0".
                    entity.addPart("fldid", new StringBody("0", Charset.forName("UTF-8")));
                }
                entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));

                params.putString("apiUrl", ApiUrls.getCloudCreateFolderUrl());

                getLoaderManager().initLoader(CLOUD_CREATE_LOADER_ID, params, new SubmitCallbacks(entity, name));
            } else {
                // Same extension rule as in submitPersonal: "summary" typed for "report.pdf" is
                // sent as "summary.pdf".
                String itemName = editItem.getName();
                int indexOfPoint = itemName.lastIndexOf(".");
                if(indexOfPoint!=-1){
                    name = name + itemName.substring(indexOfPoint, itemName.length());
                }
                getLoaderManager().destroyLoader(CLOUD_RENAME_LOADER_ID);
                entity.addPart("puid", new StringBody(user.getPuid(), Charset.forName("UTF-8")));
                entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                entity.addPart("resid", new StringBody(editItem.getResid(), Charset.forName("UTF-8")));
                entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                params.putString("apiUrl", ApiUrls.getCloudRenameUrl());
                // The callbacks keep the extended name, which handleFolderRenameResult writes into
                // editItem on success.
                getLoaderManager().initLoader(CLOUD_RENAME_LOADER_ID, params, new SubmitCallbacks(entity, name));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * name is the value stored in SubmitCallbacks, with any re-attached extension; only the cloud
     * rename handler uses it.
     */
    private void onLoaderResult(int id, Result result, String name) {
        switch (id) {
            case PERSONAL_CREATE_LOADER_ID:
            case CLOUD_CREATE_LOADER_ID:
                handleCreateResult(result);
                break;
            case PERSONAL_RENAME_LOADER_ID:
                handleRenameResult(result);
                break;
            case CLOUD_RENAME_LOADER_ID:
                handleFolderRenameResult(result, name);
                break;
        }
    }

    /**
     * parseFolderRenameResponse stores no item. So on success the local editItem takes the sent
     * name and setIsempty(true). It is then posted on EventBus inside a CloudDiskSelection and
     * returned to the caller under "editItem".
     */
    private void handleFolderRenameResult(Result result, String name) {
        if (result.getStatus() == 1) {
            editItem.setIsempty(true);
            editItem.setName(name);
            CloudDiskSelection fileSelection = new CloudDiskSelection();
            fileSelection.setSelectedFile(editItem);
            EventBus.getDefault().post(fileSelection);

            Intent data = new Intent();
            data.putExtra("editItem", editItem);
            setResult(Activity.RESULT_OK,data);
            finish();
        } else {
            ToastUtils2.showMessage(this, result.getMessage());
        }
    }

    private void handleRenameResult(Result result) {
        if (result.getStatus() == 1) {
            // The data is set only when the response has a "data" object; if it is absent,
            // renamedFile is null.
            CloudDiskFile1 renamedFile = (CloudDiskFile1) result.getData();
            if (renamedFile != null) {
                renamedFile.setIsempty(true);
            }
            CloudDiskSelection fileSelection = new CloudDiskSelection();
            // The EventBus selection carries the local editItem, while the result intent below
            // carries the parsed renamedFile.
            fileSelection.setSelectedFile(editItem);
            EventBus.getDefault().post(fileSelection);

            Intent data = new Intent();
            data.putExtra("editItem", renamedFile);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            ToastUtils2.showMessage(this, result.getMessage());
        }
    }

    private void handleCreateResult(Result result) {
        if (result.getStatus() == 1) {
            // As with rename, a success response without "data" leaves this null; then no
            // "editItem" goes back, and the posted CloudDiskSelection reloads the cloud list.
            CloudDiskFile1 createdFile = (CloudDiskFile1) result.getData();
            // When no item was parsed, setResult gets a null Intent, so the caller sees RESULT_OK
            // with no data.
            Intent data = null;
            if (createdFile != null) {
                createdFile.setIsempty(true);
                data = new Intent();
                data.putExtra("editItem", createdFile);
            } else {
                EventBus.getDefault().post(new CloudDiskSelection());
            }
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            ToastUtils2.showMessage(this, result.getMessage());
        }
    }

    /**
     * A new instance is made per submit, holding that submit's form and the final name for the
     * handlers.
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
            // args carries the "apiUrl" put by the submit method; entity is the multipart body to
            // post.
            DataLoader loader = new DataLoader(CloudEditActivity.this, args, entity);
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
            // The loader is destroyed before dispatch so a later submit under the same id starts a
            // fresh load.
            getLoaderManager().destroyLoader(loader.getId());
            progressBar.setVisibility(View.GONE);
            onLoaderResult(loader.getId(), result, name);
        }
    }

    private class CompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(int id, Result result) {
            // An empty response returns early, leaving the Result as the loader produced it.
            if (StringUtil.isEmpty(result.getRawData())) {
                return;
            }
            switch (id) {
                // Both create ids share parseCreateResponse; of the rename ids, only the personal
                // one also reads a "data" object.
                case PERSONAL_CREATE_LOADER_ID:
                case CLOUD_CREATE_LOADER_ID:
                    parseCreateResponse(result);
                    break;
                case PERSONAL_RENAME_LOADER_ID:
                    parseRenameResponse(result);
                    break;
                case CLOUD_RENAME_LOADER_ID:
                    parseFolderRenameResponse(result);
                    break;
            }
        }
    }

    private void parseFolderRenameResponse(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject json = new JSONObject(rawData);
            // optBoolean returns false for a missing "result" and also accepts the string "true";
            // it is mapped to status 1 or 0, which the handlers test.
            boolean status = json.optBoolean("result");
            String message = json.optString("msg");
            if (status == true) {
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

    private void parseRenameResponse(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject json = new JSONObject(rawData);
            boolean status = json.optBoolean("result");
            String message = json.optString("msg");
            if (status == true) {
                result.setStatus(1);
                result.setMessage(message);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // The "data" object is parsed with the app's JsonParser into the
                    // CloudDiskFile1 that handleRenameResult returns to the caller.
                    CloudDiskFile1 cf = (CloudDiskFile1) JsonParser.getInstance().fromJson(data.toString(), CloudDiskFile1.class);
                    result.setData(cf);
                }
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseCreateResponse(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject json = new JSONObject(rawData);
            // optBoolean returns false when "result" is missing, so such a create is reported as
            // failed with whatever "msg" held, or "" if none.
            boolean status = json.optBoolean("result");
            String message = json.optString("msg");
            if (status == true) {
                result.setStatus(1);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // A "data" object becomes the created CloudDiskFile1 that handleCreateResult
                    // hands back.
                    CloudDiskFile1 cf = (CloudDiskFile1) JsonParser.getInstance().fromJson(data.toString(), CloudDiskFile1.class);
                    result.setData(cf);
                }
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
