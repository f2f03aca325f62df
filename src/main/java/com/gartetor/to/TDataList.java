package com.gartetor.to;

/**
 * A TData whose "data" is a page of items: {"result": 1, "data": {"list": [...], "allCount": n}}.
 */
public class TDataList<T> extends TData<TList<T>> {
}
