// Stand-in for DanmakuFlameMaster's JSONSource.
package master.flame.danmaku.danmaku.a.android;

import org.json.JSONArray;

import master.flame.danmaku.danmaku.a.b;

/**
 * A JSON array of danmaku records.
 */
public class JSONSource implements b<JSONArray> {

    private final JSONArray array;

    public JSONSource(JSONArray array) {
        this.array = array;
    }

    @Override
    public JSONArray a() {
        return array;
    }
}
