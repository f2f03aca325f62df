// Stand-in for DanmakuFlameMaster's DanmakuTimer (obfuscated name model.f).
package master.flame.danmaku.danmaku.model;

/**
 * The view's clock reading handed to DrawHandler callbacks.
 */
public class f {

    /** current time, in ms */
    public long a;
}
