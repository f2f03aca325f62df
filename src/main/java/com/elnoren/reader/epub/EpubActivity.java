/*
 * Runs the reading screen. It opens a book given as an intent URI or a "cBook" extra, has
 * EpubDocument page it through EpubViewModel, and shows the pages in a horizontal RecyclerView
 * pager together with a toolbar, a bottom bar, a navigation drawer and a pull-down bookmark
 * header. Startup is a chain of one-shot LiveData observers: preference, display settings, reading
 * record, then the document itself, and each one removes itself before it starts the next step.
 * All reader state lives in the view model's ReaderSession. Setting changes are staged as pending
 * settings and committed by applySettings, and page, catalog and bookmark loads step aside for it.
 * Native document events arrive through MessageHandler and mark sync results through
 * ActivityHandler. Adapter updates are posted to the main handler whenever the pager is computing
 * layout.
 */
package com.elnoren.reader.epub;

import android.Manifest;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.reader.BookFormat;
import com.elnoren.reader.BookMarkSyncManager;
import com.elnoren.reader.CBook;
import com.elnoren.reader.CReader;
import com.elnoren.reader.ConfirmDialog;
import com.elnoren.reader.DialogFactory;
import com.elnoren.reader.PageMarkSyncer;
import com.elnoren.reader.R;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.EpubPage.PageType;
import com.elnoren.reader.epub.db.MarkDatabase;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.MarkListener;
import com.elnoren.reader.epub.mark.MarkSelectionController;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.util.PageBookMarkHelper;
import com.elnoren.reader.epub.widget.DocumentPager;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.reader.epub.widget.PagerLayoutManager;
import com.elnoren.reader.epub.widget.PullDownBookMarksView;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.DeviceUtil;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.LocalIdUtil;
import com.elnoren.reader.util.LoginUtils;
import com.elnoren.reader.util.ToastUtil;
import com.elnoren.reader.util.UriUtil;
import com.elnoren.reader.util.UuidUtil;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Two flags on the shared ReaderSession drive most decisions here. isLocked turns true once the
 * open attempt has finished, successfully or not, and gates resizing, style commits, back and
 * new-intent handling. hasSettings diverts page, bookmark and catalog work to applySettings so
 * that a layout change is finished before new pages are shown.
 */
public class EpubActivity extends AppCompatActivity {

    public static final String LOG_TAG = "EPUB_READER";

    /**
     * Obtained through ViewModelProviders, so it outlives activity recreation. openBook relies on
     * this: when the session already holds a book, it only re-attaches observers and does not open
     * the file again.
     */
    private EpubViewModel viewModel;
    private ToolbarController toolbarController;

    /**
     * Created during field initialisation on the main thread. It receives the deferred adapter
     * updates and the delayed back-press finish, and finish() clears everything still queued on
     * it.
     */
    private Handler mainHandler = new Handler();

    /**
     * Turns EpubDocument events into main-thread messages. eventListener skips posting while this
     * is still null, before onCreate has created it.
     */
    private MessageHandler messageHandler;
    /**
     * Created in initViews, so the sync observers and mark callbacks can only hand results to it
     * after openBook has run.
     */
    private ActivityHandler activityHandler;

    /**
     * Created in openBook after the views exist. onTouchDown checks it for null, but the other
     * gesture callbacks call it directly.
     */
    private MarkSelectionController markGestureController;

    /**
     * Kept in a field so the dialog's own click listener can dismiss it after the choice is made.
     */
    private ConfirmDialog noteDialog;


    private View pageContainer;
    private View toolbar;
    private View placeHolderView;
    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;
    private TextView messageView;
    private View loadingView;
    private DrawerLayout drawerLayout;
    private DocumentPager documentPager;
    private View emptyCover;
    private BottomBar bottomBar;
    private NaviView naviView;
    private EpubPageAdapter pageAdapter;


    private LinearLayout headerContainer;
    private TextView headTipsView;
    private ImageView markIconView;
    private ImageView floatView;

    private PullDownBookMarksView pullDownBookMarksView;
    /**
     * The page the pager shows, set by scrolling, by position restores and by updateMarksAt. A
     * layout change resets it to null, so each reader of this field checks for null or passes it
     * to helpers that accept it.
     */
    private EpubPage currentPage;
    /**
     * The adapter position used by showBookmarkHeader to flag the current page. seekToPage and
     * updateMarksAt set it; onScrolled does not.
     */
    private int currentPosition;

    /**
     * The navigation target that the user picked in the drawer, kept while its page number or
     * chapter pagination is loaded asynchronously. Manual page turns, scroll state changes and
     * layout changes clear both fields so that a late async result does not jump the view.
     */
    private Catalog selectedCatalog;
    private Bookmark selectedBookmark;

    private Button debugButton;

    /**
     * Notified with the committed settings by notifySettingsChanged. addSettingsListener keeps out
     * duplicates, and finish() empties the list.
     */
    private List<OnSettingsChangedListener> settingsListeners = new ArrayList<>();
    /**
     * Told when a bookmark's page number has been resolved or has failed, so the bookmark and dash
     * lists can show or drop the number.
     */
    private List<BookmarkChangeListener> pageNumberCallbacks = new ArrayList<>();

