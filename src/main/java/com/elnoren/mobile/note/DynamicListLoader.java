package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.sync.DynamicCacheManager;
import com.gartetor.loader.HttpLoader;

/**
 * Loads one page of the dynamic feed from args' "url". When args carry the cache key ("type",
 * "groupId", "puids", "page"), a successful answer is also stored in DynamicCacheManager.
 */
public class DynamicListLoader extends HttpLoader<TDataDynamicList<DynamicDataInfo>> {
    private Bundle args;

    public DynamicListLoader(Context context, Bundle args) {
        super(context, args, null);
        this.args = args;
    }

    @Override
    protected TDataDynamicList<DynamicDataInfo> parse(String rawData) {
        // A null result means the data could not be read; an error result is returned instead of
        // null.
        TDataDynamicList<DynamicDataInfo> result = DynamicCacheManager.parseDynamics(rawData);
        if (result == null) {
            result = new TDataDynamicList<DynamicDataInfo>();
            // A null rawData means no answer arrived, which gets a different message than an
            // unreadable answer.
            result.setErrorMsg(rawData == null ? "网络请求失败，请稍后再试" : "数据解析失败");
        } else if (result.getResult() == 1 && args.containsKey("type")) {
            // A missing "page" reads as 0 and missing strings as null.
            DynamicCacheManager.getInstance(getContext()).save(args.getInt("type"),
                    args.getString("groupId"), args.getString("puids"), args.getInt("page"), rawData);
        }
        return result;
    }
}
