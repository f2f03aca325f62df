// Stand-in for DanmakuFlameMaster's DanmakuContext (obfuscated member names as the app calls them).
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.a.DanmakuFactory;

/**
 * Display settings shared by a DanmakuView and its parser, and the factory that makes items.
 */
public class DanmakuContext {

    /** Style code for outlined text (DANMAKU_STYLE_STROKEN). */
    public static final int STYLE_STROKE = 2;
    /** How long an item takes to cross the screen at speed factor 1, in ms. */
    public static final long BASE_DURATION = 3800;

    /** the item factory */
    public final DanmakuFactory t = new DanmakuFactory();

    private int style;
    private float strokeWidth;
    private boolean duplicateMerging = true;
    private float speedFactor = 1f;
    private j stuffer = new j();
    private Map<Integer, Integer> maxLines = new HashMap<>();
    private Map<Integer, Boolean> noOverlap = new HashMap<>();
    private int margin;

    /** create */
    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    /** setDanmakuStyle: the style code and its values (the stroke width for STYLE_STROKE). */
    public DanmakuContext a(int style, float... values) {
        this.style = style;
        this.strokeWidth = values.length > 0 ? values[0] : 0;
        return this;
    }

    /** setDuplicateMergingEnabled: when on, an item whose text is on screen already is dropped. */
    public DanmakuContext h(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    /** setScrollSpeedFactor: above 1 the items cross more slowly. */
    public DanmakuContext c(float factor) {
        speedFactor = factor;
        return this;
    }

    /** setCacheStuffer; the proxy is not used here (callers pass null). */
    public DanmakuContext a(j stuffer, Object proxy) {
        this.stuffer = stuffer;
        return this;
    }

    /** setMaximumLines: item type to the most rows its items may take. */
    public DanmakuContext a(Map<Integer, Integer> maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    /** preventOverlapping: item type to whether its items may not run into each other. */
    public DanmakuContext c(Map<Integer, Boolean> noOverlap) {
        this.noOverlap = noOverlap;
        return this;
    }

    /** setDanmakuMargin: px between rows. */
    public DanmakuContext a(int margin) {
        this.margin = margin;
        return this;
    }

    public float getStrokeWidth() {
        // Other styles, such as the library's shadow, change nothing in how this stub draws; only
        // the stroke style has an effect.
        return style == STYLE_STROKE ? strokeWidth : 0;
    }

    public boolean isDuplicateMerging() {
        return duplicateMerging;
    }

    public long getDuration() {
        return (long) (BASE_DURATION * speedFactor);
    }

    public j getStuffer() {
        return stuffer;
    }

    /** The most rows for the type, or Integer.MAX_VALUE when not set. */
    public int getMaxLines(int type) {
        Integer lines = maxLines == null ? null : maxLines.get(type);
        return lines == null ? Integer.MAX_VALUE : lines;
    }

    public boolean isOverlapPrevented(int type) {
        return noOverlap != null && Boolean.TRUE.equals(noOverlap.get(type));
    }

    public int getMargin() {
        return margin;
    }
}
