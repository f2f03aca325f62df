/*
 * Hosts a ShareNoteFragment in fra_main, passing the launching intent's extras to it as its
 * arguments.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;

public class ShareNoteListActivity extends AppBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_note_list);
        initViews();
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            ShareNoteFragment shareNoteFragment = new ShareNoteFragment();
            shareNoteFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the commit go through even if the activity's state was
            // already saved.
            getSupportFragmentManager().beginTransaction().add(R.id.fra_main, shareNoteFragment).commitAllowingStateLoss();
        }
    }

    private void initViews() {

    }

    @Override
    public void onClick(View v) {

    }
}
