/*
 * A horizontal chip: a label in blue text with a delete icon beside it. Overriding setSelected
 * swaps the label between blue text on a clear background and white text on a blue background, so
 * the look always follows the selected state.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One chosen receiver in a receiver row: its name, and a remove button. A selected chip is drawn
 * highlighted.
 */
public class SelectedItemView extends LinearLayout {

    public final TextView label;
    public final ImageView removeButton;

    public SelectedItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        label.setTextColor(Color.parseColor("#0099ff"));
        addView(label);
        removeButton = new ImageView(context);
        removeButton.setImageResource(android.R.drawable.ic_delete);
        addView(removeButton);
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so that the view's own selected state is updated before the label is
        // recoloured.
        super.setSelected(selected);
        // The background and text colours are switched as a pair, so the label stays readable in
        // both states.
        label.setBackgroundColor(selected ? Color.parseColor("#0099ff") : Color.TRANSPARENT);
        label.setTextColor(selected ? Color.WHITE : Color.parseColor("#0099ff"));
    }
}
