// Stand-in for OkGo's HttpException (com.lzy.okgo, not served): the error given for a 404 or 5xx answer.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {
    public HttpException(String message) {
        super(message);
    }
}
