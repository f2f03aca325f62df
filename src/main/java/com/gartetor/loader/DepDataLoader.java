package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TData;

import org.apache.http.HttpEntity;

/**
 * Loads args' "url" into a TData whose "data" is one dataClass. useCache is accepted for the
 * callers' signature; the app keeps no response cache, so every load asks the server.
 */
public class DepDataLoader<T> extends HttpLoader<TData<T>> {
    private Class<?> dataClass;

    /**
     * useCache is ignored; every load goes to the server.
     */
    public DepDataLoader(Context context, Bundle args, Class<?> dataClass, boolean useCache) {
        this(context, args, null, dataClass, useCache);
    }

    public DepDataLoader(Context context, Bundle args, HttpEntity entity, Class<?> dataClass, boolean useCache) {
        super(context, args, entity);
        this.dataClass = dataClass;
    }

    @Override
    protected TData<T> parse(String rawData) {
        // The cast is unchecked: data holds a dataClass instance whatever T is declared as.
        return (TData<T>) TDataParser.parseData(rawData, dataClass);
    }
}
