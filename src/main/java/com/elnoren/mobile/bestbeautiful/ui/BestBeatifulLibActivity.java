package com.elnoren.mobile.bestbeautiful.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The "most beautiful library" screen. Its code is not part of this checkout.
 */
public class BestBeatifulLibActivity extends UnavailableScreenActivity {
}
