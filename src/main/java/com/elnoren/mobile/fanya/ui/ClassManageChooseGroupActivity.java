/*
 * The screen works as two loader steps. First it fetches the class info, fills a list with every
 * group except the student's current one, and keeps the groups in the same order as the names. A
 * tap then posts a multipart form to the move-out URL. When the server reports status 1, the
 * screen returns RESULT_OK with the student's userId and closes; any other status shows the server
 * message and leaves the screen open. Each loader parses its result on the background thread, and
 * the loader id decides which parser runs.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ToastUtils2;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves one student ("userId") of a class to another of its groups: lists the class's groups but
 * the current one ("group"), and returns "userId" once the move is done.
 */
public class ClassManageChooseGroupActivity extends BaseActivity2 {

    /**
     * Loader ids; the completion listener in onCreateLoader uses them to pick a parser, so the two
     * must differ.
     */
    private static final int LOADER_GROUPS = 0xfc00;
    private static final int LOADER_MOVE = 0xfc01;

    private Clazz clazz;
    private Course course;
    private String userId;
    /**
     * Kept in step with adapter: each accepted group goes into both at once, so a list position is
     * also an index into this list.
     */
    private final List<ClassManageGroup> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * args must hold the "class" and "course" parcelables and the "userId" string, and may hold
     * "group". The result reaches the caller's onActivityResult under requestCode.
     */
    public static void start(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageChooseGroupActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // clazz and course are dereferenced at once to build the URL, so both extras are required.
        clazz = getIntent().getParcelableExtra("class");
        course = getIntent().getParcelableExtra("course");
        userId = getIntent().getStringExtra("userId");
        // Final so the loader callback can read it; when absent, every group is listed.
        final ClassManageGroup current = getIntent().getParcelableExtra("group");
        setTitle(R.string.class_manager_class_group);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveTo(groups.get(position));
            }
        });
        setContentView(listView);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getClassManageInfoUrl(course.id, clazz.id));
        // initLoader keeps an existing loader across a configuration change and delivers its
        // result again to the new callbacks, which fill the new list and adapter. A null entity
        // means the request sends no form body.
        getSupportLoaderManager().initLoader(LOADER_GROUPS, args, new Callbacks(null) {
            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // On failure nothing is listed; the screen stays empty except for the toast.
                if (result.getStatus() != 1) {
                    ToastUtils2.showText(ClassManageChooseGroupActivity.this, result.getMessage());
                    return;
                }
                // The cast depends on parseClassInfo having set a ClassManageInfo as the result
                // data. Example: for groups with ids 0, 5 and 7 and a current group of 5, the list
                // shows groups 0 and 7.
                for (ClassManageGroup group : ((ClassManageInfo) result.getData()).getGroup()) {
                    if (current == null || group.getGroupId() != current.getGroupId()) {
                        groups.add(group);
                        adapter.add(group.getGroupName());
                    }
                }
            }
        });
    }

    private void moveTo(ClassManageGroup group) {
        MultipartEntity entity = new MultipartEntity();
        try {
            // StringBody's constructor declares UnsupportedEncodingException; if it is thrown, no
            // request is sent and the screen stays as it is.
            Charset utf8 = Charset.forName("utf-8");
            entity.addPart("courseId", new StringBody(course.id, utf8));
            entity.addPart("classId", new StringBody(clazz.id, utf8));
            entity.addPart("userId", new StringBody(userId, utf8));
            entity.addPart("groupId", new StringBody(String.valueOf(group.getGroupId()), utf8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.buildMoveOutUrl());
        // restartLoader, not initLoader: a second tap, for example after a failed move, must send
        // a new request with the new form, not receive the old result again.
        getSupportLoaderManager().restartLoader(LOADER_MOVE, args, new Callbacks(entity) {
            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                if (result.getStatus() != 1) {
                    ToastUtils2.showText(ClassManageChooseGroupActivity.this, result.getMessage());
                    return;
                }
                // Returns userId so the caller can tell which student moved.
                setResult(RESULT_OK, new Intent().putExtra("userId", userId));
                finish();
            }
        });
    }

    /**
     * Shared loader wiring. Each subclass supplies onLoadFinished, and the entity given to the
     * constructor becomes the request body of the DataLoader it creates.
     */
    private abstract class Callbacks implements LoaderManager.LoaderCallbacks<Result> {
        private final MultipartEntity entity;

        Callbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(ClassManageChooseGroupActivity.this, args, entity);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    // Runs off the main thread before onLoadFinished. The groups loader parses the
                    // class info into the result; any other id, here only the move, just has its
                    // status parsed.
                    if (id == LOADER_GROUPS) {
                        ClassManageParser.getInstance().parseClassInfo(result);
                    } else {
                        DataParser.parseResultStatus(context, result);
                    }
                }
            });
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
