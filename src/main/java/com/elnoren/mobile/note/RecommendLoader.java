package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.note.sync.DynamicCacheManager;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.HttpLoader;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Loads one page of recommendations (of itemClass) from args' "url". When args carry the cache
 * key ("type", "groupId", "puids", "page"), a successful answer is also stored in
 * DynamicCacheManager. useCache is accepted for the callers' signature.
 */
public class RecommendLoader<T> extends HttpLoader<TDynamicRecommendData<T>> {
    private Bundle args;
    private Type type;

    public RecommendLoader(Context context, Bundle args, Class<T> itemClass, boolean useCache) {
        super(context, args, null);
        this.args = args;
        // Keeps the full generic type, e.g. TDynamicRecommendData<MicroCourse>, so the parser
        // builds items of itemClass instead of losing T.
        type = TypeToken.getParameterized(TDynamicRecommendData.class, itemClass).getType();
    }

    @Override
    protected TDynamicRecommendData<T> parse(String rawData) {
        TDynamicRecommendData<T> result = null;
        try {
            if (rawData != null) {
                result = JsonParser.getInstance().fromJson(rawData, type);
            }
        } catch (Exception e) {
            // A parse error is swallowed, so the caller always gets a result object rather than
            // null.
            e.printStackTrace();
        }
        if (result == null) {
            result = new TDynamicRecommendData<T>();
            // A null rawData means the request failed ("network request failed, try again later").
            // Otherwise the text came back but did not parse.
            result.setErrorMsg(rawData == null ? "网络请求失败，请稍后再试" : "数据解析失败");
        } else if (result.getResult() == 1 && args.containsKey("type")) {
            DynamicCacheManager.getInstance(getContext()).save(args.getInt("type"),
                    args.getString("groupId"), args.getString("puids"), args.getInt("page"), rawData);
        }
        return result;
    }
}
