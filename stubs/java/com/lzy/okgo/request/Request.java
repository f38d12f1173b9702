/**
 * Stand-in for OkGo's self-typed request builder (com.lzy.okgo.request), written for this app:
 * collects tag and parameters, then execute() runs the call on OkHttp. Setting: system property
 * "okgo.redirect" = host:port sends every request to http://host:port with the same path and query.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    /** Body parameters for POST (query parameters for GET). */
    protected final HttpParams params = new HttpParams();
    /** Parameters that always go into the URL query. */
    protected final LinkedHashMap<String, List<String>> urlParams = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(HttpParams httpParams) {
        if (httpParams != null) {
            params.put(httpParams);
        }
        return (R) this;
    }

    /** isReplace (default true) drops the key's earlier values; false adds one more. */
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace.length == 0 || isReplace[0]);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, float value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, double value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, boolean value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    /** Puts key=value into the URL query once per value. */
    public R addUrlParams(String key, List<String> values) {
        List<String> list = urlParams.get(key);
        if (list == null) {
            list = new ArrayList<>();
            urlParams.put(key, list);
        }
        if (values != null) {
            list.addAll(values);
        }
        return (R) this;
    }

    /** The OkHttp request for the (already redirected) URL with urlParams in its query. */
    protected abstract okhttp3.Request buildRequest(HttpUrl.Builder url) throws IOException;

    protected static void addQuery(HttpUrl.Builder b, Map<String, List<String>> map) {
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            for (String v : e.getValue()) {
                b.addQueryParameter(e.getKey(), v == null ? "" : v);
            }
        }
    }

    private HttpUrl.Builder targetUrl() throws IOException {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("bad url: " + url);
        }
        HttpUrl.Builder b = parsed.newBuilder();
        String redirect = System.getProperty("okgo.redirect");
        if (redirect != null && !redirect.trim().isEmpty()) {
            String r = redirect.trim();
            int colon = r.lastIndexOf(':');
            b.scheme("http");
            if (colon > 0) {
                b.host(r.substring(0, colon)).port(Integer.parseInt(r.substring(colon + 1)));
            } else {
                b.host(r).port(80);
            }
        }
        addQuery(b, urlParams);
        return b;
    }

    /**
     * Runs the call with OkHttp's enqueue: onStart now (on the main thread), convertResponse on the
     * worker, then onSuccess or onError, and onFinish, on the main thread.
     */
    public void execute(Callback<T> cb) {
        final Callback<Object> callback = (Callback<Object>) (Callback<?>) cb;
        final Handler main = new Handler(Looper.getMainLooper());
        final Request self = this;
        runOnMain(main, new Runnable() {
            @Override
            public void run() {
                callback.onStart(self);
            }
        });
        okhttp3.Request request;
        try {
            request = buildRequest(targetUrl());
        } catch (Exception e) {
            deliver(main, callback, Response.error(e, null));
            return;
        }
        OkGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure is delivered at once. OkGo would first retry a socket timeout up to
                // its retry count, which is 3 by default.
                deliver(main, callback, Response.error(e, null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<Object> result;
                try {
                    // Any status outside 2xx is an error here. OkGo treats only 404 and 5xx that
                    // way and passes other codes on to convertResponse.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    result = Response.success(callback.convertResponse(response), response);
                } catch (Throwable t) {
                    result = Response.error(t, response);
                } finally {
                    response.close();
                }
                deliver(main, callback, result);
            }
        });
    }

    private static void runOnMain(Handler main, Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    private static void deliver(Handler main, final Callback<Object> callback, final Response<Object> result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result.isSuccessful()) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(result);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
