/** Stand-in for OkGo's GetRequest (com.lzy.okgo.request), written for this app: all parameters go into the URL query. */
package com.lzy.okgo.request;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request buildRequest(HttpUrl.Builder url) {
        addQuery(url, params.urlParamsMap);
        return new okhttp3.Request.Builder().url(url.build()).tag(tag).get().build();
    }
}
