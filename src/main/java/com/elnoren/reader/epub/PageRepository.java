/*
 * Loads one page as a LiveData resource: a LiveDataTask asks the native document for the page's
 * layout, then draws its words into a fresh bitmap in the settings' colours. The task is
 * registered with the repository while it runs and removes itself when finished.
 */
package com.elnoren.reader.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;

/**
 * Loads one page: the engine lays it out, and it is drawn into a bitmap of the page size in the
 * session's colours.
 */
public class PageRepository extends BaseRepository {

    public LiveData<Resource2<EpubPage>> loadPage(ReaderSession session, EpubPage page) {
        // Read once when loadPage is called; the task draws with this object, not with settings
        // fetched later.
        final ReaderSettings settings = session.getSettings();
        LiveDataTask<EpubPage, EpubPage> task = new LiveDataTask<EpubPage, EpubPage>() {
            @NonNull
            @Override
            protected Resource2<EpubPage> compute(EpubPage page) {
                // Passes the file index and the page number in that file, as EpubPage stores them.
                PageInfo info = EpubDocument.get().nativeGetPage(page.getFile().getIndex(), page.getPageNumber());
                // An error is returned when the engine gives no page or the page size is unset or
                // not positive, since a bitmap needs a positive width and height; the page travels
                // with the error so the observer knows which one failed.
                if (info == null || settings == null || settings.getWidth() <= 0 || settings.getHeight() <= 0) {
                    return Resource2.error("页面加载失败", page);
                }
                // The page object itself is filled in and returned, so observers get the same
                // instance they asked for.
                page.setPageInfo(info);
                page.setBitmap(draw(info, settings));
                return Resource2.success(page);
            }

            @Override
            protected void onFinished() {
                // Takes the task out of the repository's set once it ends.
                removeTask(this);
            }
        };
        addTask(task);
        return task.load(page);
    }

    private static Bitmap draw(PageInfo info, ReaderSettings settings) {
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 × 1920 page uses about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(settings.getWidth(), settings.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(settings.getBackgroundColor());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(settings.getForegroundColor());
        // The text size comes from the engine, not from the settings' text level.
        paint.setTextSize(EpubDocument.get().getTextSize());
        for (TextLineInfo line : info.textInfo.lineArr) {
            for (WordInfo word : line.wordArr) {
                // drawText takes a baseline, placed two thirds down the word's box: a y of 100 and
                // a height of 30 give 120.
                canvas.drawText(word.text, word.x, word.y + word.height * 2 / 3f, paint);
            }
        }
        return bitmap;
    }
}
