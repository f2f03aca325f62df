/*
 * Prepares an EPUB book for reading and answers paging queries against one shared native engine
 * reached through EpubDocument.get(). Each public method wraps its work in an anonymous
 * LiveDataTask, registers it with addTask, starts it with load and removes it again in onFinished,
 * returning the task's LiveData of Resource2. loadBookContent relies on the book id that
 * prepareBook sets, and for pdzx books on the unzip path it stores, so prepareBook runs first.
 * loadBookContent configures fonts, layout, colors and text level before opening the document and
 * building the file and page lists. The remaining methods (page counts, catalogs, bookmark page
 * numbers, settings updates) query the document the engine already has open.
 */
package com.elnoren.reader.epub;

import android.app.Application;
import androidx.lifecycle.LiveData;
import android.graphics.Rect;
import androidx.annotation.NonNull;
import android.util.Log;

import com.elnoren.reader.AppStorage;
import com.elnoren.reader.CBook;
import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.FileHasher;
import com.elnoren.reader.util.FontUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every public method follows the same pattern: the arguments are packed into the value given to
 * load and unpacked by position in compute. Any Throwable is caught and turned into a Resource2
 * error carrying e.getMessage(), so failures reach observers as results rather than exceptions.
 */
public class EpubRepository extends BaseRepository {
    private static final String LOG_TAG = "EPUB_READER";

    /**
     * Checks that the book file exists and gives the book an id from a hash of its contents. For
     * pdzx books it also makes sure an unzipped .epub copy exists in the unzip directory. Emits
     * success(true) or error(message, false).
     */
    public LiveData<Resource2<Boolean>> prepareBook(Application context, ReaderSession controller) {
        LiveDataTask<Object[], Boolean> task = new LiveDataTask<Object[], Boolean>() {

            @NonNull
            @Override
            protected Resource2<Boolean> compute(Object[] objects) {
                Resource2<Boolean> result;
                // The array order must match the one built in load below: context at 0, controller
                // at 1. Any other order fails the casts, and the catch turns that into an error.
                Application context = (Application) objects[0];
                ReaderSession controller = (ReaderSession) objects[1];
                try {
                    CBook book = controller.getBook();
                    String filePath = book.getPath();
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        // The hash-based id also names the unzip file here and the cache directory
                        // in loadBookContent, so the same file content maps to the same cached
                        // copy on every open.
                        String id = FileHasher.hashFile(file, 4 * 1024 * 1024);
                        controller.getBook().setId(id);

                        if (book.getFormat().isPdzx()) {
                            //zip

                            boolean success = false;
                            File unzipFile;
                            //指定解压路径
                            File rootDir = AppStorage.getUnzipDir(context);
                            if (!rootDir.exists()) {
                                rootDir.mkdirs();
                            }

                            unzipFile = new File(rootDir, book.getId() + ".epub");

                            // An existing <id>.epub is reused without unzipping again. It only
                            // comes into being through the rename below, so its presence means an
                            // earlier unzip finished.
                            if (unzipFile.exists()) {
                                success = true;
                            } else {
                                //文件不存在
                                File tmpFile = new File(rootDir, book.getId() + ".tmp");
                                // A leftover .tmp from an interrupted run is deleted so the unzip
                                // writes into a fresh file.
                                if (tmpFile.exists()) {
                                    tmpFile.delete();
                                }

                                // Unzipping goes to the .tmp file first and is renamed only on
                                // success, so a failed or partial unzip never leaves a file at the
                                // final .epub name. If renameTo returns false, the open fails as
                                // well.
                                success = CReader.get().getCallback().unzipPdzx(context, file, tmpFile);
                                if (success) {
                                    success = tmpFile.renameTo(unzipFile);
                                }
                            }

                            if (success) {
                                book.setUnzipPath(unzipFile.getAbsolutePath());
                                result = Resource2.success(true);
                            } else {
                                result = Resource2.error("图书打开失败", false);
                            }
                        } else {
                            // Books in other formats need nothing beyond the id; loadBookContent
                            // opens their original path.
                            result = Resource2.success(true);
                        }
                    } else {
                        result = Resource2.error("图书不存在", false);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = Resource2.error(e.getMessage(), false);
                }

                return result;
            }

            @Override
            protected void onFinished() {
                removeTask(this);
            }
        };

        addTask(task);
        return task.load(new Object[]{context, controller});
    }

