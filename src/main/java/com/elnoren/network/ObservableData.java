/*
 * LiveData subclass with no added members, so setValue and postValue stay protected.
 */
package com.elnoren.network;

import androidx.lifecycle.LiveData;

public class ObservableData<T> extends LiveData<T> {
}
