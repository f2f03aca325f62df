/*
 * Hosts a DanmakuView inflated from R.layout.view_danmaku and drives it through one DanmakuContext
 * that every method shares. start applies fixed settings plus one caller value to that context,
 * attaches a parser (the caller's or defaultParser) and registers a callback that seeks to the
 * requested time. createDanmaku builds items from the same context, and sendDanmaku hands them to
 * the view. show, hide, pause, resume, sendDanmaku and syncTime skip the view once it is null,
 * which release makes permanent.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.util.ScreenUtil;

import java.util.HashMap;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmakuLayout extends RelativeLayout {

    private Context context;
    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    /**
     * Used by start when the caller passes no parser; each constructor builds an identical
     * anonymous subclass before init runs.
     */
    private master.flame.danmaku.danmaku.a.a_2 defaultParser;

    public DanmakuLayout(Context context) {
        super(context);
        danmakuContext = DanmakuContext.a();
        defaultParser = new master.flame.danmaku.danmaku.a.a_2() {
            @Override
            protected master.flame.danmaku.danmaku.model.m a() {
                return new master.flame.danmaku.danmaku.model.android.e();
            }
        };
        init(context);
    }

    public DanmakuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        danmakuContext = DanmakuContext.a();
        defaultParser = new master.flame.danmaku.danmaku.a.a_2() {
            @Override
            protected master.flame.danmaku.danmaku.model.m a() {
                return new master.flame.danmaku.danmaku.model.android.e();
            }
        };
        init(context);
    }

    public DanmakuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        danmakuContext = DanmakuContext.a();
        defaultParser = new master.flame.danmaku.danmaku.a.a_2() {
            @Override
            protected master.flame.danmaku.danmaku.model.m a() {
                return new master.flame.danmaku.danmaku.model.android.e();
            }
        };
        init(context);
    }

    /**
     * attachToRoot is true, so the inflated children become children of this RelativeLayout and
     * findViewById can reach danmaku_view; if the layout lacks that id, danmakuView stays null and
     * the guarded methods do nothing.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_danmaku, this, true);

        danmakuView = findViewById(R.id.danmaku_view);
    }

    /** Starts the danmaku with at most this many scrolling rows. */
    public void setRowCount(int rowCount) {
        // The count goes through start(int): despite its parameter name, that method stores the
        // value only in maxsCount under key 1, with time -1 and the default parser.
        start(rowCount);
    }

    public void start(int screenOrientation) {
        start(screenOrientation, -1, defaultParser);
    }

    public void start(int screenOrientation, master.flame.danmaku.danmaku.a.a_2 parser) {
        start(screenOrientation, -1, parser);
    }

    /**
     * Each call rebuilds both maps, reapplies every setting to the same danmakuContext and
     * registers a new callback. time is final because the anonymous callback captures it.
     */
    public void start(int screenOrientation, final long time, master.flame.danmaku.danmaku.a.a_2 parser) {
        HashMap<Integer, Integer> maxsCount = new HashMap<>();
        HashMap<Integer, Boolean> overwritesCount = new HashMap<>();

        // The argument is the only caller-controlled setting: setRowCount(3) stores 1 -> 3 here,
        // while keys 1 and 5 of overwritesCount are always true.
        maxsCount.put(1, screenOrientation);
        overwritesCount.put(1, true);
        overwritesCount.put(5, true);

        // configure the shared danmaku context
        danmakuContext
                .a(2, new float[]{3.0f})
                .h(false)
                .c(1.5f)
                .a(new master.flame.danmaku.danmaku.model.android.j(), null)
                .a(maxsCount)
                .c(overwritesCount)
                .a(40);

        if (danmakuView != null) {
            // Only the no-argument a() in this callback acts, calling seekTo with the captured
            // time, so start(n) with its default of -1 reaches seekTo(-1) and takes its non-zero
            // branch.
            danmakuView.setCallback(new master.flame.danmaku.a.c.a() {

                @Override
                public void a(master.flame.danmaku.danmaku.model.f timer) {

                }

                @Override
                public void b() {

                }

                @Override
                public void a(master.flame.danmaku.danmaku.model.d danmaku) {

                }

                @Override
                public void a() {
                    seekTo(time);
                }
            });
            if (parser != null) {
                danmakuView.a(parser, danmakuContext);
            } else {
                danmakuView.a(defaultParser, danmakuContext);
            }
            danmakuView.a(true);
        }
    }

    private void seekTo(long time) {
        if (time == 0) {
            danmakuView.g();
        } else {
            danmakuView.a(time);
        }
    }

    public void show() {
        if (danmakuView != null) {
            danmakuView.m();
        }
        // Visibility is set on this layout even when danmakuView is null, so show and hide still
        // toggle the container after release.
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        if (danmakuView != null) {
            danmakuView.n();
        }
        this.setVisibility(GONE);
    }

    public boolean isDanmakuShown() {
        // View.isShown also requires every ancestor to be visible, so after hide() sets this
        // layout GONE this returns false.
        return (danmakuView != null && danmakuView.isShown());
    }

    public void pause() {
        if (danmakuView != null) {
            if (danmakuView.c()) {
                danmakuView.i();
            }
        }
    }

    public void resume() {
        if (danmakuView != null) {
            if (danmakuView.c()) {
                if (danmakuView.d()) {
                    danmakuView.j();
                }
            }
        }
    }

    public void release() {
        if (danmakuView != null) {
            danmakuView.k();
            // Nothing assigns the field again, so after release a later start still configures
            // danmakuContext but never reaches a view.
            danmakuView = null;
        }
    }

    public master.flame.danmaku.danmaku.model.d createDanmaku(CharSequence content) {
        return createDanmaku(content, -1L);
    }

    public master.flame.danmaku.danmaku.model.d createDanmaku(CharSequence content, long time) {
        // A null result is passed straight back, and sendDanmaku ignores null, so callers can
        // chain create and send without their own check.
        master.flame.danmaku.danmaku.model.d danmaku = danmakuContext.t.a(1, danmakuContext);
        if (danmaku == null) {
            return null;
        }

        danmaku.m = SmileUtils.getSmiledText(context, content);
        danmaku.x = 5;
        danmaku.y = 1;
        danmaku.I = true;
        // A negative time is relative to the view: with the view at 5000 the item gets 5200, and
        // with no view no time is set at all. Zero or more is used as given.
        if (time < 0) {
            if (danmakuView != null) {
                danmaku.d(danmakuView.getCurrentTime() + 200);
            }
        } else {
            danmaku.d(time);
        }
        danmaku.v = ScreenUtil.dp2px(context, 16.0f);
        danmaku.q = Color.parseColor("#FFCCCCCC");
        danmaku.t = 0;

        return danmaku;
    }

    public void sendDanmaku(master.flame.danmaku.danmaku.model.d danmaku) {
        if (danmaku == null) return;

        if (danmakuView != null) {
            danmakuView.b(danmaku);
        }
    }

    public long getCurrentTime() {
        return danmakuView.getCurrentTime();
    }

    public void syncTime(long time) {
        if (danmakuView != null) {
            danmakuView.a(Long.valueOf(time));
        }
    }
}
