/*
 * List adapter for a class-picker menu. It shows each Clazz by name and highlights the one whose
 * id equals CourseDetailFragment.SELECTED_CLAZZ_ID.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.ArrayList;

public class ClazzMenuAdapter extends BaseAdapter {
    private ArrayList<Clazz> clazzes;
    private Context context;

    /**
     * The list is kept by reference, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    public ClazzMenuAdapter(Context context, ArrayList<Clazz> list) {
        this.context = context;
        this.clazzes = list;
    }

    public int getCount() {
        return (clazzes.size());
    }

    public Object getItem(int position) {
        return getClazz(position);
    }

    public Clazz getClazz(int position) {
        return (clazzes.get(position));
    }

    public long getItemId(int position) {
        // Parses the class id string as a long, so a non-numeric id throws NumberFormatException.
        return Long.valueOf(clazzes.get(position).id);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_menu, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_menu_item);
        textView.setText(clazzes.get(position).name);
        // Both branches set both colors because recycled rows keep their previous styling.
        if (clazzes.get(position).id.equals(CourseDetailFragment.SELECTED_CLAZZ_ID)) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.bg_select));
            textView.setTextColor(context.getResources().getColor(R.color.bg_select_tv));
        } else {
            textView.setBackgroundColor(context.getResources().getColor(com.gartetor.core.R.color.white));
            textView.setTextColor(context.getResources().getColor(R.color.bg_tv));
        }
        return convertView;
    }

}
