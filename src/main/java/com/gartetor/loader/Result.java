package com.gartetor.loader;

/**
 * The outcome of one request: the raw response text, a status (1 = success, 0 = failure), the
 * parsed data and a message to show.
 */
public class Result<T> {
    /**
     * 0 until set, so a Result that nobody filled counts as a failure.
     */
    private int status;
    private String rawData;
    /**
     * DataParser sets this only when status is 1; otherwise it stays null.
     */
    private T data;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
