package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TDataList;

/**
 * Loads args' "url" into a TDataList: a page of dataClass items. useCache is accepted for the
 * callers' signature; the app keeps no response cache.
 */
public class DataListLoader<T> extends HttpLoader<TDataList<T>> {
    private Class<T> dataClass;

    public DataListLoader(Context context, Bundle args, Class<T> dataClass, boolean useCache) {
        super(context, args, null);
        this.dataClass = dataClass;
    }

    @Override
    protected TDataList<T> parse(String rawData) {
        // dataClass gives the item type, since T is erased at run time.
        return TDataParser.parseDataList(rawData, dataClass);
    }
}
