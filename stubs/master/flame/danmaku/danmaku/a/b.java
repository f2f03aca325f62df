// Stand-in for DanmakuFlameMaster's IDataSource (obfuscated name danmaku.a.b).
package master.flame.danmaku.danmaku.a;

/**
 * Raw danmaku data a loader read, for a parser to turn into items.
 */
public interface b<T> {

    /** data */
    T a();
}
