package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The note editor screen: hosts CreateNoteFragmentNew with the intent's extras as its arguments
 * and hands its result back to the caller.
 */
public class CreateNoteActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_FRAGMENT, "com.elnoren.mobile.note.ui.CreateNoteFragmentNew");
        super.onCreate(savedInstanceState);
    }
}
