// Stand-in for OkGo (not served; see README): GET requests run on a background thread with
// HttpURLConnection, their answer handed to the callback on the main thread.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public final class OkGo {
    private OkGo() {
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
