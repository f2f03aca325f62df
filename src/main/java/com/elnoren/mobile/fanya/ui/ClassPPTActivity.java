/*
 * Shows a class's slide show list in a ClassPptTaskListFragment and uploads slide shows the user
 * picks. The right toolbar button opens a picker with two sources: the cloud disk file list or a
 * web page. Both return through onActivityResult, which turns the result into a list of
 * CloudDiskFile1 and calls upload. upload posts the course id, the class id and the files as JSON,
 * and on success asks the fragment to reload its list.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.CloudDiskPicker;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ToastUtils2;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The slide shows (PPT) of a class ("clazz", "course"): ClassPptTaskListFragment, and the upload
 * of slide shows picked from the cloud disk or the web page.
 */
public class ClassPPTActivity extends BaseActivity2 {

    /**
     * Request codes for the two pickers and the id of the upload loader; onActivityResult and the
     * loader manager tell them apart by these values.
     */
    private static final int REQUEST_CLOUD_FILES = 0xfa00;
    private static final int REQUEST_WEB_FILE = 0xfa02;
    private static final int LOADER_UPLOAD = 0xfa01;

    private Clazz clazz;
    private Course course;
    private ClassPptTaskListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_ppt);
        // The extra keys here are "clazz" and "course"; the whole extras bundle also becomes the
        // fragment's arguments.
        clazz = getIntent().getParcelableExtra("clazz");
        course = getIntent().getParcelableExtra("course");
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.attach_ppt);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadOptions();
            }
        });
        fragment = ClassPptTaskListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
    }

    /** Asks where the slide show comes from; the cloud disk's files are uploaded to the class. */
    public void showUploadOptions() {
        // The picker is anchored to the right button; each of the listener's two methods starts a
        // screen for a result, which is handled in onActivityResult.
        CloudDiskPicker picker = new CloudDiskPicker(this, findViewById(R.id.btnRight));
        picker.setPickerListener(new CloudDiskPicker.PickerListener() {
            @Override
            public void onPickCloudDisk() {
                // The extension list passed is ppt and pptx; the selection comes back under
                // REQUEST_CLOUD_FILES.
                CloudFileListActivity.launchWithSupports(ClassPPTActivity.this, 1, 9, 1, 1,
                        new ArrayList<>(Arrays.asList("ppt", "pptx")), REQUEST_CLOUD_FILES);
            }

            @Override
            public void onPickWeb() {
                // The web page opens in WebAppViewerActivity with the URL from getPptSelectUrl;
                // its result comes back under REQUEST_WEB_FILE.
                WebViewerParams params = new WebViewerParams();
                params.setUrl(ApiUrls.getPptSelectUrl());
                params.setUseClientTool(0);
                params.setToolbarType(0);
                Intent intent = new Intent(ClassPPTActivity.this, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivityForResult(intent, REQUEST_WEB_FILE);
            }
        });
        picker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a cloud disk result, the files are a "selectedCloudList" parcelable list inside the
        // "data" bundle extra; a cancelled pick or a missing bundle uploads nothing.
        if (requestCode == REQUEST_CLOUD_FILES && resultCode == RESULT_OK && data != null
                && data.getBundleExtra("data") != null) {
            ArrayList<CloudDiskFile1> files = data.getBundleExtra("data").getParcelableArrayList("selectedCloudList");
            // A null or empty selection sends no request, on either path.
            if (files != null && !files.isEmpty()) {
                upload(files);
            }
        } else if (requestCode == REQUEST_WEB_FILE && resultCode == RESULT_OK && data != null) {
            // For a web result, the "value" string extra is parsed with the current user into the
            // same file type, so both sources share upload.
            ArrayList<CloudDiskFile1> files = CloudDiskFileHelper.parseSelectedFiles(data.getStringExtra("value"),
                    LoginManager.getInstance(this).getCurrentUser());
            if (files != null && !files.isEmpty()) {
                upload(files);
            }
        }
    }

    private void upload(ArrayList<CloudDiskFile1> files) {
        // The body is final so that the loader callbacks below can capture it.
        final MultipartEntity entity = new MultipartEntity();
        try {
            Charset utf8 = Charset.forName("UTF-8");
            entity.addPart("courseId", new StringBody(course.id, utf8));
            entity.addPart("classId", new StringBody(clazz.id, utf8));
            // All picked files travel in one request, as a single JSON string under "pptData".
            entity.addPart("pptData", new StringBody(JsonParser.getInstance().toJson(files), utf8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", CourseApi.getUploadPptUrl());
        // restartLoader makes each upload send a new request instead of reusing the previous
        // upload's result.
        getSupportLoaderManager().restartLoader(LOADER_UPLOAD, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                DataLoader loader = new DataLoader(ClassPPTActivity.this, args, entity);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int id, Result result) {
                        // Only the status is parsed; no payload is read from the reply.
                        DataParser.parseResultStatus(context, result);
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Status 1 reloads the fragment's list so the new slide shows appear; any other
                // status shows the server's message.
                if (result.getStatus() == 1) {
                    fragment.loadPptList(true, 1);
                } else {
                    ToastUtils2.showText(ClassPPTActivity.this, result.getMessage());
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }
}
