package com.elnoren.mobile.sign.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Sign-in (extra "User_Id"). Its code is not part of this checkout.
 */
public class StartSignActivity extends UnavailableScreenActivity {
}
