/*
 * Fetches one category's cloud files for the current user in a single request and lists them by
 * name, letting the user check rows in edit mode. onCreate reads the extras, builds the layout in
 * code and calls loadFiles. When a good response arrives, showFiles filters the files, fills the
 * list and re-checks files found in selectList. The files list maps each list position to its
 * file, and currentSelection relies on that when done or back builds the result through
 * finishWith.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.api.CloudApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.network.ApiClientFactory;
import com.elnoren.network.Resource2;
import com.elnoren.network.retrofit.ResponseConverter;
import com.gartetor.common.JsonParser;
import com.gartetor.util.StringUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The user's cloud files of one category (extra "type"). In edit mode (editMode 1) the files
 * whose suffix is in "supports" (any, when empty) can be checked, starting from "selectList".
 * Done returns RESULT_OK and back RESULT_CANCELED, both with the selection as "data" /
 * "selectedCloudList".
 */
public class CloudCategoryListActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Only page 1 is requested, with this page size, and no further page is ever fetched.
     */
    private static final int PAGE_SIZE = 500;

    /**
     * Holds the files that are shown, in list order: row i of listView is files.get(i).
     */
    private final List<CloudDiskFile1> files = new ArrayList<>();
    private ListView listView;
    private boolean editMode;
    private ArrayList<String> supports;
    private ArrayList<CloudDiskFile1> selectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any value other than 1, including a missing extra, gives a read-only list with no done
        // button.
        editMode = intent.getIntExtra("editMode", 0) == 1;
        supports = intent.getStringArrayListExtra("supports");
        selectList = intent.getParcelableArrayListExtra("selectList");
        // A missing selection becomes an empty list, so the loops in showFiles and
        // currentSelection need no null check.
        if (selectList == null) {
            selectList = new ArrayList<>();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(editMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        // A height of 0 with weight 1 gives the list all the space the done button leaves.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (editMode) {
            Button doneButton = new Button(this);
            doneButton.setText(R.string.save);
            doneButton.setOnClickListener(this);
            root.addView(doneButton);
        }
        setContentView(root);
        // The list stays empty until the response arrives, and stays empty if the request fails.
        loadFiles(intent.getStringExtra("type"), intent.getStringExtra("token"));
    }

    private void loadFiles(String type, String token) {
        String puid = LoginManager.getInstance(this).getCurrentUser().getPuid();
        // The converter turns the raw body into a CloudListResponse with JsonParser, so the
        // observed Resource2 carries that type.
        ApiClientFactory.createBuilder().addConverter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                return JsonParser.getInstance().fromJson(body.string(), CloudListResponse.class);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class)
                .getCategoryFileList(puid, type, 1, PAGE_SIZE, token)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        // A null resource, a failed request, a false result or a missing list is
                        // ignored without any message, and the screen keeps what it already shows.
                        if (resource != null && resource.isSuccess() && resource.data != null
                                && resource.data.getResult() && resource.data.getData() != null) {
                            showFiles(resource.data.getData());
                        }
                    }
                });
    }

    private void showFiles(List<CloudDiskFile1> data) {
        files.clear();
        for (CloudDiskFile1 file : data) {
            // The suffix filter applies only in edit mode. For example, with supports ["pdf"], a
            // "doc" file is hidden in edit mode but listed in view mode.
            if (!editMode || supports == null || supports.isEmpty() || supports.contains(file.getSuffix())) {
                files.add(file);
            }
        }
        List<String> names = new ArrayList<>();
        for (CloudDiskFile1 file : files) {
            names.add(file.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, editMode ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, names));
        // Checks are set after the new adapter, because setting an adapter clears the list's check
        // states. A row is checked when its resid equals the resid of any entry in selectList.
        for (int i = 0; i < files.size(); i++) {
            for (CloudDiskFile1 selected : selectList) {
                if (StringUtils2.isEqual(selected.getResid(), files.get(i).getResid())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
    }

    /** selectList with the checks of the shown files applied. */
    private ArrayList<CloudDiskFile1> currentSelection() {
        // Entries of selectList that are not shown (other categories, or files hidden by the
        // suffix filter) are kept unchanged. For shown files, the current checks replace the
        // incoming selection.
        ArrayList<CloudDiskFile1> result = new ArrayList<>();
        for (CloudDiskFile1 selected : selectList) {
            boolean shown = false;
            for (CloudDiskFile1 file : files) {
                shown |= StringUtils2.isEqual(selected.getResid(), file.getResid());
            }
            if (!shown) {
                result.add(selected);
            }
        }
        // Checked files are added in list order. For example, with selectList {A, X}, shown [A,
        // B], A unchecked and B checked, the result is [X, B]. Before the load ends, files is
        // empty and the result equals selectList.
        for (int i = 0; i < files.size(); i++) {
            if (listView.isItemChecked(i)) {
                result.add(files.get(i));
            }
        }
        return result;
    }

    private void finishWith(int resultCode) {
        Intent data = new Intent();
        Bundle args = new Bundle();
        // The selection is wrapped in a Bundle under "data", not put directly on the Intent.
        args.putParcelableArrayList("selectedCloudList", currentSelection());
        data.putExtra("data", args);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the done button uses this activity as its click listener.
        finishWith(RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        // The default back handling is replaced: finishWith both sets the result and finishes the
        // screen.
        finishWith(RESULT_CANCELED);
    }
}