    /**
     * Configures the native engine from the session settings, opens the book and builds a
     * DocumentInfo whose file list has one entry per document file. On success the result data is
     * {documentInfo, bookmark}, where the bookmark is a copy of the session's last position with
     * its page number filled in. On failure the data is null.
     */
    public LiveData<Resource2<Object[]>> loadBookContent(Application context, ReaderSession controller) {
        LiveDataTask<Object[], Object[]> task = new LiveDataTask<Object[], Object[]>() {
            @NonNull
            @Override
            protected Resource2<Object[]> compute(Object[] values) {
                Resource2<Object[]> result;
                Application context = (Application) values[0];
                ReaderSession controller = (ReaderSession) values[1];

                try {
                    CBook book = controller.getBook();
                    // errInfo records the first setup step that failed. lastBookmark stays null
                    // unless every step succeeds, and the null check on it further down decides
                    // between success and error.
                    String errInfo = null;
                    DocumentInfo documentInfo = new DocumentInfo();
                    EpubInfo epubInfo = null;
                    Bookmark lastBookmark = null;

                    File cacheDir = AppStorage.getCacheDir(context, book.getId());
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }

                    // The cache directory is keyed by the book id, so each book's cached data
                    // stays apart.
                    EpubDocument.get().nativeSetCacheDir(cacheDir.getAbsolutePath());

                    ReaderSettings settings = controller.getSettings();

                    // A path from the font database is kept only if it is non-empty and the file
                    // exists; otherwise the language default is used. For example, if the chosen
                    // English font was deleted, enFontPath becomes the EN default, and if that is
                    // null too, the Chinese path fills both slots.
                    String idFontPath = FontUtil.getFontPathFromDb(context, settings.getZhFont());
                    String enFontPath = FontUtil.getFontPathFromDb(context, settings.getEnFont());
                    if (CollectionUtils.isEmpty(idFontPath) || !new File(idFontPath).exists()) {
                        idFontPath = FontUtil.getLanguageFontPath(context, FontUtil.Language.ZH);
                    }

                    if (CollectionUtils.isEmpty(enFontPath) || !new File(enFontPath).exists()) {
                        enFontPath = FontUtil.getLanguageFontPath(context, FontUtil.Language.EN);
                    }

                    if (null == enFontPath) {
                        enFontPath = idFontPath;
                    }

                    // A null Chinese path is fatal. After that, each native setter reports success
                    // as 0, and any other value sets errInfo and skips every later step, including
                    // opening the document.
                    if (null == idFontPath) {
                        errInfo = "字体设置失败";
                    } else if (EpubDocument.get().nativeSetFontResource(new String[]{idFontPath, enFontPath}) != 0) {
                        errInfo = "字体设置失败";
                    } else {
                        int offset = settings.getOffset();

                        Rect bounds = settings.getMargins();
                        if (EpubDocument.get().nativeLayout(settings.getWidth(), settings.getHeight(), bounds.left, bounds.top, bounds.right, bounds.bottom, offset) != 0) {
                            errInfo = "页面绘制区域设置失败";
                        } else {
                            // The background result is kept and checked after the foreground call.
                            // A foreground color of 0 means no foreground color is sent, and the
                            // foreground call's own return value is not checked.
                            int backgroundResult = EpubDocument.get().nativeSetBackgroundColor(settings.getBackgroundColor());
                            if (settings.getForegroundColor() != 0) {
                                EpubDocument.get().nativeSetForegroundColor(settings.getForegroundColor());
                            }
                            if (backgroundResult != 0) {
                                errInfo = "背景颜色设置失败";
                            } else if (EpubDocument.get().nativeSetTextLevel(settings.getTextLevel()) != 0) {
                                errInfo = "字体级别设置失败";
                            } else {
                                // pdzx books open the .epub copy whose path prepareBook stored;
                                // other books open their original file.
                                if (book.getFormat().isPdzx()) {
                                    epubInfo = EpubDocument.get().nativeOpenDocument(book.getUnzipPath());
                                } else {
                                    epubInfo = EpubDocument.get().nativeOpenDocument(book.getPath());
                                }

                                // When nativeOpenDocument returns null, nothing below runs and
                                // lastBookmark stays null, so the result is an error.
                                if (epubInfo != null) {
                                    documentInfo.setEpubInfo(epubInfo);
                                    //获取文件列表
                                    int fileCount = EpubDocument.get().nativeGetFileCount();

                                    documentInfo.setFileCount(fileCount);
                                    // Every file first gets a single FILE placeholder page instead
                                    // of real pages, so the list is built without asking the
                                    // engine for each file's page count.
                                    if (documentInfo.getFileCount() > 0) {
                                        List<EpubFile> files = new ArrayList<>();
                                        for (int i = 0; i < fileCount; i++) {
                                            EpubFile file = new EpubFile();
                                            file.setFileId(i);
                                            List<EpubPage> pages = new ArrayList<>();


                                            EpubPage page = new EpubPage();
                                            page.setFile(file);
                                            page.setType(EpubPage.PageType.FILE);
                                            pages.add(page);

                                            file.setPages(pages);
                                            files.add(file);
                                        }

                                        documentInfo.setFiles(files);

                                        // The session's bookmark is used, or a new Bookmark when
                                        // there is none. reset() changes that object in place, so
                                        // an out-of-range file id is also corrected in the
                                        // session's own bookmark. Example: with 3 files, a fileId
                                        // of 5 or -1 triggers reset.
                                        lastBookmark = controller.getLastBookmark();
                                        if (lastBookmark == null) {
                                            lastBookmark = new Bookmark();
                                        }
                                        if (lastBookmark.fileId < 0 || lastBookmark.fileId >= files.size()) {
                                            //出现这种情况后已经无法恢复，只能从头读
                                            lastBookmark.reset();
                                        }

                                        // Only the bookmark's file is paged now: its placeholder
                                        // is replaced by pageCount PAGE entries numbered from 1. A
                                        // count of 0 or less still yields one page; a count of -1,
                                        // for example, gives the single page 1.
                                        int pageCount = EpubDocument.get().nativeGetPageCountByFile(lastBookmark.fileId);
                                        if (pageCount <= 0) {
                                            pageCount = 1;
                                        }

                                        EpubFile file = documentInfo.getFiles().get(lastBookmark.fileId);
                                        file.getPages().clear();

                                        file.setPageCount(pageCount);
                                        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                                            EpubPage page = new EpubPage();
                                            page.setFile(file);
                                            page.setType(EpubPage.PageType.PAGE);
                                            page.setPageNumber(pageIndex + 1);
                                            file.getPages().add(page);
                                        }
                                        // A non-positive page number from the engine is raised to
                                        // 1. The number is written into a copy, so the session's
                                        // stored bookmark keeps its own pageNumber.
                                        int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(lastBookmark);
                                        if (pageNumber <= 0) {
                                            pageNumber = 1;
                                        }
                                        lastBookmark = lastBookmark.copy();
                                        lastBookmark.pageNumber = pageNumber;
                                    } else {
                                        errInfo = "获取图书内容失败";
                                    }
                                }
                            }
                        }
                    }

                    // A non-null bookmark here means the document opened with at least one file. A
                    // null catalog array from the engine becomes an empty list rather than an
                    // error.
                    if (null != lastBookmark) {
                        Catalog[] catalogArray = EpubDocument.get().nativeGetCatalog();
                        List<Catalog> catalogs = new ArrayList<>();
                        if (null != catalogArray) {
                            Collections.addAll(catalogs, catalogArray);
                        }

                        documentInfo.setCatalogs(catalogs);

                        result = Resource2.success(new Object[]{documentInfo, lastBookmark});
                    } else {
                        result = Resource2.error(errInfo, null);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = Resource2.error(e.getMessage(), null);
                }

                return result;
            }

            @Override
            protected void onFinished() {
                removeTask(this);
            }
        };

