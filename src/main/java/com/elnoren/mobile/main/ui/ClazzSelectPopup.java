/*
 * Wraps a focusable PopupWindow around a plain text list of class names. setData builds the list
 * and the window, show places it over a parent view, and a tap hands the listener the Clazz at the
 * tapped position.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.fanya.common.model.Clazz;

import java.util.ArrayList;
import java.util.List;

/**
 * A pop-up list of a course's classes; tapping one reports it to the listener.
 */
public class ClazzSelectPopup {
    private PopupWindow popupWindow;
    private ListView listView;
    /**
     * Its order matches the adapter's rows, so an adapter position indexes straight into it.
     */
    private List<Clazz> clazzList = new ArrayList<>();
    private OnClazzSelectListener onClazzSelectListener;

    public interface OnClazzSelectListener {
        void onClazzSelected(Clazz clazz);
    }

    /**
     * Each call replaces the list and builds a new ListView and PopupWindow. Names are added in
     * list order, which keeps row positions and list indexes aligned.
     */
    public void setData(Context context, List<Clazz> clazzList) {
        this.clazzList = clazzList;
        List<String> names = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            names.add(clazz.name);
        }
        listView = new ListView(context);
        listView.setBackgroundColor(0xffffffff);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onClazzSelectListener != null) {
                    // The listener and the list are read when the tap happens, so a listener set
                    // after setData still gets the event.
                    onClazzSelectListener.onClazzSelected(ClazzSelectPopup.this.clazzList.get(position));
                }
            }
        });
        // The last argument makes the window focusable, so it takes touches and the back key while
        // it is shown.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    /** Call setData first. */
    public void show(View parent, int gravity) {
        popupWindow.showAtLocation(parent, gravity, 0, 0);
    }

    public void setOnClazzSelectListener(OnClazzSelectListener listener) {
        this.onClazzSelectListener = listener;
    }

    public void dismiss() {
        // Before any setData there is no window, and dismiss does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
