// Stands in for the chat SDK (Hyphenate/Easemob): the status callback of a message send.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
