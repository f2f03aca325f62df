package com.elnoren.mobile.bookmark;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The user's book marks. Its code is not part of this checkout.
 */
public class BookMarkActivity extends UnavailableScreenActivity {
}
