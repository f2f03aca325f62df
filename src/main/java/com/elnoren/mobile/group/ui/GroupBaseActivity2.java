package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.app.AppBaseActivity;

/**
 * Base of the group module's screens that host one fragment page.
 */
public class GroupBaseActivity2 extends AppBaseActivity {
}
