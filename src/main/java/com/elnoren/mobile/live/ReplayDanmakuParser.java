package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Color;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.util.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.android.e;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.m;

/**
 * Danmaku parser for the replayed chat: reads the JSON list of DanmakuItem ({"content", "time"}
 * in ms) that LiveReplayView loads into it, and makes one scrolling item per entry, styled like
 * DanmakuLayout's own items.
 */
public class ReplayDanmakuParser extends master.flame.danmaku.danmaku.a.a_2 {

    private Context context;

    public ReplayDanmakuParser(Context context) {
        this.context = context;
    }

    @Override
    protected m a() {
        e danmakus = new e();
        // Until data and config are both set there is nothing to build: an empty list.
        if (dataSource == null || config == null) {
            return danmakus;
        }
        // The source must hold a JSONArray; any other type fails this cast.
        JSONArray array = (JSONArray) dataSource.a();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (item == null) {
                continue;
            }
            d danmaku = config.t.a(1, config);
            // A missing content is read as empty text rather than failing.
            danmaku.m = SmileUtils.getSmiledText(context, item.optString("content"));
            // time is ms into the replay; a missing time is 0, the replay's start.
            danmaku.d(item.optLong("time"));
            danmaku.x = 5;
            danmaku.v = ScreenUtil.dp2px(context, 16.0f);
            // Opaque light grey.
            danmaku.q = Color.parseColor("#FFCCCCCC");
            danmaku.t = 0;
            danmakus.a(danmaku);
        }
        return danmakus;
    }
}
