/*
 * Runs a two-level picker in a single ListView. VideoDirManager first loads the folders that
 * contain videos; tapping a folder replaces the rows with that folder's videos. openDir records
 * which level is showing: null means the folder level. Choosing a video starts CompressActivity
 * with "video_path". Only a RESULT_OK reply is forwarded as the host activity's result, after
 * which the activity finishes. The left button goes back up one level, or closes the activity when
 * already at the folder level.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment3;
import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.bean.VideoFileBean;
import com.elnoren.mobile.note.sync.VideoDirManager;
import com.gartetor.task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folders that hold videos; a folder opens its videos, and a chosen video goes through
 * CompressActivity and back to the caller as "videoPath".
 */
public class VideoFolderSelectFragment extends BaseFragment3 {

    /**
     * Lets onActivityResult tell the compress reply apart from any other result.
     */
    private static final int REQUEST_COMPRESS = 100;

    private ListView listView;
    private TextView titleView;
    private View progressView;
    /**
     * Starts empty, so the folder level can be drawn before loading ends. The loaded list later
     * replaces it as a whole.
     */
    private List<VideoDirBean> dirs = new ArrayList<>();
    /**
     * Set when a folder is tapped and cleared again by showDirs.
     */
    private VideoDirBean openDir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video_file_select, container, false);
        listView = (ListView) view.findViewById(R.id.lv);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        progressView = view.findViewById(R.id.pbWait);
        view.findViewById(R.id.btnRight).setVisibility(View.GONE);
        Button leftButton = (Button) view.findViewById(R.id.btnLeft);
        // From inside a folder this returns to the folder list; at the top level it finishes the
        // activity.
        leftButton.setOnClickListener(v -> {
            if (openDir != null) {
                showDirs();
            } else {
                getActivity().finish();
            }
        });
        // Both adapters are built in list order. At the folder level the position therefore
        // indexes dirs, and at the video level it indexes openDir's video list.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (openDir == null) {
                openDir = dirs.get(position);
                showVideos();
            } else {
                Intent intent = new Intent(getActivity(), CompressActivity.class);
                intent.putExtra("video_path", openDir.getVideoList().get(position).getPath());
                startActivityForResult(intent, REQUEST_COMPRESS);
            }
        });
        progressView.setVisibility(View.VISIBLE);
        VideoDirManager.getInstance(getActivity()).requestVideoDirs(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The scan may finish after the fragment has been detached. At that point
                // getActivity() can be null, so the callback stops before touching anything.
                if (!isAdded()) {
                    return;
                }
                progressView.setVisibility(View.GONE);
                // A null result keeps the current list, initially empty, and showDirs still runs
                // so the spinner's place is filled. A non-null result is cast to
                // List<VideoDirBean> without a check.
                if (result != null) {
                    dirs = (List<VideoDirBean>) result;
                }
                showDirs();
            }
        });
        return view;
    }

    private void showDirs() {
        openDir = null;
        titleView.setText("选择文件夹");
        List<String> names = new ArrayList<>();
        for (VideoDirBean dir : dirs) {
            // Each row shows the folder name followed by its video count, for example "Camera
            // (12)".
            names.add(dir.getDir().getName() + " (" + dir.getVideoList().size() + ")");
        }
        // A fresh adapter is set on every switch, so the list scrolls back to the top.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    private void showVideos() {
        titleView.setText(openDir.getDir().getName());
        List<String> names = new ArrayList<>();
        for (VideoFileBean video : openDir.getVideoList()) {
            // Only the last path segment is shown, so two videos with the same name in one folder
            // look alike.
            names.add(new File(video.getPath()).getName());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other code leaves the screen open on the video list.
        if (requestCode == REQUEST_COMPRESS && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
