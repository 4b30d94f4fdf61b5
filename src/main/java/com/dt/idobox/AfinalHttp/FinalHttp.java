package com.dt.idobox.AfinalHttp;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The box's small HTTP client: file downloads on a background thread. */
public final class FinalHttp {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>();
        POOL.execute(() -> handler.run(url, new File(target), isResume, callBack));
        return handler;
    }
}
