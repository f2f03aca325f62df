/*
 * Carries a Status together with a numeric code, optional data, error and message;
 * NetworkBoundResource emits it for each state. The static factories fix the status, and those
 * without a code argument store NO_CODE. The idle() and loading() variants without data return raw
 * types.
 */
package com.elnoren.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A status with an optional code, data, error and message.
 */
public class Resource2<T> {
    /**
     * Marker for the absence of a code: every factory without a code argument stores -1.
     */
    public static final int NO_CODE = -1;
    @NonNull
    public final Status status;
    @NonNull
    public final int code;
    @Nullable
    public final T data;
    @Nullable
    public final Throwable error;
    @Nullable
    public final String message;

    public Resource2(@NonNull Status status, @NonNull int code, @Nullable T data, @Nullable Throwable error, @Nullable String message) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.error = error;
        this.message = message;
    }

    public boolean isIdle() {
        return status == Status.IDLE;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public static Resource2 idle() {
        return new Resource2(Status.IDLE, NO_CODE, null, null, null);
    }

    public static Resource2 loading() {
        return new Resource2(Status.LOADING, NO_CODE, null, null, null);
    }

    /**
     * Lets a loading state still carry data, as NetworkBoundResource does with local values while
     * the network load runs.
     */
    public static <T> Resource2<T> loading(@Nullable T data) {
        return new Resource2<>(Status.LOADING, NO_CODE, data, null, null);
    }

    public static <T> Resource2<T> success(@Nullable T data) {
        return new Resource2<>(Status.SUCCESS, NO_CODE, data, null, null);
    }

    public static <T> Resource2<T> success(@NonNull int code, @Nullable T data) {
        return new Resource2<>(Status.SUCCESS, code, data, null, null);
    }

    public static <T> Resource2<T> error(@Nullable Throwable error, @Nullable String message, T data) {
        return new Resource2<>(Status.ERROR, NO_CODE, data, error, message);
    }

    /**
     * Keeps a code alongside the error, for example the code of a failed network response, passed
     * on together with local data.
     */
    public static <T> Resource2<T> error(@NonNull int code, @Nullable Throwable error, @Nullable String message, T data) {
        return new Resource2<>(Status.ERROR, code, data, error, message);
    }
}
