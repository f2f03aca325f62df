/*
 * Hosts a chapter list fragment under a search box and forwards each search keyword to it. The
 * intent extras become the fragment's arguments, so the fragment sees what the caller passed.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

/**
 * Chapter search of the course in CourseHolder: a keyword box over CourseKnowledgeFragment, which
 * returns the chosen chapter as the "knowledge" result. Extras "from" and "searchType" go to it.
 */
public class KnowLedgeSearchActivity extends BaseActivity2 {

    private CourseKnowledgeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_search);
        EditText searchInput = (EditText) findViewById(R.id.et_course_search);
        searchInput.setHint(R.string.knowledge_search_hint);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query, with the text trimmed; true
                // consumes it, and other actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // fragment is assigned later in onCreate, but this runs only on a user action,
                    // by which time it is set.
                    fragment.search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // After recreation the fragment manager restores the fragment, so it is looked up first
        // and a second copy is not added.
        fragment = (CourseKnowledgeFragment) getSupportFragmentManager().findFragmentById(R.id.fl_course_search);
        if (fragment == null) {
            fragment = new CourseKnowledgeFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_course_search, fragment).commit();
        }
    }
}
