/*
 * Shows a book as one vertical strip in which the current page, the page before it and the page
 * after it are drawn stacked with a gap between them. The strip moves by drags, flings and taps.
 * Scrolling, touch release, relayout and computeScroll each call updatePosition. updatePosition
 * asks checkPageTurn whether a neighbour has crossed the middle of the view; if so, it reloads the
 * pages and shifts pageBounds by one page plus the gap so the picture stays put. drawPages clamps
 * pageBounds to the view edges, fires the first-page and last-page callbacks once per arrival, and
 * paints whichever neighbours are visible.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.elnoren.core.util.DisplayUtil;

public class ContinuousScrollReader extends ReaderBase {
    @Override
    public void relayout() {
        // The turn check runs again because the new geometry may leave a neighbour across the
        // middle of the view.
        super.relayout();
        updatePosition();
    }

    public void checkPageTurn() {
        // A neighbour is chosen once the page edge, less half the gap, passes the middle of the
        // view. With viewHeight 1000 and pageGap 20, a top above 510 asks for the previous page
        // and a bottom below 490 asks for the next. A turn already pending in pageTurn is not
        // overwritten, and none is set at the first or last page.
        if (pageBounds.top - pageGap / 2.0F > viewHeight / 2) {
            if (!isFirstPage && pageTurn == 0) {
                pageTurn = -1;
            }
        } else if (pageBounds.bottom < viewHeight / 2 - pageGap / 2.0F) {
            if (!isLastPage && pageTurn == 0) {
                pageTurn = +1;
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);
        // The base class moves the page first, so the turn check sees the new position.
        updatePosition();
        return true;
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // This only runs when the base class did not consume the event: a finger lift runs the
        // turn check again. The event is always reported as handled.
        if (super.handleTouch(event)) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                updatePosition();
                break;
        }
        return true;
    }

    @Override
    protected void drawPages(Canvas canvas) {
        try {
            // setDrawing brackets the whole draw; the finally block clears it even if drawing
            // throws.
            if (currentPage != null)
                currentPage.setDrawing(true);
            super.drawPages(canvas);

            // Keeps the page covering the view horizontally: first no gap on the left, otherwise
            // none on the right.
            if (pageBounds.left > 0)
                pageBounds.offsetTo(0, pageBounds.top);
            else if (pageBounds.right < viewWidth)
                pageBounds.offsetTo(viewWidth - pageBounds.width(), pageBounds.top);

            if (isFirstPage) {
                if (pageBounds.top > 0) {
                    pageBounds.offsetTo(pageBounds.left, 0);
                    // edgeNotified remembers the last edge reported (-1 first, +1 last), so the
                    // callback fires once per arrival rather than on every frame while the page is
                    // held there.
                    if (edgeNotified != -1) {
                        onReachFirstPage();
                        edgeNotified = -1;
                    }
                }
            }

            if (isLastPage) {
                if (pageBounds.bottom < viewHeight) {
                    pageBounds.offsetTo(pageBounds.left, viewHeight - pageBounds.height());
                    if (edgeNotified != +1) {
                        onReachLastPage();
                        edgeNotified = +1;
                    }
                }
            }

            drawPage(canvas, currentPage, pageBounds.left, pageBounds.top, true);
            // Neighbours are painted only when there is room for them. The previous page sits
            // pageGap above the current top, placed using its own height. The next page sits
            // pageGap below the current bottom.
            if (pageBounds.top > pageGap)
                drawPage(canvas, previousPage, pageBounds.left, pageBounds.top - pageGap - previousPageBounds.height(), false);
            if (pageBounds.bottom + pageGap < viewHeight)
                drawPage(canvas, nextPage, pageBounds.left, pageBounds.bottom + pageGap, false);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (currentPage != null)
                currentPage.setDrawing(false);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The horizontal range keeps the page between right-aligned (viewWidth minus width) and
        // left-aligned (0). The vertical range allows at most one view height either way from the
        // current top.
        scroller.fling((int) pageBounds.left, (int) pageBounds.top, (int) velocityX, (int) velocityY,
                (int) (viewWidth - pageBounds.width()), 0, (int) (pageBounds.top
                - viewHeight), (int) (pageBounds.top + viewHeight));
        view.postInvalidate();
        return true;
    }

    @Override
    protected void updatePosition() {
        checkPageTurn();
        if (pageTurn != 0) {
            // The direction is copied before the base update and reload, so the shift below uses
            // the turn that checkPageTurn chose.
            final int turn = this.pageTurn;
            super.updatePosition();
            reloadPages();
            if (turn == +1) {
                // Moving forward, the old next page becomes current. Shifting down by one page
                // plus the gap puts it where the next page was drawn: with height 1000 and gap 20,
                // a top of -520 (bottom 480) becomes 500, which equals the old bottom plus the
                // gap. While dragging, dragAnchor is set to the same shift.
                pageBounds.offset(0, pageBounds.height() + pageGap);
                if (isDragging)
                    dragAnchor.set(0, pageBounds.height() + pageGap);
            } else {
                // Backward is the mirror case: shift up by one page plus the gap.
                pageBounds.offset(0, -pageBounds.height() - pageGap);
                if (isDragging)
                    dragAnchor.set(0, -pageBounds.height() - pageGap);
            }
            view.postInvalidate();
        }
    }

    protected boolean settleScroll(float velocity) {
        // A velocity of Float.MAX_VALUE makes animateScrollTo return false. Otherwise x is 0 after
        // a forward turn and the current left in every other case, and the velocity is passed on
        // as the target y.
        float x = velocity != Float.MAX_VALUE ? (pageTurn == +1 ? 0 : pageBounds.left) : Float.MAX_VALUE;
        return animateScrollTo(x, velocity);
    }

    protected boolean animateScrollTo(float x, float y) {
        // Float.MAX_VALUE on either axis means there is no target, so nothing starts. Otherwise
        // the scroller is given the distance from the current corner, to cover over 1000 ms.
        if (x == Float.MAX_VALUE || y == Float.MAX_VALUE)
            return false;
        scroller.startScroll((int) pageBounds.left, (int) pageBounds.top,
                (int) (x - pageBounds.left), (int) (y - pageBounds.top), 1000);
        view.postInvalidate();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (super.onSingleTapUp(e)) return true;
        int region = getTapRegion(e);
        // The margin is the overlap between screens, so 10 dp of the old view stays in sight after
        // a vertical jump of one view height.
        int margin = DisplayUtil.dp2px(context, 10.0F);
        // Float.MAX_VALUE keeps the current coordinate
        float targetY = 0;
        float targetX;
        switch (region) {
            case 2:
                // At the last page the target is the bottom-aligned top. If the page is already
                // there, only the last-page callback runs.
                if (isLastPage) {
                    targetY = viewHeight - pageBounds.height();
                    if (pageBounds.top >= targetY) {
                        onReachLastPage();
                        return true;
                    }
                } else {
                    targetY = pageBounds.top - viewHeight + margin;
                }
                targetX = Float.MAX_VALUE;
                break;
            case -2:
                // At the first page targetY keeps its 0, which top-aligns the page. If the top is
                // already at or above 0, only the first-page callback runs.
                if (isFirstPage) {
                    if (pageBounds.top <= 0) {
                        onReachFirstPage();
                        return true;
                    }
                } else {
                    targetY = pageBounds.top + viewHeight - margin;
                }
                targetX = Float.MAX_VALUE;
                break;
            case -1:
                targetY = Float.MAX_VALUE;
                // Moves the page right by one view width, but no further than left-aligned at 0.
                targetX = Math.min(0, pageBounds.left + viewWidth);
                break;
            case 1:
                targetY = Float.MAX_VALUE;
                // Moves the page left by one view width, stopping at right-aligned. For example,
                // width 2000, viewWidth 1000 and left -300 give max(-1000, -1300) = -1000.
                targetX = Math.max(viewWidth - pageBounds.width(), pageBounds.left - viewWidth);
                break;
            default:
                targetY = Float.MAX_VALUE;
                targetX = Float.MAX_VALUE;
                break;
        }
        // Float.MAX_VALUE on an axis is replaced by the current coordinate, so only the other axis
        // animates. The center region therefore starts a zero-length scroll.
        animateScrollTo(targetX != Float.MAX_VALUE ? targetX : pageBounds.left,
                targetY != Float.MAX_VALUE ? targetY : pageBounds.top);
        return true;
    }

    // -1/1: left/right side, -2/2: top/bottom middle, 0: center
    protected int getTapRegion(MotionEvent e) {
        final float x = e.getX(), y = e.getY();
        // The top and bottom thirds split at quarters of the width, while the middle third splits
        // at thirds. For example, in a 1080x1920 view a tap at (100, 1800) is in the bottom band
        // and the left quarter, giving -1.
        if (y < viewHeight / 3) {
            if (x < viewWidth / 4) return -1;
            if (x > viewWidth * 3 / 4) return 1;
            return -2;
        } else if (y > viewHeight * 2 / 3) {
            if (x < viewWidth / 4) return -1;
            if (x > viewWidth * 3 / 4) return 1;
            return 2;
        }
        if (x < viewWidth / 3) return -1;
        if (x > viewWidth * 2 / 3) return 1;
        return 0;
    }

    @Override
    protected void clampToBounds() {
        super.clampToBounds();
        // The horizontal snap runs only when needsHorizontalClamp was set. The flag is then
        // cleared, so the snap applies once per request.
        if (needsHorizontalClamp) {
            if (pageBounds.left > 0)
                pageBounds.offsetTo(0, pageBounds.top);
            else if (pageBounds.right < viewWidth)
                pageBounds.offsetTo(viewWidth - pageBounds.width(), pageBounds.top);
            needsHorizontalClamp = false;
        }
    }

    @Override
    public void computeScroll() {
        // An unfinished scroller is stopped at once, and the layout, pages and turn check are
        // brought up to date. scrollInterrupted records whether this happened on this call.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            relayout();
            syncPages();
            updatePosition();
            scrollInterrupted = true;
        } else
            scrollInterrupted = false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Taps are acted on in onSingleTapUp, so this callback reports them as unhandled.
        return false;
    }

    @Override
    public void setPreloadEnabled(boolean enabled) {
        super.setPreloadEnabled(enabled);
        // The setting goes to the base class and also to each of the three loaded pages.
        setPagePreloadEnabled(currentPage, enabled);
        setPagePreloadEnabled(previousPage, enabled);
        setPagePreloadEnabled(nextPage, enabled);
    }
}
