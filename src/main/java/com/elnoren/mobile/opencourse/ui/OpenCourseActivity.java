package com.elnoren.mobile.opencourse.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Open courses. Its code is not part of this checkout.
 */
public class OpenCourseActivity extends UnavailableScreenActivity {
}
