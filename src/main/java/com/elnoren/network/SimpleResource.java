/*
 * Status plus optional data, error and message, without the code that Resource2 carries;
 * NetworkQuery emits it. Each static factory fixes the status and leaves null every field it takes
 * no argument for, and the is-methods test the status alone.
 */
package com.elnoren.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A status with optional data, error and message.
 */
public class SimpleResource<T> {
    @NonNull
    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final Throwable error;
    @Nullable
    public final String message;

    public SimpleResource(@NonNull Status status, @Nullable T data, @Nullable Throwable error, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.error = error;
        this.message = message;
    }

    /**
     * Unlike Resource2.idle(), idle and loading here take data and are generic.
     */
    public static <T> SimpleResource<T> idle(@Nullable T data) {
        return new SimpleResource<>(Status.IDLE, data, null, null);
    }

    public static <T> SimpleResource<T> loading(@Nullable T data) {
        return new SimpleResource<>(Status.LOADING, data, null, null);
    }

    public static <T> SimpleResource<T> success(@Nullable T data) {
        return new SimpleResource<>(Status.SUCCESS, data, null, null);
    }

    /**
     * The error variant still takes data, so a failure can keep the last known value; NetworkQuery
     * passes null here.
     */
    public static <T> SimpleResource<T> error(@Nullable Throwable error, @Nullable String message, @Nullable T data) {
        return new SimpleResource<>(Status.ERROR, data, error, message);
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
}