    /**
     * Restyles the toolbar and page container for the background style. Styles 1, 2 and 3 select
     * their own resources and any other value uses the defaults.
     */
    private OnSettingsChangedListener toolbarSettingsListener = new OnSettingsChangedListener() {
        @Override
        public void onSettingsChanged(ReaderSettings settings) {
            int style = settings.getBackgroundStyle();

            Context context = getApplicationContext();

            if (style == 1) {
                titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_1);
                pageContainer.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_page_background_1));
            } else if (style == 2) {
                titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_2);
                pageContainer.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_page_background_2));
            } else if (style == 3) {
                titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_night);
                pageContainer.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_page_background_night));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg);
                pageContainer.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_page_background));
            }

            // Only style 3 uses the night back and menu icons and passes false to
            // setLightStatusBar; every other style passes true.
            if (style == 3) {
                DeviceUtil.setLightStatusBar(EpubActivity.this, false);

                leftButton.setImageResource(R.mipmap.lib_reader_ic_toolbar_back_left_night);
                rightButton.setImageResource(R.mipmap.lib_reader_ic_toolbar_menu_night);
            } else {
                DeviceUtil.setLightStatusBar(EpubActivity.this, true);

                leftButton.setImageResource(R.mipmap.lib_reader_ic_toolbar_back_left);
                rightButton.setImageResource(R.mipmap.lib_reader_ic_toolbar_menu);
            }
        }
    };

    /**
     * Attached to getChapterData in observeViewModel. On success with data, it pushes the
     * BookMarks list into the drawer's bookmark view and the adapter, then refreshes the pull-down
     * header for the current page.
     */
    private Observer<Resource2<MarkData>> bookmarkObserver = new Observer<Resource2<MarkData>>() {
        @Override
        public void onChanged(@Nullable Resource2<MarkData> resource) {
            onBookmarksLoaded(resource);
        }

        public void onBookmarksLoaded(@Nullable Resource2<MarkData> resource) {
            // resource is dereferenced without a null check, so the LiveData is expected never to
            // emit null. A loading or error result changes nothing.
            if (resource.isSuccess()) {
                MarkData markData = resource.getData();

                if (markData != null) {
                    List<BookMarks> bookmarks = markData.getBookMarks();

                    naviView.getBookmarkView().setMarkList(bookmarks);
                    pageAdapter.setBookMarks(bookmarks);

                    // Runs after both lists are replaced, because refreshMarks looks up the
                    // current page in the bookmark view's list.
                    refreshMarks();
                }
            }
        }
    };

    /**
     * Attached to getBookmarkData. It hands the PageMark list to the adapter, redraws every page
     * so the marks appear, and fills the drawer's dash view.
     */
    private Observer<Resource2<MarkData>> pageMarkObserver = new Observer<Resource2<MarkData>>() {
        @Override
        public void onChanged(@Nullable Resource2<MarkData> listResource) {
            onPageMarksLoaded(listResource);
        }

        public void onPageMarksLoaded(@Nullable Resource2<MarkData> resource) {
            if (resource.isSuccess()) {
                MarkData markData = resource.getData();

                if (markData != null) {
                    List<PageMark> pageMarks = markData.getPageMarks();

                    // The adapter check guards against an emission before initViews; naviView is
                    // used without a check.
                    if (pageAdapter != null) {
                        pageAdapter.setPageMarks(pageMarks);
                        pageAdapter.notifyDataSetChanged();
                    }

                    naviView.getDashView().setPageMarkList(pageMarks);
                }
            }
        }
    };

    /**
     * Attached to getPageData. When sync is allowed, a successful emission starts a pull of
     * page-mark versions for this book from the server. Results come back through activityHandler.
     */
    private Observer<Resource2<MarkData>> pageMarkSyncObserver = new Observer<Resource2<MarkData>>() {
        @Override
        public void onChanged(@Nullable Resource2<MarkData> pageMarks) {
            onPageMarkSynced(pageMarks);
        }

        public void onPageMarkSynced(@Nullable Resource2<MarkData> resource) {
            if (resource.isSuccess()) {
                MarkData markData = resource.getData();

                if (markData != null) {
                    if (LoginUtils.canSync(viewModel)) {
                        // The locally stored version is sent as text. A stored 0 becomes an empty
                        // string and any other value its decimal form, for example 42 becomes
                        // "42".
                        long id = LocalIdUtil.getPageMarkVersion(EpubActivity.this, viewModel.getViewState().getBook().getId());

                        PageMarkSyncer.create(EpubActivity.this).pullLabelVersions(EpubActivity.this,
                                id == 0 ? "" : String.valueOf(id), viewModel.getViewState().getBook().getId(),
                                activityHandler);
                    }
                }
            }
        }
    };

    /**
     * Attached to getSettingsData. On success, when sync is allowed, it asks BookMarkSyncManager
     * to sync bookmark versions from the last stored version, with the same 0-to-empty rule, and
     * results go to activityHandler.
     */
    private Observer<Resource2<MarkData>> bookmarkSyncObserver = new Observer<Resource2<MarkData>>() {
        @Override
        public void onChanged(@Nullable Resource2<MarkData> bookMarks) {
            onBookmarkSynced(bookMarks);
        }

        public void onBookmarkSynced(@Nullable Resource2<MarkData> resource) {
            if (resource.isSuccess()) {
                MarkData markData = resource.getData();

                if (markData != null) {
                    if (LoginUtils.canSync(viewModel)) {
                        long id = LocalIdUtil.getBookMarkVersion(EpubActivity.this, viewModel.getViewState().getBook().getId());

                        BookMarkSyncManager.getInstance(EpubActivity.this).syncLabelVersions(EpubActivity.this,
                                id == 0 ? "" : String.valueOf(id), viewModel.getViewState().getBook().getId(),
                                activityHandler);
                    }
                }

            }
        }
    };

    /**
     * Keeps the layout width and height in the settings equal to the pager's real size. A size
     * change is staged as pending settings, like any other setting change, and then committed.
     */
    private DocumentPager.SizeChangedListener sizeChangedListener = new DocumentPager.SizeChangedListener() {
        @Override
        public void onSizeChanged(View view) {
            if (view == documentPager) {
                int width = view.getWidth();
                int height = view.getHeight();

                Log.i(LOG_TAG, String.format("onSizeChanged : width  %d height = %d", width, height));

                {
                    // Ignored until the document open attempt has finished. Before that,
                    // applyPreference reads the pager size directly.
                    if (viewModel.getViewState().isLocked()) {
                        ReaderSession session = viewModel.getViewState();

                        ReaderSettings settings = session.getSettings();
                        ReaderSettings pendingSettings = session.getPendingSettings();

                        // With nothing pending, a copy is staged only when the size differs. For
                        // example, settings at 1080x1920 and a pager at 1080x1800 produce a
                        // pending copy with height 1800.
                        if (pendingSettings == null) {
                            if (settings.getWidth() != width || settings.getHeight() != height) {
                                ReaderSettings newSettings = settings.copy();
                                newSettings.setWidth(width);
                                newSettings.setHeight(height);

                                session.setPendingSettings(newSettings);

                                applySettings();
                            }
                        } else {
                            if (pendingSettings.getWidth() != width || pendingSettings.getHeight() != height) {
                                pendingSettings.setWidth(width);
                                pendingSettings.setHeight(height);
                            }

                            // Called even when the size is unchanged, so an existing pending
                            // change is retried on any resize.
                            applySettings();
                        }
                    }
                }
            }
        }
    };

    /**
     * The empty cover shares the toolbar toggle so that a tap still shows the bars while no pages
     * exist.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ib_left) {
                onBackPressed();
            } else if (id == R.id.ib_right) {
                showBookmarkPopup();
            } else if (id == R.id.empty_cover) {
                toolbarController.toggle();
            }
        }
    };

    /**
     * Any finger-down on the drawer layout closes and relocks the drawer. It returns false so the
     * touch still goes through normal handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideDrawer();
            }

            return false;
        }
    };

    /**
     * On open, the catalog view highlights the current chapter and the bottom bar switches to its
     * navigation panel. On close, the bar redraws whichever panel is active.
     */
    private DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        public void onDrawerOpened(View drawerView) {
            naviView.getCatalogView().updateCurrentCatalog();

            bottomBar.showNavigation();
        }

        public void onDrawerClosed(View drawerView) {
            bottomBar.refreshCurrentPanel();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // Hides the toolbar as soon as the drawer starts moving, whether by dragging or by
            // settling.
            if (newState == DrawerLayout.STATE_DRAGGING ||
                    newState == DrawerLayout.STATE_SETTLING) {
                toolbarController.hide();
            }
        }
    };

    /**
     * Connects the bottom bar's page slider, page buttons, brightness, style, text size and font
     * controls to the pager and the session's pending settings.
     */
    private BottomBar.BottomBarCallback bottomBarCallback = new BottomBar.BottomBarCallback() {
        public ReaderSession getReaderSession() {
            return viewModel.getViewState();
        }

        public void onNavigationClick() {
            // Navigation is blocked while a settings change is pending, because the page list is
            // about to be rebuilt.
            if (viewModel.getViewState().hasSettings()) {
                return;
            }

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                hideDrawer();
            } else {
                showDrawer();
            }
        }

        // A slider seek is a manual jump, so any pending drawer target is dropped first. The jump
        // is instant, unlike the animated prev and next buttons.
        public void seekToPage(int position) {
            selectedCatalog = null;
            selectedBookmark = null;

            currentPosition = position;
            scrollToPage(position, false);
        }

        public void onPrevPage() {
            selectedCatalog = null;
            selectedBookmark = null;

            scrollPrevPage(true);
        }

        public void onNextPage() {
            selectedCatalog = null;
            selectedBookmark = null;

            scrollNextPage(true);
        }

        @Override
        public float getReadPercent() {
            return viewModel.getViewState().getStyle().getProgress();
        }

        // The value is a percentage. For example, 60 sets the window brightness to 0.6, and the
        // same value is stored in the session settings. Nothing is written to the preference until
        // onBrightnessSeekEnd.
        @Override
        public void onBrightnessChanged(int value) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = value * 0.01f;

            getWindow().setAttributes(params);

            viewModel.getViewState().getSettings().setBrightness(value);
        }

        @Override
        public void onBrightnessSeekEnd() {
            viewModel.savePreference();
        }

        // Same staging pattern as the other setting handlers. The first change copies the settings
        // into a pending object, and later changes edit that object in place. Text and background
        // colours are recomputed from the style each time.
        @Override
        public void onStyleSelected(int style) {
            Log.i(LOG_TAG, "set background style : " + style);

            {
                ReaderSession session = viewModel.getViewState();

                ReaderSettings settings = session.getSettings();
                ReaderSettings pendingSettings = session.getPendingSettings();

                if (pendingSettings == null) {
                    if (settings.getBackgroundStyle() != style) {
                        ReaderSettings newSettings = settings.copy();
                        newSettings.setBackgroundStyle(style);
                        newSettings.setTextColor(ReaderSettings.getTextColor(getApplicationContext(), newSettings.getBackgroundStyle()));
                        newSettings.setBackgroundColor(ReaderSettings.getBackgroundColor(getApplicationContext(), newSettings.getBackgroundStyle()));

                        session.setPendingSettings(newSettings);

                        // Before the document is open the change only stays pending. The
                        // open-success handler commits it because hasSettings is then true.
                        if (session.isLocked()) {
                            applySettings();
                        }
                    }
                } else {
                    if (pendingSettings.getBackgroundStyle() != style) {
                        pendingSettings.setBackgroundStyle(style);
                        pendingSettings.setTextColor(ReaderSettings.getTextColor(getApplicationContext(), pendingSettings.getBackgroundStyle()));
                        pendingSettings.setBackgroundColor(ReaderSettings.getBackgroundColor(getApplicationContext(), pendingSettings.getBackgroundStyle()));

                        if (session.isLocked()) {
                            applySettings();
                        }
                    }
                }
            }
        }

        // Stages a new text level. Unlike onStyleSelected, the pending branch calls applySettings
        // even when the level is unchanged, which retries a pending change.
        @Override
        public void onTextZoomChanged(int updateTextLevel) {
            Log.i(LOG_TAG, "set text level : " + updateTextLevel);

            {
                ReaderSession session = viewModel.getViewState();

                ReaderSettings settings = session.getSettings();
                ReaderSettings pendingSettings = session.getPendingSettings();

                if (pendingSettings == null) {
                    if (settings.getTextLevel() != updateTextLevel) {
                        ReaderSettings newSettings = settings.copy();
                        newSettings.setTextLevel(updateTextLevel);

                        session.setPendingSettings(newSettings);

                        if (session.isLocked()) {
                            applySettings();
                        }
                    }
                } else {
                    if (pendingSettings.getTextLevel() != updateTextLevel) {
                        pendingSettings.setTextLevel(updateTextLevel);
                    }

                    if (session.isLocked()) {
                        applySettings();
                    }
                }
            }
        }

        // Returns null for positions outside the adapter, for example -1 or a position equal to
        // the item count.
        public EpubPage getPageAt(int position) {
            if (position >= 0 && position < pageAdapter.getItemCount()) {
                return pageAdapter.getPage(position).getData();
            }

            return null;
        }

        // Font choice happens in FontSettingActivity. Its result comes back in onActivityResult
        // under FONT_REQUEST_CODE.
        @Override
        public void onFontSelected(String fontObjectId) {
            openFontSettings(fontObjectId);
        }
    };

    /**
     * Gives the navigation view the session and the drawer layout it lives in.
     */
    private NaviView.NaviViewCallback naviCallback = new NaviView.NaviViewCallback() {
        @Override
        public ReaderSession getController() {
            return viewModel.getViewState();
        }

        @Override
        public DrawerLayout getDrawerLayout() {
            return drawerLayout;
        }
    };

    /**
     * applySettings returns early while the view model still has loads pending. This idle hook is
     * how a deferred change is retried once those loads drain.
     */
    private EpubViewModel.IdleListener viewModelCallback = new EpubViewModel.IdleListener() {
        @Override
        public void onIdle() {
            if (viewModel.getViewState().hasSettings()) {
                applySettings();
            }
        }
    };

    /**
     * True while a style-change load is in flight. It stops applySettings from starting a second
     * one, and both the success and error results reset it.
     */
    private boolean settingsUpdating = false;

    /**
     * Any user drag or settle-to-idle counts as manual navigation. It hides the toolbar, drops
     * drawer targets and, if the pull-down header icon is showing, resets the header and brings
     * back the per-page bookmark icons.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            Log.i(LOG_TAG, "onScrollStateChanged : position = " + currentPosition);

            // SETTLING is left out, so a programmatic smooth scroll does not clear the targets
            // until it reaches IDLE.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                    newState == RecyclerView.SCROLL_STATE_IDLE) {
                toolbarController.hide();

                selectedCatalog = null;
                selectedBookmark = null;

                if (markIconView.getVisibility() == View.VISIBLE) {
                    pullDownBookMarksView.resetState();

                    markIconView.setVisibility(View.INVISIBLE);

                    pageAdapter.setShowBookmarkIcon(true);
                    pageAdapter.notifyDataSetChanged();
                }
            }
        }

        // Tracks the first visible page as the current page, moves the bottom bar to it, and
        // records that page's bookmark in the view model so reading progress follows the scroll.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // findFirstVisibleItemPosition returns -1 when nothing is laid out; that case and
            // stale positions past the adapter end are skipped.
            int position = layoutManager.findFirstVisibleItemPosition();
            if (position != -1 && position < pageAdapter.getItemCount()) {
                Log.i(LOG_TAG, "onScrolled : position = " + position);

                bottomBar.setPagePosition(position);

                currentPage = pageAdapter.getPage(position).getData();

                PageInfo pageInfo = currentPage.getPageInfo();
                if (pageInfo != null && pageInfo.bookmark != null) {
                    // Only bookmarks with a resolved page number (greater than 0) are recorded.
                    if (pageInfo.bookmark.pageNumber > 0) {
                        viewModel.addBookmark(currentPage.getPageInfo().bookmark);
                    }
                }
            }
        }
    };

    /**
     * Jumps to a catalog entry from the drawer. Entries whose bookmark is unknown are resolved
     * first through loadCatalogBookmark.
     */
    private CatalogView.CatalogViewCallback catalogCallback = new CatalogView.CatalogViewCallback() {
        public ReaderSession getReader() {
            return viewModel.getViewState();
        }

        public void onCatalogSelected(final Catalog catalog) {
            hideDrawer();

            if (viewModel.getViewState().hasSettings()) {
                return;
            }

            // Tapping the entry that is already being navigated to does nothing, so a second load
            // is not started.
            if (selectedCatalog != null && selectedCatalog.index == catalog.index) {
                return;
            }

            selectedCatalog = catalog;
            selectedBookmark = null;

            // A catalog without a bookmark needs an async lookup. One with a bookmark goes
            // straight to navigateToBookmark, which may still have to load page numbers.
            if (catalog.bookmark == null) {
                loadCatalogBookmark(catalog);
            } else {
                navigateToBookmark(catalog.bookmark);
            }
        }
    };

    /**
     * Callbacks for the dash list in the drawer, which shows page marks and also takes bookmark
     * requests.
     */
    private DashListView.DashViewCallback dashCallback = new DashListView.DashViewCallback() {
        @Override
        public ReaderSession getReader() {
            return viewModel.getViewState();
        }

        // Despite its name, this deletes nothing. It returns the adapter page index of the
        // session's matching bookmark, or 0 when the session has none.
        @Override
        public int removeBookmark(Bookmark bookmark) {
            ReaderSession session = viewModel.getViewState();

            Bookmark pageBookmark = session.findBookmark(bookmark);
            if (pageBookmark != null) {
                int position = session.getPageIndex(pageBookmark);

                return position;
            }

            return 0;
        }

        // Asks for the page number of a bookmark the list is showing. The answer reaches
        // pageNumberCallbacks through applyBookmarkLoaded or applyBookmarkFailed.
        @Override
        public void addBookmark(Bookmark bookmark) {
            loadBookmark(bookmark);
        }

        // Jumps to the tapped bookmark. The same guards as catalog selection apply: nothing
        // happens while settings are pending or when the same location is already the target.
        @Override
        public void updateBookmark(Bookmark bookmark) {
            hideDrawer();

            if (viewModel.getViewState().hasSettings()) {
                return;
            }

            if (selectedBookmark != null && selectedBookmark.location(bookmark)) {
                return;
            }

            selectedBookmark = bookmark;
            selectedCatalog = null;

            navigateToBookmark(bookmark);
        }

        @Override
        public int removePageMark(final PageMark pageMark) {
            // A mark that carries a note first asks for confirmation, because the note is deleted
            // too. A mark without a note is deleted at once.
            if (!TextUtils.isEmpty(pageMark.getNoteId())) {
                noteDialog = DialogFactory.getInstance().showConfirmDialog(EpubActivity.this, new View.OnClickListener() {
                    public void onClick(View view) {
                        noteDialog.dismiss();

                        int id = view.getId();
                        if (id == R.id.tv_confirm) {
                            deletePageMark(pageMark);
                        }
                    }
                });
            } else {
                deletePageMark(pageMark);
            }

            // The return value is 0 in both branches, even before the dialog is answered.
            return 0;
        }

        // A soft delete: the mark stays in the database with operation DELETE and a fresh modify
        // time, so sync can send the deletion. The page-mark list is then reloaded.
        private void deletePageMark(final PageMark pageMark) {
            if (!TextUtils.isEmpty(pageMark.getNoteId())) {
                CReader.get().deleteNote(EpubActivity.this, viewModel.getViewState().getBook(), pageMark);
            }

            pageMark.setOperation(PageMark.OPERATION.DELETE.ordinal());
            pageMark.setModifyTime(System.currentTimeMillis());

            MarkDatabase.getInstance(EpubActivity.this).updateMark(pageMark);

            if (LoginUtils.canSync(viewModel)) {
                PageMarkSyncer.create(EpubActivity.this).submitMark(pageMark, activityHandler);
            }

            viewModel.reloadBookmarks();
        }

        // Opens the note screen for the page mark; 2 is passed as the last argument.
        @Override
        public void addPageMark(PageMark pageMark) {
            CReader.get().openNote(EpubActivity.this, viewModel.getViewState().getBook(), pageMark, 2);
        }
    };

    /**
     * Callbacks for the drawer's bookmark list, which holds BookMarks.
     */
    private BookmarkView.BookmarkViewCallback bookmarkCallback = new BookmarkView.BookmarkViewCallback() {
        public ReaderSession getReader() {
            return viewModel.getViewState();
        }

        // Returns the adapter page index of the session's matching bookmark, or 0 when the session
        // has none.
        public int countBookmarks(Bookmark bookmark) {
            ReaderSession session = viewModel.getViewState();

            Bookmark pageBookmark = session.findBookmark(bookmark);
            if (pageBookmark != null) {
                int position = session.getPageIndex(pageBookmark);

                return position;
            }

            return 0;
        }

        @Override
        public void insertBookmark(Bookmark bookmark) {
            loadBookmark(bookmark);
        }

        // Despite its name, this navigates: it closes the drawer and jumps to the bookmark, with
        // the same pending-settings and same-target guards as the dash list.
        @Override
        public void deleteBookmark(Bookmark bookmark) {
            hideDrawer();

            if (viewModel.getViewState().hasSettings()) {
                return;
            }

            if (selectedBookmark != null && selectedBookmark.location(bookmark)) {
                return;
            }

            selectedBookmark = bookmark;
            selectedCatalog = null;

            navigateToBookmark(bookmark);
        }

        // Marks the given BookMarks as deleted through the activity's deleteBookmark and returns
        // 0.
        @Override
        public int addBookmarkIfAbsent(final BookMarks bookMarks) {
            EpubActivity.this.deleteBookmark(bookMarks);

            return 0;
        }
    };

    /**
     * Routes touches from each PageView. The mark selection controller gets first claim; otherwise
     * the left and right fifths of the page turn pages and the middle toggles the bars.
     */
    private PageTouchListener pageViewCallback = new PageTouchListener() {
        @Override
        public boolean isComputingLayout() {
            return documentPager.isComputingLayout();
        }

        public void onTouchDown(PageView view, MotionEvent event) {
            if (markGestureController != null) {
                markGestureController.onTouchDown(view, event);
            }
        }

        // Long press and tap share the same zones. Edge zones turn pages only while the bottom bar
        // is hidden, so a press on the edge while the bars are open just hides them.
        public void onPress(PageView view, MotionEvent event) {
            if (markGestureController.onPressStart(view, event)) {
                toolbarController.hide();
            } else if (leftEdgeRect().contains((int) event.getX(), (int) event.getY())) {
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    scrollPrevPage(false);
                }

                toolbarController.hide();
            } else if (rightEdgeRect().contains((int) event.getX(), (int) event.getY())) {
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    scrollNextPage(false);
                }

                toolbarController.hide();
            } else {
                toolbarController.toggle();
            }
        }

        public void onTap(PageView view, MotionEvent event) {
            if (markGestureController.onTap(view, event)) {
                toolbarController.hide();
            } else if (leftEdgeRect().contains((int) event.getX(), (int) event.getY())) {
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    scrollPrevPage(false);
                }

                toolbarController.hide();
            } else if (rightEdgeRect().contains((int) event.getX(), (int) event.getY())) {
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    scrollNextPage(false);
                }

                toolbarController.hide();
            } else {
                toolbarController.toggle();
            }
        }

        // A selection drag that the mark controller accepts hides the bars so they do not cover
        // the selected text.
        public void onSelectStart(PageView view, final MotionEvent event) {
            if (markGestureController.onSelectStart(view, event)) {
                toolbarController.hide();
            }
        }

        // Returns whether the controller consumed the move, so the page view knows whether to
        // treat the gesture as a selection.
        public boolean onSelectMove(PageView view, MotionEvent event) {
            boolean consumed = markGestureController.onSelectMove(view, event);

            if (consumed) {
                toolbarController.hide();
            }

            return consumed;
        }

        public void onSelectEnd(PageView view, MotionEvent event) {
            markGestureController.onSelectEnd(view, event);

            toolbarController.hide();
        }

        @Override
        public boolean onFling(PageView view, MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
            return false;
        }

        // Pages outside any catalog entry, or in an entry without a title, show the book title
        // instead.
        @Override
        public String getPageTitle(EpubPage page) {
            ReaderSession session = viewModel.getViewState();

            Catalog catalog = session.getCatalogForPage(page);
            String title = catalog != null ? catalog.title : null;

            return title == null ? session.getBook().getTitle() : title;
        }

        // FILE pages are placeholders for chapters whose page count is still unknown, so binding
        // one starts a page-count load. Any other page has its content rendered.
        public void onLoadPage(EpubPage page) {
            if (page.getType() == PageType.FILE) {
                loadPageCount(page.getFile());
            } else {
                loadPage(page);
            }
        }

        // The adapter reports a page leaving the screen, which triggers a sweep of bitmaps outside
        // the visible window.
        public void onRecyclePage(EpubPage page) {
            recyclePageSafely(page);
        }

        @Override
        public float getProgress() {
            return viewModel.getViewState().getStyle().getProgress();
        }

        @Override
        public boolean isPaginated() {
            return viewModel.getViewState().isPaginated();
        }
    };

    /**
     * Drives the pull-down bookmark header. This listener sets the header icon, visibility and tip
     * text, and adds or deletes the current page's bookmark when the pull completes.
     */
    private PullDownBookMarksView.OnScrollChangedListener pullDownCallback = new PullDownBookMarksView.OnScrollChangedListener() {
        @Override
        public void onScrollStateChanged(boolean displayHeader, String tips, boolean headerMarked, boolean added,
                                         boolean showTips) {
            toolbarController.hide();

            // The icon shows the opposite of the state when the header is marked and the state
            // itself when it is not. Marked and added shows the unadd icon; unmarked and added
            // shows the add icon.
            if (headerMarked) {
                markIconView.setImageResource(added ? R.mipmap.lib_reader_header_bookmark_unadd_icon
                        : R.mipmap.lib_reader_header_bookmark_add_icon);
            } else {
                markIconView.setImageResource(added ? R.mipmap.lib_reader_header_bookmark_add_icon
                        : R.mipmap.lib_reader_header_bookmark_unadd_icon);
            }

            // A marked header stays visible. Otherwise the header and icon follow displayHeader.
            if (headerMarked) {
                headerContainer.setVisibility(View.VISIBLE);
            } else {
                headerContainer.setVisibility(displayHeader ? View.VISIBLE : View.INVISIBLE);
                markIconView.setVisibility(displayHeader ? View.VISIBLE : View.INVISIBLE);
            }

            headTipsView.setVisibility(showTips ? View.VISIBLE : View.GONE);
            headTipsView.setText(tips);
        }

        // While pulling, the header takes over from the per-page icon: the current page's bookmark
        // is handed to the pull view and per-page icons are turned off.
        @Override
        public void onPulling(boolean ignoreState) {
            BookMarks bookMarks = PageBookMarkHelper.getInstance().findMark(currentPage, naviView.getBookmarkView().getMarkList());

            if (ignoreState || bookMarks != null) {
                pullDownBookMarksView.setBookmark(bookMarks);

                hideBookmarkHeader(bookMarks != null, 0);
            }
        }

        @Override
        public void onAddBookmark() {
            // A bookmark can only be made for a page whose PageInfo already carries a native
            // bookmark, because the file id, content id and offset come from it.
            if (currentPage != null && currentPage.getPageInfo() != null && currentPage.getPageInfo().bookmark != null) {
                BookMarks bookMarks = new BookMarks();
                bookMarks.setUuid(UuidUtil.newUuid());
                bookMarks.setFileId(currentPage.getPageInfo().bookmark.fileId);
                bookMarks.setBookId(viewModel.getViewState().getBook().getId());
                bookMarks.setContent(PageBookMarkHelper.getInstance().getPageText(currentPage));
                bookMarks.setContentId(currentPage.getPageInfo().bookmark.contentId);
                bookMarks.setUserId(CReader.get().getUserPuid());
                bookMarks.setCreateTime(System.currentTimeMillis());
                bookMarks.setOffset(currentPage.getPageInfo().bookmark.offset);

                MarkDatabase.getInstance(EpubActivity.this).saveBookMark(bookMarks);

                if (LoginUtils.canSync(viewModel)) {
                    BookMarkSyncManager.getInstance(EpubActivity.this).pushAndNotify(bookMarks, activityHandler);
                }

                // A new BookMarks is saved locally before any upload, so it survives a failed
                // push. Reloading the catalog then refreshes the bookmark lists.
                viewModel.reloadCatalog();
            }
        }

        @Override
        public void onDeleteBookmark() {
            if (currentPage != null && currentPage.getPageInfo() != null && currentPage.getPageInfo().bookmark != null) {
                BookMarks bookMarks = PageBookMarkHelper.getInstance().findMark(currentPage, naviView.getBookmarkView().getMarkList());
                // Nothing is written when the page has no saved bookmark, but the catalog is still
                // reloaded.
                if (bookMarks != null) {
                    bookMarks.setBookId(viewModel.getViewState().getBook().getId());
                    bookMarks.setOperation(BookMarks.OPERATION.DELETE.ordinal());

                    MarkDatabase.getInstance(EpubActivity.this).updateBookMarks(bookMarks);

                    if (LoginUtils.canSync(viewModel)) {
                        BookMarkSyncManager.getInstance(EpubActivity.this).pushAndNotify(bookMarks, activityHandler);
                    }
                }

                viewModel.reloadCatalog();
            }
        }
    };

    /**
     * Stops the pager from scrolling while a text selection is in progress, so the selection drag
     * does not turn the page. Scrolling is restored when the selection ends.
     */
    private MarkListener markCallback = new MarkListener() {
        @Override
        public void onMarkStart() {
            ((PagerLayoutManager) (documentPager.getLayoutManager())).setScrollEnabled(false);

            hideDrawer();
        }

        @Override
        public void onMarkEnd() {
            ((PagerLayoutManager) (documentPager.getLayoutManager())).setScrollEnabled(true);
        }
    };

    /**
     * Request code for FontSettingActivity; onActivityResult matches it.
     */
    private static final int FONT_REQUEST_CODE = 6;

    /**
     * EpubDocument may report events on another thread. Each event is copied into a Message so
     * that handleDocumentEvent runs on the main thread through MessageHandler.
     */
    private EpubEventListener eventListener = new EpubEventListener() {
        @Override
        public void onEvent(int type, String json) {
            if (messageHandler != null) {
                Message message = Message.obtain();
                message.what = type;
                message.obj = json;

                messageHandler.sendMessage(message);
            }
        }
    };

    /**
     * Time of the last page refresh caused by a progress event. handleDocumentEvent uses it to
     * refresh at most once every 200 ms.
     */
    private long lastProgressTime;

    /**
     * Builds the window and view model, then opens the book only after the storage permission
     * result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CReader.get().getCallback().statisticalAnalysis();

        // Must come before setContentView, because window features cannot be requested after the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs before the view model exists, so the night check inside yields false here.
        // onWindowFocusChanged calls it again later with real settings.
        initStatusBar();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_reader_activity_epub);

        messageHandler = new MessageHandler(this);

        viewModel = ViewModelProviders.of(this).get(EpubViewModel.class);

        RxPermissions rxPermission = new RxPermissions(this);

        // Subscribes to the result stream for WRITE_EXTERNAL_STORAGE; on a result with b true the
        // book is opened, otherwise a short toast is shown.
        rxPermission.f(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        // The isFinishing checks stop the result from opening a book or showing a
                        // toast on an activity that is already closing.
                        if (permission.b) {
                            if (!isFinishing()) {
                                openBook();
                            }
                        } else {
                            if (!isFinishing()) {
                                Toast.makeText(EpubActivity.this, "获取\"存储空间\"权限失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Night mode, style 3, is detected only when the view model, session and settings all exist.
     * Otherwise the status bar is set up for a light theme.
     */
    private void initStatusBar() {
        boolean isNightTheme = viewModel != null && viewModel.getViewState() != null
                && viewModel.getViewState().getSettings() != null
                && viewModel.getViewState().getSettings().getBackgroundStyle() == 3;

        DeviceUtil.setTransparentStatusBar(this, false, isNightTheme);
    }

    /**
     * Wires the views and gesture controller. On a first open it resolves the book, closes any
     * previous native document and starts the preference chain. When the retained session already
     * has a book, it only re-attaches observers.
     */
    private void openBook() {
        initViews();

        viewModel.setIdleListener(viewModelCallback);

        markGestureController = new MarkSelectionController(viewModel);
        markGestureController.setMagnifier(floatView);
        markGestureController.addListener(markCallback);

        // A session without a book means this is a fresh start rather than a recreation with a
        // retained view model.
        if (viewModel.getViewState().getBook() == null) {
            CBook book = null;

            Uri uri = getIntent().getData();

            if (uri != null) {
                String path = UriUtil.getPath(this, uri);

                if (path != null) {
                    // The extension is taken from the last dot, including the dot, so
                    // "/books/a.epub" passes ".epub" to BookFormat.get. A path without a dot
                    // leaves book null, which leads to the missing-file toast below.
                    int index = path.lastIndexOf(".");

                    if (index >= 0) {
                        BookFormat format = BookFormat.get(path.substring(index));

                        // Only EPUB, TXT and PDZX formats are accepted. Any other recognised or
                        // unrecognised extension shows a short toast and closes the screen.
                        if (format != null && (format.isEpub() || format.isTxt() || format.isPdzx())) {
                            book = new CBook();
                            book.setFormat(format);
                            book.setPath(path);
                            book.setTitle(uri.getLastPathSegment());
                        } else {
                            Toast.makeText(EpubActivity.this, "此格式暂不支持", Toast.LENGTH_SHORT).show();

                            finish();

                            return;
                        }
                    }
                }
            } else {
                // Without a URI, the book must come in the "cBook" parcelable extra.
                book = getIntent().getParcelableExtra("cBook");
            }

            // The book is stored even when null; the check that follows then finishes the
            // activity.
            viewModel.getViewState().setBook(book);

            if (book == null || book.getPath() == null) {
                Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();

                finish();

                return;
            }

            // EpubDocument is a single shared instance, so a document left open elsewhere is
            // closed first. If closing fails, the activity gives up.
            if (!closeDocumentSafely()) {
                finish();

                return;
            }

            // Observers and the event listener are attached before the preference chain so that no
            // emission or event from the open is missed.
            observeViewModel();

            EpubDocument.get().setOnEventListener(eventListener);

            observePreference();
        } else {
            observeViewModel();

            EpubDocument.get().setOnEventListener(eventListener);
        }

        // The debug button is found and wired but hidden.
        debugButton = findViewById(R.id.btn_debug);
        debugButton.setVisibility(View.GONE);
        debugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeholderAction();
            }
        });
    }

    /**
     * Finds and configures every view and registers the settings listeners. openBook must call
     * this before creating the mark controller or observing anything.
     */
    protected void initViews() {
        activityHandler = new ActivityHandler(this);

        pullDownBookMarksView = findViewById(R.id.dropdown_bookmark_view);
        headerContainer = findViewById(R.id.headerContentContainer);
        headTipsView = findViewById(R.id.headTipsTv);
        markIconView = findViewById(R.id.markIconIv);

        pullDownBookMarksView.setOnScrollChangedListener(pullDownCallback);

        floatView = findViewById(R.id.floatView);

        drawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so the drawer cannot be swiped open; showDrawer and hideDrawer flip the
        // lock with the drawer state.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(drawerListener);
        drawerLayout.setOnTouchListener(touchListener);

        pageContainer = findViewById(R.id.page_container);

        toolbar = findViewById(R.id.toolbar);
        placeHolderView = findViewById(R.id.place_holder_view);
        leftButton = ((ImageButton) toolbar.findViewById(R.id.ib_left));
        leftButton.setOnClickListener(clickListener);
        titleView = ((TextView) toolbar.findViewById(R.id.tv_title));
        titleView.setVisibility(View.GONE);
        rightButton = ((ImageButton) toolbar.findViewById(R.id.ib_right));
        rightButton.setOnClickListener(clickListener);

        bottomBar = findViewById(R.id.bottom_bar);
        // Each panel that draws with reader colours is added as a settings listener so that a
        // committed style change restyles it.
        addSettingsListener(bottomBar.getOnSettingsChangedListener());
        bottomBar.setBottomBarCallback(bottomBarCallback);

        naviView = findViewById(R.id.navigation_view);
        naviView.setNavigationViewCallback(naviCallback);
        addSettingsListener(naviView.getOnSettingsChangedListener());
        addSettingsListener(naviView.getCatalogView().getOnSettingsChangedListener());
        addSettingsListener(naviView.getBookmarkView().getOnSettingsChangedListener());
        addSettingsListener(naviView.getDashView().getOnSettingsChangedListener());
        naviView.getCatalogView().setCatalogViewCallback(catalogCallback);
        naviView.getDashView().setOnDashViewCallBack(dashCallback);
        naviView.getBookmarkView().setBookmarkViewCallback(bookmarkCallback);

        // Both drawer lists learn about resolved or failed bookmark page numbers through these
        // callbacks.
        pageNumberCallbacks.add(naviView.getBookmarkView().getCalcPageNumberCallback());
        pageNumberCallbacks.add(naviView.getDashView().getCalcPageNumberCallback());

        documentPager = findViewById(R.id.document_pager);
        documentPager.setOnSizeChangedListener(sizeChangedListener);

        // Pages run horizontally in portrait; onConfigurationChanged switches the orientation.
        // PagerLayoutManager also allows scrolling to be turned off during text selection.
        documentPager.setLayoutManager(new PagerLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        documentPager.setHasFixedSize(true);

        // The snap helper makes the list settle on a whole page after a fling or drag, so it
        // behaves like a pager.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(documentPager);

        // Keeps at most one detached page view cached, which limits how many page bitmaps stay
        // bound off screen.
        documentPager.setItemViewCacheSize(1);

        pageAdapter = new EpubPageAdapter(this);
        pageAdapter.setReader(viewModel.getViewState());
        pageAdapter.setListener(pageViewCallback);

        documentPager.setAdapter(pageAdapter);

        documentPager.addOnScrollListener(scrollListener);

        // Zero durations and no change animation make a page swap in place when its bitmap
        // arrives, instead of cross-fading.
        documentPager.getItemAnimator().setAddDuration(0);
        documentPager.getItemAnimator().setChangeDuration(0);
        documentPager.getItemAnimator().setMoveDuration(0);
        documentPager.getItemAnimator().setRemoveDuration(0);

        RecyclerView.ItemAnimator itemAnimator = documentPager.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Visible until pages exist; updateEmptyCover hides it once the adapter has items.
        emptyCover = findViewById(R.id.empty_cover);
        emptyCover.setVisibility(View.VISIBLE);
        emptyCover.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.pb_loading);
        loadingView.setVisibility(View.GONE);

        messageView = findViewById(R.id.tv_message);
        messageView.setVisibility(View.GONE);

        {
            // On Marshmallow and later, the placeholder takes the status bar's height so the
            // toolbar sits below it. The bottom bar is padded by the navigation bar height when
            // the device has one.
            if (DeviceUtil.isMarshmallowOrLater()) {
                int statusBarHeight = DeviceUtil.getStatusBarHeight(this);

                ViewGroup.LayoutParams layoutParams = placeHolderView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                }

                layoutParams.height = statusBarHeight;
                placeHolderView.setLayoutParams(layoutParams);

                if (DeviceUtil.hasNavigationBar(this)) {
                    int navigationBarHeight = DeviceUtil.getNavigationBarHeight(this);

                    bottomBar.setPlaceHolderViewHeight(navigationBarHeight);
                }
            }
        }

        // Both bars start hidden; ToolbarController shows and hides them together.
        toolbar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        toolbarController = new ToolbarController(this, toolbar, bottomBar);
        toolbarController.setCallback(new ToolbarController.ToolbarCallback() {
            @Override
            public boolean isNightMode() {
                return viewModel != null && viewModel.getViewState().getSettings() != null &&
                        viewModel.getViewState().getSettings().getBackgroundStyle() == 3;
            }
        });

        // Registered last, so in a settings broadcast the toolbar restyles after the bottom bar
        // and drawer panels.
        addSettingsListener(toolbarSettingsListener);
    }

    /**
     * First step of the startup chain. The observer detaches on its first emission, whatever the
     * value, and moves on to applyPreference.
     */
    private void observePreference() {
        final MediatorLiveData<Preference> liveData = viewModel.loadPreference(CReader.get().getCallback().getUserId());
        liveData.observe(EpubActivity.this, new Observer<Preference>() {
            @Override
            public void onChanged(@Nullable Preference preference) {
                onPreferenceLoaded(preference);
            }

            public void onPreferenceLoaded(@Nullable Preference preference) {
                liveData.removeObserver(this);

                applyPreference(preference);
            }
        });
    }


    /**
     * Builds the initial committed settings from the stored preference, or from defaults when
     * there is none, clears any pending change and broadcasts the settings before the display
     * settings are loaded.
     */
    protected void applyPreference(Preference preference) {
        final ReaderSession session = viewModel.getViewState();

        session.setPreference(preference);

        String fontIdZh = null;
        String fontIdEn = null;

        // Defaults used when no preference is stored: style 0, the default font size, and
        // brightness 60 unless the system brightness can be read.
        int styleValue = 0;
        int textLevel = FontUtil.getDefaultFontSize();

        int brightness = 60;

        // System brightness runs 0 to 255 and is scaled to 0 to 100, so 153 becomes 60. If the
        // read fails, the default stays at 60.
        try {
            brightness = (int) (Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) / 255f * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored preference replaces every default, including the system brightness.
        if (preference != null) {
            styleValue = preference.getStyle();
            textLevel = preference.getTextLevel();

            fontIdZh = preference.getFontId_ZH();
            fontIdEn = preference.getFontId_EN();

            brightness = preference.getBrightness();
        }

        ReaderSettings settings = new ReaderSettings();
        settings.setFontIdZh(fontIdZh);
        settings.setFontIdEn(fontIdEn);
        settings.setBackgroundStyle(styleValue);
        settings.setTextColor(ReaderSettings.getTextColor(getApplicationContext(), settings.getBackgroundStyle()));
        settings.setBackgroundColor(ReaderSettings.getBackgroundColor(getApplicationContext(), settings.getBackgroundStyle()));
        settings.setTextLevel(textLevel);
        settings.setBrightness(brightness);

        settings.setDensity(EpubActivity.this.getResources().getDisplayMetrics().density);

        // Taken from the pager as it is now. sizeChangedListener corrects it later through the
        // pending-settings path once the document is open.
        settings.setWidth(documentPager.getWidth());
        settings.setHeight(documentPager.getHeight());

        {
            // The Rect holds the text area bounds rather than four insets. Left and top are the
            // insets; right and bottom are the width and height minus their insets. For example,
            // width 1080 with a right inset of 40 gives right = 1040.
            int left = (int) (getResources().getDimension(R.dimen.lib_reader_page_padding_left));
            int top = (int) (getResources().getDimension(R.dimen.lib_reader_page_padding_top));
            int right = settings.getWidth() - (int) getResources().getDimension(R.dimen.lib_reader_page_padding_right);
            int bottom = settings.getHeight() - (int) getResources().getDimension(R.dimen.lib_reader_page_padding_bottom);

            Rect padding = new Rect(left, top, right, bottom);

            settings.setPadding(padding);
        }

        // This is a direct commit. A pending change left from an earlier open is discarded.
        session.setSettings(settings);
        session.setPendingSettings(null);

        notifySettingsChanged(viewModel.getViewState().getSettings());

        observeDocument();
    }

    /**
     * Second step of the chain: loads display settings. Success moves on to the reading record; an
     * error detaches and shows the message in place of the pages. Loading emissions are ignored.
     */
    private void observeDocument() {
        final MediatorLiveData<Resource2<Boolean>> liveData = viewModel.loadDisplaySettings();
        liveData.observe(EpubActivity.this, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> resource) {
                onDocumentStatus(resource);
            }

            public void onDocumentStatus(@Nullable Resource2<Boolean> resource) {
                if (resource.isSuccess()) {
                    liveData.removeObserver(this);

                    observeReadingRecord();
                } else if (resource.isError()) {
                    liveData.removeObserver(this);

                    Log.i(LOG_TAG, "init document failed, message : " + resource.getMessage());

                    loadingView.setVisibility(View.GONE);
                    messageView.setText(resource.getMessage());
                    messageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Third step: loads this user's reading record for the book and passes it, possibly null, to
     * applyReadingRecord.
     */
    private void observeReadingRecord() {
        final CBook cBook = viewModel.getViewState().getBook();

        final MediatorLiveData<ReadingRecord> liveData = viewModel.loadReadingRecord(CReader.get().getCallback().getUserId(),
                cBook.getId());
        liveData.observe(EpubActivity.this, new Observer<ReadingRecord>() {
            @Override
            public void onChanged(@Nullable ReadingRecord readingRecord) {
                onReadingRecordLoaded(readingRecord);
            }

            public void onReadingRecordLoaded(@Nullable ReadingRecord readingRecord) {
                liveData.removeObserver(this);

                applyReadingRecord(readingRecord);
            }
        });
    }

    /**
     * Listeners that are already present are skipped, so initViews can register shared panels
     * without double calls.
     */
    public void addSettingsListener(OnSettingsChangedListener listener) {
        if (!settingsListeners.contains(listener)) {
            settingsListeners.add(listener);
        }
    }

    /**
     * Listeners run in registration order; null entries are skipped.
     */
    public void notifySettingsChanged(ReaderSettings settings) {
        for (OnSettingsChangedListener listener : settingsListeners) {
            if (listener != null) {
                listener.onSettingsChanged(settings);
            }
        }
    }

    /**
     * The guide is shown until something sets the guide flag to a value other than 0. It opens
     * with no transition animation.
     */
    private void showGuideIfNeeded() {
        if (LocalIdUtil.getGuideFlag(EpubActivity.this) == 0) {
            Intent intent = new Intent(EpubActivity.this, GuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Relocking after closing keeps the drawer from being swiped open again.
     */
    private void hideDrawer() {
        drawerLayout.closeDrawers();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Locked open so the drawer can only be closed through hideDrawer, for example by the
     * navigation button or a touch.
     */
    private void showDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    /**
     * Catches Throwable rather than Exception, so errors thrown from the native document layer are
     * also reported as false instead of crashing. finish() calls it again on the way out.
     */
    private boolean closeDocumentSafely() {
        try {
            Log.i(LOG_TAG, "close document");

            EpubDocument.get().closeDocument();

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Connects the four view model streams to their observers: BookMarks list, page-mark list,
     * page-mark version sync and bookmark version sync.
     */
    private void observeViewModel() {
        viewModel.getChapterData().observe(EpubActivity.this, bookmarkObserver);
        viewModel.getBookmarkData().observe(EpubActivity.this, pageMarkObserver);
        viewModel.getPageData().observe(EpubActivity.this, pageMarkSyncObserver);
        viewModel.getSettingsData().observe(EpubActivity.this, bookmarkSyncObserver);
    }


    /**
     * Fourth step: seeds the last reading position from the record, then opens the document and
     * handles its loading, success and error states.
     */
    private void applyReadingRecord(ReadingRecord readingRecord) {
        final ReaderSession session = viewModel.getViewState();

        if (readingRecord != null) {
            String mark = readingRecord.getMark();

            // The stored mark is a JSON-encoded Bookmark; an empty mark leaves the session's last
            // bookmark unchanged.
            if (!CollectionUtils.isEmpty(mark)) {
                Gson gson = new Gson();

                Bookmark bookmark = gson.fromJson(mark, Bookmark.class);

                session.setLastBookmark(bookmark);
            }
        }

        final MediatorLiveData<Resource2<Object[]>> liveData = viewModel.loadFontList();

        liveData.observe(EpubActivity.this, new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource2<Object[]> resource) {
                onDocumentOpened(resource);
            }

            public void onDocumentOpened(@Nullable Resource2<Object[]> resource) {
                // Loading shows the spinner and hides any earlier error message; the observer
                // stays attached for the final result.
                if (resource.isLoading()) {
                    Log.i(LOG_TAG, "open document, path : " + viewModel.getViewState().getBook().getPath());

                    loadingView.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.GONE);
                } else if (resource.isSuccess()) {
                    liveData.removeObserver(this);

                    // The session counts as locked once the open attempt has finished, with
                    // success or error. Size changes, style commits and the back button behave
                    // differently from this point.
                    session.setLocked(true);

                    Log.i(LOG_TAG, "open document success");

                    loadingView.setVisibility(View.GONE);

                    DocumentInfo documentInfo = (DocumentInfo) resource.getData()[0];
                    // data[1] replaces the bookmark restored from the reading record, so the
                    // opener decides the starting position.
                    Bookmark lastBookmark = (Bookmark) resource.getData()[1];

                    ReaderSession session = viewModel.getViewState();

                    CBook cBook = session.getBook();

                    session.setContents(documentInfo);
                    session.setLastBookmark(lastBookmark);

                    titleView.setText(cBook.getTitle());
                    // Paging range 0 to 0 until pagination completes; restoreDocumentPages sets
                    // the real range.
                    bottomBar.setPagingRange(0, 0);
                    bottomBar.updateFontName();

                    refreshPagesSafely();

                    naviView.getCatalogView().loadCatalogs();

                    // A change staged before the open finished takes priority and rebuilds the
                    // pages itself. Otherwise the saved position is shown at once.
                    if (viewModel.getViewState().hasSettings()) {
                        applySettings();
                    } else {
                        restoreBookmarkPosition();
                    }

                    // Version sync streams are only reloaded for a logged-in user; local bookmark
                    // and catalog lists are always reloaded.
                    if (LoginUtils.isLoggedIn()) {
                        viewModel.reloadPages();
                        viewModel.reloadSettings();
                    }

                    viewModel.reloadBookmarks();
                    viewModel.reloadCatalog();

                    // A document-complete event that arrived before the open finished sets dirty.
                    // It is replayed here by loading the document data now.
                    if (session.isDirty()) {
                        session.setDirty(false);

                        observeDocumentData();
                    }
                } else if (resource.isError()) {
                    liveData.removeObserver(this);

                    session.setLocked(true);

                    Log.i(LOG_TAG, "open document failed, message : " + resource.getMessage());

                    loadingView.setVisibility(View.GONE);
                    messageView.setText(resource.getMessage());
                    messageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The cover hides only when the adapter exists and has at least one page.
     */
    private void updateEmptyCover() {
        if (pageAdapter == null || pageAdapter.getItemCount() == 0) {
            emptyCover.setVisibility(View.VISIBLE);
        } else {
            emptyCover.setVisibility(View.GONE);
        }
    }

    /**
     * RecyclerView throws when notified while it computes layout, so the notification is posted to
     * run after the current pass.
     */
    private void refreshPages() {
        if (documentPager.isComputingLayout()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pageAdapter.notifyDataSetChanged();
                }
            });
        } else {
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions do not scroll, and updateMarksAt ignores them.
     */
    private void scrollToPage(int position, boolean smoothScroll) {
        if (position >= 0 && position < pageAdapter.getItemCount()) {
            if (smoothScroll) {
                documentPager.smoothScrollToPosition(position);
            } else {
                documentPager.scrollToPosition(position);
            }
        }
        updateMarksAt(position);
    }

    private void updateMarksAt(final int position) {
        // The 150 ms delay lets the scroll settle before the marks are read. A position outside
        // the adapter is ignored.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position < 0 || position >= pageAdapter.getItemCount()) {
                    return;
                }

                currentPosition = position;

                currentPage = pageAdapter.getPage(currentPosition).getData();

                BookMarks mark = PageBookMarkHelper.getInstance().findMark(currentPage, naviView.getBookmarkView().getMarkList());

                showMarks(mark);
            }
        }, 150);
    }

    /**
     * Shows the toolbar menu popup with a single add or delete action for the current page's
     * bookmark. The choice is fixed when the popup opens.
     */
    private void showBookmarkPopup() {
        final PageBookMarkHelper findBookMarkHelper = PageBookMarkHelper.getInstance();

        View view = LayoutInflater.from(this).inflate(R.layout.lib_reader_epub_bookmark_popupwindow, null);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background drawable is what lets setOutsideTouchable dismiss the popup on
        // touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

        TextView markTv = view.findViewById(R.id.markTv);

        final BookMarks currentMarkItem = findBookMarkHelper.findMark(currentPage,
                EpubActivity.this.naviView.getBookmarkView().getMarkList());

        if (currentMarkItem == null) {
            markTv.setText(getResources().getString(R.string.lib_reader_menu_add_bookmark));
        } else {
            markTv.setText(getResources().getString(R.string.lib_reader_menu_del_bookmark));

            // The book id is written to the found mark so that the deletion record carries it.
            currentMarkItem.setBookId(viewModel.getViewState().getBook().getId());
        }

        markTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting is a soft delete through operation DELETE, saved locally before any
                // upload, like the pull-down path.
                if (currentMarkItem != null) {
                    currentMarkItem.setOperation(BookMarks.OPERATION.DELETE.ordinal());

                    MarkDatabase.getInstance(EpubActivity.this).updateBookMarks(currentMarkItem);

                    ToastUtil.show(EpubActivity.this, getResources().getString(R.string.lib_reader_delete_success));

                    if (LoginUtils.canSync(viewModel)) {
                        BookMarkSyncManager.getInstance(EpubActivity.this).pushAndNotify(currentMarkItem,
                                activityHandler);
                    }

                } else {
                    // No current page means nothing to bookmark, and the popup stays open.
                    if (currentPage == null) {
                        return;
                    }

                    BookMarks markItem = new BookMarks();
                    markItem.setUuid(UuidUtil.newUuid());
                    markItem.setFileId(currentPage.getPageInfo().bookmark.fileId);
                    markItem.setBookId(viewModel.getViewState().getBook().getId());
                    markItem.setContent(findBookMarkHelper.getPageText(currentPage));
                    markItem.setContentId(currentPage.getPageInfo().bookmark.contentId);
                    markItem.setUserId(CReader.get().getUserPuid());
                    markItem.setCreateTime(System.currentTimeMillis());
                    markItem.setOffset(currentPage.getPageInfo().bookmark.offset);

                    MarkDatabase.getInstance(EpubActivity.this).saveBookMark(markItem);

                    ToastUtil.show(EpubActivity.this, getResources().getString(R.string.lib_reader_add_success));

                    if (LoginUtils.canSync(viewModel)) {
                        BookMarkSyncManager.getInstance(EpubActivity.this).pushAndNotify(markItem,
                                activityHandler);
                    }
                }

                // Reloading the catalog refreshes the bookmark lists and, through
                // bookmarkObserver, the page header.
                viewModel.reloadCatalog();

                popupWindow.dismiss();
            }
        });

        // Anchored to the top-right corner of the window, 70 dp down, so it appears under the menu
        // button.
        popupWindow.showAtLocation(rightButton, Gravity.RIGHT | Gravity.TOP, 0, DeviceUtil.dpToPx(this, 70));
    }

    /**
     * Stages new Chinese and English font ids using the same pending-settings pattern as the other
     * setting handlers. The change is committed only once the document is open.
     */
    public void updateFontSettings(String fontIdZh, String fontIdEn) {
        ReaderSession session = viewModel.getViewState();

        {
            ReaderSettings settings = session.getSettings();
            ReaderSettings pendingSettings = session.getPendingSettings();

            // CollectionUtils.isEqual compares the ids, so a null id and the current id can count
            // as a change.
            if (pendingSettings == null) {
                if (!CollectionUtils.isEqual(settings.getFontIdZh(), fontIdZh) ||
                        !CollectionUtils.isEqual(settings.getFontIdEn(), fontIdEn)) {
                    ReaderSettings newSettings = settings.copy();
                    newSettings.setFontIdZh(fontIdZh);
                    newSettings.setFontIdEn(fontIdEn);

                    session.setPendingSettings(newSettings);

                    if (session.isLocked()) {
                        applySettings();
                    }
                }
            } else {
                if (!CollectionUtils.isEqual(settings.getFontIdZh(), fontIdZh) ||
                        !CollectionUtils.isEqual(settings.getFontIdEn(), fontIdEn)) {
                    pendingSettings.setFontIdZh(fontIdZh);
                    pendingSettings.setFontIdEn(fontIdEn);
                }

                if (session.isLocked()) {
                    applySettings();
                }
            }
        }
    }

    /**
     * The current font id is passed so the font screen can mark it.
     */
    private void openFontSettings(String selectedFontId) {
        Intent intent = new Intent(this, FontSettingActivity.class);
        intent.putExtra("font_object_id", selectedFontId);

        startActivityForResult(intent, FONT_REQUEST_CODE);
    }

    /**
     * Commits the pending settings. It copies them into the session, clears or refreshes the
     * pages, and asks the view model to apply the style change in the document. When that
     * finishes, the pending change is cleared if nothing newer arrived; otherwise it runs again.
     */
    private void applySettings() {
        ReaderSession session = viewModel.getViewState();

        if (!session.hasSettings()) {
            return;
        }

        Log.i(LOG_TAG, "notify settings changed");

        // The drawer is closed first, because navigation inside it is blocked while settings are
        // pending.
        hideDrawer();

        // With page or chapter loads still in flight the commit waits. The idle listener or those
        // loads' results call it again.
        if (viewModel.getPendingCount() == 0) {
            Log.i(LOG_TAG, "notify settings changed execute");

            // Only one style change runs at a time. A newer pending change is picked up when the
            // running one finishes.
            if (settingsUpdating) {
                return;
            }

            settingsUpdating = true;

            ReaderSettings settingsOld = session.getSettings();
            ReaderSettings settingsNew = session.getPendingSettings();

            // The committed settings become a copy, so edits to the pending object made during the
            // async apply do not leak into them.
            session.setSettings(settingsNew.copy());

            // A layout-affecting change invalidates every page and page count. A colour-only
            // change keeps the page list and only drops the bitmaps so they redraw.
            boolean themeChanged = ReaderSettings.isLayoutChanged(settingsOld, settingsNew);

            if (themeChanged) {
                session.setPaginated(false);
                session.setReady(false);

                session.setStyle(DocumentEvent.empty());

                session.getContents().resetPageCounts();

                // A page number of 0 marks the last position as unresolved, so it is looked up
                // again after repagination.
                Bookmark lastBookmark = session.getLastBookmark();
                if (lastBookmark != null) {
                    lastBookmark.pageNumber = 0;
                }

                currentPage = null;

                selectedCatalog = null;
                selectedBookmark = null;

                session.clearBookmarks();

                bottomBar.resetPaging();

                // Inside a layout pass, the empty list is posted with a full notify. Otherwise the
                // removal uses the old count; for example 120 pages give notifyItemRangeRemoved(0,
                // 120).
                if (documentPager.isComputingLayout()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageAdapter.setPages(new ArrayList<Resource2<EpubPage>>());
                            pageAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    int itemCount = pageAdapter.getItemCount();

                    pageAdapter.setPages(new ArrayList<Resource2<EpubPage>>());
                    pageAdapter.notifyItemRangeRemoved(0, itemCount);
                }

                updateEmptyCover();
            } else {
                // Bitmaps are detached from their pages before being recycled, so no page keeps a
                // reference to a recycled bitmap. Redrawing happens when each page is bound again.
                for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                    EpubPage page = pageAdapter.getPage(i).getData();
                    Bitmap bitmap = page.getBitmap();
                    page.setBitmap((Bitmap) null);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }

                refreshPages();
            }

            // Both setting objects are passed as copies; the result echoes them back in data[0]
            // and data[1] for comparison.
            final MediatorLiveData<Resource2<Object[]>> liveData = viewModel.loadStyleChange(settingsOld.copy(), settingsNew.copy());
            liveData.observe(EpubActivity.this, new Observer<Resource2<Object[]>>() {
                @Override
                public void onChanged(@Nullable Resource2<Object[]> resource) {
                    onStyleChangeResult(resource);
                }

                public void onStyleChangeResult(@Nullable Resource2<Object[]> resource) {
                    if (resource.isSuccess()) {
                        Log.i(LOG_TAG, "update settings complete");

                        settingsUpdating = false;

                        liveData.removeObserver(this);

                        ReaderSession session = viewModel.getViewState();

                        ReaderSettings readerSettingOld = (ReaderSettings) resource.getData()[0];
                        ReaderSettings readerSettingNew = (ReaderSettings) resource.getData()[1];
                        // data[2] is a chapter re-laid out during the change. It replaces the
                        // session's entry at its index only when that index is inside the file
                        // list.
                        EpubFile epubFile = (EpubFile) resource.getData()[2];
                        Bookmark bookmark = (Bookmark) resource.getData()[3];

                        setHeaderTheme(session.getSettings().getBackgroundStyle());

                        DocumentInfo documentInfo = session.getContents();
                        if (epubFile != null && documentInfo != null) {
                            if (documentInfo.getFiles() != null && documentInfo.getFiles().size() > epubFile.getIndex()) {
                                session.getContents().getFiles().set(epubFile.getIndex(), epubFile);
                            }
                        }

                        if (bookmark != null) {
                            viewModel.addBookmark(bookmark);
                        }

                        // equals decides whether the user changed anything while the style change
                        // ran. A match clears the pending state, broadcasts and saves the
                        // preference. Any difference starts another commit with the newer values.
                        ReaderSettings currentSettings = session.getPendingSettings();
                        if (readerSettingNew.equals(currentSettings)) {
                            session.setPendingSettings(null);

                            notifySettingsChanged(currentSettings);

                            viewModel.savePreference();

                            boolean themeChanged = ReaderSettings.isLayoutChanged(readerSettingOld, readerSettingNew);

                            // After a layout change the whole document is paginated again; this
                            // rebuilds the full page list once page counts arrive.
                            if (themeChanged) {
                                Log.i(LOG_TAG, "update settings success 1");
                                observeDocumentData();
                            } else if (session.isPaginated()) {
                                Log.i(LOG_TAG, "update settings success 2");
                                refreshPages();
                            } else if (viewModel.getViewState().getStyle().isComplete()) {
                                Log.i(LOG_TAG, "update settings success 3");
                                observeDocumentData();
                            }
                        } else {
                            Log.i(LOG_TAG, "update settings continue");
                            applySettings();
                        }
                    } else if (resource.isError()) {
                        Log.i(LOG_TAG, "update settings failed");

                        settingsUpdating = false;

                        liveData.removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Loads the page count for one chapter while the book is still unpaginated. Nothing is started
     * while settings are pending, and a null LiveData leaves nothing to observe.
     */
    private void loadPageCount(EpubFile epubFile) {
        if (viewModel.getViewState().hasSettings()) {
            return;
        }

        final MediatorLiveData<Resource2<EpubFile>> liveData = viewModel.loadChapter(epubFile);

        if (liveData != null) {
            liveData.observe(EpubActivity.this, new Observer<Resource2<EpubFile>>() {
                @Override
                public void onChanged(@Nullable Resource2<EpubFile> resource) {
                    onPageCountResult(resource);
                }

                public void onPageCountResult(@Nullable Resource2<EpubFile> resource) {
                    // The file is read before the state check, so error results must also carry
                    // the EpubFile.
                    EpubFile epubFile = resource.getData();

                    if (resource.isSuccess()) {
                        liveData.removeObserver(this);

                        Log.i(LOG_TAG, "load page count by file success, file id = " + epubFile.getIndex() + " page count = " + epubFile.getPageCount());

                        onPageCountReady(resource);
                    } else if (resource.isError()) {
                        liveData.removeObserver(this);

                        Log.i(LOG_TAG, "load page count by file failed, file id = " + epubFile.getIndex());

                        onPageCountLoaded(resource);
                    }
                }
            });
        }
    }

    /**
     * Error path for a chapter's page count, deferred past any layout pass.
     */
    private void onPageCountLoaded(final Resource2<EpubFile> resource) {
        if (documentPager.isComputingLayout()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyPageCount(resource);
                }
            });
        } else {
            applyPageCount(resource);
        }
    }

    /**
     * Clears the chapter's pending mark and marks its FILE placeholder in the adapter as an error,
     * so the page view can show the failure.
     */
    private void applyPageCount(Resource2<EpubFile> resource) {
        EpubFile epubFile = resource.getData();

        viewModel.removePendingIndex(epubFile.getIndex());

        // If native layout has completed meanwhile, the full document data is loaded anyway.
        if (viewModel.getViewState().getStyle().isComplete()) {
            observeDocumentData();
        }

        // Only the first FILE placeholder for that chapter is replaced.
        for (int i = 0; i < pageAdapter.getItemCount(); i++) {
            EpubPage page = pageAdapter.getPage(i).getData();
            if (page.getType() == PageType.FILE && page.getFile().getIndex() == epubFile.getIndex()) {
                Resource2<EpubPage> replaceResource = Resource2.error(resource.getMessage(), page);

                pageAdapter.replacePage(i, replaceResource);
                pageAdapter.notifyItemChanged(i);

                break;
            }
        }
    }

    private void onPageCountReady(final Resource2<EpubFile> resource) {
        // Like the other deferrals, this checks isComputingLayout.
        if (documentPager.isComputingLayout()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyPageCountReady(resource);
                }
            });
        } else {
            applyPageCountReady(resource);
        }
    }

    /**
     * Stores the chapter's page count in the session, then rebuilds the page list around the
     * current target. The rebuild picks up a selected bookmark waiting on this chapter.
     */
    private void applyPageCountReady(Resource2<EpubFile> resource) {
        EpubFile epubFile = resource.getData();

        viewModel.removePendingIndex(epubFile.getIndex());

        if (viewModel.getViewState().getStyle().isComplete()) {
            observeDocumentData();
        }

        // setPageCount is keyed by the file's index, so the count goes to the matching chapter in
        // the session contents.
        viewModel.getViewState().getContents().setPageCount(epubFile.getIndex(), epubFile.getPageCount());

        // A paginated book rebuilds the full flat list; otherwise restoreBookmarkPosition builds
        // the window around the target.
        if (viewModel.getViewState().isPaginated()) {
            restoreDocumentPages();
        } else {
            restoreBookmarkPosition();
        }
    }

    /**
     * Renders one page through the view model. It is skipped while settings are pending, and a
     * null LiveData leaves nothing to observe.
     */
    private void loadPage(EpubPage page) {
        if (viewModel.getViewState().hasSettings()) {
            return;
        }

        final MediatorLiveData<Resource2<EpubPage>> liveData = viewModel.loadPage(page);

        if (liveData != null) {
            liveData.observe(EpubActivity.this, new Observer<Resource2<EpubPage>>() {
                @Override
                public void onChanged(@Nullable Resource2<EpubPage> resource) {
                    onPageResult(resource);
                }

                public void onPageResult(@Nullable Resource2<EpubPage> resource) {
                    EpubPage epubPage = resource.getData();

                    if (resource.isSuccess()) {
                        liveData.removeObserver(this);
                        Log.i(LOG_TAG, String.format("load page success, file id = %d page number = %d", epubPage.getFile().getIndex(), epubPage.getPageNumber()));

                        onPageLoaded(resource);

                        // Each completed page load triggers the next preload, so the pages around
                        // the visible one are rendered one at a time rather than in a burst.
                        preloadAroundVisible();
                    } else if (resource.isError()) {
                        liveData.removeObserver(this);
                        Log.i(LOG_TAG, String.format("load page failed, file id = %d page number = %d", epubPage.getFile().getIndex(), epubPage.getPageNumber()));

                        onPageLoadError(resource);
                    }
                }
            });
        }
    }

    /**
     * Error path for a page render, deferred past any layout pass.
     */
    private void onPageLoadError(final Resource2<EpubPage> resource) {
        if (documentPager.isComputingLayout()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyPageLoadError(resource);
                }
            });
        } else {
            applyPageLoadError(resource);
        }
    }

    /**
     * Clears the page's pending request, then either gives way to pending settings or marks the
     * matching adapter page as an error.
     */
    private void applyPageLoadError(Resource2<EpubPage> resource) {
        EpubPage epubPage = resource.getData();

        viewModel.removePendingPage(new PageLoadRequest(epubPage.getFile().getIndex(), epubPage.getPageNumber()));

        // A pending settings change may be waiting for this load to finish, so it is retried here.
        if (viewModel.getViewState().hasSettings()) {
            applySettings();

            return;
        }

        for (int i = 0; i < pageAdapter.getItemCount(); i++) {
            EpubPage page = pageAdapter.getPage(i).getData();
            if (page.getFile().getIndex() == epubPage.getFile().getIndex() && page.getPageNumber() == epubPage.getPageNumber()) {
                Resource2<EpubPage> replaceResource = Resource2.error(resource.getMessage(), page);

                pageAdapter.replacePage(i, replaceResource);
                pageAdapter.notifyItemChanged(i);

                break;
            }
        }
    }

    /**
     * Success path for a page render, deferred past any layout pass.
     */
    private void onPageLoaded(final Resource2<EpubPage> resource) {
        if (documentPager.isComputingLayout()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyPageLoaded(resource);
                }
            });
        } else {
            applyPageLoaded(resource);
        }
    }

    /**
     * Copies the rendered page info and bitmap into the adapter's own page object, found by file
     * index and page number, and rebinds that item.
     */
    private void applyPageLoaded(Resource2<EpubPage> resource) {
        EpubPage epubPage = resource.getData();

        viewModel.removePendingPage(new PageLoadRequest(epubPage.getFile().getIndex(), epubPage.getPageNumber()));

        ReaderSession session = viewModel.getViewState();

        // When the rendered page is the current page, its bookmark is recorded, because onScrolled
        // saw it before its PageInfo existed.
        if (currentPage != null && currentPage.getFile().getIndex() == epubPage.getFile().getIndex() && currentPage.getPageNumber() == epubPage.getPageNumber()) {
            PageInfo pageInfo = epubPage.getPageInfo();

            if (pageInfo.bookmark != null) {

                viewModel.addBookmark(pageInfo.bookmark);
            }
        }

        // With settings pending, the bitmap is not attached; the rebuild after the commit renders
        // again.
        if (session.hasSettings()) {
            applySettings();

            return;
        }

        for (int i = 0; i < pageAdapter.getItemCount(); i++) {
            EpubPage page = pageAdapter.getPage(i).getData();
            if (page.getFile().getIndex() == epubPage.getFile().getIndex() && page.getPageNumber() == epubPage.getPageNumber()) {
                page.setPageInfo(epubPage.getPageInfo());
                page.setBitmap(epubPage.getBitmap());

                Resource2<EpubPage> replaceResource = Resource2.success(page);

                pageAdapter.replacePage(i, replaceResource);
                pageAdapter.notifyItemChanged(i);

                break;
            }
        }
    }

    /**
     * Posted so it runs after the adapter update. It starts at most one load: the visible page
     * first, then the next, then the previous. Later calls continue the chain.
     */
    private void preloadAroundVisible() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) (documentPager.getLayoutManager());
                int position = layoutManager.findFirstVisibleItemPosition();
                if (position != -1 && position < pageAdapter.getItemCount()) {
                    Resource2<EpubPage> visibleResource = pageAdapter.getPage(position);
                    EpubPage visiblePage = visibleResource.getData();

                    // A load has started, so the neighbours wait for the next round.
                    if (ensurePageLoaded(visiblePage)) {
                        return;
                    }

                    if (position + 1 < pageAdapter.getItemCount()) {
                        Resource2<EpubPage> nextResource = pageAdapter.getPage(position + 1);
                        EpubPage nextPage = nextResource.getData();

                        if (ensurePageLoaded(nextPage)) {
                            return;
                        }
                    }

                    if (position - 1 >= 0 && position - 1 < pageAdapter.getItemCount()) {
                        Resource2<EpubPage> prevResource = pageAdapter.getPage(position - 1);
                        EpubPage prevPage = prevResource.getData();

                        ensurePageLoaded(prevPage);
                    }
                }
            }
        });
    }

    /**
     * Returns true when it started a load. FILE placeholders get a page-count load and pages
     * without a live bitmap get a render. A page with a live bitmap returns false.
     */
    private boolean ensurePageLoaded(EpubPage epubPage) {
        if (epubPage.getType() == PageType.FILE) {
            loadPageCount(epubPage.getFile());

            return true;
        }

        if (epubPage.getBitmap() == null || epubPage.getBitmap().isRecycled()) {
            loadPage(epubPage);

            return true;
        }

        return false;
    }

    private void restorePosition() {
        if (documentPager.isComputingLayout()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    restoreBookmarkPosition();
                }
            });
        } else {
            restoreBookmarkPosition();
        }
    }

    /**
     * Builds the adapter list for an unpaginated book. The list holds the target chapter,
     * contiguous already-paginated chapters on either side, and the neighbouring FILE
     * placeholders, then scrolls to the target page. Exceptions are printed and swallowed.
     */
    private void restoreBookmarkPosition() {
        try {
            List<Resource2<EpubPage>> pages = new ArrayList<>();

            Bookmark bookmark = null;

            ReaderSession session = viewModel.getViewState();
            DocumentInfo documentInfo = session.getContents();

            // A selected bookmark is used only if its chapter is already paginated (first page is
            // PAGE) and its 1-based page number fits. It is consumed here, so the selection is
            // cleared.
            if (selectedBookmark != null && selectedBookmark.pageNumber > 0) {
                EpubFile chapter = documentInfo.getFiles().get(selectedBookmark.fileId);

                EpubPage page = chapter.getPages().get(0);
                if (page.getType() == PageType.PAGE) {
                    if (selectedBookmark.pageNumber <= chapter.getPages().size()) {
                        bookmark = selectedBookmark;

                        selectedCatalog = null;
                        selectedBookmark = null;
                    }
                }
            }

            // Without a usable selection, the last reading position is the target.
            if (bookmark == null) {
                bookmark = session.getLastBookmark();
            }

            int position = -1;
            EpubPage bookPage = null;

            // Looks for the target page among the items the adapter already holds, so the current
            // position can be kept.
            for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                Resource2<EpubPage> pageResource = pageAdapter.getPage(i);
                EpubPage page = pageResource.getData();
                if (page.getFile().getIndex() == bookmark.fileId && page.getType() == PageType.PAGE &&
                        page.getPageNumber() == bookmark.pageNumber) {
                    position = i;
                    bookPage = page;

                    break;
                }
            }

            EpubPage epubPage = bookPage;

            // No files means no pages; the target then stays as found above, possibly null.
            if (!documentInfo.getFiles().isEmpty()) {
                if (bookPage == null) {
                    EpubFile chapter = session.getContents().getFiles().get(bookmark.fileId);

                    // Page numbers are 1-based, so page 3 is at list index 2.
                    epubPage = chapter.getPages().get(bookmark.pageNumber - 1);
                } else {
                    EpubFile chapter = documentInfo.getFiles().get(bookPage.getFile().getIndex());

                    List<EpubPage> chapterPages = chapter.getPages();

                    if (bookPage.getType() == PageType.FILE) {
                        EpubPage nextPage = null;
                        if (position + 1 < pageAdapter.getItemCount()) {
                            Resource2<EpubPage> nextPageResource = pageAdapter.getPage(position + 1);
                            nextPage = nextPageResource.getData();
                        }

                        if (nextPage != null && nextPage.getType() == PageType.PAGE) {
                            epubPage = chapterPages.get(chapterPages.size() - 1);
                        } else {
                            epubPage = chapterPages.get(0);
                        }
                    } else {
                        // If the chapter has been reset to a single FILE placeholder, that
                        // placeholder becomes the target.
                        if (chapterPages.get(0).getType() == PageType.FILE) {
                            epubPage = chapterPages.get(0);
                        } else {
                            // Otherwise the same page number is looked up in the chapter's current
                            // pages, falling back to its first page.
                            boolean found = false;

                            for (EpubPage tempPage : chapterPages) {
                                if (tempPage.getPageNumber() == bookPage.getPageNumber()) {
                                    found = true;
                                    epubPage = tempPage;

                                    break;
                                }
                            }

                            if (!found) {
                                epubPage = chapterPages.get(0);
                            }
                        }
                    }
                }
            }

            if (epubPage != null) {
                List<Resource2<EpubPage>> prevPages = new ArrayList<>();
                if (epubPage.getType() == PageType.FILE) {
                    EpubPage fileStartPage = epubPage;
                    while (fileStartPage != null && fileStartPage.getType() != PageType.FILE) {
                        prevPages.clear();
                        if (fileStartPage.getFile().getIndex() - 1 >= 0) {
                            List<EpubPage> prevFilePages = documentInfo.getFiles().get(fileStartPage.getFile().getIndex() - 1).getPages();
                            for (EpubPage page : prevFilePages) {
                                prevPages.add(Resource2.create(page));
                            }

                            pages.addAll(0, prevPages);

                            fileStartPage = prevFilePages.get(prevFilePages.size() - 1);
                        } else {
                            fileStartPage = null;
                        }
                    }
                } else {
                    // Prepends earlier files one at a time, moving back by one file index each
                    // round. It stops after a file whose first page is a FILE placeholder, or
                    // after file 0.
                    EpubPage fileStartPage = epubPage;
                    do {
                        prevPages.clear();
                        if (fileStartPage.getFile().getIndex() - 1 >= 0) {
                            List<EpubPage> prevFilePages = documentInfo.getFiles().get(fileStartPage.getFile().getIndex() - 1).getPages();
                            for (EpubPage page : prevFilePages) {
                                prevPages.add(Resource2.create(page));
                            }

                            pages.addAll(0, prevPages);

                            fileStartPage = prevFilePages.get(prevFilePages.size() - 1);
                        } else {
                            fileStartPage = null;
                        }
                    } while (fileStartPage != null && !pages.isEmpty() && pages.get(0).getData().getType() != PageType.FILE);
                }

                // The target chapter's own pages follow the prepended ones.
                for (EpubPage chapterPage : epubPage.getFile().getPages()) {
                    Resource2<EpubPage> pageResource = Resource2.create(chapterPage);

                    pages.add(pageResource);
                }

                // The position is counted back from the list end. For example, 10 earlier pages
                // plus an 8-page chapter give 18 items, and page 3 maps to 18 - (8 - 3) - 1 = 12,
                // which is 10 + 2, when the chapter's page count equals its list size.
                if (pages.size() <= 1) {
                    position = 0;
                } else {
                    if (epubPage.getType() == PageType.FILE) {
                        position = pages.size() - 1;
                    } else {
                        position = pages.size() - (epubPage.getFile().getPageCount() - epubPage.getPageNumber()) - 1;
                    }
                }

                if (epubPage.getType() == PageType.FILE) {
                    EpubPage fileEndPage = epubPage;
                    while (fileEndPage != null && fileEndPage.getType() != PageType.FILE) {
                        if (fileEndPage.getFile().getIndex() + 1 < documentInfo.getFiles().size()) {
                            List<EpubPage> nextFilePages = documentInfo.getFiles().get(fileEndPage.getFile().getIndex() + 1).getPages();
                            for (EpubPage page : nextFilePages) {
                                pages.add(Resource2.create(page));
                            }

                            fileEndPage = nextFilePages.get(nextFilePages.size() - 1);
                        } else {
                            fileEndPage = null;
                        }
                    }
                } else {
                    // Appends later files in the same way until a file ending in a FILE
                    // placeholder has been added or the last file is reached.
                    EpubPage fileEndPage = epubPage;
                    do {
                        if (fileEndPage.getFile().getIndex() + 1 < documentInfo.getFiles().size()) {
                            List<EpubPage> nextFilePages = documentInfo.getFiles().get(fileEndPage.getFile().getIndex() + 1).getPages();
                            for (EpubPage page : nextFilePages) {
                                pages.add(Resource2.create(page));
                            }

                            fileEndPage = nextFilePages.get(nextFilePages.size() - 1);
                        } else {
                            fileEndPage = null;
                        }
                    } while (fileEndPage != null && !pages.isEmpty() && pages.get(pages.size() - 1).getData().getType() != PageType.FILE);
                }
            } else {
                position = 0;
            }

            // The whole list is replaced in one notify, so every visible view rebinds.
            pageAdapter.setPages(pages);
            pageAdapter.notifyDataSetChanged();

            // An out-of-range position falls back to 0. When the adapter has pages and the
            // position was not already 0, the mismatch is also logged and shown in a long toast
            // with the file id, page number and counts.
            if (position < 0 || position >= pageAdapter.getItemCount()) {
                if (position != 0 && pageAdapter.getItemCount() != 0) {
                    String message = "position error : 1 current page : file id = " + epubPage.getFile().getIndex() +
                            " page number = " + epubPage.getPageNumber() + " position = " + position + " adapter count = " +
                            pages.size();

                    Log.e(LOG_TAG, message);

                    Toast.makeText(EpubActivity.this, message, Toast.LENGTH_LONG).show();
                }

                position = 0;
            }

            // currentPage is only set when there are pages to show.
            if (pageAdapter.getItemCount() > 0) {
                documentPager.scrollToPosition(position);
                currentPage = pageAdapter.getPage(position).getData();
            }

            updateEmptyCover();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the bookmark of a catalog entry asynchronously. The result is stored on the entry
     * and navigation continues only if that entry is still the selection.
     */
    private void loadCatalogBookmark(Catalog catalog) {
        final MediatorLiveData<Resource2<Object[]>> liveData = viewModel.loadCatalog(catalog);

        liveData.observe(EpubActivity.this, new Observer<Resource2<Object[]>>() {
            public void onChanged(@Nullable Resource2<Object[]> resource) {
                onCatalogResult(resource);
            }

            public void onCatalogResult(@Nullable Resource2<Object[]> resource) {
                if (resource.isSuccess()) {
                    liveData.removeObserver(this);

                    ReaderSession session = viewModel.getViewState();

                    // Pending settings win, and the lookup result is dropped.
                    if (session.hasSettings()) {
                        applySettings();

                        return;
                    }

                    Catalog currentCatalog = (Catalog) resource.getData()[0];
                    Bookmark bookmark = (Bookmark) resource.getData()[1];

                    // Results whose file id is outside the document's files are ignored, and so
                    // are entries that gained a bookmark in the meantime.
                    if (bookmark.fileId >= 0 && bookmark.fileId < session.getContents().getFiles().size()) {
                        if (currentCatalog.bookmark == null) {
                            currentCatalog.bookmark = bookmark;

                            // The bookmark stays stored on the entry for later taps even when the
                            // user has moved on.
                            if (selectedCatalog == null || currentCatalog.index != selectedCatalog.index) {
                                return;
                            }

                            selectedBookmark = bookmark;

                            loadBookmark(currentCatalog.bookmark);
                        }
                    }
                } else if (resource.isError()) {
                    liveData.removeObserver(this);

                    Catalog currentCatalog = (Catalog) resource.getData()[0];

                    if (selectedCatalog == null || selectedCatalog.index != currentCatalog.index) {
                        return;
                    }

                    selectedCatalog = null;
                }
            }
        });
    }

    /**
     * Resolves a bookmark's page number. A bookmark the session already knows is answered at once
     * with the known number; otherwise the view model loads it, unless settings are pending.
     */
    private void loadBookmark(final Bookmark bookmark) {
        ReaderSession session = viewModel.getViewState();

        Bookmark validBookmark = session.findBookmark(bookmark);

        // The known bookmark supplies the number, but the caller's bookmark object is the one
        // passed on, so selection checks match it.
        if (validBookmark != null) {
            applyBookmarkLoaded(Resource2.success(new Object[]{bookmark, validBookmark.pageNumber}));

            return;
        }

        if (session.hasSettings()) {
            return;
        }

        final MediatorLiveData<Resource2<Object[]>> liveData = viewModel.loadBookmark(bookmark);

        if (liveData != null) {
            liveData.observe(EpubActivity.this, new Observer<Resource2<Object[]>>() {
                @Override
                public void onChanged(@Nullable Resource2<Object[]> resource) {
                    onBookmarkResult(resource);
                }

                public void onBookmarkResult(@Nullable Resource2<Object[]> resource) {
                    if (resource.isSuccess()) {
                        liveData.removeObserver(this);

                        applyBookmarkLoaded(resource);
                    } else if (resource.isError()) {
                        liveData.removeObserver(this);

                        applyBookmarkFailed(resource);
                    }
                }
            });
        }
    }

    /**
     * data[0] is the bookmark and data[1] its page number. The number is filled in only when
     * missing, the bookmark is recorded in the session, and navigation resumes if it is the
     * selected target.
     */
    private void applyBookmarkLoaded(Resource2<Object[]> resource) {
        Bookmark currentBookmark = (Bookmark) resource.getData()[0];

        viewModel.removeBookmark(currentBookmark);

        int pageNumber = (int) resource.getData()[1];

        // A bookmark that already has a positive page number keeps it.
        if (currentBookmark.pageNumber <= 0) {
            currentBookmark.pageNumber = pageNumber;
        }

        viewModel.getViewState().addBookmark(currentBookmark);

        if (selectedBookmark != null && selectedBookmark.location(currentBookmark)) {
            navigateToBookmark(selectedBookmark);
        }

        // Both drawer lists are told the resolved number even when no navigation follows.
        for (BookmarkChangeListener listener : pageNumberCallbacks) {
            if (listener != null) {
                listener.onPageNumberLoaded(currentBookmark);
            }
        }
    }

    /**
     * On failure the selection is dropped, if it matched, so a later result does not navigate, and
     * the lists are told the lookup failed.
     */
    private void applyBookmarkFailed(Resource2<Object[]> resource) {
        Bookmark currentBookmark = (Bookmark) resource.getData()[0];

        viewModel.removeBookmark(currentBookmark);

        if (selectedBookmark != null && selectedBookmark.location(currentBookmark)) {
            selectedBookmark = null;
            selectedCatalog = null;
        }

        for (BookmarkChangeListener listener : pageNumberCallbacks) {
            if (listener != null) {
                listener.onPageNumberFailed(currentBookmark);
            }
        }
    }

    /**
     * Loads the complete document info after pagination finishes, or after a layout change, and
     * applies it. A null LiveData starts nothing, and errors only detach.
     */
    private void observeDocumentData() {
        final MediatorLiveData<Resource2<DocumentInfo>> liveData = viewModel.loadPageCount();

        if (liveData != null) {
            liveData.observe(EpubActivity.this, new Observer<Resource2<DocumentInfo>>() {
                @Override
                public void onChanged(@Nullable Resource2<DocumentInfo> resource) {
                    onDocumentDataResult(resource);
                }

                public void onDocumentDataResult(@Nullable Resource2<DocumentInfo> resource) {
                    if (resource.isSuccess()) {
                        liveData.removeObserver(this);

                        DocumentInfo documentInfo = resource.getData();

                        loadDocument(documentInfo);
                    } else if (resource.isError()) {
                        liveData.removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Defers applyDocument past any layout pass.
     */
    private void loadDocument(final DocumentInfo document) {
        if (documentPager.isComputingLayout()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyDocument(document);
                }
            });
        } else {
            applyDocument(document);
        }
    }

    /**
     * Switches the session to paginated mode with the full file and catalog lists, rebuilds the
     * flat page list at the target and refreshes the drawer and header. Pending settings take
     * priority.
     */
    private void applyDocument(DocumentInfo document) {
        // Any chapter page-count loads still marked pending are obsolete once full data arrives.
        viewModel.clearPendingIndexes();

        if (viewModel.getViewState().hasSettings()) {
            applySettings();

            return;
        }

        ReaderSession session = viewModel.getViewState();

        DocumentInfo documentInfo = session.getContents();

        // The session's DocumentInfo object is updated in place rather than replaced, so holders
        // of the same reference see the new lists.
        documentInfo.setFiles(document.getFiles());
        documentInfo.setCatalogs(document.getCatalogs());

        naviView.getCatalogView().loadCatalogs();

        // The selected entry is looked up again in the new catalogs and its bookmark becomes the
        // target, so a jump chosen before pagination finished is kept.
        if (selectedCatalog != null) {
            selectedCatalog = documentInfo.findCatalog(selectedCatalog);
            selectedBookmark = selectedCatalog.bookmark;
        }

        session.setPaginated(true);

        // The last position is recorded with the extra true flag before the page list is built.
        viewModel.addBookmark(session.getLastBookmark(), true);

        restoreDocumentPages();

        naviView.getCatalogView().updateCurrentCatalog();

        refreshMarks();

        // The first-run guide waits until the document is fully paginated.
        showGuideIfNeeded();
    }

    /**
     * Looks up the current page in the bookmark list and updates the pull view and header,
     * redrawing pages after 150 ms.
     */
    private void refreshMarks() {
        BookMarks bookMarks = PageBookMarkHelper.getInstance().findMark(currentPage,
                naviView.getBookmarkView().getMarkList());
        pullDownBookMarksView.setBookmark(bookMarks);
        showBookmarkHeader(bookMarks != null, 150);
    }

    /**
     * Same as refreshMarks with a known result and a 20 ms redraw delay; updateMarksAt uses it
     * after a jump.
     */
    private void showMarks(BookMarks bookMarks) {
        pullDownBookMarksView.setBookmark(bookMarks);
        showBookmarkHeader(bookMarks != null, 20);
    }

    /**
     * Builds the flat list of every page of every file and scrolls to the target, then sets the
     * bottom bar's paging range.
     */
    private void restoreDocumentPages() {
        List<Resource2<EpubPage>> pages = new ArrayList<>();

        Bookmark bookmark = null;

        ReaderSession session = viewModel.getViewState();
        DocumentInfo documentInfo = session.getContents();

        // The same selected-bookmark rule as restoreBookmarkPosition: used only when its chapter
        // is paginated and the 1-based number fits, and consumed here.
        if (selectedBookmark != null && selectedBookmark.pageNumber > 0) {
            EpubFile chapter = documentInfo.getFiles().get(selectedBookmark.fileId);

            EpubPage page = chapter.getPages().get(0);
            if (page.getType() == PageType.PAGE) {
                if (selectedBookmark.pageNumber <= chapter.getPages().size()) {
                    bookmark = selectedBookmark;

                    selectedCatalog = null;
                    selectedBookmark = null;
                }
            }
        }

        if (bookmark == null) {
            bookmark = session.getLastBookmark();
        }

        // position ends up as the index of the target in the flat list. For example, a 5-page file
        // 0 and a target of file 1 page 2 give 5 + 1 = 6.
        int position = 0;

        // Page numbers are 1-based, hence the minus one.
        EpubFile chapter = documentInfo.getFiles().get(bookmark.fileId);
        EpubPage chapterPage = chapter.getPages().get(bookmark.pageNumber - 1);

        boolean found = false;

        for (EpubFile tempChapter : documentInfo.getFiles()) {
            for (EpubPage page : tempChapter.getPages()) {
                Resource2<EpubPage> pageResource = Resource2.create(page);

                pages.add(pageResource);

                if (!found) {
                    if (tempChapter.getIndex() == chapterPage.getFile().getIndex() && page.getPageNumber() == chapterPage.getPageNumber()) {
                        found = true;

                        // Once found, the counter stops growing. If the target never matches,
                        // position equals the total count and is reset to 0 below.
                        continue;
                    }

                    if (!found) {
                        position++;
                    }
                }
            }
        }

        pageAdapter.setPages(pages);
        pageAdapter.notifyDataSetChanged();

        // An out-of-range position falls back to 0, with a logged and toasted diagnostic when the
        // adapter is not empty.
        if (position < 0 || position >= pageAdapter.getItemCount()) {
            if (position != 0 && pageAdapter.getItemCount() != 0) {
                String message = "position error : 2 current page : file id = " + chapterPage.getFile().getIndex() +
                        " page number = " + chapterPage.getPageNumber() + " position = " + position + " adapter count = " +
                        pages.size();

                Log.e(LOG_TAG, message);

                Toast.makeText(EpubActivity.this, message, Toast.LENGTH_LONG).show();
            }
            position = 0;
        }

        if (pageAdapter.getItemCount() > 0) {
            documentPager.scrollToPosition(position);
            currentPage = pageAdapter.getPage(position).getData();
        }

        // The range is the starting position and the total page count.
        bottomBar.setPagingRange(position, pageAdapter.getItemCount());
        bottomBar.updatePageInfo();

        updateEmptyCover();
    }

    /**
     * Shows or hides the header bookmark icon, flags the page at currentPosition as marked in the
     * adapter, and redraws all pages after the given delay in ms.
     */
    private void showBookmarkHeader(boolean added, int delay) {
        if (added) {
            headerContainer.setVisibility(View.VISIBLE);
            headTipsView.setVisibility(View.GONE);
            markIconView.setVisibility(View.VISIBLE);

            markIconView.setImageResource(R.mipmap.lib_reader_header_bookmark_add_icon);
        } else {
            headerContainer.setVisibility(View.INVISIBLE);
            markIconView.setVisibility(View.INVISIBLE);
        }

        pageAdapter.setPageMarked(currentPosition, added);

        // Posted through activityHandler, so the redraw is not cleared by finish(), which only
        // clears mainHandler.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageAdapter.notifyDataSetChanged();
            }
        }, delay);
    }

    /**
     * Like showBookmarkHeader, but it turns off the per-page bookmark icons and redraws at once;
     * used while pulling, when the header icon takes over.
     */
    private void hideBookmarkHeader(boolean added, int delay) {
        if (added) {
            headerContainer.setVisibility(View.VISIBLE);
            headTipsView.setVisibility(View.GONE);
            markIconView.setVisibility(View.VISIBLE);

            markIconView.setImageResource(R.mipmap.lib_reader_header_bookmark_add_icon);
        } else {
            headerContainer.setVisibility(View.INVISIBLE);
            markIconView.setVisibility(View.INVISIBLE);
        }

        pageAdapter.setShowBookmarkIcon(false);
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Moves to a bookmark, loading whatever is missing first. An unknown page number triggers a
     * lookup, and an unpaginated chapter triggers a page-count load. The bookmark stays selected
     * until the move succeeds.
     */
    private void navigateToBookmark(Bookmark bookmark) {
        if (viewModel.getViewState().hasSettings()) {
            return;
        }

        if (bookmark.pageNumber > 0) {
            ReaderSession session = viewModel.getViewState();

            // A paginated book has every page in the adapter, so a linear search by file index and
            // page number is enough. The selection is cleared even when no page matches.
            if (session.isPaginated()) {
                for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                    EpubPage page = pageAdapter.getPage(i).getData();

                    if (page.getFile().getIndex() == bookmark.fileId && page.getPageNumber() == bookmark.pageNumber) {
                        scrollToPage(i, false);

                        break;
                    }
                }

                selectedCatalog = null;
                selectedBookmark = null;
            } else {
                // Unpaginated books need the target chapter paginated first.
                DocumentInfo documentInfo = session.getContents();

                EpubFile chapter = documentInfo.getFiles().get(bookmark.fileId);
                EpubPage page = chapter.getPages().get(0);

                // A FILE first page means the chapter has no page count yet. applyPageCountReady
                // then rebuilds the list using the kept selection.
                if (page.getType() == PageType.FILE) {
                    selectedBookmark = bookmark;

                    loadPageCount(chapter);
                } else {
                    // The chapter is already paginated, so the window is rebuilt now, or after the
                    // layout pass, and the selection is dropped after use.
                    if (documentPager.isComputingLayout()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                restoreBookmarkPosition();

                                selectedCatalog = null;
                                selectedBookmark = null;
                            }
                        });
                    } else {
                        restoreBookmarkPosition();

                        selectedCatalog = null;
                        selectedBookmark = null;
                    }
                }
            }
        } else {
            // An unresolved page number is looked up first; applyBookmarkLoaded navigates once it
            // returns.
            selectedBookmark = bookmark;

            loadBookmark(bookmark);
        }
    }

    /**
     * Soft-deletes a BookMarks by flagging operation DELETE locally, pushes it when sync is
     * allowed, clears the pull view's bookmark and reloads the lists.
     */
    private void deleteBookmark(final BookMarks bookMarks) {
        bookMarks.setOperation(BookMarks.OPERATION.DELETE.ordinal());

        MarkDatabase.getInstance(EpubActivity.this).updateBookMarks(bookMarks);

        if (LoginUtils.canSync(viewModel)) {
            BookMarkSyncManager.getInstance(EpubActivity.this).pushAndNotify(bookMarks,
                    activityHandler);
        }

        pullDownBookMarksView.setBookmark(null);

        viewModel.reloadCatalog();
    }

    /**
     * Style 3 uses the night text colour for the pull-down tips; every other style uses the
     * default.
     */
    private void setHeaderTheme(int style) {
        pullDownBookMarksView.setTheme(style);

        if (style == 3) {
            headTipsView.setTextColor(getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color_night));
        } else {
            headTipsView.setTextColor(getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color));
        }
    }

    /**
     * The left fifth of the page as set in the settings. For a width of 1080 and a height of 1920,
     * x runs from 0 to 216.
     */
    private Rect leftEdgeRect() {
        int width = viewModel.getViewState().getSettings().getWidth();
        int height = viewModel.getViewState().getSettings().getHeight();

        return new Rect(0, 0, width / 5, height);
    }

    /**
     * The right fifth, computed with integer division. For a width of 1080 it starts at 1080 / 5 *
     * 4 = 864.
     */
    private Rect rightEdgeRect() {
        int width = viewModel.getViewState().getSettings().getWidth();
        int height = viewModel.getViewState().getSettings().getHeight();

        return new Rect(width / 5 * 4, 0, width, height);
    }

    /**
     * Steps back one position from the last visible item, which is the current page when one page
     * fills the pager. At position 0 it asks for -1, which scrollToPage rejects. Nothing happens
     * during a layout pass.
     */
    private void scrollPrevPage(boolean smoothScroll) {
        if (!documentPager.isComputingLayout()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
            int position = layoutManager.findLastVisibleItemPosition();

            if (position != -1) {
                position = position - 1;

                scrollToPage(position, smoothScroll);
            }
        }
    }

    /**
     * Steps forward one position from the last visible item; past the end, scrollToPage does not
     * scroll.
     */
    private void scrollNextPage(boolean smoothScroll) {
        if (!documentPager.isComputingLayout()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
            int position = layoutManager.findLastVisibleItemPosition();

            if (position != -1) {
                position = position + 1;

                scrollToPage(position, smoothScroll);
            }
        }
    }

    /**
     * Runs the bitmap sweep now, or after the layout pass if one is running.
     */
    private void recyclePageSafely(final EpubPage page) {
        if (!documentPager.isComputingLayout()) {
            recycleOffscreenPages(page);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recycleOffscreenPages(page);
                }
            });
        }
    }

    /**
     * Recycles bitmaps of pages outside a window around the visible ones. It is triggered only
     * when the page that left the screen still holds a live bitmap.
     */
    private void recycleOffscreenPages(EpubPage page) {
        Bitmap bitmap = page.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            // Nothing to recycle.

            return;
        }

        Log.i(LOG_TAG, String.format("recycle page : trigger item : %d/%d", page.getFile().getIndex(), page.getPageNumber()));

        long time = System.currentTimeMillis();

        LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        // The visible range is read only to log it; the sweep below uses the raw positions.
        if (firstVisiblePosition != -1 && firstVisiblePosition < pageAdapter.getItemCount()) {
            if (lastVisiblePosition != -1 && lastVisiblePosition < pageAdapter.getItemCount()) {
                EpubPage firstVisiblePage = pageAdapter.getPage(firstVisiblePosition).getData();
                EpubPage lastVisiblePage = pageAdapter.getPage(lastVisiblePosition).getData();

                Log.i(LOG_TAG, String.format("recycle page : visible position : %d ~ %d [%d/%d ~ %d/%d]",
                        firstVisiblePosition, lastVisiblePosition, firstVisiblePage.getFile().getIndex(),
                        firstVisiblePage.getPageNumber(), lastVisiblePage.getFile().getIndex(), lastVisiblePage.getPageNumber()));
            }
        }

        for (int i = 0; i < pageAdapter.getItemCount(); i++) {
            // Positions from first - 1 to last + 1 keep their bitmaps, and to last + 2 when last
            // is 0. For example, with 5 visible, 4 to 6 are kept, and with 0 visible, 0 to 2 are
            // kept. Everything else is detached and recycled.
            if (i < firstVisiblePosition - 1 || i > (lastVisiblePosition == 0 ? lastVisiblePosition + 2 : lastVisiblePosition + 1)) {
                EpubPage p = pageAdapter.getPage(i).getData();
                Bitmap b = p.getBitmap();
                p.setBitmap((Bitmap) null);
                if (b != null && !b.isRecycled()) {
                    b.recycle();

                    Log.i(LOG_TAG, String.format("recycle page : recycle page : position = %d [%d/%d]", i, p.getFile().getIndex(), p.getPageNumber()));
                }
            } else {
                EpubPage p = pageAdapter.getPage(i).getData();
                Bitmap b = p.getBitmap();
                if (b == null || b.isRecycled()) {
                    // Nothing to log.
                } else {
                    Log.i(LOG_TAG, String.format("recycle page : not recycle page : position = %d [%d/%d]", i, p.getFile().getIndex(), p.getPageNumber()));
                }
            }
        }

        Log.i(LOG_TAG, "recycle page time : " + (System.currentTimeMillis() - time));
    }

    /**
     * Applies a native document event to the session. Types 0, 3, 4 and 5 are handled and any
     * other type is ignored.
     */
    private void handleDocumentEvent(DocumentEvent documentEvent) {
        ReaderSession session = viewModel.getViewState();

        // Type 0 stores the event as the style, drops back to unpaginated and not-ready, and
        // zeroes the paging range.
        if (documentEvent.getType() == 0) {
            Log.i(LOG_TAG, documentEvent.toString());

            session.setStyle(documentEvent);
            session.setPaginated(false);
            session.setReady(false);

            bottomBar.setPagingRange(0, 0);

            refreshPagesSafely();
        } else if (documentEvent.getType() == 3) {
            Log.i(LOG_TAG, documentEvent.toString());

            documentEvent.setProgress(100.0f);
            session.setStyle(documentEvent);

            refreshPagesSafely();

            // With the document open and no pending change, the full data is loaded now. Before
            // the open finishes, dirty defers it to the open-success handler.
            if (session.isLocked()) {
                if (!session.hasSettings()) {
                    observeDocumentData();
                }
            } else {
                session.setDirty(true);
            }
        } else if (documentEvent.getType() == 5) {
            try {
                float progress = Float.parseFloat(documentEvent.getData());
                progress = progress < 0 ? 0 : progress;
                progress = progress > 100 ? 100 : progress;

                session.getStyle().setProgress(progress);

                long time = System.currentTimeMillis();
                // Page redraws for progress happen at most once per 200 ms, though the stored
                // progress updates on every event.
                if (time - lastProgressTime > 200) {
                    lastProgressTime = time;

                    refreshPagesSafely();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (documentEvent.getType() == 4) {
            session.setStyle(documentEvent);
        }
    }

    /**
     * Runs notifyPagesChanged now, or after the layout pass if one is running.
     */
    private void refreshPagesSafely() {
        if (documentPager.isComputingLayout()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPagesChanged();
                }
            });
        } else {
            notifyPagesChanged();
        }
    }

    /**
     * Refreshes the bottom bar's page info and rebinds the first visible page and one neighbour on
     * each side, clamped to the adapter.
     */
    private void notifyPagesChanged() {
        bottomBar.updatePageInfo();

        LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int endPosition = layoutManager.findFirstVisibleItemPosition();

        if (firstVisiblePosition != -1) {
            // For example, first visible 5 in 10 items rebinds 4 to 6, a count of 3; first visible
            // 0 rebinds 0 and 1.
            int startPosition = firstVisiblePosition - 1 < 0 ? 0 : firstVisiblePosition - 1;
            endPosition = endPosition + 1 >= pageAdapter.getItemCount() ? pageAdapter.getItemCount() - 1 : endPosition + 1;

            pageAdapter.notifyItemRangeChanged(startPosition, endPosition - startPosition + 1);
        }
    }

    /**
     * Portrait pages scroll horizontally and landscape pages vertically; other orientations leave
     * the layout manager unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LinearLayoutManager layoutManager = null;
        if (documentPager != null) {
            layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (layoutManager != null) {
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (layoutManager != null) {
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
        }
    }

    /**
     * Once the open attempt has finished, a new intent restarts the screen with a copy of that
     * intent so the new book goes through the full startup chain. Before that, it is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (viewModel.getViewState().isLocked()) {
            finish();
            startActivity((Intent) intent.clone());
        }
    }

    /**
     * The first status bar setup happens before the view model exists, so it is redone whenever
     * focus changes, using the current style.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        initStatusBar();
    }

    /**
     * After the open attempt, back closes at once. Before that, closing waits 1 s and checks that
     * the activity is not already finishing.
     */
    @Override
    public void onBackPressed() {
        if (viewModel.getViewState().isLocked()) {
            setResult(RESULT_CANCELED);

            finish();
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        setResult(RESULT_CANCELED);

                        finish();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Runs for every exit path, including the early returns in openBook.
     */
    @Override
    public void finish() {
        Log.i(LOG_TAG, "finish");

        // Only mainHandler is cleared. Delayed runnables posted to activityHandler can still run
        // after this.
        mainHandler.removeCallbacksAndMessages(null);

        settingsListeners.clear();

        closeDocumentSafely();

        super.finish();
    }

    /**
     * Receives sync results from the mark sync services. Holding the activity through a
     * WeakReference keeps pending messages from keeping it alive. arg1 0 (a failed upload) flags the
     * mark MODIFY in the database, unless it is a deletion, and arg1 3 reloads the list.
     */
    static private class ActivityHandler extends android.os.Handler {

        /**
         * Resolved on each message; results that arrive after the activity is collected are
         * dropped.
         */
        private WeakReference<EpubActivity> activityRef;

        ActivityHandler(EpubActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EpubActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.obj instanceof PageMark) {
                    if (msg.arg1 == 0) {
                        PageMark bookmark = (PageMark) msg.obj;
                        if (bookmark.getOperation() != PageMark.OPERATION.DELETE.ordinal()) {
                            bookmark.setOperation(PageMark.OPERATION.MODIFY.ordinal());
                        }

                        MarkDatabase.getInstance(activity).updateMark(bookmark);
                    } else if (msg.arg1 == 3) {
                        activity.viewModel.reloadBookmarks();
                    }
                } else if (msg.obj instanceof BookMarks) {
                    if (msg.arg1 == 0) {
                        BookMarks bookmark = (BookMarks) msg.obj;
                        if (bookmark.getOperation() != BookMarks.OPERATION.DELETE.ordinal()) {
                            bookmark.setOperation(BookMarks.OPERATION.MODIFY.ordinal());
                        }

                        MarkDatabase.getInstance(activity).updateBookMarks(bookmark);
                    } else if (msg.arg1 == 3) {
                        activity.viewModel.reloadCatalog();
                    }
                }
            }
        }
    }

    /**
     * Runs handleDocumentEvent on the main thread for each native event posted by eventListener.
     */
    static class MessageHandler extends Handler {
        WeakReference<EpubActivity> activityRef;

        MessageHandler(EpubActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EpubActivity activity = activityRef.get();
            // Events that arrive during or after finishing are dropped, so a closing screen does
            // not touch its views.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The message's what becomes the event type and obj its JSON text.
            activity.handleDocumentEvent(new DocumentEvent(msg.what, (String) msg.obj));
        }
    }

    /**
     * Handles results from the note screen, request 0 or 2, and from the font screen. Any result
     * other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A note result for request 0 carries the new note id, the page mark and the book. The
            // mark is stored as a new local record with operation DEFAULT and pushed when sync is
            // allowed.
            if (requestCode == 0 && data != null) {
                String noteId = data.getStringExtra("noteId");
                PageMark pageMark = data.getParcelableExtra("pageMark");
                CBook cBook = data.getParcelableExtra("cBook");

                if (pageMark != null) {
                    pageMark.setNoteId(noteId);

                    // Opens the note screen again for the mark, with 2 as the last argument,
                    // before the mark is saved.
                    CReader.get().openNote(this, cBook, pageMark, 2);

                    pageMark.setCreateTime(System.currentTimeMillis());
                    pageMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());

                    MarkDatabase.getInstance(this).insertMark(pageMark);

                    viewModel.reloadBookmarks();

                    if (LoginUtils.canSync(viewModel)) {
                        PageMarkSyncer.create(this).submitMark(pageMark, activityHandler);
                    }
                }
            } else if (requestCode != 1) {
                if (requestCode == 2) {
                    viewModel.reloadBookmarks();
                } else if (requestCode == FONT_REQUEST_CODE) {
                    // The font screen returns a single "fontId", used as the Chinese font id while
                    // the English id is set to null.
                    String fontIdZh = data.getStringExtra("fontId");
                    String fontIdEn = null;

                    updateFontSettings(fontIdZh, fontIdEn);

                    bottomBar.updateFontName();
                }
            }
        }
    }

    /**
     * Detaches the event listener from the shared EpubDocument so that later native events are not
     * sent to this activity's handler.
     */
    @Override
    protected void onDestroy() {
        EpubDocument.get().setOnEventListener(null);

        super.onDestroy();
    }

    private void placeholderAction() {
    }
}
