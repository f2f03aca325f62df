/*
 * Lists courses as an expandable list with each course's classes as children, and reloads it on
 * every onResume through the base class's load, doInBackground and loadSuccess cycle. Tapping a
 * course opens its detail screen right away. Tapping a class stores the course in
 * CourseHolder.selectedCourse, fetches the class detail on a new thread into CourseHolder.detail,
 * then opens the detail screen on the UI thread. isOpening and the loading view keep a second
 * class fetch from starting while one is running, and loadCallback passes any dialog result from
 * CourseApi to CourseDialogHelper on the handler's thread.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.aphone.ui.course.CourseDetailFragment;
import com.elnoren.fanya.aphone.ui.course.CourseExpandableAdapter;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.CommonFlags;
import com.elnoren.fanya.common.CourseDialogHelper;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CourseListFragment extends BaseHttpLoadFragment implements View.OnClickListener {

    private CourseExpandableAdapter courseListAdapter;
    private ExpandableListView expandableListView;
    private View loadingView;
    /**
     * Set before the worker thread starts and cleared only in its UI-thread runnable, so while it
     * is true further class taps are ignored.
     */
    private boolean isOpening;

    /**
     * Bound to the looper of the thread that constructs the fragment, which is where loadCallback
     * posts its dialogs.
     */
    private Handler handler = new Handler();
    /**
     * onResult is re-posted through the handler, and the dialog is skipped when the activity has
     * finished by the time it runs.
     */
    private CourseApi.CourseCallback loadCallback = new CourseApi.CourseCallback() {
        @Override
        public void onResult(final JSONObject result, final boolean isAQ) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isActivityFinished(getActivity())) {
                        return;
                    }
                    CourseDialogHelper.showDialog(getActivity(), result, isAQ);
                }
            });
        }
    };

    @Override
    protected Object doInBackground() {
        return loadCourses();
    }

    @Override
    protected void loadSuccess(Object obj) {
        showCourses((ArrayList<Course>) obj);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.teacherclass_activity, null);
        expandableListView = (ExpandableListView) view.findViewById(R.id.lv_class);

        loadingView = view.findViewById(R.id.pgWait);
        loadingView.setVisibility(View.GONE);

        Button btnBack = (Button) view.findViewById(com.gartetor.core.R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setText("");
        btnBack.setOnClickListener(this);
        TextView titleView = (TextView) view.findViewById(com.gartetor.core.R.id.tv_title);
        titleView.setText(R.string.my_class);

        courseListAdapter = new CourseExpandableAdapter(getActivity());
        expandableListView.setAdapter(courseListAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Returning false on a fast click lets the list's default expand or collapse run
                // instead of opening the course.
                if (CommonUtils.isFastClick()) {
                    return false;
                }
                CourseDetailFragment fragment = CourseDetailFragment.newInstance(courseListAdapter.getCourse(groupPosition));
                Intent intent = new Intent();
                intent.setClassName(getActivity(), fragment.getClass().getName());
                intent.putExtras(fragment.getArguments());
                startFragment(intent);
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (CommonUtils.isFastClick()) {
                    return false;
                }
                // The course is stored before the clazz null check, so it stays selected even when
                // no clazz is found.
                CourseHolder.selectedCourse = courseListAdapter.getCourse(groupPosition);
                Clazz clazz = courseListAdapter.getClazz(groupPosition, childPosition);
                if (clazz == null) {
                    return false;
                }
                Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeActivity.class);
                intent.putExtra("from", 1);
                openClazz(clazz, intent);
                return true;
            }
        });
        return view;
    }

    private void openClazz(final Clazz clazz, final Intent intent) {
        if (isOpening) {
            return;
        }
        isOpening = true;
        loadingView.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                // Blocks this worker thread until the request finishes, and stores the result in a
                // static field that the detail screen can read.
                CourseHolder.detail = CourseApi.loadClazzDetail(getActivity(), clazz.id, loadCallback, CourseHolder.selectedCourse);
                // If the activity is finishing or the fragment is detached, the method returns
                // before isOpening is reset and the loading view is hidden.
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        isOpening = false;
                        // A null detail means the fetch failed, so a toast is shown and no screen
                        // opens.
                        if (CourseHolder.detail == null) {
                            Toast.makeText(getActivity(), R.string.error_data, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Opens the course picked in the child click, read again from the shared
                        // holder.
                        CourseDetailFragment fragment = CourseDetailFragment.newInstance(CourseHolder.selectedCourse);
                        Intent intent = new Intent();
                        intent.setClassName(getActivity(), fragment.getClass().getName());
                        intent.putExtras(fragment.getArguments());
                        startFragment(intent);
                    }
                });

            }
        }.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the list is fresh after returning from a detail screen.
        load();
    }

    protected void showCourses(ArrayList<Course> courses) {
        // Sets a global flag that other code can read to see that the course list has been shown.
        CommonFlags.coursesLoaded = true;
        courseListAdapter.setCourses(courses);
        courseListAdapter.notifyDataSetChanged();
        // Runs after the adapter has the new courses, so the group count covers all of them.
        expandAllGroups();
    }

    protected ArrayList<Course> loadCourses() {
        return CourseApi.loadCourses(getActivity(), loadCallback);
    }

    public void expandAllGroups() {
        int groupCount = courseListAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it leaves the screen and plays a slide-out animation.
        if (v.getId() == com.gartetor.core.R.id.btnBack) {
            onBackPressed();
            getActivity().overridePendingTransition(com.gartetor.core.R.anim.scale_in_left, com.gartetor.core.R.anim.slide_out_right);
        }
    }
}
