// Stands in for the call/meeting SDK's base (RKCloud): a request's answer, 0 when it succeeded.
package com.calvodor.sdkbase;

public class Result {
    private final int resultCode;
    private final String jsonResult;

    public Result(int resultCode, String jsonResult) {
        this.resultCode = resultCode;
        this.jsonResult = jsonResult;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getJsonResult() {
        return jsonResult;
    }
}
