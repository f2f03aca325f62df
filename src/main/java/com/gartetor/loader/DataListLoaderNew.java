package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;

/**
 * Loads args' "url" into a TDataListNew: the dataClass items of the reply, whether "data" is the
 * list itself or a page holding it.
 */
public class DataListLoaderNew<T> extends HttpLoader<TDataListNew<T>> {
    private Class<T> dataClass;

    public DataListLoaderNew(Context context, Bundle args, Class<T> dataClass, boolean useCache) {
        super(context, args, null);
        this.dataClass = dataClass;
    }

    @Override
    protected TDataListNew<T> parse(String rawData) {
        TDataList<T> page = TDataParser.parseDataList(rawData, dataClass);
        TDataListNew<T> result = new TDataListNew<T>();
        // result, msg and errorMsg are copied across unchanged.
        result.setResult(page.getResult());
        result.setMsg(page.getMsg());
        result.setErrorMsg(page.getErrorMsg());
        // The page is flattened to its list. A reply without data gives null, not an empty list.
        result.setData(page.getData() == null ? null : page.getData().getList());
        return result;
    }
}
