// Stand-in for OkGo (see OkGo): a request's answer.
package com.lzy.okgo.model;

/**
 * Holds only the body, unlike OkGo's Response, which also carries the status code, headers and any
 * exception.
 */
public final class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
