package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * 微课搜索界面: the micro-course list filtered by the keyword; with "choiceModel" the chosen
 * courses go back as attachments.
 */
public class MyClassListSearchActivity extends BaseGroupSearchActivity {

    /**
     * Without "choiceModel" the screen opens outside choose mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Choose mode must be set before super.onCreate, which reads it during setup.
        setChooseMode(getIntent().getBooleanExtra("choiceModel", false));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new MicroCourseListFragment();
    }
}
