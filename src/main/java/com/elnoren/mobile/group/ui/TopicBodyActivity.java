package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Stand-in for the topic page of a group (extra "args": "topicId", "groupId", "groupBBSId",
 * "groupName"...). Its code is not part of this checkout.
 */
public class TopicBodyActivity extends UnavailableScreenActivity {
}
