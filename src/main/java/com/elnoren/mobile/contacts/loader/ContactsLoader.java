package com.elnoren.mobile.contacts.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.loader.DataListLoader;

/**
 * Loads one page of people from the "url" argument as a TDataList.
 */
public class ContactsLoader<T> extends DataListLoader<T> {

    public ContactsLoader(Context context, Bundle args, Class<T> dataClass, boolean useCache) {
        super(context, args, dataClass, useCache);
    }
}
