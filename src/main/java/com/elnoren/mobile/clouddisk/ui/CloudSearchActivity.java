package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

/**
 * Searches the cloud disk: the launch extras configure a CloudFragment in search mode (comeFrom
 * COME_FROM_SEARCH) inside a CloudSelectionFragment, and the search key of the box runs the
 * search. The fragment finishes the screen with its selection.
 */
public class CloudSearchActivity extends BaseActivity2 {

    private CloudSelectionFragment fileFragment;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_search);
        countView = findViewById(R.id.tv_selected_count);
        final EditText searchEdit = findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key runs a search. Other actions return false and get the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // fileFragment is assigned further down in onCreate, before any key can reach
                    // this listener. An empty query after trimming is still searched.
                    fileFragment.search(searchEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // After a recreation the fragment manager restores the fragment. Reusing it avoids adding
        // a second one.
        fileFragment = (CloudSelectionFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (fileFragment == null) {
            fileFragment = CloudSelectionFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fileFragment).commit();
        }
    }

    /** Shows how many files are selected; called by the fragment when the selection changes. */
    public void updateSelection() {
        int count = fileFragment.getSelectedFiles().size();
        // No selection shows empty text rather than a count of zero.
        countView.setText(count > 0 ? getString(R.string.cloud_selected_count, count) : "");
    }
}
