package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Stand-in: Adding members to a course team or class is not in this checkout.
 */
public class AddStudentActivity extends UnavailableScreenActivity {
}
