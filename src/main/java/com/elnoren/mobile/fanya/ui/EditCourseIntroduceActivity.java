/*
 * Shows a course's introduction text for editing and saves it to the server. The Course and
 * CourseAuthority come from the launching Intent. When the authority's courseset is 0, the text is
 * read-only and both the keyboard and the save button are kept hidden. Saving posts infoContent
 * and courseId through a DataLoader, and parseRawResponse turns the raw JSON into a Result status.
 * On success the updated Course goes back to the caller with RESULT_OK; otherwise the message is
 * shown and save is re-enabled.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑课程简介
 */

public class EditCourseIntroduceActivity extends BaseActivity2 {
    private final static int SAVE_LOADER_ID = 0x9081;
    private Button leftButton;
    private EditText contentEdit;
    private TextView titleView;
    private Button rightButton;

    private CourseAuthority authority;
    private Course course;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSaveButton();
        }
    };
    /**
     * Becomes true on the first text change of an editable course, including the prefill in
     * initViews. returnCourse passes it back as the changed extra.
     */
    private boolean changed = false;
    private View loadingView;

    private class ParseCompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result data) {
            if (loaderId == SAVE_LOADER_ID) {
                parseRawResponse(data);
            }
        }

    }

    /**
     * Maps the server's JSON onto the Result: a true status gives status 1, and anything else
     * gives status 0 with msg as the message. For example, {"status":false,"msg":"x"} gives 0 and
     * "x". Empty raw data or unparsable JSON leave the Result as the loader built it.
     */
    private void parseRawResponse(Result result) {
        String rawData = result.getRawData();
        if (StringUtils2.isEmpty(rawData)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(rawData);
            if (object.optBoolean("status")) {
                result.setStatus(1);
            } else {
                result.setMessage(object.optString("msg"));
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loader callbacks for one save. They carry the multipart body into the DataLoader and attach
     * ParseCompleteListener so the status is set from the response.
     */
    private class IntroduceLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private MultipartEntity entity;

        public IntroduceLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            dispatchResult((Loader<Result>) loader, (Result) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            DataLoader loader = new DataLoader(EditCourseIntroduceActivity.this, bundle, entity);
            loader.setOnCompleteListener(new ParseCompleteListener());
            return loader;
        }

        public void dispatchResult(Loader<Result> loader, Result result) {
            // Destroying the finished loader lets the next save build a new one with its own body.
            loadingView.setVisibility(View.GONE);
            getSupportLoaderManager().destroyLoader(loader.getId());

            handleSubmitResult(result);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                hideSoftInput();
                submit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_course_introduce);
        // The Intent must carry a Course extra, because initViews reads its infocontent without a
        // null check.
        course = getIntent().getParcelableExtra("course");
        authority = getIntent().getParcelableExtra("courseAuthority");
        // 判断软键盘显示和隐藏
        if (authority != null && authority.getCourseset() == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // 标题
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.course_introduction);   //课程介绍
        // 返回按钮
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        // 提交按钮
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);
        // 文本编辑框
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(textWatcher);
        // 等待框
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        // 设置课程介绍(传过来的先设置进去)
        if (!StringUtils2.isEmpty(course.infocontent)) {
            contentEdit.setText(course.infocontent);
            contentEdit.setSelection(contentEdit.getText().length());
        }
        // 设置字体是否可编辑
        if (authority != null && authority.getCourseset() == 0) {
            contentEdit.setEnabled(false);
        } else {
            contentEdit.setEnabled(true);
        }

    }

    // 根据字符个数更新完成按钮字体颜色
    private void updateSaveButton() {
        // Runs on every text change. For a read-only course it hides the button and keyboard.
        // Otherwise the button is blue when there is text and grey when empty, but stays clickable
        // either way, and submit rejects empty text.
        if (authority != null && authority.getCourseset() == 0) {
            //无权限修改课程
            rightButton.setVisibility(View.GONE);
            hideSoftInput();
        } else {
            showSoftInput(titleView);
            changed = true;
            rightButton.setText(R.string.oprate_ok);
            if (contentEdit.getText().length() > 0) {
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setTextColor(Color.parseColor("#999999"));
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the edited text into course, returns it with the changed flag as RESULT_OK, and
     * closes the screen.
     */
    private void returnCourse() {
        course.infocontent = contentEdit.getText().toString();

        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("changed", changed);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // 提交课程介绍
    private void submit() {
        // Empty text is rejected with a toast before any request is made. The old loader is then
        // destroyed so initLoader starts a new request with this body.
        hideSoftInput();
        String content = contentEdit.getText().toString();
        if (StringUtils2.isEmpty(content)) {
            ToastUtils2.showText(this, "内容不能为空");
            return;
        }

        getSupportLoaderManager().destroyLoader(SAVE_LOADER_ID);
        Bundle args = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("infoContent", new StringBody(content, Charset.forName("UTF-8")));
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            args.putString("apiUrl", ApiUrls.getUpdateCourseInfoUrl());

            getSupportLoaderManager().initLoader(SAVE_LOADER_ID, args, new IntroduceLoaderCallbacks(entity));
            loadingView.setVisibility(View.VISIBLE);
            // 禁用保存按钮。
            rightButton.setEnabled(false);
        } catch (Exception e) {
            // 启用保存按钮。
            rightButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    private void handleSubmitResult(Result result) {
        // Success copies the edited text into course and returns it to the caller with RESULT_OK.
        // Failure shows the server message and re-enables save so the user can try again.
        if (result.getStatus() == 1) {
            course.infocontent = contentEdit.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("course", (Parcelable) course);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showText(this,result.getMessage());
            rightButton.setEnabled(true);
        }

    }
}
