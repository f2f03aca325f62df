package com.elnoren.mobile.group;

import com.gartetor.to.TData;

/**
 * A server answer whose "data" is a page of recommendations.
 */
public class TDynamicRecommendData<T> extends TData<TDynamicRecommendList<T>> {
}
