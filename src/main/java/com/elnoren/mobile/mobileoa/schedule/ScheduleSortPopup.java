/*
 * Full-width popup that lets the user pick one of four schedule sort orders from a RadioGroup. The
 * constructor preselects the button that matches the stored "ScheduleSortFlag" value: 0 default, 1
 * happen time, 2 label, 3 priority. Each later change of selection calls the matching SortListener
 * method; the shown code never writes the preference itself. It is shown either with showAtAnchor
 * below an anchor view or through PopupHelper.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.PrefsUtil;
import com.gartetor.widget.popup.PopupHelper;

public class ScheduleSortPopup extends PopupWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public Context context;
    public Activity activity;
    public RadioGroup sortGroup;
    public SortListener listener;

    public ScheduleSortPopup(Activity context) {
        this.context = context;
        this.activity = context;

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.layout_schedule_sort_data_pop, null);
        LinearLayout closeView = (LinearLayout) contentView.findViewById(R.id.sort_close_zone);
        sortGroup = (RadioGroup) contentView.findViewById(R.id.schedule_sort_rg);
        // Stored values outside 0 to 3 leave no button checked.
        int sortFlag = PrefsUtil.getInt(context, "ScheduleSortFlag", 0);
        if (sortFlag == 0) {
            sortGroup.check(R.id.rb_default_sort);
        } else if (sortFlag == 1) {
            sortGroup.check(R.id.rb_happentiem_sort);
        } else if (sortFlag == 2) {
            sortGroup.check(R.id.rb_label_sort);
        } else if (sortFlag == 3) {
            sortGroup.check(R.id.rb_priority_sort);
        }
        // Attached after the initial check, so preselecting the stored order does not fire a sort
        // callback.
        sortGroup.setOnCheckedChangeListener(this);
        closeView.setOnClickListener(this);
        // Being outside-touchable and focusable, together with the background drawable set below,
        // lets a tap outside the popup dismiss it.
        setOutsideTouchable(true);
        this.setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x73000000);
        this.setBackgroundDrawable(dw);
    }

    public void setSortListener(SortListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the close area is wired to this handler; tapping it dismisses the popup.
        if (v.getId() == R.id.sort_close_zone) {
            this.dismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every branch checks for a listener, so selections made before setSortListener are
        // ignored without error.
        if (checkedId == R.id.rb_default_sort) {
            if (listener != null) {
                listener.onDefaultSort();
            }
        } else if (checkedId == R.id.rb_happentiem_sort) {
            if (listener != null) {
                listener.onHappenTimeSort();
            }
        } else if (checkedId == R.id.rb_label_sort) {
            if (listener != null) {
                listener.onLabelSort();
            }
        } else if (checkedId == R.id.rb_priority_sort) {
            if (listener != null) {
                listener.onPrioritySort();
            }
        }
    }

    /***
     * 在父View下方弹出PopupWindow
     *
     * @param parent                          PopupWindow的父View
     */
    public void showAtAnchor(View parent) {
        //适配版本大于7.0
        if (Build.VERSION.SDK_INT < 24) {
            // Below API 24 the popup drops down directly under the anchor.
            showAsDropDown(parent, 0, 0);
        } else {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            // yOff is the anchor's bottom edge in screen coordinates. For example, an anchor at y
            // 200 with height 100 gives 300.
            int yOff = location[1] + parent.getHeight();
            if (Build.VERSION.SDK_INT >= 25) {
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // On API 25 and up, the height becomes the display height minus half of yOff. For
                // example, a 1920-pixel display with yOff 300 gives 1920 - 150 = 1770.
                int height = wm.getDefaultDisplay().getHeight() - (yOff / 2);
                setHeight(height);
            }
            //在父View底部位置显示
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, yOff);
        }
    }

    /**
     * Delegates positioning entirely to PopupHelper with this popup and the activity.
     */
    public void showAnchoredPopup(View anchorView) {
        PopupHelper.show(activity, anchorView, this);
    }

    public interface SortListener {
        void onDefaultSort();

        void onHappenTimeSort();

        void onLabelSort();

        void onPrioritySort();
    }
}
