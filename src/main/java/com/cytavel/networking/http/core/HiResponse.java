package com.cytavel.networking.http.core;

import org.codehaus.jackson.annotate.JsonIgnore;

import retrofit2.HttpException;

/**
 * The gateway's answer: code 0 is success, {@link #CODE_TOKEN_INVALID} asks for a new sign-in, any
 * other code is the server's refusal. A call that got no answer carries the cause as its exception.
 */
public class HiResponse<T> {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_TOKEN_INVALID = 103;
    public static final int CODE_NO_ANSWER = -1;

    private int code;
    private String msg;
    private T data;
    private Throwable exception;

    public HiResponse() {
    }

    public HiResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /**
     * An HTTP error keeps its status as the code; a call that failed before any answer gets
     * {@link #CODE_NO_ANSWER}.
     */
    public static <T> HiResponse<T> failure(Throwable cause) {
        int code = cause instanceof HttpException ? ((HttpException) cause).code() : CODE_NO_ANSWER;
        HiResponse<T> response = new HiResponse<>(code, cause.getMessage(), null);
        response.exception = cause;
        return response;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @JsonIgnore
    public Throwable getException() {
        return exception;
    }

    @JsonIgnore
    public boolean isException() {
        return exception != null;
    }

    @JsonIgnore
    public boolean isSuccess() {
        return exception == null && code == CODE_SUCCESS;
    }

    @JsonIgnore
    public boolean isTokenError() {
        return exception == null && code == CODE_TOKEN_INVALID;
    }

    /** The call was cancelled (its coroutine or request) before an answer came. */
    @JsonIgnore
    public boolean isCanceled() {
        return exception instanceof java.util.concurrent.CancellationException;
    }

    @JsonIgnore
    public boolean isApiFailed() {
        return exception == null && code != CODE_SUCCESS && code != CODE_TOKEN_INVALID;
    }
}
