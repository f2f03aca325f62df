// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (obfuscated name danmaku.a.a_2).
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.m;

/**
 * Turns a data source into items. The view hands it its context on prepare and asks for the
 * items while drawing; loading new data makes the next request parse again.
 */
public abstract class a_2 {

    protected b<?> dataSource;
    protected DanmakuContext config;
    private m danmakus;

    /** load */
    public a_2 a(b<?> source) {
        synchronized (this) {
            dataSource = source;
            danmakus = null;
        }
        return this;
    }

    public void setConfig(DanmakuContext config) {
        this.config = config;
    }

    public synchronized m getDanmakus() {
        if (danmakus == null) {
            danmakus = a();
        }
        return danmakus;
    }

    /** parse */
    protected abstract m a();
}
