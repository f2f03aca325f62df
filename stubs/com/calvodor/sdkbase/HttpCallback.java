// Stands in for the call/meeting SDK's base (RKCloud): told a request's answer on the worker thread.
package com.calvodor.sdkbase;

public interface HttpCallback {
    void onThreadResponse(Result result);

    void onThreadProgress(Progress progress);
}
