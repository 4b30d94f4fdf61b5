package com.dt.idobox.AfinalHttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One download on its own thread: resumable, reporting to its callback on the main thread. */
public final class HttpHandler<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile AsyncTask.Status status = AsyncTask.Status.PENDING;
    private volatile boolean stopped;

    HttpHandler() {
    }

    public AsyncTask.Status getStatus() {
        return status;
    }

    /** Stops the download; the callback is told of the stop as a failure. */
    public void stop() {
        stopped = true;
    }

    @SuppressWarnings("unchecked")
    void run(String url, File target, boolean isResume, AjaxCallBack<T> callBack) {
        status = AsyncTask.Status.RUNNING;
        MAIN.post(callBack::onStart);
        HttpURLConnection connection = null;
        try {
            long done = isResume && target.exists() ? target.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                fail(callBack, new IOException("HTTP " + code), code, connection.getResponseMessage());
                return;
            }
            boolean append = done > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            done = append ? done : 0;
            long count = done + connection.getContentLengthLong();
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target, append)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (stopped) {
                        fail(callBack, new IOException("stopped"), 0, "user stop");
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long current = done;
                    MAIN.post(() -> callBack.onLoading(count, current));
                }
            }
            status = AsyncTask.Status.FINISHED;
            MAIN.post(() -> callBack.onSuccess((T) target));
        } catch (IOException | RuntimeException e) {
            fail(callBack, e, 0, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(AjaxCallBack<T> callBack, Throwable error, int errorNo, String message) {
        status = AsyncTask.Status.FINISHED;
        MAIN.post(() -> callBack.onFailure(error, errorNo, message));
    }
}
