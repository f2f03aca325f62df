package com.gartetor.cloud;

import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;

/**
 * The cloud disk entry of the resource list: the checkout's cloud disk browser.
 */
public class CloudDiskActivity extends CloudFileListActivity {
}
