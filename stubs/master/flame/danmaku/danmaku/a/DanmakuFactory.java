// Stand-in for DanmakuFlameMaster's DanmakuFactory (field DanmakuContext.t).
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.d;

/**
 * Makes items; only right-to-left scrolling ones (type 1) are supported.
 */
public class DanmakuFactory {

    public static final int TYPE_SCROLL_RL = 1;

    /** createDanmaku: a new item of the type, or null for an unsupported type. */
    public d a(int type, DanmakuContext context) {
        // Unlike the library's factory, every type other than right-to-left scrolling gives null
        // here.
        if (type != TYPE_SCROLL_RL) {
            return null;
        }
        return new d(type, context.getDuration());
    }
}
