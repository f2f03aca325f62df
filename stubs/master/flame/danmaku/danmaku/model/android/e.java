// Stand-in for DanmakuFlameMaster's Danmakus (obfuscated name model.android.e).
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.m;

/**
 * Items kept sorted by time; items with the same time keep the order they were added in.
 */
public class e implements m {

    private final List<d> items = new ArrayList<>();

    @Override
    public synchronized void a(d item) {
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > item.getTime()) {
            i--;
        }
        items.add(i, item);
    }

    @Override
    public synchronized List<d> a(long from, long to) {
        List<d> result = new ArrayList<>();
        for (d item : items) {
            if (item.getTime() > to) {
                break;
            }
            if (item.getTime() >= from) {
                result.add(item);
            }
        }
        return result;
    }
}
