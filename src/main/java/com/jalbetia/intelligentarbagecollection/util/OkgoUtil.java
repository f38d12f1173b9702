/*
 * Wraps the app's OkGo HTTP calls: GET, form POST and JSON POST requests whose body is parsed as
 * CommenBean<T> (one result) or CommenListBean<T> (a list result), or straight into T in
 * postUtilToList. Every request is tagged with the calling context, so OkGo can cancel that
 * context's requests by tag. When a reply parses, an optional RefreshLayout first has both refresh
 * and load-more finished. Then a codeState of 1 hands the bean to the listener, and any other code
 * shows the server message as a toast. On error the layout is finished too, but no listener method
 * is called, so callers get no failure callback.
 */
package com.jalbetia.intelligentarbagecollection.util;

import android.content.Context;
import android.support.annotation.Nullable;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.okgo.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.jalbetia.intelligentarbagecollection.bean.CommenBean;
import com.jalbetia.intelligentarbagecollection.bean.CommenListBean;
import com.jalbetia.intelligentarbagecollection.listener.OnOkgoListener;
import com.jalbetia.intelligentarbagecollection.listener.OnOkgoListenerToList;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OkgoUtil {

    /**
     * Sends a GET with params as query parameters and parses the body as CommenBean<T>.
     * refreshLayout may be null when the call is not driven by pull-to-refresh or load-more.
     */
    public static <T> void getUtil(final Context context, String url, HttpParams params, @Nullable final RefreshLayout refreshLayout, final OnOkgoListener onOkgoListener) {
        OkGo.<CommenBean<T>>get(url)
                .tag(context)
                .params(params)
                .execute(new JsonCallback<CommenBean<T>>() {
                    @Override
                    public void onSuccess(Response<CommenBean<T>> response) {
                        // Both finish calls run on every parsed reply, whatever its codeState, so
                        // the layout stops its refresh or load-more state even when the server
                        // reports a failure.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                        CommenBean<T> t = response.body();
                        // 1 is the only success code. Any other value, for example 0, skips the
                        // listener and toasts t.getMessage() instead.
                        if (t.getCodeState() == 1) {
                            onOkgoListener.requestSuccess(t);
                        } else {
                            AppToastMgr.show(context, t.getMessage());
                        }

                    }

                    @Override
                    public void onError(Response<CommenBean<T>> response) {
                        // super.onError keeps JsonCallback's own error handling, and the listener
                        // is not told of the failure.
                        super.onError(response);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    }
                });
    }

    /**
     * Follows the same flow as getUtil, but the body is parsed as CommenListBean<T> and handed to
     * an OnOkgoListenerToList.
     */
    public static <T> void getUtilToList(final Context context, String url, HttpParams params, @Nullable final RefreshLayout refreshLayout, final OnOkgoListenerToList onOkgoListener) {
        OkGo.<CommenListBean<T>>get(url)
                .tag(context)
                .params(params)
                .execute(new JsonCallback<CommenListBean<T>>() {
                    @Override
                    public void onSuccess(Response<CommenListBean<T>> response) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                        CommenListBean<T> t = response.body();
                        // Uses the same success rule as getUtil: only codeState 1 reaches the
                        // listener.
                        if (t.getCodeState() == 1) {
                            onOkgoListener.requestSuccess(t);
                        } else {
                            AppToastMgr.show(context, t.getMessage());
                        }

                    }

                    @Override
                    public void onError(Response<CommenListBean<T>> response) {
                        super.onError(response);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    }
                });
    }

    /**
     * Sends a form POST, so params travel in the request body rather than the URL. The reply is
     * handled as in getUtil.
     */
    public static <T> void postUtil(final Context context, String url, HttpParams params, @Nullable final RefreshLayout refreshLayout, final OnOkgoListener onOkgoListener) {
        OkGo.<CommenBean<T>>post(url)
                .tag(context)
                .params(params)
                .execute(new JsonCallback<CommenBean<T>>() {
                    @Override
                    public void onSuccess(Response<CommenBean<T>> response) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                        CommenBean<T> t = response.body();
                        if (t.getCodeState() == 1) {
                            onOkgoListener.requestSuccess(t);
                        } else {
                            AppToastMgr.show(context, t.getMessage());
                        }

                    }

                    @Override
                    public void onError(Response<CommenBean<T>> response) {
                        super.onError(response);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    }
                });
    }

    /**
     * Unlike the other methods, T here is the whole response type. JsonCallback<T> parses the body
     * straight into T, and there is no codeState check or toast, so the listener receives every
     * parsed body, whatever it reports.
     */
    public static <T> void postUtilToList(final Context context, String url, HttpParams params, @Nullable final RefreshLayout refreshLayout, final OnOkgoListenerToList<T> onOkgoListener) {
        OkGo.<T>post(url)
                .tag(context)
                .params(params)
                .execute(new JsonCallback<T>() {
                    @Override
                    public void onSuccess(Response<T> response) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                        T t = response.body();
                        onOkgoListener.requestSuccess(t);
                    }

                    @Override
                    public void onError(Response<T> response) {
                        // As elsewhere, an error only finishes the layout; requestSuccess is not
                        // called.
                        super.onError(response);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    }
                });
    }


    /**
     * Posts jsonObject as a JSON body after adding timeStamp, nonce, sign and appId from
     * setJsonUtil.getJson(). The caller's object is changed in place and keeps these four keys
     * after the call; a later call overwrites them with fresh values.
     */
    public static <T> void jsonUtil(final Context context, String url, JSONObject jsonObject, @Nullable final RefreshLayout refreshLayout, final OnOkgoListener onOkgoListener, String appKey, String appSecret) {
        try {
            JSONObject jsonObject1 = setJsonUtil.getJson();
            // JSONObject.get throws JSONException when a key is absent. If getJson lacks one, the
            // keys copied before it stay on jsonObject and the request below is never sent.
            jsonObject.put("timeStamp", jsonObject1.get("timeStamp"));
            jsonObject.put("nonce", jsonObject1.get("nonce"));
            jsonObject.put("sign", jsonObject1.get("sign"));
            jsonObject.put("appId", jsonObject1.get("appId"));
            // upJson makes jsonObject the whole body; no form params are added.
            OkGo.<CommenBean<T>>post(url)
                    .tag(context)
                    .upJson(jsonObject)
                    .execute(new JsonCallback<CommenBean<T>>() {
                        @Override
                        public void onSuccess(Response<CommenBean<T>> response) {
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadmore();
                            }
                            CommenBean<T> t = response.body();
                            if (t.getCodeState() == 1) {
                                // Success is decided as in getUtil: codeState 1 goes to the
                                // listener, and anything else is toasted.
                                onOkgoListener.requestSuccess(t);
                            } else {
                                AppToastMgr.show(context, t.getMessage());
                            }

                        }

                        @Override
                        public void onError(Response<CommenBean<T>> response) {
                            super.onError(response);
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadmore();
                            }
                        }

                    });
        } catch (JSONException e) {
            // A JSONException ends the call here: no request is made, no listener is called and
            // refreshLayout is left unfinished.
            e.printStackTrace();
        }
    }

    /**
     * Sends the same signed JSON POST as jsonUtil, but the body is parsed as CommenListBean<T> for
     * an OnOkgoListenerToList.
     */
    public static <T> void jsonUtilToList(final Context context, String url, JSONObject jsonObject, @Nullable final RefreshLayout refreshLayout, final OnOkgoListenerToList onOkgoListener, String appKey, String appSecret) {
        try {
            // The same four fields are copied from getJson, so a missing key aborts the call
            // exactly as in jsonUtil.
            JSONObject jsonObject1 = setJsonUtil.getJson();
            jsonObject.put("timeStamp", jsonObject1.get("timeStamp"));
            jsonObject.put("nonce", jsonObject1.get("nonce"));
            jsonObject.put("sign", jsonObject1.get("sign"));
            jsonObject.put("appId", jsonObject1.get("appId"));
            OkGo.<CommenListBean<T>>post(url)
                    .tag(context)
                    .upJson(jsonObject)
                    .execute(new JsonCallback<CommenListBean<T>>() {
                        @Override
                        public void onSuccess(Response<CommenListBean<T>> response) {
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadmore();
                            }
                            CommenListBean<T> t = response.body();
                            if (t.getCodeState() == 1) {
                                onOkgoListener.requestSuccess(t);
                            } else {
                                AppToastMgr.show(context, t.getMessage());
                            }

                        }

                        @Override
                        public void onError(Response<CommenListBean<T>> response) {
                            super.onError(response);
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadmore();
                            }
                        }
                    });
        } catch (JSONException e) {
            // As in jsonUtil, a failure here skips the request and leaves refreshLayout
            // unfinished.
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET that also carries a list. addUrlParams repeats listKey once for each entry, so
     * listKey ids with [3, 7] adds ids=3&ids=7 to the query next to params.
     */
    public static <T> void getListUtil(final Context context, String url, HttpParams params, String listKey, List<String> strings, @Nullable final RefreshLayout refreshLayout, final OnOkgoListener onOkgoListener) {
        OkGo.<CommenBean<T>>get(url)
                .tag(context)
                .params(params)
                .addUrlParams(listKey, strings)
                .execute(new JsonCallback<CommenBean<T>>() {
                    @Override
                    public void onSuccess(Response<CommenBean<T>> response) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                        CommenBean<T> t = response.body();
                        // Only codeState 1 reaches onOkgoListener; other codes show the server
                        // message.
                        if (t.getCodeState() == 1) {
                            onOkgoListener.requestSuccess(t);
                        } else {
                            AppToastMgr.show(context, t.getMessage());
                        }

                    }

                    @Override
                    public void onError(Response<CommenBean<T>> response) {
                        super.onError(response);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    }

                });
    }

    /**
     * This is the list-result form of getListUtil: the query is built the same way, and the body
     * is parsed as CommenListBean<T>.
     */
    public static <T> void getListUtilToList(final Context context, String url, HttpParams params, String listKey, List<String> strings, @Nullable final RefreshLayout refreshLayout, final OnOkgoListenerToList onOkgoListener) {
        OkGo.<CommenListBean<T>>get(url)
                .tag(context)
                .params(params)
                .addUrlParams(listKey, strings)
                .execute(new JsonCallback<CommenListBean<T>>() {
                    @Override
                    public void onSuccess(Response<CommenListBean<T>> response) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                        CommenListBean<T> t = response.body();
                        if (t.getCodeState() == 1) {
                            // Takes the same codeState branch as the other CommenListBean methods.
                            onOkgoListener.requestSuccess(t);
                        } else {
                            AppToastMgr.show(context, t.getMessage());
                        }

                    }

                    @Override
                    public void onError(Response<CommenListBean<T>> response) {
                        super.onError(response);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    }

                });
    }

    /**
     * Form POST of params, plus listKey repeated once for each entry in strings (as in
     * getListUtil), with the body parsed as CommenBean<T>. Result handling matches postUtil.
     */
    public static <T> void postListUtil(final Context context, String url, HttpParams params, String listKey, List<String> strings, @Nullable final RefreshLayout refreshLayout, final OnOkgoListener onOkgoListener) {
        // Builds the same parameter set as getListUtil, sent with POST instead of GET.
        OkGo.<CommenBean<T>>post(url)
                .tag(context)
                .params(params)
                .addUrlParams(listKey, strings)
                .execute(new JsonCallback<CommenBean<T>>() {
                    @Override
                    public void onSuccess(Response<CommenBean<T>> response) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                        CommenBean<T> t = response.body();
                        if (t.getCodeState() == 1) {
                            // Both this branch and the toast branch run only after refreshLayout
                            // is finished above.
                            onOkgoListener.requestSuccess(t);
                        } else {
                            AppToastMgr.show(context, t.getMessage());
                        }

                    }

                    @Override
                    public void onError(Response<CommenBean<T>> response) {
                        super.onError(response);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    }

                });
    }


    /**
     * Form POST of params, plus listKey repeated once for each entry in strings (as in
     * getListUtil), with the body parsed as CommenListBean<T>. Result handling matches postUtil.
     */
    public static <T> void postListUtilToList(final Context context, String url, HttpParams params, String listKey, List<String> strings, @Nullable final RefreshLayout refreshLayout, final OnOkgoListenerToList onOkgoListener) {
        // Uses the same request building as postListUtil; only the parsed bean type and the
        // listener type differ.
        OkGo.<CommenListBean<T>>post(url)
                .tag(context)
                .params(params)
                .addUrlParams(listKey, strings)
                .execute(new JsonCallback<CommenListBean<T>>() {
                    @Override
                    public void onSuccess(Response<CommenListBean<T>> response) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                        CommenListBean<T> t = response.body();
                        if (t.getCodeState() == 1) {
                            // Only codeState 1 passes the list bean on; other codes toast
                            // t.getMessage().
                            onOkgoListener.requestSuccess(t);
                        } else {
                            AppToastMgr.show(context, t.getMessage());
                        }

                    }

                    @Override
                    public void onError(Response<CommenListBean<T>> response) {
                        // The error path here too finishes refreshLayout without notifying the
                        // listener.
                        super.onError(response);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    }

                });
    }
}
