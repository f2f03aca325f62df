/*
 * Hosts a CourseFragment in flContainer and lets it handle Back while it can go back. The fragment
 * is created from the course extra only when the container is empty, and it then receives the
 * whole extras bundle as its arguments.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class TeacherCourseActivity extends BaseActivity2 {
    private CourseFragment courseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle bundle = getIntent().getExtras();
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // and not added a second time.
        courseFragment = (CourseFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (courseFragment != null) {
            return;
        }
        courseFragment = CourseFragment.newInstance((Course) getIntent().getParcelableExtra("course"));
        if (bundle != null) {
            courseFragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, courseFragment).commit();
    }

    @Override
    public boolean interceptBack() {
        // Back is taken over only while the fragment reports it can go back; onBackPressed applies
        // the same test.
        return courseFragment != null && courseFragment.canGoBack();
    }

    @Override
    public void onBackPressed() {
        if (courseFragment != null && courseFragment.canGoBack()) {
            courseFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
