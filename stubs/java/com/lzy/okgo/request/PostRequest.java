/**
 * Stand-in for OkGo's PostRequest (com.lzy.okgo.request), written for this app: a JSON body after
 * upJson (string parameters then go into the query), else multipart as soon as a file parameter is
 * given, else a form body.
 */
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        params.put(key, file);
        return this;
    }

    public PostRequest<T> upJson(JSONObject jsonObject) {
        json = jsonObject == null ? "{}" : jsonObject.toString();
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest(HttpUrl.Builder url) {
        RequestBody body;
        if (json != null) {
            // With a JSON body, OkGo leaves the string params out unless isSpliceUrl is set. This
            // stub always puts them into the query.
            addQuery(url, params.urlParamsMap);
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        } else if (!params.fileParamsMap.isEmpty()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String v : e.getValue()) {
                    mb.addFormDataPart(e.getKey(), v == null ? "" : v);
                }
            }
            for (Map.Entry<String, List<File>> e : params.fileParamsMap.entrySet()) {
                for (File f : e.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    MediaType mt = MediaType.parse(type == null ? "application/octet-stream" : type);
                    mb.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(mt, f));
                }
            }
            body = mb.build();
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String v : e.getValue()) {
                    fb.add(e.getKey(), v == null ? "" : v);
                }
            }
            body = fb.build();
        }
        return new okhttp3.Request.Builder().url(url.build()).tag(tag).post(body).build();
    }
}
