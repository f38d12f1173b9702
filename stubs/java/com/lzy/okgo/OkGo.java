/**
 * Stand-in for OkGo's entry point (com.lzy.okgo), written for this app: builds GET/POST requests that
 * run on OkHttp. Setting: system property "okgo.redirect" = host:port sends every request to
 * http://host:port with the same path and query; unset, requests go to the URL the code gave.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private static OkHttpClient client;

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** The shared OkHttp client every request runs on. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
