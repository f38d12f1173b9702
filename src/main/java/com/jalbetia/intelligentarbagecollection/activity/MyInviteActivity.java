/*
 * Shows an invite page in a WebView and lets the user share a link from a bottom popup. initData
 * posts to GetInfoConfig. On a success code, the returned invite HTML is unescaped, wrapped in a
 * small page that stretches images to full width, and loaded. The share link from the same
 * response is stored in shareUrl. The title-bar share action opens the popup, getChildView wires
 * its three buttons to onClick, and onClick shares shareUrl and dismisses the popup. shareUrl is
 * only set by a successful response, so a share made before that hands null to ShareManager.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.screen.DensityUtils;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.EscapeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.umengsocialshare.common.ShareManager;
import com.umeng.socialize.media.UMImage;

/**
 * 我的邀请
 */
public class MyInviteActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {

    /**
     * Root layout of the screen, used as the anchor when the share popup is shown at the bottom.
     */
    private LinearLayout activity_my_inite;
    private WebView web;
    /**
     * Kept as a field so initTotalPop can tell whether a popup is already open and onClick can
     * dismiss it after sharing.
     */
    private CommonPopupWindow sharePopuWindow;
    /**
     * Filled only from the config response and read at click time by onClick.
     */
    private String shareUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_invite;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        activity_my_inite = findViewById(R.id.activity_my_inite);
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.my_invitation));
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The share icon on the right of the title bar opens the share popup.
        title.addAction(new TitleBar.ImageAction(R.drawable.icon_blue_share) {
            @Override
            public void performAction(View view) {
                initTotalPop();
            }
        });
        web = findViewById(R.id.web);
        // JavaScript is enabled so scripts inside the server-supplied invite content can run when
        // it is loaded.
        web.getSettings().setJavaScriptEnabled(true);// 设置使用够执行JS脚本
        web.getSettings().setDefaultTextEncodingName("utf-8");// 设置编码格式
        web.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
    }

    @Override
    protected void initData() {
        requestGetInfoConfig();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        // A new ShareManager is built on every click, so it always uses the current shareUrl. An
        // id that matches no case shares nothing and leaves the popup open.
        ShareManager shareManager = new ShareManager(activity, getString(R.string.app_name), getString(R.string.app_name), new UMImage(activity, R.mipmap.ic_launcher), shareUrl);
        switch (v.getId()) {
            case R.id.tv_weixin://微信
                shareManager.shareURLWEIXIN();
                sharePopuWindow.dismiss();
                break;
            case R.id.tv_pyq://朋友圈
                shareManager.shareURLWEIXINCircle();
                sharePopuWindow.dismiss();
                break;
            case R.id.tv_qq://qq
                shareManager.shareURLQQ();
                sharePopuWindow.dismiss();
                break;
        }
    }

    private void initTotalPop() {
        // A new popup is built only when none exists or the last one is hidden, so tapping share
        // while it is open does not stack a second popup.
        if (sharePopuWindow == null || !sharePopuWindow.isShowing()) {
            sharePopuWindow = new CommonPopupWindow.Builder(activity)
                    .setView(R.layout.pw_share)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 120))
                    .setViewOnclickListener(this)
                    .setOutsideTouchable(true)
                    .setBackGroundLevel(0.5f)
                    .create();
            sharePopuWindow.showAtLocation(activity_my_inite, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Called by CommonPopupWindow with the inflated popup view. Registering this activity as the
     * listener routes the three share buttons into onClick.
     */
    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pw_share:
                view.findViewById(R.id.tv_weixin).setOnClickListener(this);
                view.findViewById(R.id.tv_pyq).setOnClickListener(this);
                view.findViewById(R.id.tv_qq).setOnClickListener(this);
                break;
        }
    }

    private void requestGetInfoConfig() {
        OkGo.<GetInfoConfigBean>post("https://api.garbage.example/api/Index/GetInfoConfig")
                .execute(new JsonCallback<GetInfoConfigBean>() {
                    @Override
                    public void onSuccess(Response<GetInfoConfigBean> response) {
                        GetInfoConfigBean bean = response.body();
                        // Only codeState 1 counts as success. Any other value leaves the WebView
                        // blank and shareUrl unchanged.
                        if (bean.getCodeState() == 1) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("<!DOCTYPE html>\n");
                            buffer.append("<html>\n");
                            buffer.append("<head>\n");
                            buffer.append("<meta charset=\"utf-8\">\n");
                            buffer.append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n");
                            buffer.append("<link rel=\"stylesheet\" href=\"\">\n");
                            buffer.append("<style type=\"text/css\"> \n");
                            // Makes every image in the injected content scale to the WebView width
                            // instead of overflowing it.
                            buffer.append("img{\n");
                            buffer.append("width: 100%;\n");
                            buffer.append("}\n");
                            buffer.append("</style>\n");
                            buffer.append("</head>\n");
                            buffer.append("<body>\n");
                            // The server content is trimmed and passed through
                            // EscapeUtils.unescape before it is placed in the body, so it is
                            // rendered as markup.
                            buffer.append(EscapeUtils.unescape(bean.getData().getInviteContent().trim()));
                            buffer.append("</body>\n");
                            buffer.append("</html>");
                            Log.e("buffer", buffer.toString());
                            // Loaded as an in-memory page with no base URL, in UTF-8 to match the
                            // meta charset above.
                            web.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
                            shareUrl = bean.getData().getShareUrl();
                        }
                    }
                });
    }
}
