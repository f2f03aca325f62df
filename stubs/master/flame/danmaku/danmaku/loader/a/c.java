// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (obfuscated name loader.a.c).
package master.flame.danmaku.danmaku.loader.a;

import master.flame.danmaku.danmaku.loader.a_2;
import master.flame.danmaku.danmaku.loader.android.AcFunDanmakuLoader;

/**
 * Gives the loader for a data format tag.
 */
public class c {

    /** TAG_ACFUN: JSON data */
    public static final String b_3 = "acfun";

    /** create: the loader for the tag, or null for a format not supported here. */
    public static a_2 a(String tag) {
        // Unlike the library, only the acfun tag gives a loader here; any other tag gives null.
        if (b_3.equalsIgnoreCase(tag)) {
            return new AcFunDanmakuLoader();
        }
        return null;
    }
}
