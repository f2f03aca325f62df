/*
 * Lets the user name a new mission group and creates it on the server under either a course or a
 * group, then returns it to the calling screen. The text watcher keeps the clear icon and confirm
 * button in step with the name field. Confirm builds a UTF-8 multipart form in submitCreate and
 * starts a DataLoader. The loader's completion hook onCompleteInBackground turns the raw JSON into
 * a status, a message and a MissionGroup on the same Result. dispatchResult then hides the spinner
 * and passes that Result to handleResult, which either finishes with the new group or shows the
 * server message.
 */
package com.elnoren.mobile.fanya.ui;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class CreateMissonGroupActivity extends BaseActivity2 implements
        View.OnClickListener, DataLoader.OnCompleteListener {

    /**
     * The loader is registered under this id, and onCompleteInBackground parses a result only when
     * the id it receives matches, so other loaders' results are left alone.
     */
    private static final int LOADER_ID = 0x0000ffe9;

    private EditText nameInput;
    private ImageView clearButton;
    private TextView titleView;
    private Button leftButton, rightButton;

    private View loadingView;

    private Course course;
    private Group group;
    // 0: the mission group belongs to a course, otherwise to a group
    private int type;

    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_misson_group);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so an intent without "type" takes the
            // course branch and must carry a "course" parcelable.
            type = bundle.getInt("type");
            if (type == 0) {
                course = bundle.getParcelable("course");
            } else {
                group = bundle.getParcelable("group");
            }
        }
        // This may be null; submitCreate then simply leaves the uid part out of the form.
        user = LoginManager.getInstance(this).getCurrentUser();
        initViews();
    }

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_name);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.message_new_group));
        loadingView = findViewById(R.id.viewLoading);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.oprate_ok);
        // Starts in the same grey that updateConfirmButton uses for an empty name, because the
        // watcher runs only on later edits.
        rightButton.setTextColor(Color.parseColor("#999999"));
        nameInput.addTextChangedListener(new NameTextWatcher());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            finish();
        } else if (id == R.id.btnRight) {
            submitCreate();
            hideKeyboard();
        } else if (id == R.id.iv_delete) {
            nameInput.setText("");
        }
    }

    private void submitCreate() {
        // initLoader reuses an existing loader with the same id and ignores new arguments, so the
        // old one is destroyed first to make the loader below use this form and URL.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle params = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        String url = "";
        try {
            // The name is trimmed before sending, so "  Week 1 " is posted as "Week 1".
            entity.addPart("name", new StringBody(nameInput.getText()
                    .toString().trim(), Charset.forName("UTF-8")));
            if (user != null && !StringUtils2.isEmpty(user.getPuid())) {
                entity.addPart("uid", new StringBody(user.getPuid(), Charset
                        .forName("UTF-8")));
            }
            // The owner id and endpoint go together: a course id goes to the course task-group
            // URL, and a group id goes to the group task-group URL.
            if (type == 0) {
                entity.addPart("courseId", new StringBody(course.id, Charset
                        .forName("UTF-8")));
                url = String.format(ApiUrls.getCreateCourseTaskGroupUrl());
            } else {
                entity.addPart("groupId", new StringBody(group.getId(),
                        Charset.forName("UTF-8")));
                url = String.format(ApiUrls.getCreateGroupTaskGroupUrl());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // DataLoader reads the endpoint from the "apiUrl" entry of the bundle that initLoader
        // hands to onCreateLoader.
        params.putString("apiUrl", url);

        // A Bundle cannot hold the multipart entity, so the callbacks object carries it to
        // onCreateLoader instead.
        getSupportLoaderManager().initLoader(LOADER_ID, params,
                new MissionLoaderCallbacks(entity));
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() is null when no view has focus; the call is skipped then.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * The button stays visible in both branches; only its colour shows whether the field has text,
     * blue for any text and grey when empty.
     */
    private void updateConfirmButton() {
        rightButton.setText(R.string.oprate_ok);
        if (nameInput.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    class NameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text, even only spaces, shows the clear icon, which empties the field through
            // onClick.
            if (StringUtils2.isEmpty(s.toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            updateConfirmButton();
        }
    }

    private class MissionLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Result> {

        /**
         * This is the form built by submitCreate, kept until onCreateLoader passes it to the
         * DataLoader.
         */
        private MultipartEntity entity = null;

        public MissionLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle params) {
            DataLoader loader = new DataLoader(CreateMissonGroupActivity.this,
                    params, entity);
            loader.setOnCompleteListener(CreateMissonGroupActivity.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            dispatchResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        /**
         * The loader is destroyed once its result arrives so that the next submit starts a new
         * request and the finished result is not delivered again.
         */
        public void dispatchResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            getSupportLoaderManager().destroyLoader(loader.getId());
            handleResult(loader, result);
        }
    }

    private void handleResult(Loader<Result> loader, Result result) {
        // Status 1 is the success code that onCompleteInBackground copied from the JSON "status"
        // field.
        int status = result.getStatus();
        if (status == 1) {
            Intent intent = new Intent();
            // The data is the MissionGroup built in onCompleteInBackground. The caller receives it
            // under the "data" extra together with RESULT_OK.
            MissionGroup mission = (MissionGroup) result.getData();
            intent.putExtra("data", mission);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (id == LOADER_ID) {
            try {
                // Any parse failure is only printed, so the Result keeps whatever status and
                // message DataLoader gave it.
                JSONObject json = new JSONObject(result.getRawData());
                // optInt returns 0 when "status" is missing or not numeric, so such a response
                // takes the failure branch.
                int status = json.optInt("status");
                if (status == 1) {
                    MissionGroup mission = new MissionGroup();
                    String message = json.optString("messages");
                    String name = json.optString("name");
                    // The new group's id is read from the top-level "id" field as a string, and ""
                    // comes back when it is absent.
                    String groupId = json.optString("id");
                    mission.setName(name);
                    mission.setId(groupId);
                    result.setStatus(status);
                    result.setMessage(message);
                    result.setData(mission);
                } else {
                    String message = json.optString("messages");
                    result.setStatus(status);
                    result.setMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
