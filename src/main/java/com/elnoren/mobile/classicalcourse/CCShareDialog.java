/*
 * Builds a plain-text ACTION_SEND intent and shows the system app chooser titled with the share
 * title; nothing is returned or recorded.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a CC class (title, text and link) through the apps the system offers.
 */
public class CCShareDialog {

    private final Context context;
    private final CCShareParams params;

    public CCShareDialog(Context context, CCShareParams params) {
        this.context = context;
        this.params = params;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        // Text and link are joined by a newline; a null part becomes the word null.
        send.putExtra(Intent.EXTRA_TEXT, params.getContent() + "\n" + params.getUrl());
        context.startActivity(Intent.createChooser(send, params.getTitle()));
    }
}
