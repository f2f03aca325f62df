/*
 * Hosts a QRCodeFragment in the shared fragment container layout, adding it only on first creation
 * so that a restored instance keeps the fragment the system recreates.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupBaseActivity2;

public class PersonQRCodeActivity extends GroupBaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            QRCodeFragment fragment = new QRCodeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
    }
}
