package com.gartetor.to;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * A TData whose "data" is a page of items: {"result": 1, "data": {"list": [...], "allCount": n}}.
 */
public class TDataList<T> extends TData<TList<T>> {

    /** The type TDataList<itemClass>, for reading one from JSON. */
    public static Type getType(Class<?> itemClass) {
        // Erasure hides T at run time, so Gson needs this built type to make the items as
        // itemClass.
        return TypeToken.getParameterized(TDataList.class, itemClass).getType();
    }
}
