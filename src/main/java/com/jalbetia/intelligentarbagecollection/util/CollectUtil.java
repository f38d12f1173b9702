/*
 * Posts a collect request with the stored user_id and token, the productType and the id, and
 * reports the outcome to an OnCarListener. The id is sent as goodsId for every productType.
 */
package com.jalbetia.intelligentarbagecollection.util;

import android.content.Context;

import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.listener.OnCarListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.selvenor.Toast.AppToastMgr;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.util.AppSharePreferenceMgr;

/** Adds goods (productType 1), a service (2) or a courier (3) to the user's collection. */
public class CollectUtil {

    /** Toasts the server's message and tells the listener the codeState (0 when the request failed). */
    public static void addCollect(final Context context, int productType, String id, final OnCarListener listener) {
        // Tagged with the context, so OkGo can cancel it together with the other requests of that
        // screen.
        OkGo.<StringBean>post("https://api.service.example/api/User/AddCollect")
                .tag(context)
                .params("userId", (String) AppSharePreferenceMgr.get(context, "user_id", ""))
                .params("token", (String) AppSharePreferenceMgr.get(context, "token", ""))
                .params("productType", productType)
                .params("goodsId", id)
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean bean = response.body();
                        // Unlike CartUtil, the server's message is toasted whatever the codeState;
                        // AppToastMgr skips an empty message.
                        AppToastMgr.show(context, bean.getMessage());
                        listener.onListener(bean.getCodeState());
                    }

                    @Override
                    public void onError(Response<StringBean> response) {
                        // On failure the listener gets 0 after JsonCallback's own error handling
                        // has run.
                        super.onError(response);
                        listener.onListener(0);
                    }
                });
    }
}
