package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TMsg;

/**
 * Loads args' "url" into a TMsg whose "msg" is one msgClass. useCache is accepted for the
 * callers' signature; the app keeps no response cache.
 */
public class MsgLoader<T> extends HttpLoader<TMsg<T>> {
    private Class<T> msgClass;

    /**
     * useCache is ignored. There is no entity, so this is a POST of "nameValuePairs" when given,
     * else a GET.
     */
    public MsgLoader(Context context, Bundle args, Class<T> msgClass, boolean useCache) {
        super(context, args, null);
        this.msgClass = msgClass;
    }

    @Override
    protected TMsg<T> parse(String rawData) {
        return TDataParser.parseMsg(rawData, msgClass);
    }
}
