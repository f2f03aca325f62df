/*
 * Shows a single note inside a NoteFragment built from the intent's extras, and records an
 * "openNote" analytics event when created. On back, the fragment saves the note, and the activity
 * returns RESULT_OK with one of two payloads. If the data changed, it returns the fragment's own
 * result intent. Otherwise it returns a bundle under "args" holding noteInfo and the isDeleted,
 * isUpdate and isStrik flags.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.umeng.analytics.MobclickAgent;

public class ShowNoteActivity extends BaseActivity2 {

    private NoteFragment noteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle args = getIntent().getExtras();
        noteFragment = NoteFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, noteFragment).commit();
        MobclickAgent.onEvent(this, "openNote");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (noteFragment != null) {
            // saveNote runs first, so the result built below is read after the save.
            noteFragment.saveNote();
            if (noteFragment.isDataChanged()) {
                setResult(RESULT_OK, noteFragment.getResultIntent());
            } else {
                // Fallback payload. The caller unpacks the "args" bundle to get the note and its
                // three flags.
                Bundle result = new Bundle();
                result.putParcelable("noteInfo", noteFragment.getNoteInfo());
                result.putBoolean("isDeleted", noteFragment.isDeleted());
                result.putBoolean("isUpdate", noteFragment.isUpdate());
                result.putBoolean("isStrik", noteFragment.isStrik());
                Intent data = new Intent();
                data.putExtra("args", result);
                setResult(RESULT_OK, data);
            }
        } else {
            // With no fragment, the default back handling applies and no result is set here.
            super.onBackPressed();
        }
        // Closes the screen in both branches. When a fragment exists, super.onBackPressed is
        // skipped, so the result set above is what the caller receives.
        finish();
    }

}
