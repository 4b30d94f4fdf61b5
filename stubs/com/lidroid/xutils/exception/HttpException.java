// Stand-in for xUtils 2 (not served; see README): an HTTP error, or a request that never got an
// answer.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
