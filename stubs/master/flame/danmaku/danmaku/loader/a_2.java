// Stand-in for DanmakuFlameMaster's ILoader (obfuscated name loader.a_2).
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.a.b;

/**
 * Reads danmaku data from a stream into a data source.
 */
public interface a_2 {

    /** load */
    void a(InputStream in) throws IllegalDataException;

    /** getDataSource */
    b<?> a();
}
