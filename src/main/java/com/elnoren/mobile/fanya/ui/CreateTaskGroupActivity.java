/*
 * Lets the user name a new task group for a course and creates it on the server. It then records
 * the group in the shared ClassTaskCache, so the caller sees it without another fetch. Edits to
 * the name field update the clear icon and confirm button. Confirm posts a UTF-8 multipart form
 * through a DataLoader. The completion hook onCompleteInBackground turns the raw JSON into a
 * status, a message and a TaskGroup. dispatchResult hides the spinner and passes the Result to
 * handleResult. On success it appends one item to both cached lists and finishes; otherwise it
 * shows the server message.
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
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.ClassTaskCache;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class CreateTaskGroupActivity extends BaseActivity2 implements
        View.OnClickListener, DataLoader.OnCompleteListener {

    /**
     * onCompleteInBackground parses a result only when its id matches this one, and each submit
     * reuses this id after destroying the previous loader.
     */
    private static final int LOADER_ID = 0x0000ffe9;

    private EditText nameInput;
    private ImageView clearButton;
    private TextView titleView;
    private Button leftButton, rightButton;

    private View loadingView;

    private Course course;

    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_misson_group);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The course must be present, because submitCreate reads course.id without a null
            // check.
            course = bundle.getParcelable("course");
        }
        // When no user is logged in this is null, and the form is sent without a uid part.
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
        // Starts grey to match updateConfirmButton's empty-name colour, since the watcher only
        // reacts to later edits.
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
        // initLoader would hand back an existing loader with this id and ignore the new arguments,
        // so any earlier one is destroyed first.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle params = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        String url = "";
        try {
            // The trimmed name is sent, so "  Lab A " becomes "Lab A".
            entity.addPart("name", new StringBody(nameInput.getText()
                    .toString().trim(), Charset.forName("UTF-8")));
            if (user != null && !StringUtils2.isEmpty(user.getPuid())) {
                entity.addPart("uid", new StringBody(user.getPuid(), Charset
                        .forName("UTF-8")));
            }
            // Unlike a group-owned case, every request here carries the course id and goes to the
            // course task-group endpoint.
            entity.addPart("courseId", new StringBody(course.id, Charset
                    .forName("UTF-8")));
            url = String.format(ApiUrls.getCreateCourseTaskGroupUrl());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // DataLoader takes its endpoint from the "apiUrl" entry of this bundle when onCreateLoader
        // builds it.
        params.putString("apiUrl", url);

        // The entity cannot travel in a Bundle, so the callbacks instance holds it for
        // onCreateLoader.
        getSupportLoaderManager().initLoader(LOADER_ID, params,
                new TaskLoaderCallbacks(entity));
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when no view currently holds focus.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * The button stays visible either way; only its colour shows whether the field has text, blue
     * for any text and grey for none.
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
            // Whitespace-only text still counts as non-empty here, so the clear icon shows for it.
            if (StringUtils2.isEmpty(s.toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            updateConfirmButton();
        }

    }

    private class TaskLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Result> {

        /**
         * This is the form built in submitCreate, kept until onCreateLoader wraps it in the
         * DataLoader.
         */
        private MultipartEntity entity = null;

        public TaskLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle params) {
            DataLoader loader = new DataLoader(CreateTaskGroupActivity.this,
                    params, entity);
            loader.setOnCompleteListener(CreateTaskGroupActivity.this);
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
         * The loader is destroyed once its result is delivered so that a repeated confirm sends a
         * new request instead of replaying this one.
         */
        public void dispatchResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            getSupportLoaderManager().destroyLoader(loader.getId());
            handleResult(loader, result);
        }
    }

    private void handleResult(Loader<Result> loader, Result result) {
        int status = result.getStatus();
        // Status 1 is the success value that onCompleteInBackground copied from the JSON "status"
        // field.
        if (status == 1) {
            Intent intent = new Intent();
            TaskGroup group = (TaskGroup) result.getData();

            // append the new group to both cached item lists
            ClassTaskCache cache = ClassTaskCache.getInstance(this);
            // Both lists are taken from the cache map by key and are changed in place. The map
            // must already hold both keys, because the code calls add on whatever get returns.
            Map<Integer, List<ClassTaskItem>> map = cache.getTaskItemMap();
            List<ClassTaskItem> taskList = map.get(ClassTaskCache.TASK_LIST_KEY);
            List<ClassTaskItem> groupList = map.get(ClassTaskCache.GROUP_LIST_KEY);
            cache.setLoading(false);
            // A single ClassTaskItem wraps the new group and is appended to the end of both lists.
            // The same instance ends up in each list.
            ClassTaskItem item = new ClassTaskItem();
            item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            item.setTaskGroup(group);
            taskList.add(item);
            groupList.add(item);
            // The same list objects are removed and then put back under the same keys. After that,
            // the map is handed back to the cache through setTaskItemMap.
            map.remove(ClassTaskCache.TASK_LIST_KEY);
            map.remove(ClassTaskCache.GROUP_LIST_KEY);
            map.put(ClassTaskCache.TASK_LIST_KEY, taskList);
            map.put(ClassTaskCache.GROUP_LIST_KEY, groupList);
            cache.setTaskItemMap(map);
            // The result intent carries no extras; the caller learns of the new group only through
            // the cache updated above.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // Only results from this activity's loader id are parsed; any other id leaves the Result
        // untouched.
        if (id == LOADER_ID) {
            try {
                // Any parse failure is just printed, so handleResult then sees the status and
                // message DataLoader originally set.
                JSONObject json = new JSONObject(result.getRawData());
                // optInt yields 0 when "status" is absent or not numeric, which sends the response
                // to the failure branch.
                int status = json.optInt("status");
                if (status == 1) {
                    TaskGroup taskGroup = new TaskGroup();
                    String message = json.optString("messages");
                    String name = json.optString("name");
                    // The group id is read as a long; optLong returns 0 when "id" is missing or
                    // cannot be read as a number.
                    long groupId = json.optLong("id");
                    taskGroup.setName(name);
                    taskGroup.setId(groupId);
                    result.setStatus(status);
                    result.setMessage(message);
                    result.setData(taskGroup);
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
