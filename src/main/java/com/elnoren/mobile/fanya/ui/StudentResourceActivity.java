package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * A student's browser of the course resources (extras pageIndex, courseId, searchKey, rootId).
 * Its code is not part of this checkout.
 */
public class StudentResourceActivity extends UnavailableScreenActivity {
}
