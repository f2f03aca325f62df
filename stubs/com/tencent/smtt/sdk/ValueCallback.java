// Stand-in for the X5 browser engine (Tencent TBS) ValueCallback: same as android.webkit's.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
