package com.selvenor.okgo;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.selvenor.Toast.AppToastMgr;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.ResponseBody;

/**
 * Callback that parses the whole response body with Gson into T, the type argument given by the
 * (anonymous) subclass, e.g. {@code new JsonCallback<CommenBean<Foo>>() {...}}. It does not look at
 * codeState: callers do. A failed request is logged and toasted.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    private static final Gson GSON = new Gson();

    public JsonCallback() {
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty response");
        }
        try {
            T data = GSON.fromJson(body.charStream(), dataType());
            if (data == null) {
                throw new JsonParseException("empty response");
            }
            return data;
        } finally {
            response.close();
        }
    }

    /** T as the subclass wrote it; Object when it is a type variable. */
    private Type dataType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != null && c.getSuperclass() != JsonCallback.class) {
            c = c.getSuperclass();
        }
        Type superType = c.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (!(arg instanceof TypeVariable)) {
                return arg;
            }
        }
        return Object.class;
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        Throwable e = response == null ? null : response.getException();
        Log.e("JsonCallback", "request failed" + (response == null ? "" : ", HTTP " + response.code()), e);
        Context context = appContext();
        if (context != null) {
            AppToastMgr.show(context, e instanceof JsonParseException ? "数据解析失败" : "网络请求失败，请稍后重试");
        }
    }

    /** The running Application (the callback holds no Context of its own). */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
