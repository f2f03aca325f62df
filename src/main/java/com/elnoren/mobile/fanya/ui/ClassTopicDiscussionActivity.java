package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Stand-in: The topic discussion of a class is not in this checkout.
 */
public class ClassTopicDiscussionActivity extends UnavailableScreenActivity {
}
