/*
 * Lets the user browse external storage from its top folder, check files in the folder on screen,
 * and upload them. Uploads run one at a time with CloudFileUploadTask, and each result callback
 * starts the next upload. files mirrors the list rows, and currentDir drives back navigation.
 * uploaded gathers the files the server confirmed until the chain ends and the screen returns
 * them. UploadListActivity also uses the static parseFile to decide whether an upload succeeded.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.CloudFileUploadTask;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Local file picker that uploads the picked files to the cloud disk folder "folderId" (the root,
 * "0", when not given) and returns RESULT_OK with the uploaded files as the list extra "data".
 * The user walks the storage folders; back goes up a folder, and from the top closes the screen.
 */
public class FileManagerActivity extends BaseActivity2 implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Holds the entries of currentDir in list order: row i is files.get(i).
     */
    private final List<File> files = new ArrayList<>();
    /**
     * Filled during one upload chain. Failed files are never added.
     */
    private final ArrayList<CloudDiskFile1> uploaded = new ArrayList<>();
    /**
     * Back navigation stops going up at this folder.
     */
    private File rootDir;
    private File currentDir;
    private TextView pathView;
    private ListView listView;
    private Button uploadButton;
    private String folderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        root.addView(pathView);
        listView = new ListView(this);
        // Multiple choice makes a tap toggle the row's check. onItemClick also opens a folder when
        // the tapped row is one.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        uploadButton = new Button(this);
        uploadButton.setText(R.string.file_manager_upload);
        uploadButton.setOnClickListener(this);
        root.addView(uploadButton);
        setContentView(root);

        folderId = getIntent().getStringExtra("folderId");
        // With no folderId given, files go to the root folder "0".
        if (folderId == null) {
            folderId = "0";
        }
        rootDir = Environment.getExternalStorageDirectory();
        showDir(rootDir);
    }

    private void showDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        files.clear();
        // listFiles returns null when the folder cannot be read; the list is then shown empty.
        File[] children = dir.listFiles();
        if (children != null) {
            // Files compare by their path string, so folders and files are mixed, in lexicographic
            // order.
            Arrays.sort(children);
            files.addAll(Arrays.asList(children));
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            // A trailing "/" marks a folder row.
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        // Checks are cleared so that checks from the folder just left do not land on the same
        // positions here. As a result, only files checked in the folder on screen can be uploaded.
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            showDir(file);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes up one level unless the screen is at rootDir or at a folder with no parent.
        // Otherwise the default back closes the screen without setting a result.
        if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            showDir(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        List<File> picked = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            // Checked folders are skipped; only regular files are uploaded.
            if (listView.isItemChecked(i) && files.get(i).isFile()) {
                picked.add(files.get(i));
            }
        }
        // With nothing checked, the tap does nothing and the button stays enabled.
        if (picked.isEmpty()) {
            return;
        }
        // Disabling the button stops a second tap from starting a second chain. It is never
        // enabled again, because the chain always ends by finishing the screen.
        uploadButton.setEnabled(false);
        upload(picked, 0);
    }

    /**
     * Uploads the files one after another, then returns the ones the server accepted.
     */
    private void upload(final List<File> picked, final int index) {
        // The chain ends here. RESULT_OK is returned even when every upload failed, in which case
        // the list is empty.
        if (index >= picked.size()) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("data", uploaded);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        CloudFileUploadTask task = new CloudFileUploadTask(picked.get(index), folderId, this);
        task.setCallback(new CloudFileUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                pathView.setText(picked.get(index).getName());
            }

            @Override
            public void onProgress(int uploadedNum, int totalNum) {
                // Multiplying by 100L makes the product a long, so large byte counts cannot
                // overflow an int. For example, 1,500,000 of 3,000,000 shows 50%. A totalNum of 0
                // shows 0% instead of dividing by zero.
                pathView.setText(picked.get(index).getName() + " " + (totalNum > 0 ? uploadedNum * 100L / totalNum : 0) + "%");
            }

            @Override
            public void onResult(Result result) {
                CloudDiskFile1 file = parseFile(result);
                if (file != null) {
                    uploaded.add(file);
                } else {
                    Toast.makeText(FileManagerActivity.this, getString(R.string.file_manager_upload_failed,
                            picked.get(index).getName()), Toast.LENGTH_SHORT).show();
                }
                // The next upload starts only from this callback, so uploads never overlap.
                upload(picked, index + 1);
            }
        });
        task.execute();
    }

    /**
     * The uploaded file from the server's reply: its "data" object, or the reply itself.
     */
    static CloudDiskFile1 parseFile(Result result) {
        // Any status other than 1, or a reply with no body, counts as a failed upload.
        if (result == null || result.getStatus() != 1 || result.getRawData() == null) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject(result.getRawData());
            // Both reply shapes are accepted: the file inside a "data" object, or the file at the
            // top level. optJSONObject gives null when "data" is missing or is not an object.
            JSONObject data = reply.optJSONObject("data");
            return JsonParser.getInstance().fromJson((data != null ? data : reply).toString(), CloudDiskFile1.class);
        } catch (Exception e) {
            // Malformed JSON also counts as a failed upload.
            e.printStackTrace();
            return null;
        }
    }
}
