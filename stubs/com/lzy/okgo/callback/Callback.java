// Stand-in for OkGo (see OkGo): turns the answer's bytes into T and hears the result.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class Callback<T> {
    /**
     * This stub hands over the raw body bytes, whereas OkGo passes the okhttp3 Response.
     */
    public abstract T convertResponse(byte[] body) throws Exception;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
