/*
 * No-op implementation of CReaderCallback. Every void callback does nothing, unzipPdzx returns
 * false without touching its files, and getUserId returns an empty string, so a subclass overrides
 * only the callbacks it needs.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.app.Application;
import androidx.annotation.NonNull;

import com.elnoren.reader.epub.ChapterListener;
import com.elnoren.reader.epub.mark.PageMark;

import java.io.File;
import java.util.List;

/**
 * <p>
 * 空的回调实现类 可以继承它选择性实现回调
 * </p>
 */
public class EmptyReaderCallback implements CReaderCallback {

	public static final String EMPTY_STRING = "";

	@Override
	public void openNote(Activity context, CBook book, PageMark lineMark, int lineSequence) {

	}

	@Override
	public void loadNote(Activity context, CBook book, PageMark lineMark, ChapterListener listener) {

	}

	@Override
	public void takeNotes(Activity context, CBook book, PageMark lineMark, int start) {

	}

	@Override
	public void deleteNote(Activity context, CBook book, PageMark lineMark, ReaderMarkInfo readerMarkInfo) {

	}

	@Override
	public void statisticalAnalysis() {

	}

	@Override
	public void loadNotes(Activity context, CBook book, List<PageMark> pageMarkList, ChapterListener listener) {

	}

	@Override
	public boolean unzipPdzx(Application application, File unzipInput, File unzipPassward) throws Throwable {
		// Returns false and reads neither file.
		return false;
	}

	@NonNull
	@Override
	public String getUserId() {
		return EMPTY_STRING;
	}

	@Override
	public void share(Activity context, CBook book, String content, int type) {

	}

}
