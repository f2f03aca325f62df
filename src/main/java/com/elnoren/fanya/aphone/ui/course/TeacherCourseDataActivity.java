package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * A course's data for its teachers ("courseId", "courseName"): each choice of the attach list adds
 * pictures, a photo, notes, resources, cloud disk or web files, a video, phone files or a link to
 * the course's data through {@link AttachmentHelper}, in the folder "rootId" (the root when not
 * given).
 */
public class TeacherCourseDataActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

    /**
     * The list shows these in this order. Each click hands the helper the item's text, not its
     * position.
     */
    private static final int[] ATTACH_ITEMS = {R.string.attach_picture, R.string.attach_take_pic,
            R.string.attach_note, R.string.attach_my, R.string.attach_yun_pan, R.string.attach_resource,
            R.string.attach_video, R.string.attach_file, R.string.attach_linker};

    private AttachmentHelper attachmentHelper;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("courseName"));
        String rootId = getIntent().getStringExtra("rootId");
        attachmentHelper = new AttachmentHelper(this, getIntent().getStringExtra("courseId"),
                rootId == null ? "" : rootId);
        List<String> items = new ArrayList<String>();
        for (int item : ATTACH_ITEMS) {
            items.add(getString(item));
        }
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(this);
        // The content view is the list itself, set only after its adapter and click listener are
        // in place.
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        attachmentHelper.onAttachItemClick((String) parent.getItemAtPosition(position), view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera answers without data (the photo is in the file it was given).
        if (resultCode == RESULT_OK && (data != null || requestCode == AttachmentHelper.REQUEST_CAPTURE_IMAGE)) {
            attachmentHelper.onActivityResult(requestCode, data, listView);
        }
    }
}
