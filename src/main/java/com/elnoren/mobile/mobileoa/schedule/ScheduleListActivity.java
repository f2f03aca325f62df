/*
 * Shows the to-do list by putting ScheduleListFragment into the activity's content view.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The to-do list screen: hosts ScheduleListFragment.
 */
public class ScheduleListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ScheduleListFragment.newInstance()).commit();
        }
    }
}
