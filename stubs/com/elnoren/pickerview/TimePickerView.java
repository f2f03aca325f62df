// Stand-in for the repackaged picker library com.elnoren.pickerview (not served anywhere): the
// date picker as a dialog of framework NumberPicker wheels.
package com.elnoren.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnoren.pickerview.listener.OnDismissListener;
import com.elnoren.pickerview.view.listener.OnDateWheelChangedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * A year (and month) picker shown in a dialog. OK hands the chosen date to the
 * OnTimeSelectListener; the wheels report each scroll to the OnDateWheelChangedListener.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH
    }

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private OnDismissListener onDismissListener;

    private TimePickerView(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = createButton(context, android.R.string.cancel, builder.cancelColor);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(builder.titleText);
        title.setTextColor(builder.titleColor);
        Button submit = createButton(context, android.R.string.ok, builder.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        yearWheel = new NumberPicker(context);
        yearWheel.setMinValue(builder.startYear);
        yearWheel.setMaxValue(builder.endYear);
        yearWheel.setWrapSelectorWheel(builder.cyclic);
        yearWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (builder.wheelListener != null) {
                    builder.wheelListener.onYearChanged(newVal);
                }
            }
        });
        wheels.addView(yearWheel);
        monthWheel = new NumberPicker(context);
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        monthWheel.setWrapSelectorWheel(builder.cyclic);
        monthWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (builder.wheelListener != null) {
                    builder.wheelListener.onMonthChanged(newVal);
                }
            }
        });
        wheels.addView(monthWheel);
        root.addView(wheels);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(builder.gravity);
        if (builder.date != null) {
            setDate(builder.date);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                chosen.clear();
                chosen.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
                if (builder.timeSelectListener != null) {
                    builder.timeSelectListener.onTimeSelect(chosen.getTime(), v);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(TimePickerView.this);
                }
            }
        });
    }

    private static Button createButton(Context context, int textRes, int color) {
        Button button = new Button(context);
        button.setBackground(null);
        button.setText(textRes);
        button.setTextColor(color);
        return button;
    }

    /** Moves the wheels to the year and month of date, within the range. */
    public void setDate(Calendar date) {
        yearWheel.setValue(date.get(Calendar.YEAR));
        monthWheel.setValue(date.get(Calendar.MONTH) + 1);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void show() {
        dialog.show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener timeSelectListener;
        private boolean cyclic;
        private int startYear = 1900;
        private int endYear = 2100;
        private Calendar date;
        private boolean outSideCancelable = true;
        private int gravity = Gravity.CENTER;
        private String titleText;
        private int titleColor = Color.BLACK;
        private int submitColor = Color.BLUE;
        private int cancelColor = Color.BLUE;
        private OnDateWheelChangedListener wheelListener;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.timeSelectListener = listener;
        }

        /** Whether the wheels wrap around at their ends. */
        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        /**
         * The library's choice between one unit label in the centre and a label on each item; the
         * framework wheels here carry no unit labels, so it has no effect.
         */
        public Builder setCenterLabel(boolean centerLabel) {
            return this;
        }

        /** Where the dialog sits on the screen. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /** The wheels shown; YEAR_MONTH (a year wheel and a month wheel) is the only type. */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setOnDateWheelChangedListener(OnDateWheelChangedListener listener) {
            this.wheelListener = listener;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
