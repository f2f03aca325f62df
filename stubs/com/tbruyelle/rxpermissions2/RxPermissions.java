package com.tbruyelle.rxpermissions2;

import android.app.Activity;

import io.reactivex.Observable;

/**
 * Stand-in for the unserved RxPermissions library, under the obfuscated names its caller uses
 * (f = requestEach). There is no system permission dialog here: each permission asked for comes
 * back granted, as the user's answer would.
 */
public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** requestEach: one Permission a name asked for. */
    public Observable<Permission> f(String... permissions) {
        Permission[] results = new Permission[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = new Permission(permissions[i], true);
        }
        return Observable.fromArray(results);
    }
}
