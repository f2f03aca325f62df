/*
 * Lets the user name a class and saves it to the server. onCreate reads the course and the
 * optional class from the intent and fills the name box, and the right button calls save. save
 * sends the trimmed name on a background thread, and onSaved turns the reply into the result. A
 * null class means a new class is created; otherwise the same class object is renamed and
 * returned.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import org.json.JSONObject;

/**
 * Creates a class of a course, or renames the class passed as "classInfo". The course comes as
 * "courseInfo" and the screen title as "title"; the saved class is returned as "clazz".
 */
public class CreateClassActivity extends BaseActivity2 {

    private Course course;
    /**
     * Null when creating; when renaming, this same object is updated in onSaved and returned.
     */
    private Clazz clazz;
    private EditText nameEdit;
    private Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);
        course = getIntent().getParcelableExtra("courseInfo");
        clazz = getIntent().getParcelableExtra("classInfo");
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        nameEdit = (EditText) findViewById(R.id.et_class_name);
        if (clazz != null) {
            nameEdit.setText(clazz.name);
            // Puts the cursor after the existing name, so typing continues at its end.
            nameEdit.setSelection(nameEdit.getText().length());
        }
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(nameEdit.getText().toString().trim());
            }
        });
    }

    /** Posts the name; on success the class (new or renamed) goes back to the caller. */
    private void save(final String name) {
        if (StringUtils2.isEmpty(name)) {
            ToastUtils2.showToast(this, getString(R.string.class_name_empty));
            return;
        }
        // Kept disabled until the reply arrives, so a second tap cannot send the name twice;
        // onSaved enables it again.
        rightButton.setEnabled(false);
        // An empty class id asks for a new class; a class id renames that class.
        final String url = FanyaUrls.getSaveClassUrl(course.id, clazz == null ? "" : clazz.id, name);
        new Thread() {
            @Override
            public void run() {
                final String body = FileDownloader.getString(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the user has left the screen; a finishing
                        // activity is not updated.
                        if (!isFinishing()) {
                            onSaved(body, name);
                        }
                    }
                });
            }
        }.start();
    }

    private void onSaved(String body, String name) {
        rightButton.setEnabled(true);
        JSONObject json = null;
        try {
            json = body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null body, unparsable text or any "result" other than 1 counts as failure. With parsed
        // JSON the server's "errorMsg" is shown, otherwise a generic message, and the screen stays
        // open for another try.
        if (json == null || json.optInt("result") != 1) {
            ToastUtils2.showToast(this, json == null ? getString(R.string.class_save_failed) : json.optString("errorMsg"));
            return;
        }
        Clazz saved = clazz != null ? clazz : new Clazz();
        JSONObject data = json.optJSONObject("data");
        // A rename reply without "data.id" keeps the class's existing id; a new class without it
        // keeps the id a fresh Clazz starts with.
        if (data != null && data.has("id")) {
            saved.id = data.optString("id");
        }
        saved.name = name;
        saved.courseid = course.id;
        Intent intent = new Intent();
        intent.putExtra("clazz", (Parcelable) saved);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
