// Stand-in for the X5 browser engine (Tencent TBS) SslErrorHandler: decides on a page's TLS error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
