/*
 * Builds its screen in code: a multiple-choice list above an upload button. At creation it walks
 * the external storage tree once, and the found files and the list rows share the same order. The
 * button turns the checked rows into ImportFileInfo objects and starts the upload screen, and only
 * a successful upload result closes this screen and is passed back.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the phone's documents (office, pdf and text files found on the storage), or its music
 * when "documentType" is "music", for upload; the picked ones are uploaded into "folderId" by
 * UploadListActivity, whose result (RESULT_OK and the uploaded files as "data") is passed back.
 */
public class CategoryDocumentsListActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * The request code that onActivityResult matches to recognise the upload screen's reply.
     */
    private static final int REQUEST_UPLOAD = 1;
    /**
     * The storage root is depth 0, so folders up to five levels below it are entered; files inside
     * a depth-5 folder are listed, but its subfolders are not entered.
     */
    private static final int MAX_DEPTH = 5;

    private final List<File> documents = new ArrayList<>();
    private ListView listView;
    private boolean music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Height 0 with weight 1 lets the list fill all the space above the button.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button uploadButton = new Button(this);
        uploadButton.setText(R.string.file_manager_upload);
        uploadButton.setOnClickListener(this);
        root.addView(uploadButton);
        setContentView(root);

        // Must be set before collect runs, because collect reads it to choose between audio and
        // document files.
        music = "music".equals(getIntent().getStringExtra("documentType"));
        collect(Environment.getExternalStorageDirectory(), 0);
        List<String> names = new ArrayList<>();
        for (File file : documents) {
            names.add(file.getName());
        }
        // Row i shows documents.get(i), which is what lets onClick map checked positions back to
        // files.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    /** Adds the documents under dir, down to MAX_DEPTH folder levels. */
    private void collect(File dir, int depth) {
        File[] children = dir.listFiles();
        // listFiles returns null for a folder that cannot be read; that branch is then skipped
        // rather than stopping the scan.
        if (children == null) {
            return;
        }
        // Sorting by path keeps the order stable, so within each folder, files and subfolders are
        // visited alphabetically.
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                // Folders whose names start with a dot are never entered.
                if (depth < MAX_DEPTH && !child.getName().startsWith(".")) {
                    collect(child, depth + 1);
                }
            } else if (music ? CloudDiskFileHelper.isAudioFile(child) : CloudDiskFileHelper.isDocumentFile(child)) {
                documents.add(child);
            }
        }
    }

    @Override
    public void onClick(View v) {
        ArrayList<ImportFileInfo> picked = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            if (listView.isItemChecked(i)) {
                picked.add(new ImportFileInfo(documents.get(i).getAbsolutePath()));
            }
        }
        // Pressing upload with nothing checked does nothing.
        if (picked.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, UploadListActivity.class);
        intent.putExtra("selectFile", picked);
        // Passes on the target folder this screen was given; it is null if none was given.
        intent.putExtra("folderId", getIntent().getStringExtra("folderId"));
        startActivityForResult(intent, REQUEST_UPLOAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancelled upload, leaves this screen open so another
        // selection can be made.
        if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
