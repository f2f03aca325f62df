package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import master.flame.danmaku.danmaku.a.android.JSONSource;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.d;

/**
 * The replayed chat history becomes one danmaku per message, shown at the message's offset.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSessionTest {

    @Test
    public void replayedMessagesBecomeTimedDanmaku() throws Exception {
        ReaderSession parser = new ReaderSession(RuntimeEnvironment.getApplication());
        parser.setConfig(DanmakuContext.a());
        parser.a(new JSONSource(new JSONArray(
                "[{\"content\":\"hello\",\"time\":1500},{\"content\":\"bye\",\"time\":4000}]")));

        List<d> shown = parser.getDanmakus().a(0, 10000);
        assertEquals(2, shown.size());
        assertEquals("hello", shown.get(0).m.toString());
        assertEquals(1500, shown.get(0).getTime());
        assertEquals(4000, shown.get(1).getTime());
    }
}
