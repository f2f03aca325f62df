package com.elnoren.network;

import android.arch.lifecycle.LiveData;

/**
 * Exposes LiveData as a concrete class with no changes.
 */
public class ObservableData<T> extends LiveData<T> {
}
