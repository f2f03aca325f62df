/*
 * Starts uploading as soon as the screen opens, with no action from the user. It uses the same
 * one-after-another chain as FileManagerActivity and judges each reply with
 * FileManagerActivity.parseFile. Each file's row is rewritten in place, first with its progress,
 * then with a mark for success or failure.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.CloudFileUploadTask;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.loader.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the local files in the "selectFile" extra one after another into the cloud folder
 * "folderId" ("0", the root, when not given), showing each file's progress, then returns
 * RESULT_OK with the files the server accepted as the list extra "data".
 */
public class UploadListActivity extends BaseActivity2 {

    private final List<File> files = new ArrayList<>();
    /**
     * Row texts run parallel to files by index, so row i always describes files.get(i).
     */
    private final List<String> rows = new ArrayList<>();
    private final ArrayList<CloudDiskFile1> uploaded = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String folderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        folderId = getIntent().getStringExtra("folderId");
        if (folderId == null) {
            folderId = "0";
        }
        // Each element of the "selectFile" list must be a File; any other element fails the cast.
        List<?> selected = (List<?>) getIntent().getSerializableExtra("selectFile");
        if (selected != null) {
            for (Object file : selected) {
                files.add((File) file);
                rows.add(((File) file).getName());
            }
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        // With no files, upload(0) returns RESULT_OK with an empty list at once.
        upload(0);
    }

    private void upload(final int index) {
        if (index >= files.size()) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("data", uploaded);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        final String name = files.get(index).getName();
        CloudFileUploadTask task = new CloudFileUploadTask(files.get(index), folderId, this);
        task.setCallback(new CloudFileUploadTask.UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int uploadedNum, int totalNum) {
                // Uses the same long-based percentage as FileManagerActivity: 0% when totalNum is
                // 0, and no int overflow on large sizes.
                rows.set(index, name + " " + (totalNum > 0 ? uploadedNum * 100L / totalNum : 0) + "%");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResult(Result result) {
                CloudDiskFile1 file = FileManagerActivity.parseFile(result);
                if (file != null) {
                    uploaded.add(file);
                }
                // A failed file keeps its row marked with a cross and is left out of the result,
                // but the chain goes on.
                rows.set(index, name + (file != null ? " ✓" : " ✗"));
                adapter.notifyDataSetChanged();
                // The next upload starts from this callback, so only one upload runs at a time.
                upload(index + 1);
            }
        });
        task.execute();
    }
}
