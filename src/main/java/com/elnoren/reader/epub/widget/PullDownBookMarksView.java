/*
 * Vertical container that lets the user drag its content down to reveal a bookmark header and, on
 * release, ask to add or delete a bookmark. The header is inserted above the content and hidden by
 * a negative top padding equal to its measured height; dragging scrolls the view to a negative Y
 * to bring it into view. onInterceptTouchEvent decides when a downward drag starts. onTouchEvent
 * then turns moves into damped scroll offsets through handleDragMove and setHeaderScroll, and on
 * release animates back to zero and dispatches the add or delete callback. hasBookmark, kept by
 * setBookmark and resetState, decides which of the two a release triggers.
 */
package com.elnoren.reader.epub.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;

/**
 * @Description 下拉添加或删除书签
 *
 */
public class PullDownBookMarksView extends LinearLayout {

    /**
     * System touch slop in pixels; a drag must move farther than this to start and more than twice
     * this to report onPulling.
     */
    private int touchSlop;
    /**
     * When false, both touch handlers return false at once, so the gesture is off.
     */
    private boolean pullDownEnabled;
    /**
     * Set to true only by onInterceptTouchEvent once a downward drag qualifies; onTouchEvent moves
     * the header only while it is true.
     */
    private boolean isDragging;
    private float startY;
    private float lastY;
    private float startX;
    /**
     * Minimum downward travel in pixels from the down point before the drag is taken over.
     */
    private static final int MIN_DRAG_DISTANCE = 50;

    /**
     * Finger travel is divided by this, so 250 px of drag scrolls 100 px.
     */
    private static final float DAMPING_FACTOR = 2.5f;
    public static final int ANIMATION_DURATION = 150;  // 回弹动画的持续时间
    /**
     * Scrolling this far shows the header fully; this plus triggerOffset is the distance a release
     * must reach to trigger an action.
     */
    private int headerHeight;
    /**
     * Cap on the pull scroll, set to one third of the height in onSizeChanged; for example, a
     * height of 1800 caps it at 600 px.
     */
    private int maxScroll;
    private BookMarkHeaderView headerView;

    /**
     * Hint strings forwarded to the listener; updateHintText refreshes both before each drag step.
     */
    private String pullText;
    private String releaseText;
    /**
     * True when bookmark is non-null; it picks the add or delete texts, icon and release callback.
     */
    private boolean hasBookmark;
    private BookMarks bookmark;
    private OnScrollChangedListener scrollListener;
    /**
     * Extra distance beyond headerHeight needed for a release to trigger; no code here changes it
     * after the constructor sets it to 0.
     */
    private int triggerOffset;

    /**
     * Values of mode: idle before and after a gesture, pulling during a drag, and released while
     * snapping back until applyScrollOffset reaches 0.
     */
    public static final int MODE_IDLE = 0;
    public static final int MODE_PULLING = 1;
    public static final int MODE_RELEASED = 2;

    private int mode;

    public PullDownBookMarksView(Context context) {
        this(context, null);
    }

