package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * The results of NoticeUnReadersSearchActivity (the unread reminder's search): the receivers of
 * the notice in the extras ("notice") who have not read it and whose name matches the keyword.
 */
public class NoticeUnReadersSearchProvider extends ReadersFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().putBoolean("read", false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
