/*
 * Lets the user pick audio files, or video files when sourceType is 3, found by recursively
 * scanning external storage. onCreate reads sourceType, builds the views, hands allFiles and
 * selectedFiles to the adapter, and starts a FileScanner. Its ScanFilesTask callbacks append each
 * reported matching file to allFiles and switch the progress, empty and select-all views. Tapping
 * a row sends the file to CompressActivity, and a successful result returns to the caller as
 * "video_uri". The select-all box fills or empties selectedFiles. uploadSelected turns
 * selectedFiles into voice attachments after upload.
 */
package com.elnoren.mobile.note.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.bookshelf.imports.ContentFilter;
import com.elnoren.bookshelf.imports.FileScanner;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.helper.SmallFileUploader;
import com.elnoren.mobile.note.AudioFileFilter;
import com.elnoren.mobile.note.VideoFileFilter;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**选择语音文件
 */
public class VoiceFileSelectActivity extends AppBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Tags the CompressActivity request so onActivityResult reacts only to its result.
	 */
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
	private CheckBox selectAllBox;
	/** 0:笔记语音，1：语音空间语音，2：保存到语音空间 ,3:选择视频文件 */
	private int sourceType = 0;

	private VoiceFileAdapter adapter;
	/**
	 * Filled one file at a time by ScanFilesTask.onUpdateProgress while the scan runs.
	 */
	private ArrayList<File> allFiles;

	/**
	 * Holds the user's current selection. toggleSelectAll fills or clears it, and uploadSelected
	 * reads it.
	 */
	private ArrayList<File> selectedFiles;
	/** 获取文件扫描器 */
	private FileScanner fileScanner;

	/**
	 * 当前选择的媒体文件的类型
	 * */
	private int mediaType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_voice_file_select);
		// Defaults to 0 when the extra is absent. It is read before initViews because the title
		// and select-all visibility depend on it.
		sourceType = getIntent().getIntExtra("sourceType", 0);
		initViews();
		// onUpdateProgress adds files only while mediaType equals audioType, so this value must
		// stay set for the list to grow. This holds in video mode too.
		mediaType = UploadFileInfo.audioType;
		allFiles = new ArrayList<File>();
		selectedFiles = new ArrayList<File>();
		adapter = new VoiceFileAdapter(allFiles, this, sourceType);
		adapter.setSelectedFiles(selectedFiles);
		listView.setAdapter(adapter);
		// The scan starts last because its callbacks touch the adapter and views created above.
		startScan();
	}


	private void startScan() {
		// Cancels any earlier unfinished scan so it cannot keep appending to allFiles next to the
		// new one.
		if (null != fileScanner && !fileScanner.isFinished()) {
			fileScanner.cancel(true);
		}

		fileScanner = new FileScanner();
		fileScanner.setTaskCallback(new ScanFilesTask());
		ContentFilter contentfilter = new ContentFilter();
		// The content filter is combined with a type filter. onUpdateProgress checks the extension
		// again before adding a file.
		fileScanner.addFilter(contentfilter.getFilter());

		if (sourceType == 3) {
			fileScanner.addFilter(new VideoFileFilter());
		} else {
			fileScanner.addFilter(new AudioFileFilter());
		}

		fileScanner.setRecursive(true);
		// The scan starts at the root of external storage and, with recursion on, descends into
		// every subfolder.
		fileScanner.execute(new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() });

	}

	private void initViews() {
		titleBar = findViewById(R.id.viewTitleBar);

		listView = (ListView) findViewById(R.id.lv);
		progressView = findViewById(R.id.pbWait);
		loadingText = (TextView) findViewById(R.id.tvLoading);
		emptyView = findViewById(R.id.vg_no_list_tip);
		titleView = (TextView) findViewById(R.id.tvTitle);
		leftButton = (Button) findViewById(R.id.btnLeft);
		selectAllBox = (CheckBox) findViewById(R.id.btnAllSel);
		selectAllBox.setOnClickListener(this);
		// The box starts checked with the "select all" label. In this screen, checked means
		// nothing is selected yet.
		setSelectAllState(true);
		rightButton = (Button) findViewById(R.id.btnRight);

		// Video mode hides select-all, so only single-row picking is offered there.
		if (sourceType == 3) {
			titleView.setText("视频文件");
			selectAllBox.setVisibility(View.GONE);
		} else {
			titleView.setText("音频文件");
			selectAllBox.setVisibility(View.VISIBLE);
		}

		leftButton.setVisibility(View.VISIBLE);
		// Hidden, but set up disabled and gray so updateDoneButton can later switch it to its
		// enabled state.
		rightButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(this);

		rightButton.setOnClickListener(this);

		rightButton.setText(getString(R.string.comment_done));
		rightButton.setClickable(false);
		rightButton.setTextColor(getResources().getColor(R.color.normal_gray));

		listView.setOnItemClickListener(this);
	}


	/**
	 * true gives checked with the "select all" label, and false gives unchecked with the "cancel
	 * all" label. The label names the action the next click will take.
	 */
	private void setSelectAllState(boolean isSelectAll) {
		if (isSelectAll) {
			selectAllBox.setChecked(true);
			selectAllBox.setText(getString(R.string.grouplist_SelectAll));
		} else {
			selectAllBox.setChecked(false);
			selectAllBox.setText(getString(R.string.grouplist_CancelAll));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v != rightButton && v == selectAllBox) {
			toggleSelectAll();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the compression result is handled. Its "videoPath" extra is returned to the caller
		// as "video_uri".
		if (requestCode == REQUEST_COMPRESS) {
			if (resultCode == RESULT_OK) {
				String videoPath = data.getStringExtra("videoPath");
				Intent intent = new Intent();
				intent.putExtra("video_uri", videoPath);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/** 上传被选中的文件 */
	private void uploadSelected() {
		// With nothing selected, no progress is shown and no upload starts.
		if (selectedFiles == null || selectedFiles.isEmpty()) {
			return;
		}
		progressView.setVisibility(View.VISIBLE);
		loadingText.setText("正在上传,请稍候...");
		// Absolute paths are collected in selectedFiles order, and empty ones are dropped.
		List<String> selectedPaths = new ArrayList<String>();
		for (File file : selectedFiles) {
			String path = file.getAbsolutePath();
			if (!TextUtils.isEmpty(path)) {
				selectedPaths.add(path);
			}
		}
		SmallFileUploader.uploadFiles(context, selectedPaths, new SmallFileUploader.UploadCallback() {

			@Override
			public void onUploadSuccess(List<FileRelation> files) {
				progressView.setVisibility(View.GONE);
				List<Attachment> attachments = new ArrayList<Attachment>();
				if (null != files && !files.isEmpty()) {
					// Result i is paired with selectedFiles.get(i). This relies on the uploader
					// returning results in the same order as the paths and no more results than
					// selectedFiles holds.
					for (int i = 0; i < files.size(); ++i) {
						FileRelation f = files.get(i);
						File selectedFile = selectedFiles.get(i);

						AttVoice voice = new AttVoice();
						voice.setCreateTime(System.currentTimeMillis());
						voice.setFileLength(selectedFile.length());

						voice.setType(f.getSuffix());

						// The media store duration is in milliseconds and is stored in whole
						// seconds: 95,400 ms becomes 95. The voice length stays unset for files
						// the audio media store does not know.
						AudioItem audioItem = queryAudioItem(context, selectedFile.getAbsolutePath());
						if (audioItem != null) {
							voice.setVoiceLength(audioItem.getDuration() / 1000);
						}
						voice.setUrl(f.getUrl());
						// objectId receives the upload CRC, and objectId2 receives the server
						// object id.
						voice.setObjectId(f.getCrc());
						voice.setObjectId2(f.getObjectid());
						voice.setFileTitle(selectedFile.getName());

						Attachment attachment = new Attachment();
						attachment.setAttachmentType(26);
						attachment.setAtt_voice(voice);
						attachments.add(attachment);
					}
				}
				Intent data = new Intent();
				// ArrayList is Serializable, so the whole attachment list travels in one extra.
				data.putExtra("attachMents", (Serializable) attachments);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onUploadFailed(String errorMessage) {
				// On failure the screen stays open with the selection kept, so the user can try
				// again.
				progressView.setVisibility(View.GONE);
				ToastUtils2.showToast(context, errorMessage);

			}
		});
	}

	/**
	 * Receives the FileScanner callbacks on the UI side: a spinner before the scan, one progress
	 * call per found file, and view updates when the scan ends.
	 */
	class ScanFilesTask extends TaskCallback {
		@Override
		public void onPreExecute() {
			progressView.setVisibility(View.VISIBLE);
			loadingText.setText("正在扫描sd卡,请稍候...");
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Object result) {
			progressView.setVisibility(View.GONE);
			super.onPostExecute(result);
			// With no files, the empty tip is shown and select-all is hidden, even in audio mode.
			if (allFiles.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				selectAllBox.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				// 视频列表不显示全选
				if (sourceType == 3) {
					selectAllBox.setVisibility(View.GONE);
				} else {
					selectAllBox.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onUpdateProgress(Object value) {
			super.onUpdateProgress(value);
			if (null != value) {
				File f = (File) value;
				// Files under a DCIM folder are only logged; they are not treated differently.
				if (f.getPath().contains("/DCIM")) {
					Log.e("路径", f.getAbsolutePath() + "");
				}
				if (mediaType == UploadFileInfo.audioType) {
					// 视频文件夹
					if (sourceType == 3) {
						// Video mode keeps only .mp4 and .3gp files, and audio mode keeps only the
						// isAudioFile extensions.
						if (isVideoFile(f)) {
							allFiles.add(f);
						}
					} else {
						// 语音文件夹，只追加音频文件
						if (isAudioFile(f)) {
							allFiles.add(f);
						}
					}
					// The adapter is refreshed for each reported file, even when the file was not
					// added.
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 查询音频信息
	 * 
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static AudioItem queryAudioItem(Context context, String filePath) {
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
			if (android.provider.MediaStore.UNKNOWN_STRING.equals(artist)) {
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

		cursor.close();
		return item;
	}

	/**
	 * Zero selected gives a gray, unclickable plain label. For example, three selected gives the
	 * label plus "(3)" in blue, and the button becomes clickable.
	 */
	private void updateDoneButton() {
		int selectedCount = selectedFiles.size();
		if (selectedCount == 0) {
			rightButton.setText(getString(R.string.comment_done));
			rightButton.setClickable(false);
			rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
		} else {
			String doneText = getString(R.string.comment_done) + "(" + selectedCount + ")";
			rightButton.setText(doneText);
			rightButton.setClickable(true);
			rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
		}
	}

	private void toggleSelectAll() {
		// The click has already flipped the box. Starting checked, the first click unchecks it, so
		// every file is selected and the label becomes "cancel all". The next click re-checks it,
		// so the selection is cleared.
		if (!selectAllBox.isChecked()) {
			selectedFiles.clear();
			selectedFiles.addAll(allFiles);
			setSelectAllState(false);
		} else {
			selectedFiles.clear();
			setSelectAllState(true);
		}
		updateDoneButton();
		// Redraws the rows so their selection state matches selectedFiles.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File item = (File) listView.getItemAtPosition(position);
		if (item == null) {
			return;
		}

		// Any non-null row, audio or video, is sent to CompressActivity with its path.
		Intent intent = new Intent(this, CompressActivity.class);
		intent.putExtra("video_path", item.getPath());
		startActivityForResult(intent, REQUEST_COMPRESS);
	}

	/** 判断文件是否已被选中 */
	protected boolean isSelected(File file) {
		// A null or empty selection returns false. Otherwise it compares absolute paths one by
		// one.
		if (selectedFiles == null || selectedFiles.isEmpty()) {
			return false;
		}
		for (File f : selectedFiles) {
			if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
				return true;
			}
		}
		return false;
	}

	/***
	 * 判断是否为音频文件
	 * 
	 * @param f
	 * @return
	 */
	public static boolean isAudioFile(File f) {

		// Lower-casing first makes the check case-insensitive, so "Song.MP3" matches.
		if (f.getAbsolutePath().toLowerCase().endsWith(".mp3") || f.getAbsolutePath().toLowerCase().endsWith(".amr") || f.getAbsolutePath().toLowerCase().endsWith(".acc")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否为视频文件
	 * @param f
	 * @return
	 */
	public static boolean isVideoFile(File f) {
		// Matches by extension only, ignoring case, so "clip.MP4" counts as video.
		if (f.getAbsolutePath().toLowerCase().endsWith(".mp4") || f.getAbsolutePath().toLowerCase().endsWith(".3gp")) {
			return true;
		}
		return false;
	}

}
