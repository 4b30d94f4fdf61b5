// Stand-in for xUtils 2 (not served; see README): runs downloads on a thread pool whose size
// can change while it runs.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HttpUtils {
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private final int connTimeout;

    public HttpUtils() {
        this(15000);
    }

    /** connTimeout in milliseconds; 0 waits as long as the connection takes. */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        pool.allowCoreThreadTimeOut(true);
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        if (size > pool.getMaximumPoolSize()) {
            pool.setMaximumPoolSize(size);
            pool.setCorePoolSize(size);
        } else {
            pool.setCorePoolSize(size);
            pool.setMaximumPoolSize(size);
        }
        return this;
    }

    public int getRequestThreadPoolSize() {
        return pool.getCorePoolSize();
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callback) {
        return download(url, target, autoResume, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<>(url, target, autoResume, connTimeout, callback);
        pool.execute(handler);
        return handler;
    }
}