        addTask(task);
        return task.load(new Object[]{context, controller});
    }

    /**
     * Replaces an EpubFile's page list with one PAGE entry per page the engine reports, which
     * turns a file left as a single FILE placeholder into paged content. The file object is
     * changed in place and returned as the result data.
     */
    public LiveData<Resource2<EpubFile>> loadPageCount(EpubFile epubFile) {
        LiveDataTask<EpubFile, EpubFile> task = new LiveDataTask<EpubFile, EpubFile>() {
            // Before compute runs, the file is posted as loading with its current pages, so
            // observers get data while the count is fetched.
            @Override
            protected void onPrepare(EpubFile epubFile) {
                deliver(epubFile);
            }

            @NonNull
            @Override
            protected Resource2<EpubFile> compute(EpubFile epubFile) {
                return loadPages(epubFile);
            }

            protected void deliver(EpubFile epubFile) {
                postResult(Resource2.loading(epubFile));
            }

            @NonNull
            protected Resource2<EpubFile> loadPages(EpubFile epubFile) {
                Resource2<EpubFile> result;
                try {
                    int pageCount = EpubDocument.get().nativeGetPageCountByFile(epubFile.getFileId());
                    // A count of 0 or less leaves the file's pages and page count untouched and
                    // returns an error naming the file id. loadBookContent, by contrast, raises
                    // such counts to 1.
                    if (pageCount > 0) {
                        epubFile.setPageCount(pageCount);
                        List<EpubPage> pages = new ArrayList<>();
                        for (int i = 0; i < pageCount; i++) {
                            EpubPage page = new EpubPage();
                            page.setFile(epubFile);
                            page.setPageNumber(i + 1);
                            page.setType(EpubPage.PageType.PAGE);
                            pages.add(page);
                        }

                        epubFile.setPages(pages);
                        result = Resource2.success(epubFile);
                    } else {
                        result = Resource2.error("页码计算错误(fid =" + epubFile.getFileId() + ")", epubFile);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = Resource2.error(e.getMessage(), epubFile);
                }

                return result;
            }

            @Override
            protected void onFinished() {
                removeTask(this);
            }
        };

        addTask(task);
        return task.load(epubFile);
    }

    /**
     * Asks the engine for the bookmark a catalog entry points to. The result data is always a
     * {catalog, bookmark} pair, with a null bookmark when the engine returns none or throws, so an
     * observer can tell which entry the answer belongs to.
     */
    public LiveData<Resource2<Object[]>> getCatalogBookmark(Catalog catalog) {
        LiveDataTask<Catalog, Object[]> task = new LiveDataTask<Catalog, Object[]>() {
            @NonNull
            @Override
            protected Resource2<Object[]> compute(Catalog catalog) {
                Resource2<Object[]> result;
                try {
                    Bookmark bookmark = EpubDocument.get().nativeGetBookmark(catalog);
                    if (null != bookmark) {
                        result = Resource2.success(new Object[]{catalog, bookmark});
                    } else {
                        result = Resource2.error("获取书签失败", new Object[]{catalog, null});
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = Resource2.error(e.getMessage(), new Object[]{catalog, null});
                }

                return result;
            }

            @Override
            protected void onFinished() {
                removeTask(this);
            }
        };
        addTask(task);
        return task.load(catalog);
    }

    /**
     * Pages every file of the document at once and resolves catalog entries to positions,
     * replacing both lists of the given DocumentInfo, which is also the result data. It relies on
     * fileCount already being set, as loadBookContent does.
     */
    public LiveData<Resource2<DocumentInfo>> loadFileEntries(DocumentInfo documentInfo) {
        LiveDataTask<DocumentInfo, DocumentInfo> task = new LiveDataTask<DocumentInfo, DocumentInfo>() {
            @NonNull
            @Override
            protected Resource2<DocumentInfo> compute(DocumentInfo documentInfo) {
                Resource2<DocumentInfo> result;
                try {
                    int fileCount = documentInfo.getFileCount();
                    List<EpubFile> epubFiles = new ArrayList<>();
                    for (int i = 0; i < fileCount; i++) {
                        EpubFile file = new EpubFile();
                        file.setFileId(i);
                        int pageCount = 0;
                        // The page count is fetched inside a try for each file. A file that fails
                        // to count gets count 0 and a FILE placeholder, while the other files are
                        // still paged.
                        try {
                            pageCount = EpubDocument.get().nativeGetPageCountByFile(i);
                            Log.i(LOG_TAG, String.format("load epub, file id : %d page count : %d", i, pageCount));
                        } catch (Throwable e) {
                            e.printStackTrace();
                            Log.e(LOG_TAG, String.format("load epub file id : %d load page count failed", i));
                        }
                        List<EpubPage> epubPages = new ArrayList<>();
                        // Files with a positive count get PAGE entries 1..count. The rest keep a
                        // single FILE page, the same shape loadBookContent uses for files it has
                        // not paged.
                        if (pageCount > 0) {
                            file.setPageCount(pageCount);
                            for (int j = 0; j < file.getPageCount(); j++) {
                                EpubPage page = new EpubPage();
                                page.setFile(file);
                                page.setPageNumber(j + 1);
                                page.setType(EpubPage.PageType.PAGE);
                                epubPages.add(page);
                            }
                        } else {
                            EpubPage page = new EpubPage();
                            page.setFile(file);
                            page.setType(EpubPage.PageType.FILE);
                            epubPages.add(page);
                        }

                        file.setPages(epubPages);
                        epubFiles.add(file);
                    }

                    documentInfo.setFiles(epubFiles);

                    List<Catalog> catalogs = new ArrayList<>();

                    Catalog[] catalogArray = EpubDocument.get().nativeGetCatalog();
                    if (null != catalogArray) {
                        // An entry is kept only if the engine gives it a bookmark, that bookmark's
                        // fileId indexes the file list, and its page number is positive. Kept
                        // entries store the bookmark, with its page number set, in
                        // catalog.bookmark; the others are dropped. Example: with 4 files, an
                        // entry whose bookmark has fileId 4 is dropped.
                        for (Catalog catalog : catalogArray) {
                            Bookmark bookmark = EpubDocument.get().nativeGetBookmark(catalog);
                            int pageNumber = 0;
                            if (null != bookmark && bookmark.fileId >= 0 && bookmark.fileId < documentInfo.getFiles().size()) {
                                pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                                if (pageNumber > 0) {
                                    bookmark.pageNumber = pageNumber;
                                    catalog.bookmark = bookmark;
                                    catalogs.add(catalog);
                                }
                            }
                        }
                    }

                    documentInfo.setCatalogs(catalogs);

                    result = Resource2.success(documentInfo);
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = Resource2.error(e.getMessage(), null);
                }
                return result;
            }

            @Override
            protected void onFinished() {
                removeTask(this);
            }
        };
        addTask(task);
        return task.load(documentInfo);
    }

    /**
     * Reloads only the catalog list from the engine, without resolving bookmarks. A null array is
     * an error and leaves the DocumentInfo's current catalogs in place. The DocumentInfo is the
     * result data in every case.
     */
    public LiveData<Resource2<DocumentInfo>> loadCatalogs(DocumentInfo documentInfo) {
        LiveDataTask<DocumentInfo, DocumentInfo> task = new LiveDataTask<DocumentInfo, DocumentInfo>() {
            @NonNull
            @Override
            protected Resource2<DocumentInfo> compute(DocumentInfo documentInfo) {
                Resource2<DocumentInfo> result;

                try {
                    Catalog[] catalogArray = EpubDocument.get().nativeGetCatalog();
                    if (null != catalogArray) {
                        List<Catalog> catalogs = new ArrayList<>();
                        Collections.addAll(catalogs, catalogArray);
                        documentInfo.setCatalogs(catalogs);
                        result = Resource2.success(documentInfo);
                    } else {
                        result = Resource2.error("目录加载失败", documentInfo);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = Resource2.error(e.getMessage(), documentInfo);
                }

                return result;
            }

            @Override
            protected void onFinished() {
                removeTask(this);
            }
        };

        addTask(task);
        return task.load(documentInfo);
    }

    /**
     * Resolves one bookmark to a page number within its file. The result data is {bookmark,
     * pageNumber}. A non-positive number is reported as an error that still carries that number,
     * and a thrown error carries 0.
     */
    public LiveData<Resource2<Object[]>> getBookmarkPageNumber(Bookmark bookmark) {
        LiveDataTask<Bookmark, Object[]> task = new LiveDataTask<Bookmark, Object[]>() {
            @NonNull
            @Override
            protected Resource2<Object[]> compute(Bookmark bookmark) {
                Resource2<Object[]> result;
                try {
                    int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                    if (pageNumber > 0) {
                        result = Resource2.success(new Object[]{bookmark, pageNumber});
                    } else {
                        result = Resource2.error("获取页码失败", new Object[]{bookmark, pageNumber});
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = Resource2.error(e.getMessage(), new Object[]{bookmark, 0});
                }

                return result;
            }

            @Override
            protected void onFinished() {
                removeTask(this);
            }
        };

        addTask(task);
        return task.load(bookmark);
    }

    /**
     * Resolves many bookmarks in one task and maps each one to its page number.
     */
    public LiveData<Resource2<Map<Bookmark, Integer>>> getPageNumbers(List<Bookmark> bookmarks) {
        LiveDataTask<List<Bookmark>, Map<Bookmark, Integer>> task = new LiveDataTask<List<Bookmark>, Map<Bookmark, Integer>>() {

            @NonNull
            @Override
            protected Resource2<Map<Bookmark, Integer>> compute(List<Bookmark> bookmarks) {
                Resource2<Map<Bookmark, Integer>> result = null;
                // The map is filled with 0 first. If the engine throws partway, bookmarks not yet
                // reached keep 0, earlier ones keep their numbers, and the error result still
                // holds the whole map. Engine values are stored unchecked, so 0 or less can appear
                // in a success too. Bookmarks equal under Bookmark's equals and hashCode share one
                // entry.
                Map<Bookmark, Integer> pageNumberMap = new HashMap<>();
                for (Bookmark bookmark : bookmarks) {
                    pageNumberMap.put(bookmark, 0);
                }

                try {
                    for (Bookmark bookmark : bookmarks) {
                        int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                        pageNumberMap.put(bookmark, pageNumber);
                    }
                    result = Resource2.success(pageNumberMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = Resource2.error(e.getMessage(), pageNumberMap);
                }

                return result;
            }

            @Override
            protected void onFinished() {
                removeTask(this);
            }
        };
        addTask(task);
        return task.load(bookmarks);
    }

    /**
     * Sends to the engine only the settings that differ between oldSettings and newSettings. When
     * text level, fonts or page size change, it also repages the file of the session's last
     * bookmark. The result data is {oldSettings, newSettings, selectFile, lastBookmark}; the last
     * two are null when nothing required repaging or the session has no bookmark.
     */
    public LiveData<Resource2<Object[]>> updateSettings(Application application, ReaderSession controller, ReaderSettings oldSettings, ReaderSettings newSettings) {
        LiveDataTask<Object[], Object[]> task = new LiveDataTask<Object[], Object[]>() {
            @NonNull
            @Override
            protected Resource2<Object[]> compute(Object[] objects) {
                Log.i(LOG_TAG, "update settings");
                Application application = (Application) objects[0];
                ReaderSession controller = (ReaderSession) objects[1];
                ReaderSettings oldSettings = (ReaderSettings) objects[2];
                ReaderSettings newSettings = (ReaderSettings) objects[3];
                boolean refresh = false;

                // Color changes do not set refresh, so a color change alone causes no repaging.
                if (oldSettings.getBackgroundColor() != newSettings.getBackgroundColor()) {
                    //背景颜色
                    EpubDocument.get().nativeSetBackgroundColor(newSettings.getBackgroundColor());
                }

                if (oldSettings.getForegroundColor() != newSettings.getForegroundColor()) {
                    //前景颜色
                    EpubDocument.get().nativeSetForegroundColor(newSettings.getForegroundColor());
                }

                // Text level, font and page-size changes each set refresh, which triggers the
                // repaging below.
                if (oldSettings.getTextLevel() != newSettings.getTextLevel()) {
                    EpubDocument.get().nativeSetTextLevel(newSettings.getTextLevel());
                    refresh = true;
                }

                if (!CollectionUtils.isEqual(oldSettings.getZhFont(), newSettings.getZhFont()) || !CollectionUtils.isEqual(oldSettings.getEnFont(), newSettings.getEnFont())) {
                    String idFontPath = null;
                    String enFontPath = null;
                    // The finally block runs the fallback even if the database lookup throws, so a
                    // missing or nonexistent path is replaced by the language default. Unlike
                    // loadBookContent, a null English path is not replaced by the Chinese one. The
                    // fonts are sent only when both paths are non-null, yet refresh is set either
                    // way.
                    try {
                        idFontPath = FontUtil.getFontPathFromDb(application, newSettings.getZhFont());
                        enFontPath = FontUtil.getFontPathFromDb(application, newSettings.getEnFont());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        //字体不可用时使用默认字体
                        try {
                            if (CollectionUtils.isEmpty(idFontPath) || !new File(idFontPath).exists()) {
                                idFontPath = FontUtil.getLanguageFontPath(application, FontUtil.Language.ZH);
                            }
                            if (CollectionUtils.isEmpty(enFontPath) || !new File(enFontPath).exists()) {
                                enFontPath = FontUtil.getLanguageFontPath(application, FontUtil.Language.EN);
                            }
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                    }

                    if (null != idFontPath && null != enFontPath) {
                        EpubDocument.get().nativeSetFontResource(new String[]{idFontPath, enFontPath});
                    }

                    refresh = true;
                }

                // Layout is reapplied only when width or height changed; that call also passes the
                // new margins and offset.
                if (oldSettings.getWidth() != newSettings.getWidth() || oldSettings.getHeight() != newSettings.getHeight()) {
                    //页面绘制区域
                    Rect bounds = newSettings.getMargins();
                    EpubDocument.get().nativeLayout(newSettings.getWidth(), newSettings.getHeight(), bounds.left, bounds.top, bounds.right, bounds.bottom, newSettings.getOffset());
                    refresh = true;
                }

                EpubFile selectFile = null;

                Bookmark lastBookmark = null;
                if (refresh) {
                    lastBookmark = controller.getLastBookmark();
                    if (null != lastBookmark) {
                        List<EpubFile> epubFiles = null;

                        if (controller.getContents() != null) {
                            epubFiles = controller.getContents().getFiles();
                        }

                        // As in loadBookContent, reset() changes the session's bookmark in place.
                        // A negative fileId is always reset. The upper bound is checked only when
                        // the session's file list is known and non-empty.
                        if (lastBookmark.fileId < 0 || (null != epubFiles && epubFiles.size() > 0 && lastBookmark.fileId >= epubFiles.size())) {
                            //出现这种情况后已经无法恢复，只能从头读
                            lastBookmark.reset();
                        }

                        int pageCount = EpubDocument.get().nativeGetPageCountByFile(lastBookmark.fileId);
                        Log.i(LOG_TAG, "updateSettings new page count : " + pageCount);
                        // A count of zero or less is raised to one, so the file always has at
                        // least one page.
                        if (pageCount <= 0) {
                            pageCount = 1;
                        }

                        // selectFile is a new EpubFile for the bookmark's file with fresh PAGE
                        // entries. The session's existing file objects are not touched; the new
                        // file is only returned.
                        selectFile = new EpubFile();
                        selectFile.setFileId(lastBookmark.fileId);
                        selectFile.setPageCount(pageCount);

                        List<EpubPage> pages = new ArrayList<>();
                        for (int i = 0; i < pageCount; i++) {
                            EpubPage page = new EpubPage();
                            page.setFile(selectFile);
                            page.setType(EpubPage.PageType.PAGE);
                            page.setPageNumber(i + 1);
                            pages.add(page);
                        }

                        selectFile.setPages(pages);

                        int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(lastBookmark);
                        Log.i(LOG_TAG, "updateSettings new page number : " + pageNumber);
                        // The page number is clamped to 1..pageCount so it always names an
                        // existing page. Example: with 12 pages, an engine result of 0 becomes 1
                        // and 15 becomes 12. Writing into a copy keeps the session's bookmark
                        // pageNumber unchanged.
                        if (pageNumber < 1) {
                            pageNumber = 1;
                        }

                        if (pageNumber > pages.size()) {
                            pageNumber = pages.size();
                        }

                        lastBookmark = lastBookmark.copy();
                        lastBookmark.pageNumber = pageNumber;

                        Log.i(LOG_TAG, String.format("updateSettings new last page : %d/%d", lastBookmark.fileId, lastBookmark.pageNumber));
                    }
                }

                // The positions in this array are fixed: old settings, new settings, the repaged
                // file, then the updated bookmark.
                return Resource2.success(new Object[]{oldSettings, newSettings, selectFile, lastBookmark});
            }

            @Override
            protected void onFinished() {
                removeTask(this);
            }
        };
        addTask(task);
        return task.load(new Object[]{application, controller, oldSettings, newSettings});
    }
}
