/*
 * Feeds a list of micro courses to a list view, one MicroCourseItemView per row, and in choice
 * mode ticks each row whose URL appears in either the selected or the fixed list. getView reads
 * choiceModel and both lists each time a row is drawn, so the setters should run before rows are
 * shown, and later changes to those lists show on the next redraw.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.note.widget.MicroCourseItemView;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class MicroCourseAdapter extends BaseAdapter {
    /**
     * Kept as the caller's own list, not a copy; a null list counts as zero rows in getCount and
     * gives null from getItem.
     */
    private List<MicroCourse> courses;
    private Context context;
    public boolean choiceModel;

    private ArrayList<MicroCourse> selectedItems;
    /**
     * Starts empty, but setFixedItems can replace it with null, which isCourseChecked treats as
     * having no fixed items.
     */
    private ArrayList<MicroCourse> fixedItems = new ArrayList<MicroCourse>();

    public MicroCourseAdapter(Context context, List<MicroCourse> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return (null == courses) ? (0) : (courses.size());
    }

    @Override
    public Object getItem(int position) {
        return (null == courses) ? (null) : (courses.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view that is not a MicroCourseItemView is replaced, so the cast below
        // cannot fail.
        if (null == convertView || !(convertView instanceof MicroCourseItemView)) {
            convertView = new MicroCourseItemView(context);
        }
        MicroCourse course = courses.get(position);
        MicroCourseItemView v = (MicroCourseItemView) convertView;
        v.setChoiceModel(choiceModel);
        v.setData(course);
        v.checkBox.setVisibility(View.VISIBLE);
        if (choiceModel) {
            v.checkBox.setVisibility(View.VISIBLE);
            // A row is ticked when its URL matches a selected course or, failing that, a fixed
            // course; a course with an empty URL is never ticked.
            if (isCourseChecked(course.getUrl(), 0)) {
                v.checkBox.setChecked(true);
            } else if (isCourseChecked(course.getUrl(), 1)) {
                v.checkBox.setChecked(true);
            } else {
                v.checkBox.setChecked(false);
            }
        }else{
            v.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setSelectedItems(ArrayList<MicroCourse> selectedItems) {
        this.selectedItems = selectedItems;
    }

    // listIndex 0 looks in the selected items, any other value in the fixed items
    protected boolean isCourseChecked(String url, int listIndex) {
        boolean ret = false;
        if (listIndex == 0) {
            if (TextUtils.isEmpty(url)) {
                return ret;
            }
            if (selectedItems == null) {
                return ret;
            }
            // Matching is by URL alone and stops at the first hit, so duplicates in the list do
            // not matter.
            for (MicroCourse course : selectedItems) {
                if (StringUtils2.isEqual(course.getUrl(), url)) {
                    ret = true;
                    break;
                }
            }
        } else {
            if (TextUtils.isEmpty(url)) {
                return ret;
            }
            if (fixedItems == null) {
                return ret;
            }
            for (MicroCourse course : fixedItems) {
                if (StringUtils2.isEqual(course.getUrl(), url)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public void setFixedItems(ArrayList<MicroCourse> fixedItems) {
        this.fixedItems = fixedItems;
    }
}
