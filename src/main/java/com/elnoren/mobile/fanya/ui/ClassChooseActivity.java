package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Stand-in: The class picker of a course is not in this checkout.
 */
public class ClassChooseActivity extends UnavailableScreenActivity {
}
