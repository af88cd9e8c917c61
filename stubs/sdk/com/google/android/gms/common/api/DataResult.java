package com.google.android.gms.common.api;

/** The stand-in's base for the games load results: a status and the loaded data (null on failure). */
public class DataResult<T> implements Result {
    private final Status status;
    protected final T data;

    protected DataResult(Status status, T data) {
        this.status = status;
        this.data = data;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
