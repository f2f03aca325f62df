// Stand-in for DanmakuFlameMaster's DanmakuView (the library is not served; its member names are
// obfuscated in the app's copy and kept here as the app calls them).
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.a.c;
import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.e;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.f;

/**
 * Shows timed items scrolling right to left. Items come from the prepared parser and from
 * b(d); each is drawn while the view's clock is within its time and time + duration, in the
 * first free row.
 */
public class DanmakuView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final c clock = new c();
    private final f timer = new f();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final e added = new e();
    /** Items holding a row (or marked skipped); their rows are cleared on seek. */
    private final List<d> placed = new ArrayList<>();

    private c.a callback;
    private a_2 parser;
    private DanmakuContext config;
    private boolean prepared;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(c.a callback) {
        this.callback = callback;
    }

    /** prepare: the prepared callback follows on the main thread. */
    public void a(a_2 parser, DanmakuContext config) {
        this.parser = parser;
        this.config = config;
        parser.setConfig(config);
        prepared = true;
        // The library parses the data before it reports prepared. Here the callback comes at once,
        // and the parser is first asked for items on the first draw.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.a();
                }
            }
        });
    }

    /** enableDanmakuDrawingCache */
    public void a(boolean enable) {
        // This turns on the plain View drawing cache, not the library's cache of drawn items.
        setDrawingCacheEnabled(enable);
    }

    /** start */
    public void g() {
        a(0L);
    }

    /** start at the given time (ms) */
    public void a(long position) {
        clearRows();
        clock.start(position);
        invalidate();
    }

    /** seekTo */
    public void a(Long position) {
        clearRows();
        clock.seek(position);
        invalidate();
    }

    /** show */
    public void m() {
        setVisibility(VISIBLE);
    }

    /** hide */
    public void n() {
        setVisibility(INVISIBLE);
    }

    /** isPrepared */
    public boolean c() {
        return prepared;
    }

    /** isPaused */
    public boolean d() {
        return clock.isPaused();
    }

    /** pause */
    public void i() {
        clock.pause();
    }

    /** resume */
    public void j() {
        clock.resume();
        invalidate();
    }

    /** release: stops the clock and forgets the parser. */
    public void k() {
        prepared = false;
        clock.stop();
        mainHandler.removeCallbacksAndMessages(null);
        parser = null;
        clearRows();
        invalidate();
    }

    /** addDanmaku */
    public void b(d item) {
        added.a(item);
        invalidate();
    }

    public long getCurrentTime() {
        return clock.time();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || !clock.isStarted()) {
            return;
        }
        long now = clock.time();
        long duration = config.getDuration();
        List<d> items = added.a(now - duration, now);
        if (parser != null) {
            items.addAll(parser.getDanmakus().a(now - duration, now));
        }
        // items that left the screen give their rows up
        for (int i = placed.size() - 1; i >= 0; i--) {
            d item = placed.get(i);
            if (item.getTime() + item.getDuration() < now || item.getTime() > now) {
                item.row = -1;
                placed.remove(i);
            }
        }
        for (d item : items) {
            if (item.row == -1) {
                place(item, now);
            }
        }
        float stroke = config.getStrokeWidth();
        for (d item : placed) {
            if (item.row >= 0) {
                float top = item.row * (item.height() + config.getMargin());
                config.getStuffer().draw(item, canvas, item.left(now, getWidth()), top, stroke);
            }
        }
        timer.a = now;
        if (callback != null) {
            callback.a(timer);
        }
        if (!clock.isPaused()) {
            postInvalidateOnAnimation();
        }
    }

    /** Gives a new item the first row it can enter without running into the row's last item. */
    private void place(d item, long now) {
        config.getStuffer().measure(item, paint);
        placed.add(item);
        item.row = -2;
        int lineHeight = item.height() + config.getMargin();
        int rows = Math.min(config.getMaxLines(item.getType()), Math.max(1, getHeight() / lineHeight));
        d[] last = new d[rows];
        for (d other : placed) {
            if (other.row >= 0 && other.row < rows) {
                if (config.isDuplicateMerging() && TextUtils.equals(other.m, item.m)) {
                    return;
                }
                if (last[other.row] == null || other.getTime() > last[other.row].getTime()) {
                    last[other.row] = other;
                }
            }
        }
        int oldest = 0;
        for (int row = 0; row < rows; row++) {
            if (last[row] == null || isFree(last[row], item, now)) {
                item.row = row;
                break;
            }
            if (last[row].getTime() < last[oldest].getTime()) {
                oldest = row;
            }
        }
        if (item.row == -2 && item.y > 0) {
            item.row = oldest;
        }
        if (item.row >= 0 && callback != null) {
            callback.a(item);
        }
    }

    private boolean isFree(d previous, d item, long now) {
        int width = getWidth();
        float previousRight = previous.left(now, width) + previous.width();
        if (previousRight > width - config.getMargin()) {
            return false;
        }
        if (!config.isOverlapPrevented(item.getType()) || item.width() <= previous.width()) {
            return true;
        }
        // a longer item moves faster: it must not reach the left edge before the previous one left
        long reachesLeft = item.getTime() + item.getDuration() * width / (width + item.width());
        return reachesLeft >= previous.getTime() + previous.getDuration();
    }

    private void clearRows() {
        for (d item : placed) {
            item.row = -1;
        }
        placed.clear();
    }
}
