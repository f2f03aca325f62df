/*
 * Search screen for shared dynamics with a year filter on the right title button. searchType and
 * the search flag are set before super.onCreate, so they are in place when the base creation runs.
 * The button shows the selected year and opens a year picker. Choosing a year updates the label,
 * stores it, and posts a YearChangedEvent on the default EventBus for any subscriber. The button's
 * arrow turns up while the picker is open and back down on selection or dismissal.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.note.event.YearChangedEvent;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.pickerview.listener.OnDismissListener;
import com.elnoren.pickerview.view.listener.OnDateWheelChangedListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ShareDynamicSearchActivity extends BaseGroupSearchActivity {

    private TimePickerView yearPicker = null;
    /**
     * The selected year: it starts as the current year, is replaced by each picker choice, and
     * seeds the picker's starting position.
     */
    private int year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 21;
        setSearchEnabled(true);
        // Read before super.onCreate. The default of -1, used when the extra is missing, leaves
        // the year button visible.
        int shareDynamicType = getIntent().getIntExtra("shareDynamicType", -1);
        super.onCreate(savedInstanceState);
        if (shareDynamicType == 12) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
        }
        // Dropping the background leaves the button as plain text with the arrow drawable on its
        // right.
        btnRight.setBackground(null);
        final Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);

        final String yearStr = String.valueOf(year);
        btnRight.setText(yearStr + "年");
        btnRight.setTextSize(14);

        // Only right padding is set: 12dp converted to pixels for this screen.
        btnRight.setPadding(0, 0, ScreenUtil.dp2px(this, 12.0F), 0);
        btnRight.setTextColor(getResources().getColor(R.color.normal_gray));
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        btnRight.setCompoundDrawablePadding(10);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideSoftInput(ShareDynamicSearchActivity.this, searchEdit);
                showYearPicker();
            }
        });
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new ShareGroupListFragment();
    }

    /**
     * Builds a fresh picker on every tap. The year range runs from 2015 to the current year, and
     * month and day are pinned to fixed values because only the year is read back.
     */
    private void showYearPicker() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, 1, 1);
        Calendar nowCa = Calendar.getInstance();
        nowCa.set(nowCa.get(Calendar.YEAR), 1, 1);
        yearPicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formats the chosen date as a four-digit year and parses it back. For example,
                // any date in 2019 gives "2019" and then 2019.
                SimpleDateFormat format = new SimpleDateFormat("yyyy");
                String yearStr = format.format(date);
                year = Integer.parseInt(yearStr);
                btnRight.setText(yearStr + "年");
                // Subscribers receive the new year through this event; the picker itself does not
                // refresh the results.
                EventBus.getDefault().post(new YearChangedEvent(year));
                btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }).setCyclic(true).setRange(2015, nowCa.get(Calendar.YEAR)).setDate(calendar).setOutSideCancelable(false)
                .setCyclic(false).setCenterLabel(false).setGravity(Gravity.CENTER)
                .setTitleText(getResources().getString(R.string.choose_year))
                .setTitleColor(getResources().getColor(R.color.color_333333))
                .setType(TimePickerView.Type.YEAR_MONTH).setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setOnDateWheelChangedListener(new OnDateWheelChangedListener() {
                    @Override
                    public void onYearChanged(int date) {
                        // Moves the picker's date along with the year wheel. The null check is
                        // needed because yearPicker is only assigned once build() returns.
                        calendar.set(date, 1, 1);
                        if (yearPicker != null) {
                            yearPicker.setDate(calendar);
                        }
                    }

                    @Override
                    public void onMonthChanged(int date) {

                    }

                    @Override
                    public void onDayChanged(int date) {

                    }
                }).build();
        // Restores the down arrow when the picker closes without a selection.
        yearPicker.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        });
        yearPicker.show();
        // The arrow turns up only after show(); selection and dismissal turn it back down.
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
    }
}
