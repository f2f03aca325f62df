package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.ClassTaskCache;
import com.elnoren.mobile.fanya.TaskGroup;

/**
 * Edits the task groups of the class on the task board (TaskGroupFragment, which reads the board
 * from ClassTaskCache): "editMode" 39169 moves the chosen tasks to a group (the right button
 * creates a group), 39170 and 39171 reorder, rename and delete groups (the right button saves).
 * 39170 is the add page (a group row's long press on the board): it first asks in GroupSelectPopup
 * which group of the course new activities go to (or a new one); a choice ends the page.
 */
public class EditTaskActivity extends BaseActivity2 {

    private static final int MODE_ASSIGN = 39169;
    private static final int MODE_ADD = 39170;
    /**
     * Request code for the class list opened from the group picker.
     */
    private static final int REQUEST_CLASSES = 39172;

    private TaskGroupFragment fragment;
    private Button rightButton;
    private int editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);
        editMode = getIntent().getIntExtra("editMode", 0);
        fragment = new TaskGroupFragment();
        Bundle args = new Bundle();
        args.putInt("editMode", editMode);
        fragment.setArguments(args);
        // The fragment gets the same editMode, so both sides agree on the page's behaviour.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
        ((TextView) findViewById(R.id.tvTitle)).setText(editMode == MODE_ASSIGN
                ? R.string.task_group_move_to : R.string.task_group_manage);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(editMode == MODE_ASSIGN ? R.string.task_group_create : R.string.finish);
        // Both title-bar buttons are handled by the fragment; this activity only sets their text
        // and enabled state.
        findViewById(R.id.btnLeft).setOnClickListener(fragment);
        rightButton.setOnClickListener(fragment);
        // In the reorder modes, saving starts disabled until the fragment reports a change.
        updateButtons();
        if (editMode == MODE_ADD) {
            showGroupPicker();
        }
    }

    private void showGroupPicker() {
        final GroupSelectPopup popup = new GroupSelectPopup(this);
        popup.setCourse(ClassTaskCache.getInstance(this).getCourse());
        // Uses the activity's loader manager, so group loading follows the activity's lifecycle.
        popup.setLoaderManager(getSupportLoaderManager());
        // The board is one class already.
        popup.setClassListVisible(View.GONE);
        popup.setListener(new GroupSelectPopup.GroupSelectListener() {
            @Override
            public void onGroupSelected(TaskGroup taskGroup) {
                // Any choice closes the page; the chosen group is not used here.
                finish();
            }

            @Override
            public void onDismiss2() {
            }

            @Override
            public void onClassListClick() {
                popup.startGroupActivity(EditTaskActivity.this, getIntent().getExtras(), REQUEST_CLASSES);
            }
        });
        popup.loadGroups(this);
        final View anchor = findViewById(R.id.fragment_content);
        // Posted so the popup is shown only after the anchor is attached and laid out.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                popup.showPopup(anchor);
            }
        });
    }

    /** Saving is offered once the groups were reordered; creating a group always. */
    public void updateButtons() {
        rightButton.setEnabled(editMode == MODE_ASSIGN || fragment.changed);
    }
}
