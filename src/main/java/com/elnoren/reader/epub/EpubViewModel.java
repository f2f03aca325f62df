/*
 * Holds the reader's session state and hands the UI LiveData results from three repositories. Most
 * load methods wrap a repository LiveData in a MediatorLiveData that re-posts each value with
 * postValue. Three sets of pending work gate loadChapter, loadPageCount, loadPage and
 * loadBookmark: each returns null while its set is non-empty, and the caller must empty the set
 * through the matching remove or clear method. Four trigger LiveData hold a book id and feed
 * switchMap chains into the mark repository. An idle callback fires when the two main repositories
 * together report no pending work.
 */
package com.elnoren.reader.epub;

import android.app.Application;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.reader.CBook;
import com.elnoren.reader.CReader;
import com.elnoren.reader.ReaderDataSource;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EpubViewModel extends AndroidViewModel {
    private static final String TAG = "EPUB_READER";

    /**
     * Serializes the reduced Bookmark copy into the JSON that addBookmark stores in a
     * ReadingRecord.
     */
    private com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * Called from emptyListener when the combined pending count of repository and pageRepository
     * reaches zero.
     */
    public interface IdleListener {
        void onIdle();
    }

    /**
     * File indexes whose loads are in flight. A non-empty set makes loadChapter and loadPageCount
     * return null. Entries leave through removePendingIndex or clearPendingIndexes, and
     * loadPageCount refills the set.
     */
    private Set<Integer> pendingIndexes = new HashSet<>();
    /**
     * Removal in removePendingPage compares file index and page index rather than relying on set
     * equality, so any request with the same two indexes clears an entry.
     */
    private Set<PageLoadRequest> pendingPages = new HashSet<>();
    /**
     * Holds the copies made in loadBookmark. removeBookmark matches them with Bookmark.location.
     */
    private Set<Bookmark> pendingBookmarks = new HashSet<>();

    private EpubRepository repository = new EpubRepository();
    private PageRepository pageRepository = new PageRepository();
    private PageMarkRepository loader = new PageMarkRepository();

    // triggers
    private final MutableLiveData<String> primaryTrigger = new MutableLiveData<>();
    /**
     * Set by reloadBookmarks and drives bookmarkData.
     */
    private final MutableLiveData<String> secondaryTrigger = new MutableLiveData<>();
    /**
     * Set by reloadPages and drives pageData.
     */
    private final MutableLiveData<String> tertiaryTrigger = new MutableLiveData<>();
    /**
     * Set by reloadSettings and drives settingsData.
     */
    private final MutableLiveData<String> quaternaryTrigger = new MutableLiveData<>();

    /**
     * The same instance is registered on both repositories. It ignores its arguments and
     * recomputes the combined count itself, so a repository at zero does not fire onIdle while the
     * other still has work. For example, counts 0 and 2 do nothing, and counts 0 and 0 call
     * onIdle.
     */
    public BaseRepository.Listener emptyListener = new BaseRepository.Listener() {
        @Override
        public void onUpdate(BaseRepository repository, int pendingCount) {
            // With no listener set, updates are dropped. A listener set later is not told that the
            // repositories are already idle.
            if (idleListener != null) {
                int pC = EpubViewModel.this.repository.getPendingCount() + EpubViewModel.this.pageRepository.getPendingCount();
                if (pC == 0) {
                    idleListener.onIdle();
                }
            }
        }
    };
    private EpubViewModel.IdleListener idleListener;

    /**
     * Session state handed to prepareBook, loadBookContent, pageRepository.loadPage and
     * updateSettings. It also supplies the book, settings, preference and last bookmark read here.
     */
    private ReaderSession viewState = new ReaderSession();
    private final LiveData<Resource2<MarkData>> chapterData;
    private LiveData<Resource2<MarkData>> bookmarkData;
    private LiveData<Resource2<MarkData>> pageData;
    private LiveData<Resource2<MarkData>> settingsData;

    public EpubViewModel(@NonNull Application application) {
        super(application);

        // Registering one listener on both repositories lets an update from either one trigger the
        // combined check.
        repository.setListener(emptyListener);
        pageRepository.setListener(emptyListener);

        // switchMap swaps in a new loader LiveData for each trigger value, so observers only see
        // results for the latest book id. Nothing loads until the trigger has a value and
        // chapterData is observed.
        chapterData = Transformations.switchMap(primaryTrigger, new Function<String, LiveData<Resource2<MarkData>>>() {
            @Override
            public LiveData<Resource2<MarkData>> apply(String input) {
                return loader.loadBookmarks(getApplication(), input);
            }
        });
        bookmarkData = Transformations.switchMap(secondaryTrigger, new Function<String, LiveData<Resource2<MarkData>>>() {
            @Override
            public LiveData<Resource2<MarkData>> apply(String input) {
                return loader.loadPageMarks(getApplication(), input);
            }
        });
        pageData = Transformations.switchMap(tertiaryTrigger, new Function<String, LiveData<Resource2<MarkData>>>() {
            @Override
            public LiveData<Resource2<MarkData>> apply(String input) {
                return loader.loadPageMarksByContent(getApplication(), input);
            }
        });
        settingsData = Transformations.switchMap(quaternaryTrigger, new Function<String, LiveData<Resource2<MarkData>>>() {
            @Override
            public LiveData<Resource2<MarkData>> apply(String input) {
                return loader.loadBookmarksByContent(getApplication(), input);
            }
        });
    }

    public void setIdleListener(IdleListener listener) {
        idleListener = listener;
    }

    /**
     * The same sum that emptyListener compares with zero.
     */
    public int getPendingCount() {
        return repository.getPendingCount() + pageRepository.getPendingCount();
    }

    public ReaderSession getViewState() {
        return viewState;
    }

    /**
     * Relays the data source's preference LiveData, casting each value to Preference. Because
     * postValue is used, values arrive on the main thread later, and several values posted before
     * delivery collapse into the last one.
     */
    public MediatorLiveData<Preference> loadPreference(String fileId) {
        final MediatorLiveData<Preference> result = new MediatorLiveData<>();
        result.addSource(ReaderDataSource.getInstance(getApplication()).getPreference(
                fileId), new Observer() {
            @Override
            public void onChanged(@Nullable final Object newValue) {
                result.postValue((Preference) newValue);
            }
        });
        return result;
    }

    /**
     * Copies the current display settings and the current user id onto the session's Preference,
     * then saves it.
     */
    public void savePreference() {
        ReaderSettings settings = viewState.getSettings();
        Preference preference = viewState.getPreference();
        // Without a previously loaded preference, a fresh one is saved, carrying only the fields
        // set below.
        if (preference == null) {
            preference = new Preference();
        }
        preference.setUserId(CReader.get().getCallback().getUserId());
        preference.setStyle(settings.getStyle());
        preference.setTextLevel(settings.getTextLevel());
        preference.setBrightness(settings.getBrightness());

        preference.setFontId_ZH(settings.getFontIdZh());
        preference.setFontId_EN(settings.getFontIdEn());
        ReaderDataSource.getInstance(getApplication()).savePreference(preference);
    }

    /**
     * Relays the stored reading record for the book and file, cast from the raw observer value.
     */
    public MediatorLiveData<ReadingRecord> loadReadingRecord(String bookId, String fileId) {
        final MediatorLiveData<ReadingRecord> result = new MediatorLiveData<>();
        result.addSource(ReaderDataSource.getInstance(getApplication()).getReadingRecord(
                bookId, fileId), new Observer() {
            @Override
            public void onChanged(@Nullable final Object newValue) {
                result.postValue((ReadingRecord) newValue);
            }
        });
        return result;
    }

    public void addBookmark(Bookmark bookmark) {
        addBookmark(bookmark, false);
    }

    /**
     * Records the bookmark as the session's last position, then saves a ReadingRecord. Unless
     * force is true, the save is skipped when Bookmark.location reports a match with the previous
     * bookmark. The record holds the page index, the total page count and the JSON of a copy.
     */
    public void addBookmark(Bookmark bookmark, boolean force) {
        Bookmark oldBookmark = viewState.getLastBookmark();
        // The session position moves before the comparison, so a skipped save still updates
        // getLastBookmark.
        viewState.setLastBookmark(bookmark);
        if (!force && oldBookmark.location(bookmark)) {
            return;
        }
        String userId = CReader.get().getCallback().getUserId();
        CBook book = viewState.getBook();
        // Only fileId, contentId and offset are copied, so only those fields go into the stored
        // JSON.
        Bookmark copy = new Bookmark();
        copy.fileId = bookmark.fileId;
        copy.contentId = bookmark.contentId;
        copy.offset = bookmark.offset;
        int index = viewState.getPageIndex(bookmark);
        int total = viewState.countPages();
        ReadingRecord record = new ReadingRecord(userId, book.getId(), index, total, gson.toJson(copy));
        ReaderDataSource.getInstance(getApplication()).saveReadingRecord(record);
    }

    /**
     * Relays repository.prepareBook for the current session.
     */
    public MediatorLiveData<Resource2<Boolean>> loadDisplaySettings() {
        final MediatorLiveData<Resource2<Boolean>> result = new MediatorLiveData<>();
        result.addSource(repository.prepareBook(getApplication(), viewState), new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable final Resource2<Boolean> newValue) {
                result.postValue(newValue);
            }
        });
        return result;
    }

    /**
     * Relays repository.loadBookContent for the current session.
     */
    public MediatorLiveData<Resource2<Object[]>> loadFontList() {
        final MediatorLiveData<Resource2<Object[]>> result = new MediatorLiveData<>();
        result.addSource(repository.loadBookContent(getApplication(), viewState), new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable final Resource2<Object[]> newValue) {
                result.postValue(newValue);
            }
        });
        return result;
    }

    /**
     * Starts a page-count load for one file, or returns null while any index is pending, so
     * callers must handle null. The index is recorded before the load starts, and the caller must
     * remove it with removePendingIndex once the result is handled, or later calls keep returning
     * null.
     */
    public MediatorLiveData<Resource2<EpubFile>> loadChapter(EpubFile file) {
        if (!pendingIndexes.isEmpty()) {
            // return if another task is pending
            return null;
        }
        pendingIndexes.add(file.getIndex());
        // The repository receives a separate EpubFile that carries only the index.
        EpubFile copy = new EpubFile();
        copy.setIndex(file.getIndex());
        final MediatorLiveData<Resource2<EpubFile>> result = new MediatorLiveData<>();
        result.addSource(repository.loadPageCount(copy), new Observer<Resource2<EpubFile>>() {
            @Override
            public void onChanged(@Nullable final Resource2<EpubFile> newValue) {
                result.postValue(newValue);
            }
        });
        return result;
    }

    public void removePendingIndex(int fileIndex) {
        pendingIndexes.remove(fileIndex);
    }

    public void clearPendingIndexes() {
        pendingIndexes.clear();
    }

    /**
     * Loads one page at a time and returns null while any page request is pending. It records the
     * file and page indexes, then passes the repository a detached EpubFile (index and path) and
     * an EpubPage.
     */
    public MediatorLiveData<Resource2<EpubPage>> loadPage(EpubPage page) {
        if (!pendingPages.isEmpty()) {
            // return if another task is pending
            return null;
        }
        for (PageLoadRequest request : pendingPages) {
            if (request.getFileIndex() == page.getFile().getIndex() && request.getPageIndex() == page.getPageIndex()) {
                return null;
            }
        }
        // removePendingPage must later receive a request with these same two indexes to unblock
        // further loads.
        pendingPages.add(new PageLoadRequest(page.getFile().getIndex(), page.getPageIndex()));
        EpubFile file = new EpubFile();
        file.setIndex(page.getFile().getIndex());
        file.setPath(page.getFile().getPath());

        EpubPage copy = new EpubPage();
        copy.setFile(file);
        copy.setPageIndex(page.getPageIndex());
        // The type is set to PAGE whatever type the incoming page had.
        copy.setPageType(EpubPage.PageType.PAGE);

        final MediatorLiveData<Resource2<EpubPage>> result = new MediatorLiveData<>();
        result.addSource(
                pageRepository.loadPage(getViewState(), copy),
                new Observer<Resource2<EpubPage>>() {
                    @Override
                    public void onChanged(@Nullable final Resource2<EpubPage> newValue) {
                        result.postValue(newValue);
                    }
                });
        return result;
    }

    /**
     * Removes the first pending request with the same file and page index. It does nothing if
     * there is no match.
     */
    public void removePendingPage(PageLoadRequest request) {
        Iterator<PageLoadRequest> i = pendingPages.iterator();
        while(i.hasNext()) {
            PageLoadRequest r = i.next();
            if (r.getFileIndex() == request.getFileIndex() && r.getPageIndex() == request.getPageIndex()) {
                i.remove();
                break;
            }
        }
    }

    /**
     * Needs viewState to hold a book. LiveData.setValue must run on the main thread, and the same
     * holds for the other reload methods.
     */
    public void reloadCatalog() {
        String bookId = viewState.getBook().getId();
        primaryTrigger.setValue(bookId);
    }

    public LiveData<Resource2<MarkData>> getChapterData() {
        return chapterData;
    }

    public void reloadBookmarks() {
        String bookId = viewState.getBook().getId();
        secondaryTrigger.setValue(bookId);
    }

    public void reloadPages() {
        String bookId = viewState.getBook().getId();
        tertiaryTrigger.setValue(bookId);
    }

    public void reloadSettings() {
        String bookId = viewState.getBook().getId();
        quaternaryTrigger.setValue(bookId);
    }

    public LiveData<Resource2<MarkData>> getBookmarkData() {
        return bookmarkData;
    }

    public LiveData<Resource2<MarkData>> getPageData() {
        return pageData;
    }

    public LiveData<Resource2<MarkData>> getSettingsData() {
        return settingsData;
    }

    /**
     * Relays repository.getCatalogBookmark. It is not gated by any pending set.
     */
    public MediatorLiveData<Resource2<Object[]>> loadCatalog(Catalog catalog) {
        final MediatorLiveData<Resource2<Object[]>> result = new MediatorLiveData<>();
        result.addSource(repository.getCatalogBookmark(catalog), new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable final Resource2<Object[]> newValue) {
                result.postValue(newValue);
            }
        });
        return result;
    }

    /**
     * Returns null while any bookmark lookup is pending. The pending set stores a copy, while the
     * repository receives the caller's bookmark.
     */
    public MediatorLiveData<Resource2<Object[]>> loadBookmark(Bookmark bookmark) {
        if (!pendingBookmarks.isEmpty()) {
            // return if another task is pending
            return null;
        }
        Bookmark copy = bookmark.copy();
        pendingBookmarks.add(copy);
        final MediatorLiveData<Resource2<Object[]>> result = new MediatorLiveData<>();
        result.addSource(repository.getBookmarkPageNumber(bookmark), new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable final Resource2<Object[]> newValue) {
                result.postValue(newValue);
            }
        });
        return result;
    }

    /**
     * Removes the first pending copy that Bookmark.location matches, which unblocks loadBookmark
     * once the set is empty.
     */
    public void removeBookmark(Bookmark bookmark) {
        Iterator<Bookmark> i = pendingBookmarks.iterator();
        while(i.hasNext()) {
            Bookmark b = i.next();
            if (b.location(bookmark)) {
                i.remove();
                break;
            }
        }
    }

    public boolean hasPendingIndexes() {
        return !pendingIndexes.isEmpty();
    }

    /**
     * Returns null while any index is pending. Otherwise it fills pendingIndexes with every file
     * index, so a fileCount of 3 gives {0, 1, 2} and blocks loadChapter until each is removed. The
     * repository gets a DocumentInfo that carries only the file count.
     */
    public MediatorLiveData<Resource2<DocumentInfo>> loadPageCount() {
        if (hasPendingIndexes()) {
            // return when there are pending indexes
            return null;
        }
        DocumentInfo copy = new DocumentInfo();
        pendingIndexes.clear();
        DocumentInfo contents = getViewState().getContents();
        // Without contents, the set stays empty and the copy keeps its default file count.
        if (contents != null) {
            for (int i = 0; i < contents.getFileCount(); i++) {
                pendingIndexes.add(i);
            }
            copy.setFileCount(contents.getFileCount());
        }

        final MediatorLiveData<Resource2<DocumentInfo>> result = new MediatorLiveData<>();
        result.addSource(repository.loadFileEntries(copy), new Observer<Resource2<DocumentInfo>>() {
            @Override
            public void onChanged(@Nullable final Resource2<DocumentInfo> newValue) {
                result.postValue(newValue);
            }
        });

        return result;
    }

    /**
     * Relays repository.updateSettings with both the previous and the new settings. Each value is
     * cast from the raw observer type.
     */
    public MediatorLiveData<Resource2<Object[]>> loadStyleChange(final ReaderSettings oldSettings, final ReaderSettings newSettings) {
        final MediatorLiveData<Resource2<Object[]>> result = new MediatorLiveData<>();
        result.addSource(repository.updateSettings(getApplication(), getViewState(), oldSettings, newSettings), new Observer() {
            @Override
            public void onChanged(@Nullable final Object newValue) {
                result.postValue((Resource2<Object[]>) newValue);
            }
        });
        return result;
    }
}
