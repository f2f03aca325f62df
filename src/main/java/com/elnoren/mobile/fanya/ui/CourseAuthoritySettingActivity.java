package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Stand-in: A teacher's rights in a course is not in this checkout.
 */
public class CourseAuthoritySettingActivity extends UnavailableScreenActivity {
}
