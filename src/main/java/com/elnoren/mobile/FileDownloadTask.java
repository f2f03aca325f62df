/*
 * Downloads a URL to a local file on a background task and reports the Boolean outcome to an
 * optional listener. The task params are the URL and then the save path. Data is written to a
 * sibling ".temp" file with up to three attempts, and that file is renamed to the final path only
 * on success. The result goes to the listener once, and the listener is then cleared.
 */
package com.elnoren.mobile;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.FileDownloader;

import java.io.File;

public class FileDownloadTask extends MyAsyncTask {
	private TaskListener listener;

	public FileDownloadTask() {
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((Boolean) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return downloadFiles((String[]) params);
	}

	/**
	 * Needs at least two params. If either value is null or empty, this returns false without
	 * touching the disk.
	 */
	protected Boolean downloadFiles(String... params) {
		String url = params[0];
		String svaePath = params[1];
		boolean rs = false;
		if (url != null && svaePath != null && !url.equals("") && !svaePath.equals("")) {
			rs = downloadFile(url, svaePath);
			return rs ? rs : false;
		}
		return false;
	}

	private boolean downloadFile(String url, String svaePath) {
		// Any existing target is deleted first, so a failed download leaves no file at the final
		// path.
		File local = new File(svaePath + ".temp");
		File fileLocal = new File(svaePath);
		if (fileLocal.exists()) {
			fileLocal.delete();
		}
		try {
			boolean rs = false;
			int timesRetry = 0;
			int retryTime = 3;
			// Makes up to three attempts. A positive size or -3 counts as success; for example,
			// results 0, 0, 512 succeed on the third attempt.
			while (timesRetry < retryTime) {
				long size = FileDownloader.download(url, local);
				if (size > 0 || size == -3L) {
					rs = true;
					break;
				}
				timesRetry = timesRetry + 1;
			}
			if (rs) {
				local.renameTo(fileLocal);
				return true;
			} else {
				local.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	protected void onPostExecute(Boolean rs) {
		super.onPostExecute(rs);
		if (listener != null) {
			listener.onPostExecute(rs);
		}
		// Clearing the listener means the result is delivered once and the task keeps no reference
		// to it.
		listener = null;
	}

	@Override
	public TaskListener getListener() {
		return listener;
	}

	@Override
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}
}
