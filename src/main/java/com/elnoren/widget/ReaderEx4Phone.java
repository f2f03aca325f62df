/*
 * Hosts the reading screen for one book and runs an EPUB path or a non-EPUB path, chosen by
 * BookReaderInfo.isEpub, with extra note handling for PDF. onCreate builds the shared
 * BookDataManager, BookPageLoader and BookReaderInfo, binds the views, then opens the book;
 * opening creates the PageShowMode that BookView uses to draw pages and handle touches. Bar
 * buttons, dialogs, parser status callbacks and page-load callbacks all go through goToPage,
 * updateCurPage and onPageChanged, which keep BookReaderInfo.curPageInfo current. The fromUser
 * flag and mIsShowToolBar are shared by these paths and decide when EPUB bars and full-screen
 * window flags change. onResume and onPause pair receiver registration with screen-timeout
 * changes, and onPause also saves reading progress.
 */
package com.elnoren.widget;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.core.annotation.ViewId;
import com.elnoren.core.util.BrightnessUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.DisplayUtil;
import com.gartetor.util.StringUtils2;
import com.elnoren.core.util.ViewInjector;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.RecentBookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.document.BookNote;
import com.elnoren.http.HttpClientProvider;
import com.elnoren.reader.EpubBookZoom;
import com.elnoren.reader.ReaderImageActivity;
import com.elnoren.reader.bookreader.BookPage;
import com.elnoren.reader.bookreader.BookPageLoader;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ContinuousScrollReader;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.FlipPageShowMode;
import com.elnoren.reader.bookreader.PageShowMode;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.bookreader.SinglePageShowMode;
import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.MultimediaPage;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.util.BookDataManager;
import com.elnoren.reader.view.BookView;
import com.elnoren.readerex.phone.R;
import com.elnoren.util.BookUtils;
import com.elnoren.util.EpubParser;
import com.elnoren.util.ReaderUtils;
import com.elnoren.widget.readerex.JobBookEvent;
import com.gartetor.util.ToastUtils2;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ReaderEx4Phone extends BaseActivity implements PageShowMode.TouchListener, ReaderListener {

    /**
     * Action listened for by receiver; a broadcast with this action makes the page loader refresh
     * its rendered pages.
     */
    public static final String DELETE_LINE_ACTION = "com.reader.delete.line.action";
    public static final String KEY_DELETE = "deleteAfterRead";
    public static final String TAG = ReaderEx4Phone.class.getSimpleName();
    /**
     * Shared state for the open book: settings, current and previous page, page count and parse
     * status. It is created in initMember and handed to the loader and the catalogue manager.
     */
    private BookReaderInfo mBookReaderInfo;
    /**
     * Starts true, but showEpubBottomView calls hiddenToolBar at the end of onCreate, which sets
     * it to false. Tap, touch and page-change handlers read it to decide whether to hide or show
     * the bars.
     */
    private boolean mIsShowToolBar = true;
    private ContentResolver mContentResolver;
    /**
     * Stays -1 when the system setting cannot be read; updateScreenCloseMode writes it back only
     * when it is positive.
     */
    private int oldScreenTimeout = -1;// 保存的系统超时时间
    private BookCatalogManager mBookCatalog;
    private EpubBookZoom mEpubBookZoom;
    /**
     * Null until the EPUB settings menu is first shown; kept so onEpubParseStatusChanged can
     * re-enable its zoom buttons once a pending zoom finishes.
     */
    private ReadSettingsPopupWindow readSettingsPopupWindow;
    /**
     * Rebuilt for each text selection and dismissed by hidePopWindow whenever the page changes.
     */
    private EpubContentLongPressPopupWindow longPressPopupWindow;
    @ViewId(value = "read_background")
    public RelativeLayout bglayout;
    @ViewId(value = "read_tool_bar_top")
    public ReaderTopBar mReaderTopBar;
    @ViewId(value = "read_tool_bar_bottom")
    public ReaderBottomBar mReaderBottomBar;

    public NoteContainer mNoteContainer;

    @ViewId(value = "reader_view")
    public BookView mBookView;

    public NoteView mNoteView;
    @ViewId(value = "loading_img")
    public CircleProgressBar mWaittingBar;
    @ViewId(value = "pdf_note_view")
    public PdfNoteView mPdfNoteView;
    public NotePopViewContainer mNotePopViewContainer;
    public TagEditorPdf mTagEditorPdf;

    private ReadNoteManager mReadNoteManager;

    @ViewId(value = "epub_read_tool_bar_top")
    public EpubReaderTopBar mEpubReaderTopBar;

    @ViewId(value = "epub_tool_bar_bottom")
    public EpubReaderBottomBar epubReaderBottomBar;

    public NotePanel bottomNotePanel;

    @Inject
    private BookDao bookDao;
    @Inject
    private RecentBookDao recentBookDao;
    @Inject
    private ShelfDao shelfDao;
    @Inject
    @Named("uniqueId")
    private String uniqueId;
    /**
     * May be replaced in initMember by a path from the intent before BookReaderInfo receives it.
     */
    @Inject
    @Named("homeFolder")
    private File homeFolder;

    @Inject
    private HttpClientProvider httpClientProvider;


    private BookDataManager bmManager;
    private BookPageLoader mBookPageLoader;
    /**
     * updatePageMode replaces this instance whenever the page mode or the screen size changes, and
     * hands the new one to BookView.
     */
    private PageShowMode mPageShowMode;
    /**
     * Set only once the EPUB bookmark list has been opened; clickBookMark refreshes it only when
     * it is non-null.
     */
    private BookmarkAdapterEx bookmarkAdapter;

    /**
     * Applies the brightness before it is saved; a value equal to the stored lightness does
     * nothing.
     */
    public void changeLightnessValue(int value) {
        if (value != mBookReaderInfo.readSettings.getLightness()) {
            updateLightness(value);
            mBookReaderInfo.readSettings.setLightness(value);
        }
    }

    /**
     * Saves the mode and rebuilds the page show mode. For non-EPUB books updatePageMode then
     * overwrites the saved value with 0 or 2, depending on isSinglePageOnly.
     */
    public void changePageMode(int value) {
        if (value == mBookReaderInfo.readSettings.getPageMode()) {
            return;
        }

        mBookReaderInfo.readSettings.setPageMode(value);
        updatePageMode();
    }

    /**
     * Non-EPUB read-mode change from the bar. Colours are applied before the bars restyle, and
     * notes are re-read for non-EPUB books after the pages are redrawn.
     */
    public void changeReadMode(int value) {

        mBookReaderInfo.readSettings.setReadMode(value);

        initReadMode(value);

        if (!mBookReaderInfo.isEpub()) {
            mReaderTopBar.changeReadMode();
            mReaderBottomBar.changeReadMode();
        } else {
            mEpubReaderTopBar.changeReadMode();
            epubReaderBottomBar.changeReadMode();
        }
        // Cached pages were rendered with the old colours, so they are dropped before the refresh.
        mBookPageLoader.clearPages();
        mBookPageLoader.refreshPages();
        mPageShowMode.refresh();
        if (!mBookReaderInfo.isEpub()) {
            initPageInfoForNote();
        }
        mBookView.postInvalidate();
    }

    /**
     * Variant that carries a colour, reached from the EPUB colour selector and the NoteColor
     * button. For EPUB, initEpubReadMode makes the chosen colour the page background, and
     * changeStatusState then re-applies the status bar styling to match.
     */
    public void changeReadMode(int value, int color) {

        if (mBookReaderInfo.isEpub()) {
            initEpubReadMode(value, color);
        } else {
            initReadMode(value);
        }
        mBookPageLoader.clearPages();
        mBookPageLoader.refreshPages();
        mPageShowMode.refresh();
        if (!mBookReaderInfo.isEpub()) {
            initPageInfoForNote();
        }

        if (!mBookReaderInfo.isEpub()) {
            mReaderTopBar.changeReadMode();
            mReaderBottomBar.changeReadMode();
        } else {
            mEpubReaderTopBar.changeReadMode(color);
            epubReaderBottomBar.changeReadMode(color);
        }

        changeStatusState();
        mBookView.postInvalidate();
    }

    /**
     * Applies the new screen timeout before it is saved; a value equal to the stored mode does
     * nothing.
     */
    public void changeScreenCloseMode(int value) {
        if (value != mBookReaderInfo.readSettings.getScreenCloseMode()) {
            updateScreenCloseMode(value);
            mBookReaderInfo.readSettings.setScreenCloseMode(value);
        }
    }

    /**
     * Check if a click in the middle third of the screen should toggle the tool bar
     */

    private boolean checkShowToolBar(float x, float y) {
        // Only the middle third of the width toggles the bars. With screenWidth 1080, x from 360
        // to 720 inclusive toggles them, while x 100 returns false and leaves them as they are.
        if (x >= mBookReaderInfo.screenWidth / 3 && x <= (mBookReaderInfo.screenWidth * 2 / 3)) {
            viewToolBar();
            return true;
        }
        return false;
    }

    /**
     * Toggles a bookmark on the current page. A new bookmark's note is the current date formatted
     * year-month-day. Nothing happens while no current page is set.
     */
    public void clickBookMark() {
        PageInfo pageInfo = mBookReaderInfo.curPageInfo;
        if (pageInfo == null) {
            return;
        }
        if (mBookReaderInfo.hasBookmark(pageInfo)) {
            mBookReaderInfo.removeBookmark(pageInfo);
        } else {
            String note = DateFormat.format("yyyy-MM-dd", new Date()).toString();
            mBookReaderInfo.addBookmark(note, pageInfo);
        }
        if (bookmarkAdapter != null) {
            bookmarkAdapter.refresh();
        }
        // Switches the non-EPUB top bar icon to match the new bookmark state.
        mReaderTopBar.setBookmarkBtnImage();
    }

    @Override
    public void back() {
        finish();
    }

    /**
     * A VISIBLE request marks the bars as shown, but no value clears the flag. EPUB books stop
     * right after that. For other books the bookmark icon and page number are refreshed, and a
     * negative showOrHide stops there. type selects the target: 0 means both bars, 1 the top bar,
     * 2 the bottom bar, and any other value changes nothing.
     */
    @Override
    public void updateToolsBar(final int showOrHide, final int type) {
        if (showOrHide == View.VISIBLE) {
            mIsShowToolBar = true;
        }
        if (mBookReaderInfo.isEpub()) return;
        mReaderTopBar.setBookmarkBtnImage();
        mReaderBottomBar.updatePageNo();
        if (showOrHide <= -1) return;

        switch (type) {
            case 0:
                mReaderTopBar.setVisibility(showOrHide);
                mReaderBottomBar.setVisibility(showOrHide);
                break;
            case 1:
                mReaderTopBar.setVisibility(showOrHide);
                break;
            case 2:
                mReaderBottomBar.setVisibility(showOrHide);
                break;
            default:
                break;
        }
    }

    /**
     * Handles a double tap on the loaded page. A hit on the page number opens the go-to-page
     * dialog and returns true. Otherwise the point is tested against multimedia regions: type 2
     * jumps to an inner page and returns whether the jump happened, type 1 opens the image viewer,
     * and a miss returns false. With no loaded page the result is false.
     */
    public boolean dealEpubClick(float x, float y) {
        if (mBookReaderInfo.curPageInfo.mBookPageInfo == null) return false;
        if (mBookReaderInfo.curPageInfo.mBookPageInfo.isClickOnPageNum(x, y)) {
            GotoPageDlg gotoPageDlg = new GotoPageDlg(this);
            gotoPageDlg.showDialog();
        } else {
            MultimediaPage mp = mBookReaderInfo.curPageInfo.mBookPageInfo.pageData.clickOnMultimediaPage((int) x, (int) y);
            if (mp == null) return false;

            if (mp.getType() == 2) {
                return goToInterPage(mp.getFilePath());
            } else if (mp.getType() == 1) {
                showInterImage(mp.getFilePath());
            }
        }
        return true;
    }

    @Override
    public BookReaderInfo getBookReaderInfo() {
        return mBookReaderInfo;
    }

    /**
     * 跳转到书内的多媒体页
     */
    public boolean goToInterPage(String videoId) {
        // Returns false for a null or blank id, or when the data manager cannot locate the id.
        // locateInterPage moves the data manager's position, so once parseStatus is 1 its current
        // page number is used; otherwise page 1 is loaded with force set.
        if (videoId == null || "".equals(videoId.trim()))
            return false;

        if (bmManager.locateInterPage(videoId) == null)
            return false;

        if (mBookReaderInfo.parseStatus == 1) {
            int pageNo = bmManager.getCurPageNo();
            goToPage(new PageInfo(6, pageNo), false);
        } else {
            goToPage(new PageInfo(6, 1), true);
        }
        return true;
    }

    /**
     * Navigation from dialogs and lists hides the bars first. goToPageNoHideToolBar keeps them,
     * and the progress seek bar uses it.
     */
    @Override
    public void goToPage(PageInfo pgInfo) {
        hiddenToolBar();
        goToPage(pgInfo, false);
    }

    public void goToPageNoHideToolBar(PageInfo pgInfo) {
        goToPage(pgInfo, false);
    }

    /**
     * Mutates the given PageInfo. A position held in bookPagesInfo is turned into pageNo through
     * the data manager, and type-6 pages are clamped to startPage..pageCount. With startPage 1 and
     * pageCount 200, a request for 250 loads page 200 and a request for 0 loads page 1. The page
     * is then loaded, reported through onPageChanged, the scroll reset and the view redrawn.
     */
    public void goToPage(PageInfo pgInfo, boolean doJustForce) {
        if (pgInfo.bookPagesInfo != null) {
            bmManager.locatePage(pgInfo.bookPagesInfo);
            pgInfo.pageNo = bmManager.getCurPageNo();
        }
        if (pgInfo.pageType == 6) {
            if (pgInfo.pageNo < mBookReaderInfo.startPage) {
                pgInfo.pageNo = mBookReaderInfo.startPage;
            } else if (pgInfo.pageNo > mBookReaderInfo.pageCount) {
                pgInfo.pageNo = mBookReaderInfo.pageCount;
            }
        }

        mBookPageLoader.loadPage(pgInfo, doJustForce);
        onPageChanged(pgInfo);
        mPageShowMode.resetScroll();
        mPageShowMode.updateView();
    }

    /**
     * Clears mIsShowToolBar and hides the bar pair that belongs to the book type; callers set the
     * window flags themselves.
     */
    private void hiddenToolBar() {
        mIsShowToolBar = false;
        if (mBookReaderInfo.isEpub()) {
            epubReaderBottomBar.hidden();
            mEpubReaderTopBar.hidden();
        } else {
            mReaderTopBar.hidden();
            mReaderBottomBar.hidden();
        }
    }

    /**
     * Must run after initMember has created bmManager and applied any homeFolder override from the
     * intent, because those references are copied here.
     */
    private void initBookReaderInfo() {
        mBookReaderInfo = new BookReaderInfo(this);

        mBookReaderInfo.bookDataManager = bmManager;
        mBookReaderInfo.bookDao = bookDao;
        mBookReaderInfo.setHomeFolder(homeFolder);
        mBookReaderInfo.uniqueId = uniqueId;
        mBookReaderInfo.httpClientProvider = httpClientProvider;
    }

    private void initMember() {
        // A non-empty extra replaces the injected home folder.
        String homeFolderPath = getIntent().getStringExtra("homeFolder");
        if (!TextUtils.isEmpty(homeFolderPath)) {
            homeFolder = new File(homeFolderPath);
        }
        mContentResolver = getContentResolver();
        try {
            // Saved so that restoreScreenTimeout can write the system value back later.
            oldScreenTimeout = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            Log.d(TAG, "Error getting old screen timeout");
        }
        bmManager = new BookDataManager(this);
        bmManager.setUniqueId(uniqueId);

        mBookPageLoader = new BookPageLoader(this);
        mBookPageLoader.setBookDataManager(bmManager);
        mBookPageLoader.setBookDao(bookDao);

        initBookReaderInfo();

        mBookPageLoader.setBookReaderInfo(mBookReaderInfo);
        mBookCatalog = new BookCatalogManager(this, mBookReaderInfo);
        mEpubBookZoom = new EpubBookZoom(this);

        // Status 3 rebuilds the catalogue data at once. Every status, 3 included, is then handed
        // to onEpubParseStatusChanged through the handler 100 ms later, so that handling runs on
        // the handler's looper whatever thread reports the change.
        BookReaderInfo.epubParser.setOnParseStatusChangedListener(new EpubParser.OnParseStatusChangedListener() {
            @Override
            public void onParseStatusChanged(final int oldStatus, final int status) {
                if (status == 3) {//解析到目录
                    mBookCatalog.initMuluData();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onEpubParseStatusChanged(oldStatus, status);
                    }
                }, 100);
            }
        });
    }

    /**
     * Links the note views to each other and to the note manager in both directions. It must
     * follow injectViews, which binds PdfNoteView, and come before openBook, which asks the note
     * manager to parse note files.
     */
    private void initNoteManager() {
        mReadNoteManager = new ReadNoteManager(mNoteView);
        mReadNoteManager.setNoteContainer(mNoteContainer);
        mReadNoteManager.setNotePopViewContainer(mNotePopViewContainer);
        mReadNoteManager.setPdfNoteView(mPdfNoteView);
        mReadNoteManager.setBottomNotePanel(bottomNotePanel);
        mNoteContainer.setmNoteView(mNoteView);
        mNotePopViewContainer.setmNoteView(mNoteView);
        mNoteView.setNoteContainer(mNoteContainer);
        mNoteView.setNotePopViewContainer(mNotePopViewContainer);

        mTagEditorPdf.setPdfNoteView(mPdfNoteView);
        mPdfNoteView.setBitmapManager(bmManager);
        mPdfNoteView.setTagEditor(mTagEditorPdf);
        mPdfNoteView.setNotePopViewContainer(mNotePopViewContainer);

        mBookCatalog.setReadNoteManager(mReadNoteManager);
    }

    /**
     * Mode 0 keeps black text on white, with its own page colour for EPUB. Mode 1 is dark and uses
     * a heavier 0.8 shadow alpha. Any other mode uses a white shadow colour. For EPUB, the static
     * parser receives the colours as blue, green and red components in that order, and shadowColor
     * becomes the page colour. Non-EPUB books swap the roles: shadowColor becomes the view
     * background and backGroundColor the page colour, so mode 1 puts black pages inside a
     * 0xFF191919 surround. mPageShowMode must already exist, so updatePageMode has to run first.
     */
    public void initReadMode(int mode) {
        mBookReaderInfo.readSettings.setReadMode(mode);
        float alpha = 0.2f;
        int backGroundColor = Color.WHITE;
        int foreGroundColor = Color.BLACK;
        int shadowColor;
        if (mode == 0) {
            if (mBookReaderInfo.isEpub()) {
                backGroundColor = 0xFFFAF3E3;
                shadowColor = 0xFFFAF3E3;
            } else {
                shadowColor = 0xFFF7F7F7;
            }
        } else if (mode == 1) {
            alpha = 0.8f;
            backGroundColor = Color.BLACK;
            foreGroundColor = 0xFF575757;
            shadowColor = 0xFF191919;
        } else {
            shadowColor = Color.WHITE;
        }
        if (mBookReaderInfo.isEpub()) {
            BookReaderInfo.epubParser.setForegroundColor(Color.blue(foreGroundColor), Color.green(foreGroundColor), Color.red(foreGroundColor));
            BookReaderInfo.epubParser.setBackgroundColor(Color.blue(backGroundColor), Color.green(backGroundColor), Color.red(backGroundColor));
            mPageShowMode.setShadowAlpha(alpha);
            mPageShowMode.setBackgroundColor(backGroundColor);
            mPageShowMode.setPageColor(shadowColor);
        } else {
            mPageShowMode.setBackgroundColor(shadowColor);
            mPageShowMode.setPageColor(backGroundColor);
        }

        bmManager.setReadMode(mode);
        mPdfNoteView.setReadMode(mode);
    }

    /**
     * Routes colours the same way as initReadMode. For EPUB, mode 0 uses the given colour as both
     * page and background colour, and mode 1 reads the dark text and background colours from
     * resources. The settings store the mode together with the colour, and updatePageMode reads
     * both back.
     */
    public void initEpubReadMode(int Mode, int color) {
        mBookReaderInfo.readSettings.setEpubReadMode(Mode, color);
        float alpha = 0.2f;
        int foreGroundColor = Color.BLACK;
        int backGroundColor = Color.WHITE;
        int shadowColor = color;
        if (Mode == 0) {
            if (mBookReaderInfo.isEpub()) {
                backGroundColor = color;
            } else {
                shadowColor = 0xFFF7F7F7;
            }
        } else if (Mode == 1) {
            foreGroundColor = getResources().getColor(R.color.epub_black_content_text_color);
            shadowColor = getResources().getColor(R.color.epub_black_bg_color);
            backGroundColor = getResources().getColor(R.color.epub_black_bg_color);
            alpha = 0.8f;
        } else {
            shadowColor = Color.WHITE;
        }
        if (mBookReaderInfo.isEpub()) {
            BookReaderInfo.epubParser.setForegroundColor(Color.blue(foreGroundColor), Color.green(foreGroundColor), Color.red(foreGroundColor));
            BookReaderInfo.epubParser.setBackgroundColor(Color.blue(backGroundColor), Color.green(backGroundColor), Color.red(backGroundColor));
            mPageShowMode.setShadowAlpha(alpha);
            mPageShowMode.setBackgroundColor(backGroundColor);
            mPageShowMode.setPageColor(shadowColor);
        } else {
            mPageShowMode.setBackgroundColor(shadowColor);
            mPageShowMode.setPageColor(backGroundColor);
        }

        bmManager.setReadMode(Mode);
        mPdfNoteView.setReadMode(Mode);
    }

    /**
     * Fills the bars for the book type and applies the saved lightness; EPUB bars are also
     * restyled for the stored read mode.
     */
    private void initViewData() {
        if (mBookReaderInfo.isEpub()) {
            epubReaderBottomBar.initData();
            mEpubReaderTopBar.initData();
            mEpubReaderTopBar.changeReadMode();
            epubReaderBottomBar.changeReadMode();
        } else {
            mReaderTopBar.initData();
            mReaderBottomBar.initData();
        }
        updateLightness(mBookReaderInfo.readSettings.getLightness());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void injectViews() {
        ViewInjector.inject(this);
        mBookView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mBookView.setScreenSize(mBookReaderInfo.screenWidth, mBookReaderInfo.screenHeight);
        mBookView.setBookPageLoader(mBookPageLoader);
    }

    /**
     * Central dispatch for bar and pop-up buttons; value carries the new setting or seek position.
     * ReadMode, Lightness and ReadProgresse are ignored for EPUB books. NoteColor means a page
     * colour on EPUB and a note pen colour otherwise.
     */
    @Override
    public void onClickButton(EnumReaderButton button, View view, int value) {
        switch (button) {
            case Catalog:
                mBookCatalog.showCatalogView();
                break;
            case PageNum:
                GotoPageDlg gotoPageDlg = new GotoPageDlg(this);
                gotoPageDlg.showDialog();
                break;
            case ReadMode:
                if (!mBookReaderInfo.isEpub()) {
                    changeReadMode(value);
                }
                break;
            case Setting:
                showReadPdfSettingPopupWindow();
                break;
            case EpubSetting:
                showReadSettingsView(view);
                break;
            case EpubZoom:
                zoomEpub(value);
                break;
            case LightnessSeekBar:
                changeLightnessValue(value);
                break;
            case PageMode:
                changePageMode(value);
                break;
            case ScreenCloseMode:
                changeScreenCloseMode(value);
                break;
            case EpubBookMark:
                showEpubBookmarks(view);
                break;
            case BookMark:
                clickBookMark();
                break;
            case Note:
                showBottomNoteView();
                break;
            case NoteColor:
                if (mBookReaderInfo.isEpub()) {
                    changeReadMode(mBookReaderInfo.readSettings.getReadMode(), value);
                } else {
                    mReadNoteManager.onNoteColorChange(value);
                }
                break;
            case NoteLineSize:
                mReadNoteManager.onNoteLineSizeChange(value);
                break;
            case EpubCatalog:
                // Opening the EPUB catalogue goes full screen, and applies the immersive
                // navigation flags when the device has a navigation bar.
                hiddenToolBar();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (checkDeviceHasNavigationBar(this)) {
                    solveNavigationBar(getWindow());
                }
                mBookCatalog.showEpubCatalogPopView();
                break;
            case Lightness:
                if (!mBookReaderInfo.isEpub()) {
                    showLightnessPopupWindow();
                }
                break;
            case ReadProgresse:
                if (!mBookReaderInfo.isEpub()) {
                    showReadProgressPopupWindow();
                }
                break;
            case Orientation:
                changeOrientation();
                break;
            case ReadProgresseSeekBar:
                readProgressChanged((SeekBar) view, value);
                break;
            case Epub_Menu_More:
                showEpubBookmarkPopWindow(view);
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes the screen size and builds a new page show mode so pages are laid out for the new
     * dimensions. Notes are re-read for non-EPUB books.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        mBookReaderInfo.updateScreenSize();

        mBookView.setScreenSize(mBookReaderInfo.screenWidth, mBookReaderInfo.screenHeight);

        updatePageMode();
        mPageShowMode.onSizeChanged();
        if (!mBookReaderInfo.isEpub()) {
            initPageInfoForNote();
        }
    }

    /**
     * The order matters. The layout is set before injection, and members are built before
     * injectViews, which reads the screen size and the loader. Notes are linked before openBook
     * uses the note manager. openBook comes before initListener because it creates the
     * mPageShowMode that the touch listener calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MobclickAgent.onEvent(this, "openBook");
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.readerex_phone);
        httpClientProvider.init(this);
        initMember();

        injectViews();
        initNoteManager();

        openBook();

        initListener();
        showEpubBottomView();
        registerAction();
    }

    /**
     * Paired with unRegisterAction, which onPause calls.
     */
    private void registerAction() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DELETE_LINE_ACTION);
        this.registerReceiver(receiver, filter);
    }

    private void unRegisterAction() {
        this.unregisterReceiver(receiver);
    }

    /**
     * Shows only the bar pair for the book type and locks EPUB books to portrait, then hides the
     * bars so reading starts without them. Non-EPUB orientation comes from the settings in
     * openBook.
     */
    private void showEpubBottomView() {
        if (mBookReaderInfo.isEpub()) {
            mReaderBottomBar.setVisibility(View.GONE);
            mReaderTopBar.setVisibility(View.GONE);
            epubReaderBottomBar.setVisibility(View.VISIBLE);
            mEpubReaderTopBar.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mReaderBottomBar.setVisibility(View.VISIBLE);
            mReaderTopBar.setVisibility(View.VISIBLE);
            epubReaderBottomBar.setVisibility(View.GONE);
            mEpubReaderTopBar.setVisibility(View.GONE);
        }
        hiddenToolBar();
    }

    /**
     * Non-EPUB books get a touch listener. On each press it hides the bars and switches a PDF note
     * view out of mode 1, then passes events to the activity's own onTouchEvent during a
     * long-press selection, or to the page show mode otherwise. For every book type the selection
     * listener builds a new pop-up for each selection, and the EPUB colour selector leads to
     * changeReadMode.
     */
    public void initListener() {
        if (!mBookReaderInfo.isEpub()) {
            mBookView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mIsShowToolBar) {
                            hiddenToolBar();
                        }
                        if (mPdfNoteView != null && mPdfNoteView.getMode() == 1) {
                            mPdfNoteView.setMode(0);
                        }

                    }
                    // While BookView is in long-press state, the page show mode receives none of
                    // the gesture.
                    if (mBookView.getIsLongPressState()) {
                        return ReaderEx4Phone.super.onTouchEvent(event);
                    } else {
                        return mPageShowMode.handleTouch(event);
                    }
                }
            });
        }
        mBookView.setOnSelectTextChangeListener(new BookView.OnSelectTextChangeListener() {

            @Override
            public void onShowPop(MotionEvent event, boolean downOrUp, BookNote note) {
                hideToolBar();
                longPressPopupWindow = new EpubContentLongPressPopupWindow(ReaderEx4Phone.this, R.layout.epub_content_long_press_pop);
                longPressPopupWindow.setBookView(mBookView);
                longPressPopupWindow.setOutsideTouchable(true);
                longPressPopupWindow.setFocusable(false);
                longPressPopupWindow.initData(note, downOrUp);
                longPressPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                longPressPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                // When the first and last selected line indices differ by 4 or more, the pop-up
                // sits on the centre line with its arrow down. Otherwise it goes 10 px above the
                // first line if its height fits above, or else 10 px below the last line with the
                // arrow up. A first line at y 150 with a pop-up 200 high gives -50, so that pop-up
                // is shown below.
                int[] lineIndex = mBookView.getFirstLastLineIndex();
                int pwHeight = longPressPopupWindow.getPopWindowHeight();
                if (lineIndex[1] - lineIndex[0] >= 4) {// 选中的文字跨越多行时显示在中间行
                    longPressPopupWindow.setArrowUp(false);
                    int[] centerPoint = mBookView.getCenterLinePoint();
                    longPressPopupWindow.setArrowLocation(centerPoint);
                    longPressPopupWindow.showAtLocation(bglayout, Gravity.NO_GRAVITY, centerPoint[0], centerPoint[1]);
                } else {
                    int[] firstLinePoint = mBookView.getFirstLinePoint();
                    int[] lastLinePoint;
                    if (firstLinePoint[1] - pwHeight > 0) {//popwindow显示在上面
                        longPressPopupWindow.setArrowUp(false);
                        longPressPopupWindow.setArrowLocation(firstLinePoint);
                        longPressPopupWindow.showAtLocation(bglayout, Gravity.NO_GRAVITY, firstLinePoint[0], firstLinePoint[1] - pwHeight - 10);
                    } else {
                        longPressPopupWindow.setArrowUp(true);
                        lastLinePoint = mBookView.getLastLinePoint();
                        longPressPopupWindow.setArrowLocation(lastLinePoint);
                        longPressPopupWindow.showAtLocation(bglayout, Gravity.NO_GRAVITY, lastLinePoint[0], lastLinePoint[1] + 10);
                    }
                }
            }
        });
        epubReaderBottomBar.setOnColorSelectChanged(new LightNessSettingFragment.onColorSelectChanged() {

            @Override
            public void onColorSelectChanged(int readMode, int color) {
                changeReadMode(readMode, color);
            }
        });

    }

    /**
     * Both broadcast receivers were already removed in onPause; this only releases the loader, the
     * reader info and the HTTP client.
     */
    @Override
    protected void onDestroy() {
        mBookPageLoader.release();
        mBookReaderInfo.release();
        httpClientProvider.release();
        super.onDestroy();
    }

    /**
     * Status 0 records parseStatus 0 and suspends page loading. A move from 0 to 2, or any status
     * 1, resumes loading: status 1 also takes the final page count and records parseStatus 1,
     * while the 0-to-2 move records parseStatus 2. If a zoom is pending, the page is reloaded (at
     * the data manager's current page for 1, at page 1 otherwise), the pending zoom is cleared,
     * the zoom buttons are re-enabled, and the method returns. Status 3 only shows the category
     * button on the non-EPUB bar.
     */
    public void onEpubParseStatusChanged(int oldStatus, final int newstatus) {
        // Repeated 5-to-5 transitions are not logged.
        if (oldStatus != 5 || newstatus != 5) {
            Log.d(TAG, "onEpubParseStatusChanged:oldStatus:" + oldStatus + ";newstatus:" + newstatus);
        }
        if (newstatus == 0) {
            mBookReaderInfo.parseStatus = 0;
            if (!mBookReaderInfo.isEpub()) {
                mReaderTopBar.hiddenEpubCategory();
                mReaderBottomBar.updateSeekBar();
            }
            mBookPageLoader.suspendLoading();
        } else if ((oldStatus == 0 && newstatus == 2)
                || newstatus == 1) {
            mBookPageLoader.resumeLoading();
            if (newstatus == 1) {
                mBookReaderInfo.pageCount = bmManager.getPageCount();
                mBookReaderInfo.parseStatus = 1;
                if (mEpubBookZoom.pendingZoom != 0) {
                    int pageNum = bmManager.getCurPageNo();
                    PageInfo pageInfo = new PageInfo(6, pageNum);
                    updateCurPage(pageInfo);
                    mEpubBookZoom.pendingZoom = 0;
                    if (readSettingsPopupWindow != null) {
                        readSettingsPopupWindow.initZoomBtnEnable();
                    }
                    return;
                }
            } else {
                mBookReaderInfo.parseStatus = 2;
                if (mEpubBookZoom.pendingZoom != 0) {
                    PageInfo pageInfo = new PageInfo(6, 1);
                    updateCurPage(pageInfo);
                    mEpubBookZoom.pendingZoom = 0;
                    if (readSettingsPopupWindow != null) {
                        readSettingsPopupWindow.initZoomBtnEnable();
                    }
                    return;
                }
            }
            // With no pending zoom, the current page is found again in the new pagination. It is
            // taken from its stored position, or else from the first word of the page held in
            // memory, and loading is suspended around locatePage.
            BookPagesInfo bpi = mBookReaderInfo.curPageInfo.bookPagesInfo;

            if (bpi == null) {// 如果内存中有，直接拿出来用
                BookPage curbpi = mBookPageLoader.getCurPage();
                if (curbpi != null && curbpi.pageData.pageWordsInfo != null) {
                    bpi = new BookPagesInfo(curbpi.pageData.pageWordsInfo.getFirstWordRecord());
                }
            }
            Log.d(TAG, "onEpubParseStatusChanged:bpi:" + bpi);
            if (bpi != null) {// 将当前页索引出来
                if (mBookPageLoader.isLoadingActive()) {
                    mBookPageLoader.suspendLoading();
                }

                int pageNo = bmManager.locatePage(bpi);

                // locatePage can return values below 1, which become page 1; e.g. 0 or -1 both
                // give page 1.
                pageNo = pageNo < 1 ? 1 : pageNo;
                mBookPageLoader.resumeLoading();
                mBookReaderInfo.curPageInfo.pageNo = pageNo;
            } else {
                // 保存页码
                mBookReaderInfo.curPageInfo.pageNo = bmManager.getCurPageNo();
            }
            // Forces a reload so the page shown matches the recomputed page number.
            updateCurPage(mBookReaderInfo.curPageInfo);
        } else if (newstatus == 3) {
            if (!mBookReaderInfo.isEpub()) {
                mReaderTopBar.showEpubCategory();
            }
        }
    }

    /**
     * Shows the spinner and hides the note overlay while the page show mode is loading; the
     * overlay is not shown again here when loading ends.
     */
    @Override
    public void onLoadStatusChanged() {
        if (mPageShowMode.isLoading) {
            mWaittingBar.setVisibility(View.VISIBLE);
            mNoteContainer.setVisibility(View.GONE);
        } else {
            mWaittingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the note data for the current page; does nothing for EPUB books.
     */
    private void initPageInfoForNote() {
        if (!mBookReaderInfo.isEpub()) {
            mReadNoteManager.initCurPageNote();
        }
    }

    /**
     * Records a new current page. The zoom state is refreshed only when no zoom is pending. The
     * old current page becomes prevPageInfo only if its content had loaded. Then the bars update,
     * the catalogue pop-up closes and a JobBookEvent is posted on the default EventBus. An EPUB
     * page that was not reached by a user zoom or seek goes full screen with hidden bars. Finally
     * fromUser is reset, the selection cleared and the long-press pop-up dismissed.
     */
    @Override
    public void onPageChanged(final PageInfo pageInfo) {
        if (pageInfo == null) {
            return;
        }
        if (mBookReaderInfo == null) {
            return;
        }
        if (mEpubBookZoom.pendingZoom == 0) {
            mEpubBookZoom.updateZoomState();
        }
        if (mBookReaderInfo != null && mBookReaderInfo.curPageInfo != null && mBookReaderInfo.curPageInfo.mBookPageInfo != null) {
            mBookReaderInfo.prevPageInfo = mBookReaderInfo.curPageInfo;
        }
        mBookReaderInfo.curPageInfo = pageInfo;

        if (mBookReaderInfo == null) {
            return;
        }
        if (!mBookReaderInfo.isEpub()) {
            mReaderBottomBar.updatePageNo();
            mReaderTopBar.setBookmarkBtnImage();
        }
        if (mBookCatalog != null) {
            mBookCatalog.dismissPopupWindow();
        }

        EventBus.getDefault().post(new JobBookEvent(mBookReaderInfo));
        if (mBookReaderInfo.isEpub()) {
            if (!fromUser) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                hiddenToolBar();
            }
        }

        fromUser = false;
        mBookView.clearSelection();
        hidePopWindow();
    }

    //集成画线方法，调用绘制画线功能
    private void drawLine() {
        DrawLineController drawLineController = new DrawLineController(this);
        drawLineController.setBookView(mBookView);
        drawLineController.setBookReaderInfo(mBookReaderInfo);
        drawLineController.drawLineOperation();
    }

    private void hidePopWindow() {
        if (longPressPopupWindow != null) {
            longPressPopupWindow.dismiss();
        }
    }

    /**
     * Removes both receivers and restores the screen timeout first, then saves progress. The last
     * page goes into the recent list only when ssid is non-empty and the book is on the shelf, and
     * the stored book record gets its start page and page count. Nothing is saved when there is no
     * last page or the intent has no extras. Any Throwable is printed and swallowed, so errors
     * here never propagate out of onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            ReaderUtils.onReaderPause(this);
            restoreScreenTimeout();
            unregisterReceiver(mReadNoteManager.rnfReceiver);
            unRegisterAction();
            PageInfo pageInfo = mBookReaderInfo.getLastPageInfo();
            if (pageInfo == null) {
                return;
            }
            if (this.getIntent().getExtras() != null) {
                if (!StringUtils2.isEmpty(mBookReaderInfo.ssid)
                        && shelfDao.isExist(mBookReaderInfo.ssid)) {
                    setRecentRead(pageInfo);
                }
                Book book = bookDao.get(mBookReaderInfo.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
                if (book != null) {
                    book.startPage = pageInfo.pageNo;
                    book.pageNum = mBookReaderInfo.pageCount;
                    bookDao.update(book);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the mode-1 system screen timeout of 300000 ms, five minutes, whatever screen close mode
     * is saved. It registers the cloud-notify and delete-line receivers that onPause removes, and
     * re-applies fitsSystemWindows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateScreenCloseMode(1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOUD_NOTIFY");
        registerReceiver(mReadNoteManager.rnfReceiver, filter);
        registerAction();
        setRootViewFitSystemWindowTrue();
    }

    /**
     * Makes the first child of the content frame apply system window insets, even though onCreate
     * lays the window out with FLAG_LAYOUT_NO_LIMITS.
     */
    private void setRootViewFitSystemWindowTrue() {
        ViewGroup vg = (ViewGroup) this.findViewById(android.R.id.content);
        vg.getChildAt(0).setFitsSystemWindows(true);
    }

    /**
     * Acts only while the bars are shown; for EPUB it also enters full screen, the same as the
     * hide branch of viewToolBar.
     */
    private void hideToolBar() {
        if (mIsShowToolBar) {
            hiddenToolBar();
            if (mBookReaderInfo.isEpub()) {
                if (!mIsShowToolBar) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    /**
     * Receives taps only from a page show mode that has this activity as its touch listener, and
     * updatePageMode sets that only for FlipPageShowMode. The PDF note view gets the tap first and
     * can consume it; after that, checkShowToolBar's middle-third rule decides.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.e(TAG, "run this");
        if (mPdfNoteView != null) {
            if (mPdfNoteView.handleTap(e)) {
                return true;    //捕获点击事件，不进行以下操作
            }
        }
        float x = e.getX();
        float y = e.getY();
        // 正在加载页面时不切换工具条
        if (!mPageShowMode.isLoading && mBookReaderInfo.isEpub()) {
            if (!mIsShowToolBar && isLoadingPage(false)) {
                return true;
            }
        }
        return checkShowToolBar(x, y);
    }

    /**
     * Consumes long presses without any further action here.
     */
    @Override
    public boolean onLongPress(MotionEvent e) {
        return true;
    }

    /**
     * Double taps go to the page-number and multimedia hit tests.
     */
    @Override
    public boolean onDoubleTagUp(MotionEvent e) {
        return dealEpubClick(e.getX(), e.getY());
    }

    /**
     * 打开文档
     */

    private void openBook() {
        // If BookReaderInfo cannot initialise the book, a toast is shown and the activity closes.
        // Note views are initialised with the book key and start page, and the page show mode is
        // built. EPUB books are then opened in the static parser, which returns the page count.
        // Other books load their first page at once and read their notes, catalogue and saved
        // orientation. The bars are filled last.
        if (!mBookReaderInfo.initBook()) {
            ToastUtils2.showLongToast(this, "不支持的文件类型或文件已损坏！");
            finish();
            return;
        }
        mNoteView.init(mBookReaderInfo.bookKey, mBookReaderInfo.startPage);
        mNotePopViewContainer.init(mBookReaderInfo.bookKey, mBookReaderInfo.startPage);
        updatePageMode();

        mBookPageLoader.setViewSize(mBookReaderInfo.screenWidth, mBookReaderInfo.screenHeight);
        if (mBookReaderInfo.isEpub()) {
            mBookReaderInfo.pageCount = BookReaderInfo.epubParser.openBookNew(bmManager.getBookPath());
        }

        if (!mBookReaderInfo.isEpub()) {
            mBookPageLoader.loadPage(mBookReaderInfo.curPageInfo, false);
        }

        if (!mBookReaderInfo.isEpub()) {
            if (mBookReaderInfo.isPdf()) {//只有pdf才去加载xml文件
                mReadNoteManager.initPdfNoteXmlParser();
            }
            mReadNoteManager.initNoteXmlParser();
            mBookCatalog.downloadCat();
            int value = mBookReaderInfo.readSettings.getOrientation();
            if (value != getRequestedOrientation()) {
                setRequestedOrientation(value);
            }
        }
        initViewData();
    }

    /**
     * Mode 0 clears keep-screen-on and writes back the system timeout saved in initMember.
     */
    public void restoreScreenTimeout() {
        updateScreenCloseMode(0);
    }

    /**
     * Builds a recent-book entry from the page and the intent's source information. fromType 2
     * takes the extInfo extra, fromType 1 takes the bookProtocal extra, and any other type stores
     * an empty string. EPUB books also store the page count.
     */
    private void setRecentRead(PageInfo pageInfo) {
        if (mBookReaderInfo.ssid == null) {
            Log.d(TAG, "ssId is null! function return!");
            return;
        }
        int fromType = 0;
        String extInfo = "";
        Intent intent = getIntent();
        fromType = intent.getIntExtra("fromType", fromType);
        if (fromType == 2) {
            extInfo = intent.getStringExtra("extInfo");
        } else if (fromType == 1) {
            extInfo = intent.getStringExtra("bookProtocal");
        }

        Book book = new Book();
        book.ssid = mBookReaderInfo.ssid;
        book.pageType = pageInfo.pageType;
        book.pageNo = pageInfo.pageNo;
        book.startPage = mBookReaderInfo.startPage;
        book.fromType = fromType;
        book.extInfo = extInfo;

        recentBookDao.saveRecentBook(book);
        if (mBookReaderInfo.isEpub()) {
            recentBookDao.updatePageCount(mBookReaderInfo.ssid, mBookReaderInfo.pageCount);
        }
    }

    /**
     * 显示书签列表
     */
    private void showEpubBookmarks(View anchorView) {
        // Books without an ssid show nothing. The adapter is kept in bookmarkAdapter so that
        // clickBookMark can refresh the list.
        if (mBookReaderInfo.ssid == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_bookmarks_window, null);
        bookmarkAdapter = new BookmarkAdapterEx(this, R.layout.bookmark_listitem, mBookReaderInfo.ssid, mBookReaderInfo.bookmarkManager);
        bookmarkAdapter.setReadMode(mBookReaderInfo.readSettings.getReadMode());
        BookmarkPopupWindow bw = new BookmarkPopupWindow(this, anchorView, view);
        bw.setBookmarkMgr(mBookReaderInfo.bookmarkManager);
        bw.setReaderListener(this);
        bw.changeBackground(mBookReaderInfo.readSettings.getReadMode());
        bw.setReadMode(mBookReaderInfo.readSettings.getReadMode());
        bw.setBookmarkAdapter(bookmarkAdapter);
        bw.initViews();
        bw.show();
    }

    /**
     * 显示 epub 更多中的菜单popwindow
     */
    private void showEpubBookmarkPopWindow(View anchorView) {
        // The label is chosen when the pop-up opens, and the click handler checks again before
        // deleting or adding, so it acts on the page's state at click time. The pop-up is placed
        // at the top right, 74 dp down.
        if (mBookReaderInfo.ssid == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.epub_mark_popupwindow, null);
        final PopupWindow pw = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // On older platform versions a PopupWindow needs a background drawable before
        // setOutsideTouchable can dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setFocusable(false);
        LinearLayout markContainer = (LinearLayout) view.findViewById(R.id.mark_container);
        TextView markTv = (TextView) view.findViewById(R.id.markTv);
        if (existBookMark()) {
            markTv.setText("删除书签");
        } else {
            markTv.setText("添加书签");
        }
        markContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //书签操作处理
                if (existBookMark()) {
                    deleteBookMark();
                } else {
                    addBookmark("", null);
                }
                pw.dismiss();
            }
        });

        pw.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, 0, DisplayUtil.dp2px(this, 74));
    }

    /**
     * Ignored while a page is loading. The page's first word is stored with the bookmark. When
     * content is empty, the text is the page excerpt returned by subString(30). The success toast
     * appears only for an id above 0, and a null current page gives -1.
     */
    private void addBookmark(String content, String noteId) {
        PageInfo pageInfo = mBookReaderInfo.curPageInfo;
        if (isLoadingPage(true)) {
            return;
        }

        PageWordInfo wi = mBookReaderInfo.curPageInfo.mBookPageInfo.pageData.pageWordsInfo;
        String firstWord = "";
        if (wi != null) {
            firstWord = wi.getFirstWordRecord();
        }

        String bp = null;
        if (content == null || "".equals(content)) {
            if (wi != null) {
                bp = wi.subString(30);
            } else {
                bp = "";
            }
            if (bp.equals("") || !content.equals("")) {
                bp = content;
            }
        } else {
            bp = content;
        }

        long id = pageInfo == null ? -1 : mBookReaderInfo.bookmarkManager.addBookmark(mBookReaderInfo.ssid, bp, pageInfo.pageType, pageInfo.pageNo, firstWord, noteId);
        if (id > 0) {
            ToastUtils2.showToast(this, "添加成功");
        }
    }

    /**
     * 删除书签
     */
    private boolean deleteBookMark() {
        // Deletes by ssid, page type and page number; returns false when no page is current.
        PageInfo pageInfo = mBookReaderInfo.curPageInfo;
        boolean success = pageInfo != null && mBookReaderInfo.bookmarkManager.deleteBookmark(mBookReaderInfo.ssid, pageInfo.pageType, pageInfo.pageNo);
        return success;
    }

    /**
     * 是否含有书签
     */
    private boolean existBookMark() {
        return mBookReaderInfo.curPageInfo == null ? false : mBookReaderInfo.bookmarkManager.existBookmark(mBookReaderInfo.ssid,
                mBookReaderInfo.curPageInfo.pageType, mBookReaderInfo.curPageInfo.pageNo);
    }

    /**
     * Posts to the handler so the toast is shown on its looper, whatever thread calls this method.
     */
    @Override
    public void showHintMessage(final String msgHint) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                ToastUtils.showShortToast(ReaderEx4Phone.this, msgHint);
            }
        });
    }

    /**
     * Does nothing if the image activity is already running, or if the bitmap for the URL is
     * missing or empty.
     */
    public void showInterImage(String imageUrl) {
        if (BookUtils.isActivityRunning(this, ReaderImageActivity.class.getName()))
            return;
        BitmapData bd = bmManager.getBitmapData(imageUrl);
        if (bd == null || bd.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, ReaderImageActivity.class);
        startActivity(intent);
    }

    /**
     * 显示阅读设置菜单
     */
    private void showReadSettingsView(View anchorView) {
        // Kept in readSettingsPopupWindow so parse callbacks can reach its zoom buttons; it shares
        // mEpubBookZoom with this activity.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.popup_sub, null);
            readSettingsPopupWindow = new ReadSettingsPopupWindow(this, anchorView, view);
            readSettingsPopupWindow.setReaderListener(this);
            readSettingsPopupWindow.changeBackground(mBookReaderInfo.readSettings.getReadMode());
            readSettingsPopupWindow.setEpubBookZoom(mEpubBookZoom);
            readSettingsPopupWindow.initViews();
            readSettingsPopupWindow.show();
        }
    }

    /**
     * EPUB bars open on bottom tab 1; viewToolBar sets the window flags.
     */
    private void showToolBar() {
        mIsShowToolBar = true;
        if (mBookReaderInfo.isEpub()) {
            epubReaderBottomBar.setTabIndex(1);
            epubReaderBottomBar.show();
            mEpubReaderTopBar.show();
        } else {
            mReaderBottomBar.show();
            mReaderTopBar.show();
        }
    }

    /**
     * Force-reloads the page and reports it. Unlike goToPage, it does not resolve bookPagesInfo,
     * clamp the page number or reset the scroll.
     */
    public void updateCurPage(PageInfo pageInfo) {
        mBookPageLoader.loadPage(pageInfo, true);
        onPageChanged(pageInfo);
    }

    /**
     * Maps 0..255 to a window brightness fraction; 128 gives about 0.502. Negative values leave
     * the brightness unchanged.
     */
    public void updateLightness(int value) {
        if (value >= 0) {
            BrightnessUtil.setBrightness(this, (float) value / 255.0f);
        }
    }

    /**
     * EPUB books may not use mode 2 and fall back to 0. Non-EPUB books are forced to 0 when
     * single-page-only, and to 2 otherwise. A new show mode then replaces the old one: 1 is flip,
     * 0 is single page, 2 is continuous scroll. Read-mode colours are applied again because they
     * live on the show mode instance. EPUB pages also get an 8 dp margin and no shadow.
     */
    public void updatePageMode() {

        if (mBookReaderInfo.isEpub()) {
            if (mBookReaderInfo.readSettings.getPageMode() == 2)
                mBookReaderInfo.readSettings.setPageMode(0);
        } else {
            if (mBookReaderInfo.readSettings.isSinglePageOnly()) {
                mBookReaderInfo.readSettings.setPageMode(0);
            } else {
                mBookReaderInfo.readSettings.setPageMode(2);
            }

        }
        if (mBookReaderInfo.readSettings.getPageMode() == 1) {
            mPageShowMode = new FlipPageShowMode();
            mPageShowMode.setTouchListener(this);
        } else if (mBookReaderInfo.readSettings.getPageMode() == 0) {
            mPageShowMode = new SinglePageShowMode();
        } else if (mBookReaderInfo.readSettings.getPageMode() == 2) {
            mPageShowMode = new ContinuousScrollReader();
        }

        mBookView.setPageMode(mPageShowMode);
        mPageShowMode.setReadNoteManager(mReadNoteManager);
        if (mBookReaderInfo.isEpub()) {
            // A stored colour equal to this value resets EPUB to read mode 0 with the resource
            // colour, ignoring the stored mode.
            if (mBookReaderInfo.readSettings.getEpubColor() == 16119544)// 0xF5F6F8 without alpha falls back to the default color
            {
                initEpubReadMode(0, getResources().getColor(com.elnoren.reader.R.color.color_f5f6f8));
            } else {
                initEpubReadMode(mBookReaderInfo.readSettings.getEpubReadMode(), mBookReaderInfo.readSettings.getEpubColor());
            }
        } else {
            initReadMode(mBookReaderInfo.readSettings.getReadMode());
        }

        if (mBookReaderInfo.isEpub()) {
            mPageShowMode.setPageMargin((float) DisplayUtil.dp2px(this, 8));
            mPageShowMode.setShadowEnabled(false);
        }
    }

    /**
     * 更新屏幕锁屏模式
     */
    public void updateScreenCloseMode(int mode) {
        // Mode 100 keeps the screen on. Modes 1, 2 and 3 write 300000, 600000 and 1800000 ms (5,
        // 10 and 30 minutes) into the system timeout. Mode 0 restores the saved timeout when one
        // was read. Writing system settings can throw, for instance a SecurityException without
        // write-settings permission, so every exception is logged and swallowed.
        try {

            if (mode != 0) {
                if (mode == 100) {
                    mBookView.setKeepScreenOn(true);
                } else {
                    int beforeComingTime = -1;
                    switch (mode) {
                        case 1:
                            beforeComingTime = 300000;
                            break;
                        case 2:
                            beforeComingTime = 600000;
                            break;
                        case 3:
                            beforeComingTime = 1800000;
                            break;
                    }
                    mBookView.setKeepScreenOn(false);
                    if (!Settings.System.putInt(mContentResolver, Settings.System.SCREEN_OFF_TIMEOUT, beforeComingTime)) {
                        Log.d(TAG, "Error reseting screen timeout");
                    }
                }
            } else {// 恢复系统原有的超时时间
                mBookView.setKeepScreenOn(false);
                if (oldScreenTimeout > 0) {
                    if (!Settings.System.putInt(mContentResolver, Settings.System.SCREEN_OFF_TIMEOUT, oldScreenTimeout)) {
                        Log.d(TAG, "Error reseting screen timeout");
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Marks the change as user-driven so the page change that follows does not force full screen.
     * The zoom then runs on a new thread after page loading is suspended; onEpubParseStatusChanged
     * is where loading resumes.
     */
    private void zoomEpub(final int zoom) {
        fromUser = true;
        if (zoom == mEpubBookZoom.getZoomSize()) {
            return;
        }

        new Thread() {

            @Override
            public void run() {
                mBookPageLoader.suspendLoading();
                mEpubBookZoom.zoomTo(zoom);
            }
        }.start();

    }

    /**
     * display read pdf setting pop window
     */
    private void showReadPdfSettingPopupWindow() {
        // Shown at the bottom of the decor view with a transparent background so an outside touch
        // closes it, then registered with DialogManager; the progress and lightness pop-ups below
        // are shown the same way.
        PopupWindow popupWindow = new ReadPdgSettingPopupWindow(this, R.layout.read_pdg_setting);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * display read progress pop window
     */
    private void showReadProgressPopupWindow() {
        PopupWindow popupWindow = new ReadProgressPopupWindow(this, R.layout.read_progress);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * display lightness pop window
     */
    private void showLightnessPopupWindow() {
        PopupWindow popupWindow = new LightnessPopupWindow(this, R.layout.read_lightness_setting);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * Portrait becomes landscape, and any other value, landscape included, becomes portrait. The
     * setting is saved before the orientation is requested.
     */
    private void changeOrientation() {
        int orientationType = mBookReaderInfo.readSettings.getOrientation();
        if (orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientationType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        mBookReaderInfo.readSettings.setOrientation(orientationType);
        setRequestedOrientation(orientationType);
    }

    private void showBottomNoteView() {
        mReadNoteManager.showNoteBottomBar();
    }

    /**
     * 显示或者隐藏工具条
     */
    public void viewToolBar() {
        // Toggles the bars. On EPUB, hiding enters full screen. Showing picks the status bar flags
        // by EPUB read mode: mode 0 gets an opaque system-bar background on API 21+, other modes a
        // translucent status bar on API 19+. It then recolours the top bar by API level 23,
        // applies the immersive navigation flags when a navigation bar exists (or the light status
        // bar flag otherwise), and leaves full screen.
        if (mIsShowToolBar) {
            hiddenToolBar();
            if (mBookReaderInfo.isEpub()) {
                if (!mIsShowToolBar) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        } else {
            showToolBar();
            if (mBookReaderInfo.isEpub()) {
                if (mIsShowToolBar) {
                    if (mBookReaderInfo.readSettings.getEpubReadMode() == 0) {//当点击title bar出来的时候：白底
                        if (Build.VERSION.SDK_INT >= 21) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                        if (Build.VERSION.SDK_INT >= 23) {
                            mEpubReaderTopBar.changeStatusAboveAndroidOS6BarColor();
                        } else {
                            mEpubReaderTopBar.changeBelowAndroidOS6StatusBarColor();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= 21) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        }
                        if (Build.VERSION.SDK_INT >= 19) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                        if (Build.VERSION.SDK_INT >= 23) {
                            mEpubReaderTopBar.changeStatusAboveAndroidOS6BarColor();
                        } else {
                            mEpubReaderTopBar.changeBelowAndroidOS6StatusBarColor();
                        }
                    }
                    if (checkDeviceHasNavigationBar(this)) {
                        solveNavigationBar(getWindow());
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    /**
     * Re-applies viewToolBar's status bar styling after an EPUB colour change, but only while the
     * bars are visible. In mode 0 on API 23+ it sets the light status bar flag directly.
     */
    private void changeStatusState() {
        if (mIsShowToolBar && mBookReaderInfo.isEpub()) {
            if (Build.VERSION.SDK_INT >= 23) {
                mEpubReaderTopBar.changeStatusAboveAndroidOS6BarColor();
            } else {
                mEpubReaderTopBar.changeBelowAndroidOS6StatusBarColor();
            }
            if (mBookReaderInfo.readSettings.getEpubReadMode() == 0) {//当点击title bar出来的时候：白底
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    mEpubReaderTopBar.changeBelowAndroidOS6StatusBarColor();
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    mEpubReaderTopBar.changeStatusAboveAndroidOS6BarColor();
                } else {
                    mEpubReaderTopBar.changeBelowAndroidOS6StatusBarColor();
                }
            }
            if (checkDeviceHasNavigationBar(this)) {
                solveNavigationBar(getWindow());
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The menu key toggles the bars and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            viewToolBar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes rendered pages for any broadcast with a non-empty action; its filter admits only
     * DELETE_LINE_ACTION.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                mBookPageLoader.refreshPages();
            }
        }
    };
    /**
     * Set by zoomEpub and readProgressChanged. Cleared by onPageChanged and, in flip mode, by
     * onPageTouch. While it is set, an EPUB page change keeps the bars and window flags as they
     * are.
     */
    private boolean fromUser;
    /**
     * Created with the activity, so work posted to it runs on the main looper.
     */
    private Handler handler = new Handler();

    /**
     * The note manager gets the first chance to consume the back press.
     */
    @Override
    public void onBackPressed() {
        // 笔记管理器优先处理回退
        if (mReadNoteManager.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Shows the title of the EPUB catalogue entry for page pg in the bottom bar; nothing changes
     * when there is no entry.
     */
    private void setReadPageTips(int pg) {
        if (mBookReaderInfo.isEpub()) {
            bookCatelog mbookCatelog = bmManager.getCatalog(pg);
            if (mbookCatelog != null) {
                String catetitle = mbookCatelog.title;
                if (epubReaderBottomBar != null) {
                    epubReaderBottomBar.setBookTitle(catetitle);
                }
            }
        }
    }

    /**
     * A negative progress marks the end of a drag: the seek bar's position plus startPage is
     * opened and the bars stay visible. A non-negative value only previews the target. With
     * startPage 1 and progress 9, the non-EPUB tip reads 10/pageCount, while EPUB shows the
     * chapter title for page 10.
     */
    public void readProgressChanged(SeekBar seekBar, int progress) {
        fromUser = true;
        if (progress < 0) {
            int targetPageNo = seekBar.getProgress() + mBookReaderInfo.startPage;
            PageInfo pageInfo = new PageInfo(6, targetPageNo);
            goToPageNoHideToolBar(pageInfo);
        } else {// 调节SeekBar
            int pg = progress + mBookReaderInfo.startPage;
            if (mBookReaderInfo.isEpub()) {
                setReadPageTips(pg);
            } else {

                mReaderBottomBar.read_page_tip.setText(pg + "/" + mBookReaderInfo.pageCount);
            }
        }
    }

    /**
     * 判断是否正在加载页面
     */
    @Override
    public boolean isLoadingPage(boolean showHintMessage) {
        // The argument is unused; the answer is the show mode's loading flag.
        return mPageShowMode.isLoading;
    }

    /**
     * Attaches the loaded page to curPageInfo. Non-EPUB notes are reloaded only when the page id
     * changes or either side lacks one, so delivering the same page again keeps the note state.
     */
    @Override
    public void loadingPageSuccess(BookPage bpInfo) {
        if (mBookReaderInfo == null || mBookReaderInfo.curPageInfo == null) {
            return;
        }

        BookPage oldBpi = mBookReaderInfo.curPageInfo.mBookPageInfo;
        mBookReaderInfo.curPageInfo.mBookPageInfo = bpInfo;

        if (false == mBookReaderInfo.isEpub()) {
            if (oldBpi == null || oldBpi.pageId == null || bpInfo == null || false == oldBpi.pageId.equals(bpInfo.pageId)) {
                initPageInfoForNote();
            }
        }

    }

    /**
     * Only flip mode reacts here. A touch on an EPUB page that was not preceded by a user zoom or
     * seek hides the bars and enters full screen, and fromUser is then reset.
     */
    @Override
    public void onPageTouch(MotionEvent ev) {

        if (mPageShowMode instanceof FlipPageShowMode) {
            if (mBookReaderInfo.isEpub()) {//如果不是用户手动触发的，影藏工具层
                if (!fromUser) {
                    hideStatusToolBar();
                }
            }
            fromUser = false;
        }

    }

    /**
     * Unlike hiddenToolBar, this adds full screen for every book type and leaves mIsShowToolBar
     * unchanged.
     */
    private void hideStatusToolBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (mBookReaderInfo.isEpub()) {
            epubReaderBottomBar.hidden();
            mEpubReaderTopBar.hidden();
        } else {
            mReaderTopBar.hidden();
            mReaderBottomBar.hidden();
        }
    }

    /**
     * 检查设备是否有底部导航栏
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Starts from the framework's config_showNavigationBar resource. The qemu.hw.mainkeys
        // system property, read through reflection on SystemProperties, then overrides it: 1 means
        // no navigation bar and 0 forces one. If reflection fails, the resource value stands.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }

        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * Hides the navigation bar and lays content under it. On API 19+, immersive sticky lets a
     * swipe show the bars for a while; older versions use low profile instead.
     */
    public void solveNavigationBar(Window window) {
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }
}
