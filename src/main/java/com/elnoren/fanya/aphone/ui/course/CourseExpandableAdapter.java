/*
 * Adapts a list of courses to an expandable list, with each course as a group row and its classes
 * as the child rows. Both row kinds use one layout and differ only by left indent, so a recycled
 * view of either kind can serve the other. Positions double as ids, and a course with no class
 * list simply has no children.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.ArrayList;

/**
 * The teacher's courses as groups, each with its classes as children.
 */
public class CourseExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<Course> courses = new ArrayList<>();

    public CourseExpandableAdapter(Context context) {
        this.context = context;
    }

    public void setCourses(ArrayList<Course> courses) {
        // A null list becomes empty so the counts never dereference null; nothing is notified
        // here, so the caller triggers the redraw.
        this.courses = courses == null ? new ArrayList<Course>() : courses;
    }

    public Course getCourse(int groupPosition) {
        return courses.get(groupPosition);
    }

    /** The class at that row, or null when the course has none there. */
    public Clazz getClazz(int groupPosition, int childPosition) {
        ArrayList<Clazz> list = courses.get(groupPosition).clazzList;
        // Null also covers an index at or past the end, e.g. child 3 of a course with 3 classes.
        return list == null || childPosition >= list.size() ? null : list.get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return courses.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Clazz> list = courses.get(groupPosition).clazzList;
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCourse(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getClazz(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bindRow(convertView, getCourse(groupPosition).name, 36);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return bindRow(convertView, getClazz(groupPosition, childPosition).name, 56);
    }

    /**
     * The indent is given in dp and scaled by screen density, e.g. at density 2.0 a class row's 56
     * dp gives 112 px and a course row's 36 dp gives 72 px.
     */
    private View bindRow(View convertView, String text, int indentDp) {
        if (convertView == null) {
            // Inflated without a parent, so the layout parameters of the file's root are not
            // applied; a recycled row skips this step.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_menu, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_menu_item);
        textView.setText(text);
        // Padding is set on every bind, since a recycled row may come from the other level.
        textView.setPadding((int) (indentDp * context.getResources().getDisplayMetrics().density), 0, 0, 0);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on class rows reach the child click listener.
        return true;
    }
}
