/*
 * Implements the reader's callback interface for the app. It supplies the user id and analytics,
 * unpacks pdzx books with the device code, and links reading marks to notes stored through NoteDao
 * so they can be created, opened, deleted and loaded. Sharing builds an image off screen. A layout
 * is inflated and filled with text, cover and QR code, then measured and laid out at screen width.
 * It is drawn to a JPEG in the images directory after older files there are cleared, and the file
 * path is forwarded.
 */
package com.elnoren.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.core.util.DisplayUtil;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.AttBook;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.QrCodeUtil;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.reader.CBook;
import com.elnoren.reader.CReaderCallback;
import com.elnoren.reader.ReaderMarkInfo;
import com.elnoren.reader.pdzx.PdzxUnzipper;
import com.elnoren.reader.epub.ChapterInfo;
import com.elnoren.reader.epub.ChapterListener;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.util.DeviceUtil;
import com.elnoren.util.AppPaths;
import com.elnoren.util.FileCacheUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReaderCallbackImpl implements CReaderCallback {
	/**
	 * Each share image is named with this prefix, the current milliseconds and the ".jpg" suffix.
	 */
	private static final String SHARE_FILE_PREFIX = "lib_reader_share_";
	private static final int SAMPLE_DIVISOR = 4;
    private static final String SHARE_URL = "https://share.example/t";
	private static final String JPG_SUFFIX = ".jpg";
	/**
	 * Used for analytics events and login lookups.
	 */
	private Application application;

	public ReaderCallbackImpl(Application application) {
		this.application = application;
	}

	/**
	 * 执行统计分析类型
	 */
	@Override
	public void statisticalAnalysis() {
		MobclickAgent.onEvent(application,
				"openBook");
	}

	@Override
	public String getUserId() {
		// Returns "" rather than null when no user is logged in or the puid is null.
		String uid = null;
		if (LoginManager.getInstance(application).isLoggedIn()) {
			uid = LoginManager.getInstance(application).getCurrentUser()
					.getPuid();
		}
		return uid != null ? uid : "";
	}

	@Override
	public boolean unzipPdzx(Application application, File bookFile,
			File mapFile) throws Throwable {
		// The cast needs the passed Application to be an AppApplication, whose device code goes to
		// the unzipper.
		boolean success = PdzxUnzipper.unzip(application, bookFile, mapFile,
				((AppApplication) application).getDeviceCode());
		return success;
	}

	@Override
	public void takeNotes(Activity activity, CBook book, PageMark pageMark, int requestCode) {
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		Attachment attachment = new Attachment();
		attachment.setAttachmentType(39);
		
		AttBook book1 = new AttBook();
		book1.setBookAuthor(book.getAuthor());
		book1.setBookContent(book.getAuthor());
		book1.setBookDetailUrl(book.getPageUrl());
		book1.setBookUrl(book.getPageUrl());
		book1.setBookDownUrl(book.getDownloadUrl());
		book1.setBookDXId(book.getDxid());
		// Uses the remote cover URL when one is set; if it is empty, falls back to the local cover
		// path.
		String cover = TextUtils.isEmpty(book.getCoverUrl())?book.getCoverPath():book.getCoverUrl();
		book1.setBookCoverUrl(cover);
		book1.setBookISBN(book.getIsbn());
		book1.setBookPublishDate(book.getPublishDate());
		book1.setBookPublisher(book.getPublisher());
		book1.setBookTitle(book.getTitle());
		book1.setBookSubject(book.getTitle());
		attachment.setAtt_book(book1 );
		attachments.add(attachment);
		
		// For example, title "Atlas" and mark content "quoted" give "#Atlas#quoted".
		StringBuilder content = new StringBuilder();
		content.append("#")
		.append(book.getTitle())
		.append("#")
		.append(pageMark.getContent());
		
		// The book attachment is passed only when the book has a page URL. Otherwise null is
		// passed, so the note is created without it.
		if(!TextUtils.isEmpty(book.getPageUrl())){
			NoteLauncher
			.loadNoteBookAndCreate(activity, 1, null, attachments, false,
		                	false, false, false, false, null, true, requestCode, content.toString(),pageMark,book);
		}else {
			NoteLauncher
			.loadNoteBookAndCreate(activity, 1, null, null, false,
		                	false, false, false, false, null, true, requestCode, content.toString(),pageMark,book);
		}
	}

	@Override
	public void deleteNote(Activity activity, CBook book, PageMark pageMark, ReaderMarkInfo readerMarkInfo) {
		//删除本地的笔记
		boolean result = NoteDao.getInstance(activity).deleteNote(pageMark.getNoteId());
		Log.e("ReaderCallBack",result+"success");
	}
	
	@Override
	public void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
		Intent intent = new Intent(activity, ShowNoteActivity.class);
		// ShowNoteActivity reads the id under "noteId". Its result returns to the caller's
		// activity under requestCode.
		intent.putExtra("noteId", pageMark.getNoteId());
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void loadNote(Activity activity, CBook book, PageMark pageMark, ChapterListener listener) {
		Note note = null;
		NoteDao model = NoteDao.getInstance(activity);
		// No listener call is made when the note id is empty or no stored note matches it.
		if (!TextUtils.isEmpty(pageMark.getNoteId())) {
			note = model.getNote(pageMark.getNoteId());
			if (listener != null && note != null) {
				listener.onChapterSelected(toEpubNote(note, pageMark.getUuid()));
			}
		}
	}

	@Override
	public void loadNotes(Activity activity, CBook book, List<PageMark> marks, ChapterListener listener) {
		// Converts every mark that has a stored note; marks with an empty note id or no matching
		// note are skipped.
		List<ChapterInfo> epubNotes = new ArrayList<>();
		Note note = null;
		NoteDao model = NoteDao.getInstance(activity);
		for (PageMark bookMark : marks) {
			if (!TextUtils.isEmpty(bookMark.getNoteId())) {
				note = model.getNote(bookMark.getNoteId());
				if (note != null) {
					epubNotes.add(toEpubNote(note, bookMark.getUuid()));
				}
			}
		}
		// The listener is called even with an empty list and must not be null here.
		listener.onChaptersLoaded(epubNotes);
	}

	/**
	 * Maps note fields onto ChapterInfo slots: anchor is the note title, title is the mark uuid,
	 * href is the note cid and summary is the note content.
	 */
	private ChapterInfo toEpubNote(Note note, String uuid) {
		ChapterInfo epubNote = new ChapterInfo();
		epubNote.setAnchor(note.getTitle());
		epubNote.setTitle(uuid);
		epubNote.setHref(note.getCid());
		epubNote.setSummary(note.getContent());
		return epubNote;
	}

	@Override
	public void share(Activity activity, CBook book, String shareText, int requestCode) {
		showShareImage(activity, book, shareText, requestCode);
	}

	/**
	 * The inflated view is never attached to a window. It is measured, laid out and drawn by hand
	 * further down.
	 */
	private void showShareImage(Activity activity, CBook book, String shareText, int requestCode) {
		View shareView = LayoutInflater.from(activity).inflate(
				R.layout.lib_epub_share_layout, null);
		final TextView tvShareContent = (TextView) shareView
				.findViewById(R.id.shareContentTv);
		final ScrollView rootView = (ScrollView) shareView
				.findViewById(R.id.shareRoot);
		final ImageView iv_divider = (ImageView) shareView
				.findViewById(R.id.iv_divider);
		final LinearLayout layout = (LinearLayout) shareView
				.findViewById(R.id.shareBottomLayout);
		rootView.setDrawingCacheEnabled(true);
		final ImageView shareQrCode = (ImageView) shareView
				.findViewById(R.id.shareBookQrCodeIv);
		rootView.setDrawingCacheQuality(1024 * 1024);
		TextView tvShareAuthor = (TextView) shareView
				.findViewById(R.id.shareAuthor);
		TextView tvShareBookAuthor = (TextView) shareView
				.findViewById(R.id.shareBookAuthor);
		TextView tvShareTime = (TextView) shareView.findViewById(R.id.shareTime);
		TextView tvShareBookName = (TextView) shareView
				.findViewById(R.id.shareBookName);
		ImageView ivShareCover = (ImageView) shareView
				.findViewById(R.id.shareBookCover);
		
		tvShareContent.setText(shareText);
		String author = LoginManager
				.getInstance(application.getApplicationContext())
				.getCurrentUser().getRealName();
		if (!TextUtils.isEmpty(author)) {
			// Names longer than four characters are cut to four plus "...", so "Alexandra" becomes
			// "Alexandra".substring(0, 4) + "...", which is "Alex...".
			tvShareAuthor.setText(author.length() > 4 ? author.substring(0, 4)
					+ "..." : author);
		}
		tvShareTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		// The cover is decoded from the cached file for the ssid at full size, since inSampleSize
		// is 1. If decoding yields null, the image view is left empty.
		if(!TextUtils.isEmpty(book.getSsid())){
				File temfile = FileCacheUtil.getCoverFile(book.getSsid());
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				ivShareCover.setImageBitmap(BitmapFactory.decodeFile(temfile.getAbsolutePath(), options));
		}
		tvShareBookName.setText(String.format(activity.getResources().getString(R.string.lib_epub_share_extracted_from),book.getTitle()));
		if(!TextUtils.isEmpty(book.getAuthor())){
			tvShareAuthor.setVisibility(View.VISIBLE);
			tvShareBookAuthor.setText(book.getAuthor());
		}
		// With a page URL, the QR code encodes it and the divider and bottom layout are shown.
		// Otherwise the code encodes SHARE_URL and the bottom layout is GONE. Either way the code
		// is 60dp square.
		if (!TextUtils.isEmpty(book.getPageUrl())) {
			
			iv_divider.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			Bitmap bitmap = QrCodeUtil.createQrCode(book.getPageUrl(), DisplayUtil.dp2px(activity,60.0f), DisplayUtil
							.dp2px(activity,60.0f));
			shareQrCode.setImageBitmap(bitmap);
		}else {
			iv_divider.setVisibility(View.INVISIBLE);
			layout.setVisibility(View.GONE);
			Bitmap bitmap = QrCodeUtil.createQrCode(SHARE_URL, DisplayUtil.dp2px(activity,
					60.0f), DisplayUtil.dp2px(activity, 60.0f));
			shareQrCode.setImageBitmap(bitmap);
		}
		// Width is forced to the screen width, and the height is left UNSPECIFIED so the
		// ScrollView reports its full content height. The layout then uses that height, so the
		// saved bitmap covers all of the content.
		rootView
				.measure(
						View.MeasureSpec.makeMeasureSpec(
								DeviceUtil.getScreenWidth(activity),
								View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		rootView.layout(0, 0, DeviceUtil.getScreenWidth(activity), rootView.getMeasuredHeight());
		rootView.buildDrawingCache(true);
		// Runs before saving, so the images directory holds only the new share image afterwards.
		clearShareImages();
		String imgPath = saveViewAsImage(rootView);
		// imgPath is "" when saving failed.
		ForwardHelper.forwardImage(activity, imgPath, "", requestCode);
		rootView.setDrawingCacheEnabled(false);
	}

	/**
	 * Deletes every file in the images directory, not only the share images. Non-empty
	 * subdirectories stay because File.delete fails on them.
	 */
	private void clearShareImages() {
		File dir = new File(AppPaths.ROOT_PATH + File.separator + "images");
		if (dir.exists() && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Draws the view into an ARGB_4444 bitmap of its laid-out size and writes it as JPEG at
	 * quality 100. Returns the absolute path, or "" if an IOException occurs, for example when the
	 * images directory does not exist. The bitmap is recycled in every case.
	 */
	private String saveViewAsImage(ScrollView view) {
		String filePath = "";
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		BufferedOutputStream bos = null;
		try {
			File file = new File(AppPaths.ROOT_PATH + File.separator + "images"
					+ File.separator +
					SHARE_FILE_PREFIX + System.currentTimeMillis() + JPG_SUFFIX);
			if (!file.exists()) {
				file.createNewFile();
			}
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			filePath = file.getAbsolutePath();
			bos.flush();
			bos.close();
		} catch (IOException e) {
			Log.e("ReaderCallBackImpl",Log.getStackTraceString(e));
		} finally {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return filePath;
	}
}
