package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The messages of a large course whose class has no chat room (extra "chatCourseInfo"). Its code
 * is not part of this checkout.
 */
public class LargeCourseMessageActivity extends UnavailableScreenActivity {
}
