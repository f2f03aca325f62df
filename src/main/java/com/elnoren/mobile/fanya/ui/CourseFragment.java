/*
 * Builds a list screen for one course with no layout file: three unselectable header rows (the
 * course name, a course management link and a lesson list link), followed by one row per class
 * name in the course's clazzList. A tap on a class row opens ClassTaskActivity and a long press
 * opens ClassMissionActivity; both go through openClass, which removes the header offset. The two
 * link rows start TeacherCourseMangeActivity and TeachLessonListActivity with the course.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

/**
 * A teacher's course (argument "course"): its name, the course management and lesson list entries
 * over the list of its classes; a class opens its task board (a long press: the old mission board).
 */
public class CourseFragment extends BaseFragment {

    /**
     * The course is stored in the arguments so it is available again when the fragment is
     * recreated.
     */
    public static CourseFragment newInstance(Course course) {
        CourseFragment fragment = new CourseFragment();
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments or no course, the header stays empty and the list has no class rows.
        Course course = getArguments() == null ? null : (Course) getArguments().getParcelable("course");
        ListView listView = new ListView(inflater.getContext());
        TextView header = new TextView(inflater.getContext());
        header.setTextSize(18);
        header.setPadding(24, 24, 24, 24);
        // Headers are added as not selectable; the manage and lesson rows take their clicks
        // through their own listeners below.
        listView.addHeaderView(header, null, false);
        TextView manage = new TextView(inflater.getContext());
        manage.setPadding(24, 16, 24, 16);
        manage.setText(R.string.course_manage);
        listView.addHeaderView(manage, null, false);
        TextView lessons = new TextView(inflater.getContext());
        lessons.setPadding(24, 16, 24, 16);
        lessons.setText(R.string.course_lesson_list);
        listView.addHeaderView(lessons, null, false);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
        if (course != null) {
            header.setText(course.name);
            // A null clazzList gives no class rows, so only the headers show.
            if (course.clazzList != null) {
                for (Clazz clazz : course.clazzList) {
                    adapter.add(clazz.name);
                }
            }
        }
        listView.setAdapter(adapter);
        // A final copy so that the anonymous listeners can use it.
        final Course managed = course;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position also counts the headers, and openClass subtracts them.
                openClass(ClassTaskActivity.class, managed, position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                openClass(ClassMissionActivity.class, managed, position);
                return true;
            }
        });
        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TeacherCourseMangeActivity.class);
                intent.putExtra("course", (Parcelable) managed);
                startActivity(intent);
            }
        });
        lessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TeachLessonListActivity gets the course inside a bundle under the "args" extra,
                // while the manage screen gets it directly as "course".
                Bundle args = new Bundle();
                args.putParcelable("course", managed);
                Intent intent = new Intent(getActivity(), TeachLessonListActivity.class);
                intent.putExtra("args", args);
                startActivity(intent);
            }
        });
        return listView;
    }

    /**
     * Maps a list position to a class: the first class row is position 3, which is index 0 of
     * clazzList. The class and the course go to the target activity as "clazz" and "course".
     */
    private void openClass(Class<?> board, Course course, int position) {
        // The three header rows come first.
        Clazz clazz = course.clazzList.get(position - 3);
        Intent intent = new Intent(getActivity(), board);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }
}
