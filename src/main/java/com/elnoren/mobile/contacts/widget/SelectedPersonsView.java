package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * A header showing the people picked so far; callers set the adapter of listView.
 */
public class SelectedPersonsView extends LinearLayout {

    public final GridView listView;

    public SelectedPersonsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        listView = new GridView(context);
        // Fits as many 72dp columns as the width allows: about 5 on a 360dp-wide screen.
        listView.setNumColumns(GridView.AUTO_FIT);
        listView.setColumnWidth((int) (72 * context.getResources().getDisplayMetrics().density));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
