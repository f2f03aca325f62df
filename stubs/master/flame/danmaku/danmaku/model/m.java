// Stand-in for DanmakuFlameMaster's IDanmakus (obfuscated name model.m).
package master.flame.danmaku.danmaku.model;

import java.util.List;

/**
 * A set of danmaku items ordered by time.
 */
public interface m {

    /** addItem */
    void a(d item);

    /** The items whose time lies in [from, to], in time order. */
    List<d> a(long from, long to);
}
