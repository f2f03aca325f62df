/*
 * Shows one course's classes inside the teacher class layout, and on a tap marks that class and
 * opens the course's chapter screen. newInstance stores the course in the arguments and
 * onCreateView reads it back, so the fragment has to be made through newInstance. The selected
 * class id is a static field that the list adapter reads when it draws rows, so the fragment and
 * the adapter share it, and it outlives any one fragment instance.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.mobile.R;

import java.util.ArrayList;

/**
 * A course of the teacher's list: its classes, the selected one highlighted; a tapped class
 * opens the course's chapters.
 */
public class CourseDetailFragment extends Fragment {

    /** Id of the class the detail shows, highlighted by ClazzMenuAdapter. */
    public static String SELECTED_CLAZZ_ID;

    public static CourseDetailFragment newInstance(Course course) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        Bundle args = new Bundle();
        // The key "course" must match the getParcelable call in onCreateView.
        args.putParcelable("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacherclass_activity, container, false);
        view.findViewById(R.id.pgWait).setVisibility(View.GONE);
        view.findViewById(com.gartetor.core.R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The layout's own class list stays hidden; a new ListView is appended to its parent and
        // used instead.
        view.findViewById(R.id.lv_class).setVisibility(View.GONE);
        final Course course = getArguments().getParcelable("course");
        ((TextView) view.findViewById(com.gartetor.core.R.id.tv_title)).setText(course.name);
        // Without a loaded detail the id from an earlier screen stays, since the field is static.
        if (CourseHolder.detail != null) {
            SELECTED_CLAZZ_ID = CourseHolder.detail.id;
        }
        ListView listView = new ListView(getContext());
        ((ViewGroup) view.findViewById(R.id.lv_class).getParent()).addView(listView);
        // A course with no class list gets an empty list, so the adapter never sees null.
        final ClazzMenuAdapter adapter = new ClazzMenuAdapter(getContext(),
                course.clazzList == null ? new ArrayList<Clazz>() : course.clazzList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SELECTED_CLAZZ_ID = adapter.getClazz(position).id;
                // Redraws the rows so the new selection shows before the next screen opens.
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeActivity.class);
                intent.putExtra("course", course);
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });
        return view;
    }
}
