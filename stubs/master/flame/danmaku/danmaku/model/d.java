// Stand-in for DanmakuFlameMaster's BaseDanmaku (obfuscated name model.d): the library is not
// served. One timed item; only the fields the app sets keep their obfuscated names.
package master.flame.danmaku.danmaku.model;

import android.text.StaticLayout;

/**
 * A danmaku item: its text, look and the time (ms on the view's clock) it enters the screen.
 */
public class d {

    /** text */
    public CharSequence m;
    /** padding around the text, in px */
    public int x;
    /** priority; above 0 the item is shown even when every row is taken */
    public byte y;
    /** sent live (rather than replayed) */
    public boolean I;
    /** text size, in px */
    public float v;
    /** text colour */
    public int q;
    /** outline colour; 0 draws no outline */
    public int t;

    private final int type;
    private final long duration;
    private long time;

    /** Row on screen while the view shows the item: -1 not placed yet, -2 skipped. */
    public int row = -1;
    /** Text layout made by the cache stuffer on first draw. */
    public StaticLayout layout;

    public d(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    /** setTime */
    public void d(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    /** Left edge at the given clock time for an item crossing a screen of the given width. */
    public float left(long now, int screenWidth) {
        return screenWidth - (now - time) * (float) (screenWidth + width()) / duration;
    }

    public int width() {
        return layout == null ? 0 : layout.getWidth() + 2 * x;
    }

    public int height() {
        return layout == null ? 0 : layout.getHeight() + 2 * x;
    }
}
