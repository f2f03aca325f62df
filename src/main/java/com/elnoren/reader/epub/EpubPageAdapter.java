/*
 * Binds a list of `Resource2<EpubPage>` entries into page item views and sends page requests and
 * touch input to a `PageTouchListener`. Each bind resets the reused holder, picks colours from the
 * reader theme, and shows a loading, error or content state. `FILE` pages, and pages without a
 * live bitmap, are requested from the listener. A background `BookmarkLoader` thread decides
 * whether the bookmark icon is shown and posts the answer back to the UI thread. Touches go to the
 * listener or to one shared `GestureDetector`. `setReader` and `setPages` must be called before
 * the first bind, because binding reads both.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.util.PageBookMarkHelper;
import com.elnoren.reader.epub.widget.PageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Epub页面适配器
 */
public class EpubPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String logTag = "EPUB_READER_" + EpubPageAdapter.class.getSimpleName();
    private ReaderSession reader;
    private List<Resource2<EpubPage>> pages;
    /**
     * Both mark lists start empty, so a bind before `setPageMarks` or `setBookMarks` works against
     * empty lists instead of null.
     */
    private List<PageMark> pageMarks = new ArrayList<>();
    private List<BookMarks> bookMarks = new ArrayList<>();
    private PageTouchListener listener;
    /**
     * A single gesture listener serves every row; `onTouch` points it at the touched page view
     * before passing the event to the detector.
     */
    private PageGestureListener gestureListener;
    private GestureDetector gestureDetector;
    private ColorDrawable placeholder;
    /**
     * Read when a bookmark check returns, not at bind time, so a change also affects checks that
     * are still running.
     */
    private boolean showBookmarkIcon = true;

    public EpubPageAdapter(Context context) {
        // Transparent drawable shown whenever a page has no drawable bitmap yet, so a recycled
        // holder never shows the previous page's image.
        placeholder = new ColorDrawable(Color.TRANSPARENT);
        gestureListener = new PageGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setReader(ReaderSession reader) {
        this.reader = reader;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lib_reader_item_page, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PageViewHolder pageHolder = (PageViewHolder) holder;
        Context context = pageHolder.rootView.getContext();
        // Theme value 3 selects the `*_night` colour resources for the chapter, page-number and
        // message text; every other value selects the regular ones.
        if (reader.getSettings().getTheme() == 3) {
            pageHolder.chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter_night));
            pageHolder.pageNumberText.setTextColor(context.getResources().getColor(R.color.lib_reader_paging_night));
            pageHolder.messageText.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text_night));
        } else {
            pageHolder.chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter));
            pageHolder.pageNumberText.setTextColor(context.getResources().getColor(R.color.lib_reader_paging));
            pageHolder.messageText.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text));
        }

        Resource2<EpubPage> resource2 = pages.get(position);
        // The holder keeps the bound resource so the bookmark callback and `onViewRecycled` can
        // later tell which page this holder shows.
        pageHolder.page = resource2;
        final EpubPage page = resource2.getData();
        pageHolder.pageView.setDrawingCacheEnabled(false);
        pageHolder.pageView.setEpubPage(page);
        pageHolder.pageView.setMarkList(pageMarks);
        pageHolder.pageView.setStyle(reader.getSettings().getTheme());
        // Holders are reused, so the chapter text and bookmark icon from the previous page are
        // cleared here before the new state is applied.
        pageHolder.chapterText.setText(null);
        pageHolder.bookmarkIcon.setVisibility(View.INVISIBLE);
        updatePageNumber(pageHolder, position);

        if (resource2.isLoading()) {
            // While loading, the progress spinner is shown only for `FILE` pages; other pages show
            // the loading container without it.
            if (page.getType() == EpubPage.PageType.FILE) {
                pageHolder.loadingProgress.setVisibility(View.VISIBLE);
            } else {
                pageHolder.loadingProgress.setVisibility(View.GONE);
            }
            pageHolder.messageText.setVisibility(View.GONE);
            pageHolder.loadingStatus.setVisibility(View.VISIBLE);
            pageHolder.pageView.setImageDrawable(placeholder);
        } else if (resource2.isError()) {
            pageHolder.loadingProgress.setVisibility(View.GONE);
            pageHolder.messageText.setText(resource2.getMessage());
            pageHolder.messageText.setVisibility(View.VISIBLE);
            pageHolder.loadingStatus.setVisibility(View.VISIBLE);
            pageHolder.pageView.setImageDrawable(placeholder);
        } else {
            pageHolder.loadingStatus.setVisibility(View.GONE);
            pageHolder.loadingProgress.setVisibility(View.GONE);
            pageHolder.messageText.setVisibility(View.GONE);
            // The bookmark lookup runs off the UI thread for every successfully loaded page, and
            // its answer arrives later through the callback.
            if (page != null) {
                new BookmarkLoader(holder.itemView.getContext(), page, new BookmarkCallback() {
                    @Override
                    public void onBookmarkChecked(boolean isBookmarked) {
                        // By the time the lookup finishes, this holder may have been rebound to
                        // another page. The identity check drops answers for a page it no longer
                        // shows.
                        if (pageHolder.page == null || pageHolder.page.getData() != page) {
                            return;
                        }
                        pageHolder.bookmarkIcon.setVisibility(isBookmarked && EpubPageAdapter.this.showBookmarkIcon ? View.VISIBLE : View.INVISIBLE);
                    }
                }).start();
            }
            Bitmap bitmap;
            // A FILE page is requested from the listener and its slot is replaced with a loading
            // entry for the same page, so the next bind of this position does not request it again
            // while the spinner stays visible.
            if (page.getType() == EpubPage.PageType.FILE) {
                if (listener != null) {
                    pageHolder.pageView.setImageDrawable(placeholder);
                    listener.requestPage(page);
                    replacePage(position, Resource2.<EpubPage>loading(page));
                    pageHolder.loadingProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (page.getBitmapHolder() != null) {
                    bitmap = page.getBitmap();
                } else {
                    bitmap = null;
                }
                // A recycled bitmap can no longer be drawn, so it is handled like a missing
                // bitmap: the placeholder is shown and the page is requested again.
                if (bitmap != null && !bitmap.isRecycled()) {
                    pageHolder.pageView.setImageBitmap(bitmap);
                    if (listener != null) {
                        // Chapter text is shown only when the page's bitmap is actually displayed.
                        pageHolder.chapterText.setText(listener.getPageText(page));
                    }
                } else {
                    pageHolder.pageView.setImageDrawable(placeholder);
                    listener.requestPage(page);
                }
            }
        }
        pageHolder.pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the view is touchable, move, up and cancel go straight to the listener and
                // are consumed. Down events, and all events on a non-touchable view, fall through
                // to the gesture detector.
                if (pageHolder.pageView.isTouchable()) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (listener != null) {
                            listener.onTouchEnd(pageHolder.pageView, event);
                            return true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (listener != null) {
                            listener.onTouchMove(pageHolder.pageView, event);
                            return true;
                        }
                    }
                }
                if (gestureDetector != null) {
                    gestureListener.setPageView(pageHolder.pageView);
                    // If the listener has touch enabled and the view is not touchable, the event
                    // is reported as not consumed and the detector never sees it. With touch
                    // disabled, the detector gets every event.
                    if (listener.isTouchEnabled()) {
                        if (pageHolder.pageView.isTouchable()) {
                            return gestureDetector.onTouchEvent(event);
                        } else {
                            return false;
                        }
                    } else {
                        return gestureDetector.onTouchEvent(event);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Page label. With a known page count, position 4 of 120 items gives "5/120". Otherwise it
     * shows paging progress: 37.6 gives "分页中38%" (`%.0f` rounds), and 100 or more gives "100%".
     * Without a listener the label is cleared to null.
     */
    private void updatePageNumber(PageViewHolder pageHolder, int position) {
        Resource2<EpubPage> resource2 = getPage(position);
        EpubPage page = resource2.getData();
        String pageNumber = null;
        if (listener != null) {
            if (listener.isPageCountKnown()) {
                pageNumber = String.format("%d/%d", position + 1, getItemCount());
            } else {
                if (listener.getProgress() >= 100) {
                    pageNumber = "100%";
                } else {
                    pageNumber = String.format("分页中%.0f%s", listener.getProgress(), "%");
                }
            }
        }
        pageHolder.pageNumberText.setText(pageNumber);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero pages, so the adapter can be attached before `setPages`.
        return pages == null ? 0 : pages.size();
    }


    public Resource2<EpubPage> getPage(int position) {
        return pages.get(position);
    }

    /**
     * Set page as marked.
     *
     * @param position Page position
     * @param marked   True to set page as marked
     */
    public void setPageMarked(int position, final boolean marked) {
        // Changes the mark flag on the page object in place and does not notify the adapter, so a
        // bound view reflects it only after it is rebound.
        Resource2<EpubPage> pageResource = pages.get(position);
        if (pageResource.getData() != null) {
            pageResource.getData().setMarked(marked);
            pages.set(position, pageResource);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        PageViewHolder pageHolder = (PageViewHolder) holder;
        if (listener != null) {
            // Reports the page that leaves the screen, taken from the resource stored in the
            // holder at its last bind.
            listener.onPageRecycled(pageHolder.page.getData());
        }
        super.onViewRecycled(holder);
    }

    /**
     * The list is kept by reference, so `replacePage` and `setPageMarked` write into the caller's
     * list.
     */
    public void setPages(List<Resource2<EpubPage>> pages) {
        //将Page列表保存
        this.pages = pages;
    }

    public void setShowBookmarkIcon(boolean showBookmarkIcon) {
        this.showBookmarkIcon = showBookmarkIcon;
    }

    public void setPageMarks(List<PageMark> pageMarks) {
        this.pageMarks = pageMarks;
    }

    public void setBookMarks(List<BookMarks> bookMarks) {
        this.bookMarks = bookMarks;
    }

    /**
     * 替换指定位置的页面
     *
     * @param index 位置
     * @param page  页面
     * @return 被替换页面的位置，如果未被替换，返回-1
     */
    public int replacePage(int index, Resource2<EpubPage> page) {
        // Only an index inside the current list is replaced. For example, index 5 with 5 pages
        // returns -1 and leaves the list unchanged. No notify call is made here.
        if (index >= 0 && index < getItemCount()) {
            pages.set(index, page);
            return index;
        }
        return -1;
    }

    public void setListener(PageTouchListener listener) {
        this.listener = listener;
    }

    public interface BookmarkCallback {
        void onBookmarkChecked(boolean isBookmarked);
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        PageView pageView;
        TextView chapterText;
        TextView pageNumberText;
        TextView messageText;
        View loadingStatus;
        View loadingProgress;
        ImageView bookmarkIcon;
        Resource2<EpubPage> page;

        public PageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.pageView = itemView.findViewById(R.id.page_view);
            this.chapterText = itemView.findViewById(R.id.tv_chapter);
            this.loadingStatus = itemView.findViewById(R.id.loading_status);
            this.loadingProgress = itemView.findViewById(R.id.pb_loading);
            this.messageText = itemView.findViewById(R.id.tv_message);
            this.pageNumberText = itemView.findViewById(R.id.tv_page_number);
            this.bookmarkIcon = itemView.findViewById(R.id.bookMarkIconIv);
        }
    }

    /**
     * Forwards detector callbacks to the listener together with the page view set most recently by
     * `onTouch`.
     */
    private final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

        PageView pageView;

        public void setPageView(PageView pageView) {
            this.pageView = pageView;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true marks the down event as consumed, so the view keeps receiving the
            // rest of the gesture and taps and scrolls can be detected.
            if (listener != null) {
                listener.onDown(pageView, e);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The detector calls this only once a second tap has become impossible, so a double
            // tap never also produces a single tap.
            if (listener != null) {
                listener.onSingleTap(pageView, e);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onDoubleTap(pageView, e);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (listener != null) {
                listener.onLongPress(pageView, e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (listener != null) {
                return listener.onScroll(pageView, e1, e2, distanceX, distanceY);
            }
            return false;
        }

    }

    /**
     * One-shot thread that checks whether a page has a bookmark in the adapter's `bookMarks` list
     * and reports the result on the UI thread. The page is held weakly; if it has been collected
     * before `run`, no callback is made.
     */
    public class BookmarkLoader extends Thread {

        private WeakReference<EpubPage> pageRef;
        private Context context;
        private BookmarkCallback callback;

        public BookmarkLoader(Context context, EpubPage page, BookmarkCallback callback) {
            this.pageRef = new WeakReference<>(page);
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();
            if (pageRef != null) {
                EpubPage page = pageRef.get();
                if (page != null) {
                    PageBookMarkHelper pageBookMarkHelper = PageBookMarkHelper.getInstance();
                    // The lookup reads the adapter's bookmark list as it is when the thread runs,
                    // which may be newer than the list at bind time.
                    final BookMarks bookMarks1 = pageBookMarkHelper.findMark(page, EpubPageAdapter.this.bookMarks);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBookmarkChecked(bookMarks1 != null);
                        }
                    });
                }
            }
        }

    }

}
