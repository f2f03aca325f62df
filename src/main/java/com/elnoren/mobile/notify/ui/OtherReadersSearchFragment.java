package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * The results of NoticeOtherReadersSearchActivity: a notice to all (source type 10000) has no
 * addressed receivers, only the people who read it; those of the notice in the extras ("notice")
 * whose name matches the keyword.
 */
public class OtherReadersSearchFragment extends ReadersFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().putBoolean("read", true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
