package com.elnoren.mobile.app;

import android.os.Bundle;

import com.elnoren.core.CoreActivity;

/**
 * Base of the app's plain screens; their {@code @Inject} fields are filled on create.
 */
public class BaseActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are injected before CoreActivity.onCreate runs, so anything it calls already sees
        // them.
        MemberInjector.injectMembers(this);
        super.onCreate(savedInstanceState);
    }
}
