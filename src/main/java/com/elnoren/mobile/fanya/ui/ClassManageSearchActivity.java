/*
 * Hosts a student search for a class group: start passes the caller's bundle as extras, and
 * onCreate hands those same extras to a ClassManageStudentFragment placed in fragment_content.
 * Each search key press in the keyword box calls the fragment's search with the trimmed text, and
 * the back key goes to the fragment first.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

/**
 * Searches the students of a class group: a keyword box over ClassManageStudentFragment in search
 * mode (the arguments come in as the extras).
 */
public class ClassManageSearchActivity extends BaseActivity2 {

    private ClassManageStudentFragment fragment;

    /**
     * Opens the search for a result, so the caller gets requestCode back in its onActivityResult;
     * args becomes the fragment's arguments.
     */
    public static void start(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageSearchActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_search);
        fragment = ClassManageStudentFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
        EditText keywordEdit = (EditText) findViewById(R.id.etKeyword);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    fragment.search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment reports it did not use the back press.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
