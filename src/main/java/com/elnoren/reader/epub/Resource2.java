/*
 * An immutable pairing of a load status, a value and an optional message, built only through the
 * four static factories. The checks treat the data as part of the state: a SUCCESS needs non-null
 * data to count as a success, and without it counts as loading.
 */
package com.elnoren.reader.epub;

/**
 * A value with its load state: created (not asked for yet), loading, success or error (with a
 * message).
 */
public class Resource2<T> {

    public enum Status {
        CREATED, LOADING, SUCCESS, ERROR
    }

    private final Status status;
    private final T data;
    private final String message;

    private Resource2(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource2<T> create(T data) {
        return new Resource2<>(Status.CREATED, data, null);
    }

    public static <T> Resource2<T> loading(T data) {
        return new Resource2<>(Status.LOADING, data, null);
    }

    public static <T> Resource2<T> success(T data) {
        return new Resource2<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource2<T> error(String message, T data) {
        return new Resource2<>(Status.ERROR, data, message);
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /** A success with no data yet (LiveDataTask's state before compute) still counts as loading. */
    public boolean isLoading() {
        // For example, success(null) is loading and not a success, while create(x) is neither
        // loading, success nor error.
        return status == Status.LOADING || status == Status.SUCCESS && data == null;
    }

    public boolean isSuccess() {
        // Pairs with isLoading: a SUCCESS counts as one or the other depending on whether its data
        // is null.
        return status == Status.SUCCESS && data != null;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Resource2)) {
            return false;
        }
        Resource2<?> other = (Resource2<?>) o;
        // Equal when status, data and message all match, with two nulls matching; EpubPage as
        // shown has no equals of its own, so two page resources match only for the same page
        // object.
        return status == other.status
                && (data == null ? other.data == null : data.equals(other.data))
                && (message == null ? other.message == null : message.equals(other.message));
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals with the usual 31 multiplier, so equal
        // resources hash alike.
        int result = status.hashCode();
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
