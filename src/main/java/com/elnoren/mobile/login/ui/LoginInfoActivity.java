package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A person's profile: hosts PersonInfoFragment with the intent's extras ("uid" and/or "puid") as
 * its arguments. The fragment starts its screens from this activity, so their results are handed
 * on to it; on leaving, the fragment's result (relation or message changed) becomes this one's.
 */
public class LoginInfoActivity extends AppCompatActivity {

    private PersonInfoFragment fragment;

    public static void start(Context context, String uid, String puid) {
        Intent intent = new Intent(context, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        // A context that is not an activity has no task, so the activity needs one of its own.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment. It is looked up so it is
        // not added twice.
        if (savedInstanceState == null) {
            fragment = new PersonInfoFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle()
                    : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        } else {
            fragment = (PersonInfoFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come to this activity because the fragment starts its screens from here, so they
        // are handed on by hand.
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // With no result from the fragment, nothing is set and the caller sees RESULT_CANCELED.
        Intent result = fragment == null ? null : fragment.buildResultIntent();
        if (result != null) {
            setResult(RESULT_OK, result);
        }
        super.finish();
    }
}
