/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry here): a failed request.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    /**
     * xUtils 2's HttpException also carries an exception code, which this stub lacks.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
