package com.gartetor.cloud;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The old cloud disk. Its code is not part of this checkout.
 */
public class CloudDiskActivity extends UnavailableScreenActivity {
}
