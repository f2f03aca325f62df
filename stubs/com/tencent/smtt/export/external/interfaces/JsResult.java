// Stand-in for the X5 browser engine (Tencent TBS) JsResult: the answer to a page's alert/confirm.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
