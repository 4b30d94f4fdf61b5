// Stand-in for xUtils 2 (not served; see README): one download on HttpUtils' thread pool. It
// fetches the url into the target file (appending from where it stopped when resuming) and
// reports to its callback on the main thread; getState() is the state of the callback that ran
// last. cancel() tells the callback at once, and nothing after it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpHandler<T> implements Runnable {
    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public static State valueOf(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return null;
        }

        public int value() {
            return value;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callback;
    private final int timeout;
    private final byte[] postBody;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;

    public HttpHandler(String url, String target, boolean autoResume, int timeout, RequestCallBack<T> callback) {
        this(url, target, autoResume, timeout, null, callback);
    }

    /** With a body, the request is a form POST. */
    public HttpHandler(String url, String target, boolean autoResume, int timeout, byte[] postBody,
            RequestCallBack<T> callback) {
        this.postBody = postBody;
        this.timeout = timeout;
        this.url = url;
        this.target = new File(target);
        this.autoResume = autoResume;
        this.callback = callback;
    }

    public State getState() {
        return state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Called on the main thread. */
    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            state = State.CANCELLED;
            callback.onCancelled();
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        tell(State.STARTED, callback::onStart);
        HttpURLConnection connection = null;
        // Any failure ends the download at once here; xUtils 2 first retries the request, three
        // times by default.
        try {
            long done = autoResume && target.exists() ? target.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            if (postBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream body = connection.getOutputStream()) {
                    body.write(postBody);
                }
            }
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new HttpException(connection.getResponseMessage());
            }
            boolean append = done > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long total = connection.getContentLengthLong() < 0 ? -1 : done + connection.getContentLengthLong();
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target, append)) {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= callback.getRate()) {
                        lastReport = now;
                        report(total, done);
                    }
                }
            }
            report(total < 0 ? done : total, done);
            ResponseInfo<T> response = new ResponseInfo<>(connection.getHeaderFields());
            tell(State.SUCCESS, () -> callback.onSuccess(response));
        } catch (HttpException e) {
            tell(State.FAILURE, () -> callback.onFailure(e, e.getMessage()));
        } catch (IOException | RuntimeException e) {
            HttpException error = new HttpException(e);
            tell(State.FAILURE, () -> callback.onFailure(error, String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void report(long total, long current) {
        tell(State.LOADING, () -> callback.onLoading(total, current, false));
    }

    /** Runs the callback on the main thread with its state, unless cancel() came first. */
    private void tell(State moment, Runnable call) {
        MAIN.post(() -> {
            if (!cancelled) {
                state = moment;
                call.run();
            }
        });
    }
}
