// Stand-in for DanmakuFlameMaster's AcFunDanmakuLoader.
package master.flame.danmaku.danmaku.loader.android;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.a.android.JSONSource;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.a_2;

/**
 * Reads a UTF-8 JSON array of danmaku records.
 */
public class AcFunDanmakuLoader implements a_2 {

    private JSONSource dataSource;

    @Override
    public void a(InputStream in) throws IllegalDataException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            dataSource = new JSONSource(new JSONArray(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            throw new IllegalDataException(e);
        }
    }

    @Override
    public JSONSource a() {
        return dataSource;
    }
}
