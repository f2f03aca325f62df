/*
 * Loads the students of a class through a loader, shows their names in a multiple-choice list and
 * posts the ticked ones in one request. onCreate reads the extras and starts the list loader; the
 * list rows and the students field grow together, so row i is always students.get(i). save gathers
 * the ticked uids and restarts the save loader with a multipart body. The shared Callbacks class
 * tells the two loads apart by loader id and, on a saved result, sets RESULT_OK and finishes.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ToastUtils2;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Ticks students of a class group: mode 1 adds students in no group to "group", mode 2 (batch
 * edit) moves the ticked students of "group" out of it. Returns RESULT_OK once saved.
 */
public class ClassMemberSelectActivity extends BaseActivity2 {

    /**
     * Distinct loader ids; Callbacks uses them to choose how a result is parsed and handled.
     */
    private static final int LOADER_STUDENTS = 0xfb00;
    private static final int LOADER_SAVE = 0xfb01;

    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;
    private int mode;
    private final List<ClassManageStudent> students = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clazz = getIntent().getParcelableExtra("class");
        course = getIntent().getParcelableExtra("course");
        group = getIntent().getParcelableExtra("group");
        // A missing "mode" counts as 1; any other value behaves as batch edit.
        mode = getIntent().getIntExtra("mode", 1);
        setTitle(mode == 1 ? R.string.class_manager_add_member : R.string.common_batch_edit);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button saveButton = new Button(this);
        saveButton.setText(mode == 1 ? R.string.class_manager_add_member : R.string.move_out);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveButton);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        root.addView(listView);
        setContentView(root);
        Bundle args = new Bundle();
        // The group argument is 0 in mode 1 and the group's id otherwise, so mode 2 needs the
        // "group" extra; course and clazz are needed in both modes.
        args.putString("apiUrl", ApiUrls.buildStudentsUrl(course.id, clazz.id,
                mode == 1 ? 0 : group.getGroupId(), 1, 500, 0));
        // initLoader keeps an existing loader with this id, so the list is not requested again
        // while that loader exists.
        getSupportLoaderManager().initLoader(LOADER_STUDENTS, args, new Callbacks(null));
    }

    private void save() {
        // Joins the uids of the ticked rows with commas: ticked rows 0 and 2 with uids 11 and 13
        // give "11,13". This relies on the list having no header rows, so positions match indexes
        // in students.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < students.size(); i++) {
            if (listView.isItemChecked(i)) {
                ids.append(ids.length() == 0 ? "" : ",").append(students.get(i).getUid());
            }
        }
        // With nothing ticked, no request is made and the screen stays open.
        if (ids.length() == 0) {
            return;
        }
        try {
            Charset utf8 = Charset.forName("utf-8");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, utf8));
            entity.addPart("classId", new StringBody(clazz.id, utf8));
            entity.addPart("userId", new StringBody(ids.toString(), utf8));
            // Mode 1 sends the group's id; any other mode sends "0".
            entity.addPart("groupId", new StringBody(mode == 1 ? String.valueOf(group.getGroupId()) : "0", utf8));
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.buildMoveOutUrl());
            // restartLoader, unlike initLoader, drops a previous save result, so every tap sends a
            // new request with the current body.
            getSupportLoaderManager().restartLoader(LOADER_SAVE, args, new Callbacks(entity));
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * One callback class serves both loads; entity is null for the student list and is the
     * multipart body for a save, and it is handed to the DataLoader.
     */
    private class Callbacks implements LoaderManager.LoaderCallbacks<Result> {
        private final MultipartEntity entity;

        Callbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(ClassMemberSelectActivity.this, args, entity);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    // Runs off the main thread: the list load parses a list of ClassManageStudent,
                    // while the save parses only the status.
                    if (id == LOADER_STUDENTS) {
                        DataParser.parseList(context, result, ClassManageStudent.class);
                    } else {
                        DataParser.parseResultStatus(context, result);
                    }
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Any status other than 1 shows the server's message and leaves the screen open, for
            // both loads.
            if (result.getStatus() != 1) {
                ToastUtils2.showText(ClassMemberSelectActivity.this, result.getMessage());
            } else if (loader.getId() == LOADER_STUDENTS) {
                // Adds to students and to the adapter in the same order, which keeps their indexes
                // aligned.
                for (ClassManageStudent student : ((ListData<ClassManageStudent>) result.getData()).getList()) {
                    students.add(student);
                    adapter.add(student.getName());
                }
            } else {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
