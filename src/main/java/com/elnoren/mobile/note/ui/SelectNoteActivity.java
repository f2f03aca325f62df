/*
 * Hosts a NoteListFragment in flContainer, passing the launching intent's extras to it unchanged
 * as its arguments.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class SelectNoteActivity extends BaseActivity2 {

    private NoteListFragment noteListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        Bundle args = getIntent().getExtras();
        noteListFragment = NoteListFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, noteListFragment).commit();
    }
}
