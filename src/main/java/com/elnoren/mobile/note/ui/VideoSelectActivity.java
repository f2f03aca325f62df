/*
 * Lists the device's videos from the media store, newest modified first, and lets the user pick
 * one to compress or open a folder picker through the list footer. onCreate builds the views and
 * empty lists, then loadVideos refills videoFiles from a MediaStore query and refreshes the
 * adapter built on that list. Tapping a row under 200 MB starts CompressActivity. A successful
 * child result is passed back as "video_uri" and the activity finishes. checkedFiles receives
 * every loaded file, so isFileSelected is true for each listed path.
 */
package com.elnoren.mobile.note.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.bookshelf.imports.FileScanner;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.note.sync.VideoDirManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.util.ArrayList;

/**选择视频文件
 */
public class VideoSelectActivity extends AppBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes that tag the two child screens this activity starts.
	 */
	private final static int REQUEST_FOLDER = 1;
	private final static int REQUEST_COMPRESS = 100;
	private Context context;
	private View titleBar;
	private ListView listView;
	private View progressView;
	private View emptyView;
	private TextView titleView;
	private Button leftButton;
	private Button rightButton;
	private TextView loadingText;

	private VideoFileAdapter adapter;
	/**
	 * The same list instance is given to the adapter, and loadVideos clears and refills it rather
	 * than replacing it.
	 */
	private ArrayList<File> videoFiles;

	private ArrayList<File> selectedFiles;
	private View footerView; // 添加按钮
	/** 获取文件扫描器 */
	private FileScanner fileScanner;

	/**
	 * 当前选择的媒体文件的类型
	 * */
	private int mediaType;
	private boolean scanned = false;

	/** 记录用户的选择 */
	private ArrayList<File> checkedFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_video_file_select);
		initViews();

		mediaType = UploadFileInfo.audioType;
		videoFiles = new ArrayList<File>();
		checkedFiles = new ArrayList<File>();
		selectedFiles = new ArrayList<File>();
		// The lists must exist before the adapter is built on videoFiles.
		adapter = new VideoFileAdapter(videoFiles, this);
		listView.setAdapter(adapter);

		// The media store query runs on the calling thread, so no spinner is shown while loading.
		progressView.setVisibility(View.GONE);
		loadVideos();
		// The listener is null, so this screen does not wait for or use the result of loading the
		// video folders.
		VideoDirManager.getInstance(this).loadVideoDirs((TaskListener) null);
	}

	private void loadVideos(){

		ContentResolver mContentResolver = context.getContentResolver();
		// All three lists are emptied so a reload never keeps entries from an earlier query.
		videoFiles.clear();
		checkedFiles.clear();
		selectedFiles.clear();
		if(context!=null){
			// Passing a null projection returns every column. DATE_MODIFIED desc puts the most
			// recently changed video first.
			Cursor mCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					null, null, null, MediaStore.Video.Media.DATE_MODIFIED+" desc");

			if(mCursor != null)
			{
				while (mCursor.moveToNext())
				{
//获取视频的路径
					String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					// The File is built from the stored DATA path and is not checked for existence
					// here; onItemClick checks isFile later.
					File file = new File(path);


					videoFiles.add(file);
				}
				// The cursor is closed once every row has been read.
				mCursor.close();
			}
		}

		// Every loaded video counts as checked, so isFileSelected returns true for all of them.
		checkedFiles.addAll(videoFiles);
		// The footer is added after the rows, so it sits below the last video.
		listView.addFooterView(footerView);

		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		// The footer is inflated without a parent because ListView.addFooterView attaches it
		// later.
		footerView = getLayoutInflater().inflate(R.layout.video_list_footer, null);
		titleBar = findViewById(R.id.viewTitleBar);

		listView = (ListView) findViewById(R.id.lv);
		progressView = findViewById(R.id.pbWait);
		loadingText = (TextView) findViewById(R.id.tvLoading);
		emptyView = findViewById(R.id.vg_no_list_tip);
		titleView = (TextView) findViewById(R.id.tvTitle);
		leftButton = (Button) findViewById(R.id.btnLeft);

		rightButton = (Button) findViewById(R.id.btnRight);

		titleView.setText("相册视频");
		leftButton.setVisibility(View.VISIBLE);
		// The done button is hidden, but it is still configured as disabled gray text.
		rightButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(this);

		rightButton.setOnClickListener(this);

		rightButton.setText(getString(R.string.comment_done));
		rightButton.setClickable(false);
		rightButton.setTextColor(getResources().getColor(R.color.normal_gray));

		listView.setOnItemClickListener(this);
		footerView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (v == footerView) {
			openFolderSelect();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so RESULT_OK from either child is treated the same: its
		// "videoPath" extra is returned to the caller as "video_uri".
		if (resultCode == RESULT_OK) {
			String videoPath = data.getStringExtra("videoPath");
			Intent intent = new Intent();
			intent.putExtra("video_uri", videoPath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}



	/**
	 * Finds the audio media store row whose DATA column equals filePath. It returns null when the
	 * query gives no cursor or no row matches; otherwise it returns an AudioItem filled from that
	 * row.
	 */
	public AudioItem queryAudioItem(Context context, String filePath) {
		ContentResolver resolver = context.getContentResolver();
		AudioItem item = null;
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null, Media.DATA + "=?", new String[] { filePath }, null);

		if (null == cursor) {
			return null;
		}

		if (null != cursor && cursor.moveToFirst()) {
			item = new AudioItem();
			long id = cursor.getLong(cursor.getColumnIndex(Media._ID));
			String title = cursor.getString((cursor.getColumnIndex(Media.TITLE)));
			String artist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
			// The media store marks a missing artist with UNKNOWN_STRING, which is replaced by a
			// readable label.
			if (MediaStore.UNKNOWN_STRING.equals(artist)) {
				artist = "未知艺术家";
			}
			String album = cursor.getString(cursor.getColumnIndex(Media.ALBUM));

			String url = cursor.getString(cursor.getColumnIndex(Media.DATA));
			long size = cursor.getLong(cursor.getColumnIndex(Media.SIZE));

			String name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
			long duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));

			item.setTitle(title);
			item.setArrtist(artist);
			item.setAlbum(album);
			item.setSize(size);
			item.setUrl(url);
			item.setDuration(duration);
			item.setName(name);
			item.setId(id);
		}

		// Reached for both the found and not-found cases, so the cursor is always closed.
		cursor.close();
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A footer row added with addFooterView(View) carries null data, so it yields null here
		// and is ignored.
		File item = (File) listView.getItemAtPosition(position);
		if (item == null) {
			return;
		}

		// Paths that no longer exist, or that are not regular files, do nothing.
		if(item!=null&&item.isFile()){
			// The limit is 1024*1024*200 = 209,715,200 bytes. A 150 MB file (157,286,400 bytes)
			// goes on to compression; a 250 MB file only shows the toast.
			if (item.length()>1024*1024*200){
				ToastUtils2.showToast(this, "视频文件需要小于200M");
			}else{
				Intent intent = new Intent(this, CompressActivity.class);
				intent.putExtra("video_path", item.getPath());
				startActivityForResult(intent, REQUEST_COMPRESS);
			}
		}

	}

	public void openFolderSelect() {
		// The folder picker is a fragment screen, started through the base activity's
		// startFragmentForResult with REQUEST_FOLDER.
		Intent intent = new Intent(this, VideoFolderSelectFragment.class);
		startFragmentForResult(intent, REQUEST_FOLDER);
	}


	/**
	 * Linear scan comparing path strings. Because loadVideos copies all of videoFiles into
	 * checkedFiles, any listed file matches.
	 */
	public boolean isFileSelected(File file) {
		for (File f : checkedFiles) {
			if (com.gartetor.util.StringUtils2.isEqual(file.getPath(), f.getPath()))
				return true;
		}
		return false;
	}

}
