package com.elnoren.network.retrofit;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Turns a response body into the value an API method's LiveData carries.
 */
public interface ResponseConverter {
    /**
     * Runs on OkHttp's callback thread. An IOException here makes the call's result ERROR with the
     * HTTP code.
     */
    Object convert(ResponseBody body) throws IOException;
}
