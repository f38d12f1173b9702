/**
 * Stand-in for OkGo's Response (com.lzy.okgo.model), written for this app: the converted body of a
 * finished request, or the exception that ended it.
 */
package com.lzy.okgo.model;

public class Response<T> {

    private T body;
    private Throwable exception;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(T body, okhttp3.Response raw) {
        Response<T> r = new Response<>();
        r.body = body;
        r.rawResponse = raw;
        return r;
    }

    public static <T> Response<T> error(Throwable exception, okhttp3.Response raw) {
        Response<T> r = new Response<>();
        r.exception = exception;
        r.rawResponse = raw;
        return r;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    /** HTTP status, -1 when no response came. */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
