// Stand-in for xUtils 2's HttpUtils: each transfer runs on its own thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callback) {
        return start(method.name(), url, null, callback);
    }

    /**
     * autoResume and autoRename are ignored in this stub, unlike xUtils 2, which can resume a
     * partial file and rename it from the response.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callback) {
        new File(target).getParentFile().mkdirs();
        return start("GET", url, new File(target), callback);
    }

    private static <T> HttpHandler<T> start(String method, String url, File target, RequestCallBack<T> callback) {
        HttpHandler<T> handler = new HttpHandler<>();
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                long total = conn.getContentLengthLong();
                InputStream in = conn.getInputStream();
                OutputStream out = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
                try (in; out) {
                    byte[] buffer = new byte[8192];
                    long loaded = 0;
                    for (int n; !handler.isCancelled() && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        long current = loaded += n;
                        post(handler, () -> callback.onLoading(total, current, false));
                    }
                }
                Object result = target == null ? out.toString() : target;
                post(handler, () -> callback.onSuccess(new ResponseInfo<>((T) result)));
            } catch (IOException e) {
                post(handler, () -> callback.onFailure(new HttpException(e.toString()), e.toString()));
            }
        }).start();
        return handler;
    }

    private static void post(HttpHandler<?> handler, Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!handler.isCancelled()) {
                callback.run();
            }
        });
    }
}
