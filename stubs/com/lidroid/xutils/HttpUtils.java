// Stand-in for xUtils 2 (not served; see README): runs downloads on a thread pool whose size
// can change while it runs.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HttpUtils {
    /**
     * Each HttpUtils has its own pool here; in xUtils 2 every instance shares one static pool, so
     * resizing it affects them all.
     */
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

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callback) {
        // autoRename is ignored here; in xUtils 2 it names the file from the answer's
        // Content-Disposition header.
        return download(url, target, autoResume, callback);
    }

    public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target, RequestParams params,
            boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
        byte[] body = method == HttpRequest.HttpMethod.POST ? params.toFormBody() : null;
        HttpHandler<File> handler = new HttpHandler<>(url, target, autoResume, connTimeout, body, callback);
        pool.execute(handler);
        return handler;
    }

    /** Sends the request on this thread and returns the answer's headers. */
    public ResponseInfo<String> sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connTimeout);
            if (method == HttpRequest.HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.toFormBody());
                }
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new HttpException(connection.getResponseMessage());
            }
            // The body is read and dropped here; xUtils 2's sendSync returns a ResponseStream for
            // the caller to read.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                    // the caller reads no answer
                }
            }
            return new ResponseInfo<>(connection.getHeaderFields());
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<>(url, target, autoResume, connTimeout, callback);
        pool.execute(handler);
        return handler;
    }
}