    public PullDownBookMarksView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownBookMarksView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        triggerOffset = 0;
        pullDownEnabled = true;
        mode = MODE_IDLE;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.getTouchSlop();
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
        pullText = getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark);
        releaseText = getContext().getResources().getString(R.string.lib_reader_release_add_bookmark);
        headerView = new BookMarkHeaderView(getContext());
        // Index 0 puts the header above any content children.
        addView(headerView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Measured before the first layout, so its height can set the padding right away.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // Negative top padding places the header above the visible area; a scrollY of
        // -headerHeight exposes it exactly.
        setPadding(0, -headerHeight, 0, 0);
    }

    public boolean isPullDownEnabled() {
        return pullDownEnabled;
    }

    public void setPullDownEnabled(boolean enabled) {
        this.pullDownEnabled = enabled;
    }

    /**
     * Pass null when the page has no bookmark; this updates only the header icon, and the texts
     * follow on the next drag.
     */
    public void setBookmark(BookMarks bookmark) {
        this.bookmark = bookmark;
        hasBookmark = this.bookmark != null;
        headerView.setIconState(hasBookmark);
    }

    /**
     * Theme 3 is night, as in BookMarkHeaderView; unlike the header, this view does apply the
     * background colour.
     */
    public void setTheme(int theme) {
        if (theme == 3) {//夜间模式
            setBackgroundColor(
                    getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color_night));
        } else {
            setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
        }
        headerView.setTheme(theme);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxScroll = h / 3;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullDownEnabled) {
            return false;
        }

        int action = ev.getAction();
        int x = action & ev.getActionMasked();
        switch (x) {
            // Up or cancel ends any drag and never intercepts.
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                return false;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                return false;
            default:
                break;
        }

        // Once dragging, every later event except a new down is intercepted, so the framework
        // cancels the child and sends the rest of the gesture to onTouchEvent.
        if (isDragging && x != MotionEvent.ACTION_DOWN) {
            return true;
        }

        switch (x) {
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // lastY still holds the down position here, so dy is the total downward travel. It
                // must exceed the touch slop, the horizontal travel and 50 px; for example, 60 px
                // down with 10 px sideways starts a drag, and an upward move never does.
                float dy = y - lastY;
                float absDy = Math.abs(dy);
                float dX = ev.getX() - startX;
                float absDX = Math.abs(dX);

                if (absDy > touchSlop && absDy > absDX && dy >= MIN_DRAG_DISTANCE) {
                    lastY = y;
                    mode = MODE_PULLING;
                    isDragging = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Each new down records the start point and clears the drag state left by an
                // earlier gesture.
                lastY = startY = ev.getY();
                startX = ev.getX();
                isDragging = false;
                mode = MODE_IDLE;
                break;
            default:
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullDownEnabled) {
            return false;
        }

        // Returning false on a down that touches a screen edge means no later events of that
        // gesture reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only onInterceptTouchEvent turns dragging on, so moves that reach this method
                // without an intercepted drag are ignored.
                if (isDragging) {
                    lastY = event.getY();
                    mode = MODE_PULLING;
                    handleDragMove();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastY = startY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    mode = MODE_RELEASED;
                    // At or past the header height, the hint switches to the release wording
                    // before the snap-back starts.
                    if (Math.abs(getScrollY()) >= headerHeight) {
                        //切换为松手提示文案
                        headerView.setReleaseText(hasBookmark);
                    }
                    // The animator starts from the current scroll, so dispatchReleaseAction still
                    // sees the release distance when it reads getScrollY.
                    animateSnapBack();
                    dispatchReleaseAction();
                }
                break;
            default:
                break;
        }
        // Consumes every event while enabled, so the rest of the gesture keeps arriving.
        return true;
    }

    /**
     * 派发松手后的逻辑
     */
    private void dispatchReleaseAction() {
        // Triggers only when the released scroll reaches headerHeight plus triggerOffset; a
        // shorter pull just snaps back. An existing bookmark makes it a delete rather than an add.
        if (Math.abs(getScrollY()) >= headerHeight + triggerOffset) {
            if (hasBookmark) {//进行删除书签的操作
                if (scrollListener != null) {
                    scrollListener.onDeleteBookmark();
                }
            } else {
                if (scrollListener != null) {
                    scrollListener.onAddBookmark();
                }
            }
        }
    }

    private void handleDragMove() {
        int mode = this.mode;
        // startY - lastY is negative when pulling down, so min keeps it and upward drags become 0;
        // dividing by 2.5 damps it. For example, startY 100 and lastY 350 give round(-250 / 2.5) =
        // -100.
        int pullDistance = Math.round(Math.min(startY - lastY, 0) / DAMPING_FACTOR);

        notifyPullThreshold(pullDistance);

        // The texts must be refreshed before setHeaderScroll, which passes them to the listener.
        updateHintText();
        setHeaderScroll(pullDistance);
    }

    /**
     * Clears the bookmark and returns the header to the add look; the current scroll is left as it
     * is.
     */
    public void resetState() {
        bookmark = null;
        mode = MODE_IDLE;
        hasBookmark = false;
        headerView.resetState();
    }

    public int getMode() {
        return mode;
    }


    /**
     * Calls onPulling on every move whose damped distance is more than twice the touch slop, so a
     * listener may get it many times in one gesture.
     */
    private void notifyPullThreshold(int pullDistance) {
        int absDistance = Math.abs(pullDistance);
        int threshold = touchSlop * 2;
        if (absDistance > threshold && scrollListener != null) {
            scrollListener.onPulling(hasBookmark);
        }
    }

    public void updateHintText() {
        if (hasBookmark) {
            pullText = getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark);
            releaseText = getContext().getResources().getString(R.string.lib_reader_release_delete_bookmark);
        } else {
            pullText = getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark);
            releaseText = getContext().getResources().getString(R.string.lib_reader_release_add_bookmark);
        }
    }

    /**
     * Three bands by damped distance. Below headerHeight the header shows and the pull text is
     * sent as not yet valid. From headerHeight up to the trigger distance the header hides and the
     * state is valid but not releasable. Beyond that, the release text is sent as releasable.
     */
    private void setHeaderScroll(int dy) {
        headerView.setBookmarkState(hasBookmark);
        if (Math.abs(dy) < headerHeight) {
            headerView.showHeader();
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(false, pullText, hasBookmark, false, false);
            }
        } else {
            headerView.hideHeader();
            if (Math.abs(dy) >= headerHeight + triggerOffset) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(true, releaseText, hasBookmark, true, true);
                }
            } else {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(true, pullText, hasBookmark, false, true);
                }
            }
        }
        if (dy == 0) {
            headerView.setBookmarkState(hasBookmark);
        }
        // Pulls beyond maxScroll are pinned to it; dy is zero or negative here, so -maxScroll
        // keeps the direction, for example dy -700 with maxScroll 600 scrolls to -600. The
        // listener states above used the unpinned value.
        if (Math.abs(dy) >= maxScroll) {
            dy = -maxScroll;
        }
        scrollTo(0, dy);
    }


    /**
     * 按回弹动画的进度滚动，并切换header的显示状态
     */
    protected void applyScrollOffset(int dy) {
        // Called on each animation frame; the header shows again once the remaining offset drops
        // below headerHeight.
        int current = Math.abs(dy);
        if (current < headerHeight) {
            headerView.showHeader();
        } else {
            headerView.hideHeader();
        }
        scrollTo(0, dy);
        // The animation ends at 0, where the gesture returns to idle.
        if (dy == 0) {
            mode = MODE_IDLE;
        }
    }

    /**
     * 主动测量view，以便通过{@link View#getMeasuredHeight()}获取其高度
     *
     * @param view 需要测量的view
     */
    private void measureView(View view) {
        int height;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A zero parent spec is UNSPECIFIED, so the width is left unconstrained; the header's
        // WRAP_CONTENT height is measured unspecified too, giving its natural content height.
        int widthMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        if (lpHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthMeasureSpec, height);
    }


    /**
     * 回弹
     */
    private void animateSnapBack() {
        float from = getScrollY();
        float to = 0;
        // Linear 150 ms animation from the release scroll back to 0, calling applyScrollOffset on
        // each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> applyScrollOffset((int) ((Float) animation.getAnimatedValue()).floatValue()));
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }


    /**
     * 回调接口
     */
    public interface OnScrollChangedListener {

        /**
         * 视图滑动中处理文案及图标
         *
         * @param isPullDown 是否已下拉超过header的高度
         * @param text       需要显示的文案
         * @param isAdd      是否已经添加过书签，true：已添加，false：未添加
         * @param isRelease  是否已达到松手触发的距离
         * @param isValid    是否已下拉超过header的高度
         */
        void onScrollStateChanged(boolean isPullDown, String text, boolean isAdd, boolean isRelease, boolean isValid);

        /**
         * 视图滑动中回调
         *
         * @param isAdd true：已添加，false：未添加
         */
        void onPulling(boolean isAdd);

        /**
         * 回调添加书签
         */
        void onAddBookmark();

        /**
         * 回调删除书签
         */
        void onDeleteBookmark();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null silences every callback.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }
}
