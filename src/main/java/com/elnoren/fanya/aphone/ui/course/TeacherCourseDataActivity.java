package com.elnoren.fanya.aphone.ui.course;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Stand-in: A course's data (resources) for its teachers is not in this checkout.
 */
public class TeacherCourseDataActivity extends UnavailableScreenActivity {
}
