/*
 * Sends cart requests for the logged-in user and reports results through listeners. addCard and
 * ubtractCard both go through change, which posts one piece (count 1) with the stored user_id and
 * token. getCartCount posts the same credentials and updates a badge TextView. Each request is
 * tagged with the context, so OkGo can cancel it by that tag, and each reply arrives in a
 * JsonCallback as a parsed StringBean.
 */
package com.jalbetia.intelligentarbagecollection.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.listener.OnCarCountListener;
import com.jalbetia.intelligentarbagecollection.listener.OnCarListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.selvenor.Toast.AppToastMgr;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.util.AppSharePreferenceMgr;

/**
 * Cart requests of the logged-in user: add one piece, take one away (the server drops the goods
 * from the cart when its count reaches 0) and read the number of pieces for a badge.
 */
public class CartUtil {

    /**
     * Base of all three endpoints; each method appends its action name.
     */
    private static final String HOST = "https://api.shop.example/api/User/";

    public static void addCard(Context context, String goodsId, OnCarListener listener) {
        change(context, HOST + "AddUserCart", goodsId, listener);
    }

    public static void ubtractCard(Context context, String goodsId, OnCarListener listener) {
        change(context, HOST + "SubUserCart", goodsId, listener);
    }

    /** Tells the listener the codeState, or 0 when the request failed. */
    private static void change(final Context context, String url, String goodsId, final OnCarListener listener) {
        // user_id and token come from shared preferences and default to "", so a logged-out user
        // still sends a request, just with empty credentials.
        OkGo.<StringBean>post(url)
                .tag(context)
                .params("userId", (String) AppSharePreferenceMgr.get(context, "user_id", ""))
                .params("token", (String) AppSharePreferenceMgr.get(context, "token", ""))
                .params("goodsId", goodsId)
                .params("count", 1)
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean bean = response.body();
                        // Only a failed codeState gets a toast with the server's message; on
                        // success the caller decides what to show.
                        if (bean.getCodeState() != 1) {
                            AppToastMgr.show(context, bean.getMessage());
                        }
                        // The listener hears the codeState in both cases, so callers must check
                        // for 1 themselves.
                        listener.onListener(bean.getCodeState());
                    }

                    @Override
                    public void onError(Response<StringBean> response) {
                        // JsonCallback's own error handling runs first; the listener then gets 0,
                        // which callers can tell apart from success (1).
                        super.onError(response);
                        listener.onListener(0);
                    }
                });
    }

    /** Shows the count in badge (hidden at 0, "99+" above 99), then hands the reply to the listener. */
    public static void getCartCount(Context context, final TextView badge, final OnCarCountListener listener) {
        OkGo.<StringBean>post(HOST + "GetUserCartCount")
                .tag(context)
                .params("userId", (String) AppSharePreferenceMgr.get(context, "user_id", ""))
                .params("token", (String) AppSharePreferenceMgr.get(context, "token", ""))
                .execute(new JsonCallback<StringBean>() {
                    // Only success is handled here; a failed request goes to JsonCallback's
                    // onError and does not reach this listener.
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean bean = response.body();
                        // A null badge skips the display step, but the listener below still
                        // receives the reply.
                        if (bean.getCodeState() == 1 && badge != null) {
                            int count = 0;
                            try {
                                // data is parsed as a double and truncated, so "3" and "3.0" both
                                // give 3; empty or unparsable data leaves count at 0.
                                count = TextUtils.isEmpty(bean.getData()) ? 0 : (int) Double.parseDouble(bean.getData());
                            } catch (NumberFormatException ignored) {
                            }
                            // For example, 120 shows "99+" and 7 shows "7"; 0 or less hides the
                            // badge entirely.
                            badge.setText(count > 99 ? "99+" : String.valueOf(count));
                            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                        }
                        listener.onCountListener(bean);
                    }
                });
    }
}
