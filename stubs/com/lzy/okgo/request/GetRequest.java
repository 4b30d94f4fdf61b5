// Stand-in for OkGo (see OkGo): one GET request.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GetRequest<T> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The cache is held only in memory for the life of the process and keyed by the bare URL,
     * unlike OkGo, which keeps its cache in a database.
     */
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();
    private final String url;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public void execute(Callback<T> callback) {
        POOL.execute(() -> {
            try {
                byte[] body = cacheMode == CacheMode.IF_NONE_CACHE_REQUEST ? CACHE.get(url) : null;
                if (body == null) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        int code = connection.getResponseCode();
                        if (code >= 300) {
                            throw new IOException("HTTP " + code);
                        }
                        body = read(connection.getInputStream());
                    } finally {
                        connection.disconnect();
                    }
                    if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                        CACHE.put(url, body);
                    }
                }
                Response<T> response = new Response<>(callback.convertResponse(body));
                // Cached bytes also reach onSuccess here, whereas OkGo delivers cached data
                // through onCacheSuccess.
                MAIN.post(() -> callback.onSuccess(response));
            } catch (Exception e) {
                Response<T> response = new Response<>(null);
                MAIN.post(() -> callback.onError(response));
            }
        });
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
