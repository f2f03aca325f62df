package com.elnoren.reader.util;

import com.gartetor.util.ToastUtils2;

/**
 * The reader's toasts: the app's {@link ToastUtils2} under the name the reader imports.
 */
public class ToastUtil extends ToastUtils2 {
}
