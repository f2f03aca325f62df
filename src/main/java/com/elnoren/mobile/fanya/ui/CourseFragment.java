package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.BaseFragment;

/**
 * A teacher's course (argument "course"): its name over the list of its classes.
 */
public class CourseFragment extends BaseFragment {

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
        Course course = getArguments() == null ? null : (Course) getArguments().getParcelable("course");
        ListView listView = new ListView(inflater.getContext());
        TextView header = new TextView(inflater.getContext());
        header.setTextSize(18);
        header.setPadding(24, 24, 24, 24);
        listView.addHeaderView(header, null, false);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
        if (course != null) {
            header.setText(course.name);
            if (course.clazzList != null) {
                for (Clazz clazz : course.clazzList) {
                    adapter.add(clazz.name);
                }
            }
        }
        listView.setAdapter(adapter);
        return listView;
    }
}
