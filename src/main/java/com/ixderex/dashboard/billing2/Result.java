/*
 * Carries an outcome status with optional data and message; success leaves message null, while
 * error keeps both the message and any data passed.
 */
package com.ixderex.dashboard.billing2;

public class Result<T> {
    public final ResultStatus status;
    public final T data;
    public final String message;


    public enum ResultStatus { SUCCESS, ERROR, LOADING }

    private Result(ResultStatus status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static<T> Result<T> success(T data) {
        return new Result<T>(ResultStatus.SUCCESS, data, null );
    }

    public static<T> Result<T> error(String msg, T data) {
        return new Result<T>(ResultStatus.ERROR, data, msg);
    }
}
