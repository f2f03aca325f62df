package com.elnoren.mobile.app;

import com.elnoren.core.CoreActivity;

/**
 * Base of the app's plain screens.
 */
public class BaseActivity extends CoreActivity {
}
