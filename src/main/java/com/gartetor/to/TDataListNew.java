package com.gartetor.to;

import java.util.List;

/**
 * A TData whose "data" is the items themselves: {"result": 1, "data": [...]}.
 */
public class TDataListNew<T> extends TData<List<T>> {
}
