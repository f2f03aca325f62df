/*
 * Hosts KnowledgePagerFragment and, on Back, asks NoteSaveHelper to check the last note before
 * leaving. The fragment receives the launching intent's extras as arguments, and the current class
 * is read from CourseHolder once for use on Back.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.note.util.NoteSaveHelper;

/**
 * 课程内容
 *
 * @see KnowledgePagerFragment
 */
public class KnowledgePagerActivity extends BaseActivity2 {

    /**
     * Read from CourseHolder in onCreate; when null, an empty id goes to the note check.
     */
    private Clazz clazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        String from = getIntent().getStringExtra("from");
        FragmentManager fm = getSupportFragmentManager();
        KnowledgePagerFragment fragment = KnowledgePagerFragment.newInstance(from);
        clazz = CourseHolder.clazz;
        if (getIntent() != null) {
            // setArguments replaces any arguments already on the fragment with the intent's
            // extras.
            fragment.setArguments(getIntent().getExtras());
        }
        // commitAllowingStateLoss lets the transaction run even after state has been saved.
        fm.beginTransaction().replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Becomes true once the note check ends with save, discard or nothing to save; a dismissal
     * leaves it false, so the next Back runs the check again.
     */
    private boolean exitConfirmed;


    @Override
    public void onBackPressed() {
        if (exitConfirmed) {
            super.onBackPressed();
        } else {
            // The first Back doesn't leave; the callback finishes the activity for every outcome
            // except a dismissal.
            NoteSaveHelper.getInstance().setCallback(new NoteSaveHelper.SaveCallback() {
                @Override
                public void onSaved() {
                    exitConfirmed = true;
                    finish();
                }

                @Override
                public void onDiscarded() {
                    exitConfirmed = true;
                    finish();
                }

                @Override
                public void onDismissed() {
                    exitConfirmed = false;
                }

                @Override
                public void onNoSaveNeeded() {
                    exitConfirmed = true;
                    finish();
                }
            });
            NoteSaveHelper.getInstance().checkLastNote(this, 4,
                    clazz == null ? "" : clazz.id, true, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
