// Small working replacement for the OkGo http library (not served by any registry): the result handed to a callback.
package com.lzy.okgo.model;

/**
 * Holds only body, code, message and exception, whereas the real Response also offers headers and
 * isSuccessful.
 */
public final class Response<T> {

    private T body;

    private int code;

    private String message;

    private transient Throwable exception;

    private Response() {
    }

    public static <T> Response<T> success(int code, T body) {
        Response<T> response = new Response<>();
        response.code = code;
        response.body = body;
        return response;
    }

    public static <T> Response<T> error(int code, Throwable exception) {
        Response<T> response = new Response<>();
        response.code = code;
        response.exception = exception;
        response.message = exception == null ? null : String.valueOf(exception.getMessage());
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", body=" + body + ", message=" + message + "}";
    }
}
