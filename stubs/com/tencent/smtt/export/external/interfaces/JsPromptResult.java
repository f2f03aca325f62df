// Stand-in for the X5 browser engine (Tencent TBS) JsPromptResult: the answer to a page's prompt.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
    void confirm(String value);
}
