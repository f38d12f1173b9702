/*
 * Shows one courier's profile. It looks up the courier by the "courierId" intent extra and fills
 * in a banner, the name, distance, service area and service count. It also wraps the unescaped
 * intro text in a small HTML page for a WebView. A separate request, started during view setup,
 * fetches the share URL that the share buttons later use. One onClick handles both the screen's
 * own buttons and the buttons inside two popups, whose listeners are also set to this activity.
 * The call popup dials the phone number from the profile reply. Collecting needs a saved login
 * flag, and without it the user goes to the login screen.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.phone.AppPhoneMgr;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.screen.DensityUtils;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.EscapeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetCourierInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.intelligentarbagecollection.listener.OnCarListener;
import com.jalbetia.intelligentarbagecollection.util.CollectUtil;
import com.jalbetia.intelligentarbagecollection.util.GlideImageLoader;
import com.jalbetia.umengsocialshare.common.ShareManager;
import com.umeng.socialize.media.UMImage;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

public class ReeandHomeActivity extends BaseActivity implements OnBannerListener, CommonPopupWindow.ViewInterface {
    private ImageView iv_back, iv_share, ov_collect;
    private Banner banner;
    private TextView tv_name, tv_long, tv_price, tv_num, tv_call, tv_area;
    private LinearLayout activity_reeand_home;
    private CommonPopupWindow commonPopupWindow;
    private WebView web;
    private int[] bannerData = {R.drawable.icon_banner1, R.drawable.icon_banner2, R.drawable.icon_banner3,
            R.drawable.icon_banner4};
    private ArrayList<Integer> bannerList = new ArrayList<>();
    /**
     * Courier phone number, empty until the profile request succeeds. The confirm button dials
     * only when this is non-empty.
     */
    private String service_tell = "";
    /**
     * Courier id taken from the profile reply, then passed to CollectUtil.addCollect with type 3
     * when the user collects this courier.
     */
    private String id;
    private CommonPopupWindow sharePopuWindow;
    /**
     * Share link from the config request. It stays null until that asynchronous request succeeds.
     */
    private String shareUrl;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_reeand_home;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        banner = findViewById(R.id.banner);
        tv_name = findViewById(R.id.tv_name);
        tv_long = findViewById(R.id.tv_long);
        tv_price = findViewById(R.id.tv_price);
        tv_num = findViewById(R.id.tv_num);
        tv_call = findViewById(R.id.tv_call);
        tv_area = findViewById(R.id.tv_area);
        activity_reeand_home = findViewById(R.id.activity_reeand_home);
        web = findViewById(R.id.web);
        // Enables JavaScript and a UTF-8 default encoding for the intro page. The transparent
        // background lets the layout behind show through, and the view is set not to be focusable.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDefaultTextEncodingName("utf-8");
        web.setBackgroundColor(Color.TRANSPARENT);
        web.setFocusable(false);
        iv_share = findViewById(R.id.iv_share);
        ov_collect = findViewById(R.id.ov_collect);
        // Started from initViews, so the config request is sent before initData sends the profile
        // request.
        requestGetInfoConfig();
    }


    @Override
    protected void initData() {
        // Starts the banner with no images. getRunInfo later supplies the real image list through
        // banner.update.
        banner.setImages(new ArrayList<Integer>()).setImageLoader(new GlideImageLoader()).setOnBannerListener(this)
                .start();
        String courierId = getIntent().getStringExtra("courierId");
        getRunInfo(courierId);

    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(this);
        tv_call.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        ov_collect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // A new ShareManager is built on every click, even for buttons that do not share. It picks
        // up whatever shareUrl holds at that moment.
        ShareManager shareManager = new ShareManager(activity, getString(R.string.app_name),
                getString(R.string.app_name), new UMImage(activity, R.mipmap.ic_launcher), shareUrl);

        switch (v.getId()) {
            case R.id.tv_call:
                initPop();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                initTotalPop();
                break;
            case R.id.ov_collect:
                // Login flag from shared preferences, false when it was never saved.
                boolean is_login = (boolean) AppSharePreferenceMgr.get(activity, "is_Login", false);
                if (!is_login) {
                    gotoActivity(LoginActivity.class);
                } else {
                    CollectUtil.addCollect(activity, 3, id, new OnCarListener() {
                        @Override
                        public void onListener(int code) {

                        }
                    });
                }
                break;
            // The popup buttons reach this method because getChildView registers this activity as
            // their click listener.
            case R.id.tv_cancel:
                commonPopupWindow.dismiss();
                break;
            case R.id.tv_comfirm:
                if (!TextUtils.isEmpty(service_tell)) {
                    AppPhoneMgr.toCallPhoneActivity(activity, service_tell);
                }
                // Dismisses the call popup whether or not a number was dialed.
                commonPopupWindow.dismiss();

                break;
            case R.id.tv_weixin:
                shareManager.shareURLWEIXIN();
                sharePopuWindow.dismiss();
                break;
            case R.id.tv_pyq:
                shareManager.shareURLWEIXINCircle();
                sharePopuWindow.dismiss();
                break;
            case R.id.tv_qq:
                shareManager.shareURLQQ();
                sharePopuWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * Loads a courier's profile by id. On codeState 1 it stores the id and phone number and fills
     * the views. On any other code it toasts the server's message.
     */
    public void getRunInfo(String courierId) {
        OkGo.<GetCourierInfoBean>post("https://api.recycling.example/api/User/GetCourierInfo")
                .params("id", courierId)
                .execute(new JsonCallback<GetCourierInfoBean>() {
                    @Override
                    public void onSuccess(Response<GetCourierInfoBean> response) {
                        GetCourierInfoBean runningDetailBean = response.body();

                        if (runningDetailBean.getCodeState() == 1) {
                            id = runningDetailBean.getData().getCourierId();
                            banner.update(runningDetailBean.getData().getImageList());
                            service_tell = runningDetailBean.getData().getTelephone();
                            tv_name.setText(runningDetailBean.getData().getRealName());

                            // An empty distance hides its view. The text is still set on the next
                            // line.
                            if (TextUtils.isEmpty(runningDetailBean.getData().getDistance())) {
                                tv_long.setVisibility(View.GONE);
                            }
                            tv_long.setText(runningDetailBean.getData().getDistance());

                            tv_area.setText(runningDetailBean.getData().getServiceArea());
                            tv_num.setText("服务" + runningDetailBean.getData().getServiceCount() + "次");

                            // Unescapes the intro, trims it, and places it in the body of a
                            // minimal HTML document. That document's CSS sets every img to 100%
                            // width.
                            String escape = EscapeUtils.unescape(runningDetailBean.getData().getIntro());
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("<!DOCTYPE html>\n")
                                    .append("<html>\n")
                                    .append("<head>\n")
                                    .append("<meta charset=\"utf-8\">\n")
                                    .append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n")
                                    .append("<link rel=\"stylesheet\" href=\"\">\n")
                                    .append("<style type=\"text/css\"> \n")
                                    .append("img{\n" +
                                            "width: 100%;\n" +
                                            "}\n")
                                    .append("</style>\n")
                                    .append("</head>\n")
                                    .append("<body>\n")
                                    .append(escape.trim())
                                    .append("</body>\n")
                                    .append("</html>");
                            Log.e("buffer",buffer.toString());
                            // Loads the built page with a null base URL, declared as text/html in
                            // UTF-8.
                            web.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
                        } else {
                            AppToastMgr.show(activity, runningDetailBean.getMessage());
                        }
                    }
                });
    }


    /**
     * Builds and shows a new call-confirmation popup only when none exists or the last one is no
     * longer showing, so repeated taps do not stack popups.
     */
    public void initPop() {
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {

            commonPopupWindow = new CommonPopupWindow.Builder(activity)
                    .setView(R.layout.pw_commen)
                    .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnclickListener(this)
                    .setBackGroundLevel(0.5f)
                    .setOutsideTouchable(true)
                    .create();

            // The title and the phone number are put into the popup's content view after create
            // and before it is shown.
            View view = commonPopupWindow.getContentView();
            ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.confirm_the_call));
            ((TextView) view.findViewById(R.id.tv_content)).setText(service_tell);


            // Shown centred over the root layout with a background level of 0.5.
            commonPopupWindow.showAtLocation(activity_reeand_home, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Receives a popup's content view with its layout id and wires that layout's buttons to
     * onClick. pw_commen gets cancel and confirm, and pw_share gets the three share targets.
     */
    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {

            case R.layout.pw_commen:
                view.findViewById(R.id.tv_cancel).setOnClickListener(this);
                view.findViewById(R.id.tv_comfirm).setOnClickListener(this);
                break;

            case R.layout.pw_share:
                view.findViewById(R.id.tv_weixin).setOnClickListener(this);
                view.findViewById(R.id.tv_pyq).setOnClickListener(this);
                view.findViewById(R.id.tv_qq).setOnClickListener(this);
                break;


            default:
                break;
        }
    }

    /**
     * 获取配置信息
     */
    private void requestGetInfoConfig() {
        // Fetches app configuration with no parameters and keeps only the share URL, and only when
        // codeState is 1.
        OkGo.<GetInfoConfigBean>post("https://api.recycling.example/api/Index/GetInfoConfig")
                .execute(new JsonCallback<GetInfoConfigBean>() {
                    @Override
                    public void onSuccess(Response<GetInfoConfigBean> response) {
                        GetInfoConfigBean infoConfigBean = response.body();
                        if (infoConfigBean.getCodeState() == 1) {
                            shareUrl = infoConfigBean.getData().getShareUrl();
                        }
                    }
                });
    }

    /**
     * Share popup spanning the full width, 120dp tall (converted to pixels), shown at the bottom
     * of the root layout. Like initPop, it is recreated only when none is showing.
     */
    private void initTotalPop() {
        if (sharePopuWindow == null || !sharePopuWindow.isShowing()) {
            sharePopuWindow = new CommonPopupWindow.Builder(activity)
                    .setView(R.layout.pw_share)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 120))
                    .setViewOnclickListener(this)
                    .setOutsideTouchable(true)
                    .setBackGroundLevel(0.5f)
                    .create();
            sharePopuWindow.showAtLocation(activity_reeand_home, Gravity.BOTTOM, 0, 0);
        }

    }


}
