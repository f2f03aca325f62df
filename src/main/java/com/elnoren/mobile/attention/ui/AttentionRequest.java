package com.elnoren.mobile.attention.ui;

import android.os.Bundle;

import com.elnoren.mobile.attention.AttentionFragment;

/**
 * The attention page opened for shared data. With refresh, its contacts list loads the user's
 * contacts at once instead of the root departments.
 */
public class AttentionRequest extends AttentionFragment {

    public static AttentionRequest newInstance(boolean refresh) {
        AttentionRequest fragment = new AttentionRequest();
        Bundle args = new Bundle();
        // AttentionFragment copies these arguments into its contacts list, which is where
        // "refresh" is read.
        args.putBoolean("refresh", refresh);
        fragment.setArguments(args);
        return fragment;
    }
}
