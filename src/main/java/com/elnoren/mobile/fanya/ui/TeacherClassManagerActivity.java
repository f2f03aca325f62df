/*
 * Shows the groups of one class and opens the students of a tapped group. start passes the class
 * id, course id and title as extras, and onCreate rebuilds the Clazz and Course from them.
 * loadClassInfo fetches the class info through a loader, then refills the shared groups list with
 * a header entry, the server's groups and a trailing entry for students in no group. A tapped
 * group opens ClassManageStudentFragment for a result, and a RESULT_OK return runs loadClassInfo
 * again so the list picks up the changes.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The class manager of one class: its student groups (with the students in no group as group 0).
 * A group opens its students (ClassManageStudentFragment); changes there reload the groups.
 */
public class TeacherClassManagerActivity extends BaseActivity2 {

    /**
     * Each load goes through restartLoader with this same id, so a new load replaces the previous
     * loader.
     */
    private static final int LOADER_CLASS_INFO = 0xfd00;
    private static final int REQUEST_STUDENTS = 0xfd01;

    private Clazz clazz;
    private Course course;
    /**
     * Null until the first successful load; the adapter reads it through the listener, and
     * openGroup passes it on.
     */
    private ClassManageInfo classInfo;
    /**
     * Filled in place by onLoadFinished and empty until the first successful load. No group can be
     * tapped before then, so openGroup never runs while classInfo is still null.
     */
    private final List<ClassManageGroup> groups = new ArrayList<>();
    private ClassManageAdapter adapter;

    public static void start(Activity activity, String classId, String courseId, String title) {
        Intent intent = new Intent(activity, TeacherClassManagerActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_class_manager);
        // Course and Clazz carry only the ids and the title taken from the extras; no other field
        // is set here.
        course = new Course();
        course.id = getIntent().getStringExtra("courseId");
        clazz = new Clazz();
        clazz.id = getIntent().getStringExtra("classId");
        clazz.name = getIntent().getStringExtra("title");
        clazz.course = course;
        ((TextView) findViewById(R.id.tvTitle)).setText(clazz.name);
        adapter = new ClassManageAdapter(this, groups, null);
        // Only the class info and group taps are wired to this activity; isStudentChecked returns
        // false, so no student shows as checked.
        adapter.setListener(new ClassManageAdapter.ClassManageListener() {
            @Override
            public void onStudentChecked(ClassManageStudent student, boolean iselected) {
            }

            @Override
            public boolean isStudentChecked(ClassManageStudent student) {
                return false;
            }

            @Override
            public ClassManageInfo getClassManageInfo() {
                return classInfo;
            }

            @Override
            public void onGroupClick(ClassManageGroup group) {
                openGroup(group);
            }

            @Override
            public void onDeleteGroup(ClassManageGroup group) {
            }

            @Override
            public void onStudentAvatarClick(ClassManageStudent student) {
            }

            @Override
            public void onStudentClick(ClassManageStudent student) {
            }
        });
        ((ListView) findViewById(R.id.lvGroup)).setAdapter(adapter);
        loadClassInfo();
    }

    private void loadClassInfo() {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getClassManageInfoUrl(course.id, clazz.id));
        // restartLoader is used rather than initLoader, so a call after returning from the
        // students screen runs a fresh request instead of redelivering the cached Result.
        getSupportLoaderManager().restartLoader(LOADER_CLASS_INFO, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                DataLoader loader = new DataLoader(TeacherClassManagerActivity.this, args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int id, Result result) {
                        // Parsing runs on the loader's background thread. onLoadFinished later
                        // casts result.getData() to ClassManageInfo, so it relies on this step
                        // having set that data.
                        ClassManageParser.getInstance().parseClassInfo(result);
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // On any status other than 1 the server's message is shown, and the groups list
                // keeps its previous contents.
                if (result.getStatus() != 1) {
                    ToastUtils2.showText(TeacherClassManagerActivity.this, result.getMessage());
                    return;
                }
                classInfo = (ClassManageInfo) result.getData();
                groups.clear();
                // Example: with two server groups, the list becomes the header (type 1), group A,
                // group B and then the no-group entry, four rows in all.
                ClassManageGroup header = new ClassManageGroup();
                header.setType(1);
                groups.add(header);
                groups.addAll(classInfo.getGroup());
                // This entry sets only its name, and its other fields keep ClassManageGroup's
                // defaults; openGroup treats a group id of 0 as the students in no group.
                ClassManageGroup noGroup = new ClassManageGroup();
                noGroup.setGroupName(getString(R.string.class_manager_no_group));
                groups.add(noGroup);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    private void openGroup(ClassManageGroup group) {
        Intent intent = new Intent(this, FragmentContainerActivity.class);
        intent.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, ClassManageStudentFragment.class.getName());
        // The students screen receives the class, the course, the loaded class info and the tapped
        // group as extras.
        intent.putExtra("class", clazz);
        intent.putExtra("course", course);
        intent.putExtra("classInfo", classInfo);
        intent.putExtra("group", group);
        // Students in no group are deleted from the class; those in a group are moved out of it.
        intent.putExtra(ClassManageStudentFragment.SEARCH_MORE_KEY, group.getGroupId() == 0 ? 1 : 0);
        startActivityForResult(intent, REQUEST_STUDENTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return leaves the list as it is; only RESULT_OK triggers a reload.
        if (requestCode == REQUEST_STUDENTS && resultCode == RESULT_OK) {
            loadClassInfo();
        }
    }
}
