/*
 * Shows a list of strings on a NumberPicker wheel inside an AlertDialog and reports the chosen
 * index and string. Callers set the items, the starting selection and a listener, then call
 * showPicker. Wheel values 0 to size minus one map one to one onto the items.
 */
package com.elnoren.mobile.fanya.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A dialog that picks one of a list of values on a wheel.
 */
public class NumberPickerDialog {

    private final Context context;
    private List<String> items;
    private int selection;
    private int visibleItemCount;
    private PickerListener listener;

    public NumberPickerDialog(Context context) {
        this.context = context;
    }

    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    /**
     * Without a listener, both buttons just close the dialog.
     */
    public void setPickerListener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * Needs setItems with at least one item beforehand, and the selection should lie between 0 and
     * size minus one.
     */
    public void showPicker() {
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(items.toArray(new String[0]));
        picker.setValue(selection);
        // The wheel stops at the first and last items instead of wrapping round.
        picker.setWrapSelectorWheel(false);
        new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The value is read when OK is tapped. Example: with items 5, 10 and
                            // 15 and the wheel on the second, this calls onPicked(1, "10").
                            listener.onPicked(picker.getValue(), items.get(picker.getValue()));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Only the Cancel button reaches onCancel; closing the dialog any
                            // other way calls neither method.
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    public interface PickerListener {
        void onPicked(int position, String value);

        void onCancel();
    }
}
