/*
 * A vertical row that inflates its entry layout into itself and exposes the row, arrow and divider
 * so callers can change or hide them; the label is set only through setLabel.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * One entry row of a picker (e.g. "面对面建群"): a label, an arrow and the line under it.
 */
public class ContactItemView extends LinearLayout {

    public View itemLayout;
    public ImageView arrowIcon;
    public View divider;
    private TextView labelView;

    public ContactItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Attached to this view, so the layout's root becomes a child and the finds below search
        // it.
        LayoutInflater.from(context).inflate(R.layout.item_contact_entry, this, true);
        itemLayout = findViewById(R.id.rlItem);
        arrowIcon = findViewById(R.id.ivArrow);
        divider = findViewById(R.id.vDivider);
        labelView = findViewById(R.id.tvLabel);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }
}
