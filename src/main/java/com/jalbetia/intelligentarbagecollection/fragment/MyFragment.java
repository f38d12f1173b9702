/*
 * Shows the signed-in user's profile page: avatar, nickname, points, activity counters, an order
 * grid with badge counts, and shortcuts to other screens. Every entry point first checks the saved
 * "is_Login" flag, and only a signed-in user triggers the user-index request whose reply fills the
 * views and the badge counters. The grid adapter reads those counters each time it binds a cell,
 * so each reply ends with notifyDataSetChanged. A separate config request caches the service phone
 * number that the call-confirmation popup displays and dials. loginIn and loginOut let outside
 * code refresh the page or reset it to its signed-out state.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseFragment;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.phone.AppPhoneMgr;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.view.FullGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.activity.AddressManageActivity;
import com.jalbetia.intelligentarbagecollection.activity.DoorRecyActivity;
import com.jalbetia.intelligentarbagecollection.activity.LeagueTableActivity;
import com.jalbetia.intelligentarbagecollection.activity.LoginActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyAfterSaleActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyCollectionActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyErrandsActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyHandActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyInfoActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyInviteActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyMessageActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyOrderActivity;
import com.jalbetia.intelligentarbagecollection.activity.RecyRecordActivity;
import com.jalbetia.intelligentarbagecollection.activity.SettingActivity;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserCourierInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserIndexBean;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Also serves as the popup's ViewInterface, so the popup hands its content view back through
 * getChildView to have its buttons wired to this fragment's onClick.
 */
public class MyFragment extends BaseFragment implements CommonPopupWindow.ViewInterface {
    private LinearLayout pzv;
    private TextView tv_total;
    private TextView tv_recy_num;
    private TextView tv_hand;
    private LinearLayout ll_order;
    private ImageView iv_head;
    private TextView tv_name;
    private ImageView iv_message;
    private TextView tv_message_count;
    private TextView tv_invite;
    private TextView tv_collect;
    private TextView tv_service;
    private TextView tv_setting;
    private TextView tv_recy;
    private TextView tv_address;
    private FullGridView fgv;
    private CommonPopupWindow commonPopupWindow;
    private String service_tell;
    private CommonAdapter commonAdapter;
    /**
     * Taken from the courier section of the user-index reply and passed to the errands screen;
     * stays empty until that reply arrives.
     */
    private String stationId = "";

    /**
     * Grid titles loaded from the my_order1 array; its size drives both the grid length and the
     * position ranges used in the item click handler.
     */
    private List<String> orderTitle;
    /**
     * Icons indexed by grid position in convert, so my_order1 must not have more than these five
     * entries or binding will index past the end.
     */
    private int[] orderImgList = new int[]{R.drawable.icon_for_pay, R.drawable.icon_pending,
            R.drawable.icon_evaluate, R.drawable.icon_refund, R.drawable.icon_errands};
    /**
     * Badge counts for grid positions 0 to 4 in this order; zero hides the badge, and loginOut
     * sets them all back to zero.
     */
    private int waitForPayCount = 0;
    private int waitForFinishCount = 0;
    private int waitForCommentCount = 0;
    private int aftersales = 0;
    private int myExpress = 0;

    /**
     * Set from the user-index reply; until then it is false, so tapping the last grid cell only
     * shows a toast.
     */
    private boolean isCourier;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    /**
     * Request codes routed back through onActivityResult; both cases re-query the user index once
     * the user is signed in.
     */
    private final int LOGIN_CODE = 123;
    private final int CHANGE_INFO = 321;

    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_my;
    }

    /**
     * Starts with points hidden and the counters at zero so a signed-out user sees a blank
     * profile; the user-index request overwrites them once it succeeds.
     */
    @Override
    protected void initData() {
        // Fills the points template with an empty value so the label has text before any server
        // data arrives.
        tv_total.setText(getString(R.string.member_of_the_integral, ""));

        if ((Boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
            requestGetUserIndex();
            tv_total.setVisibility(View.VISIBLE);

        } else {
            tv_total.setVisibility(View.GONE);
        }
        // Requested whether or not the user is signed in, because the service number shown in the
        // call popup does not depend on the account.
        requestGetInfoConfig();
        // These hard-coded labels match the ones loginOut writes, keeping the signed-out look the
        // same on both paths.
        tv_recy_num.setText(0 + "\n" + "回收次数");
        tv_hand.setText(0 + "\n" + "我的二手");
        tv_collect.setText(0 + "\n" + "我的收藏");
    }

    /**
     * Refreshes on every start, so returning from another screen picks up changed counts; a
     * signed-out user triggers no request.
     */
    @Override
    public void onStart() {
        super.onStart();

        if ((Boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
            requestGetUserIndex();
        }

    }

    /**
     * When the fragment becomes visible, both requests are sent again, but only while the
     * inherited isfirst flag is true and the user is signed in.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (isfirst) {
                if ((Boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
                    requestGetUserIndex();
                    requestGetInfoConfig();
                }
            }
        }
    }

    @Override
    protected void initEvent() {
        tv_total.setOnClickListener(this);
        tv_recy_num.setOnClickListener(this);
        tv_hand.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
        tv_service.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_recy.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_collect.setOnClickListener(this);

        // Grid clicks use position rather than view id. With the five titles, positions 0 to 2
        // open the order list at that tab, 3 opens after-sales and 4 opens errands. A signed-out
        // user is sent to login instead, and the result returns under LOGIN_CODE.
        fgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!(boolean) AppSharePreferenceMgr.get(baseActivity,"is_Login",false)){
                    Bundle bundle = new Bundle();
                    gotoActivity(LoginActivity.class,bundle,LOGIN_CODE);

                }else {
                    // Relative to the list size: for size 5, positions below 3 are order tabs, 3
                    // is the after-sale cell, and anything else is the last cell.
                    if (position < orderTitle.size() - 2) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("order_position", position);
                        gotoActivity(MyOrderActivity.class, false, bundle);
                    } else if (position == orderTitle.size() - 2) {
                        gotoActivity(MyAfterSaleActivity.class);
                    } else {
                        // Only couriers may open the errands screen, and it receives the stationId
                        // cached from the last user-index reply.
                        if (isCourier) {
                            Bundle bundle = new Bundle();
                            bundle.putString("station_id", stationId);
                            gotoActivity(MyErrandsActivity.class, false, bundle);
                        } else {
                            AppToastMgr.show(baseActivity, getString(R.string.you_were_not_open_running_errands));
                        }
                    }
                }

            }
        });
        // Pull-to-refresh reloads both the profile and the service number. Each user-index
        // callback ends both refresh and load-more, so the indicator stops whether the call
        // succeeds or fails.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestGetUserIndex();
                requestGetInfoConfig();
            }
        });
        // Load-more has no paging here and just repeats the user-index request.
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                requestGetUserIndex();
            }
        });

    }

    /**
     * Binds all views and builds the grid adapter; initData and initEvent use these fields, so
     * they must run after this method.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mRefreshLayout = view.findViewById(R.id.smartLayout);
        // The header's last-update time is set to a random moment within the past seven days:
        // 1000*60*60*24*7 ms is 604,800,000, which fits in an int.
        Random ran = new Random();
        int deta = ran.nextInt(1000 * 60 * 60 * 24 * 7);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        pzv = view.findViewById(R.id.pzv);
        tv_total = view.findViewById(R.id.tv_total);
        tv_recy_num = view.findViewById(R.id.tv_recy_num);
        tv_hand = view.findViewById(R.id.tv_hand);
        ll_order = view.findViewById(R.id.ll_order);
        iv_head = view.findViewById(R.id.iv_head);
        tv_name = view.findViewById(R.id.tv_name);
        iv_message = view.findViewById(R.id.iv_message);
        tv_message_count = view.findViewById(R.id.tv_message_count);
        tv_invite = view.findViewById(R.id.tv_invite);
        tv_collect = view.findViewById(R.id.tv_collect);
        tv_service = view.findViewById(R.id.tv_service);
        tv_setting = view.findViewById(R.id.tv_setting);
        tv_recy = view.findViewById(R.id.tv_recy);
        tv_address = view.findViewById(R.id.tv_address);
        fgv = view.findViewById(R.id.fgv);
        orderTitle = Arrays.asList(getResources().getStringArray(R.array.my_order1));
        // The adapter reads the count fields at bind time rather than copying them, so changing a
        // count only shows after notifyDataSetChanged.
        commonAdapter = new CommonAdapter<String>(baseActivity, R.layout.adapter_iv_tv, orderTitle) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                viewHolder.setImageResource(R.id.iv, orderImgList[position]);
                viewHolder.setText(R.id.tv, item);
                TextView tv_count = viewHolder.getView(R.id.tv_count);
                // Each case hides the badge at zero and otherwise shows the number; for example,
                // waitForPayCount 3 shows "3" on cell 0. Positions past 4 have no case, so their
                // badges keep whatever state the layout defines.
                switch (position) {
                    case 0:
                        if (waitForPayCount == 0) {
                            tv_count.setVisibility(View.GONE);
                        } else {
                            tv_count.setVisibility(View.VISIBLE);
                            tv_count.setText(waitForPayCount + "");
                        }
                        break;
                    case 1:
                        if (waitForFinishCount == 0) {
                            tv_count.setVisibility(View.GONE);
                        } else {
                            tv_count.setVisibility(View.VISIBLE);
                            tv_count.setText(waitForFinishCount + "");
                        }
                        break;
                    case 2:
                        if (waitForCommentCount == 0) {
                            tv_count.setVisibility(View.GONE);
                        } else {
                            tv_count.setVisibility(View.VISIBLE);
                            tv_count.setText(waitForCommentCount + "");
                        }
                        break;
                    case 3:
                        if (aftersales == 0) {
                            tv_count.setVisibility(View.GONE);
                        } else {
                            tv_count.setVisibility(View.VISIBLE);
                            tv_count.setText(aftersales + "");
                        }
                        break;
                    case 4:
                        if (myExpress == 0) {
                            tv_count.setVisibility(View.GONE);
                        } else {
                            tv_count.setVisibility(View.VISIBLE);
                            tv_count.setText(myExpress + "");
                        }
                        break;
                }

            }
        };
        fgv.setAdapter(commonAdapter);
    }

    /**
     * Every click is gated on login: a signed-out user is sent to the login screen whichever view
     * was tapped. The popup's cancel and confirm buttons also land here because getChildView
     * registers this fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        if(!(boolean) AppSharePreferenceMgr.get(baseActivity,"is_Login",false)){
            gotoActivity(LoginActivity.class);

        }else {
            switch (v.getId()) {
                case R.id.tv_service:
                    initPop();
                    break;
                case R.id.tv_address:
                    gotoActivity(AddressManageActivity.class);
                    break;
                case R.id.tv_name:
                    // Opened for a result so onActivityResult can reload the name and avatar after
                    // the profile is edited; the avatar case below does the same.
                    Bundle bundle = new Bundle();
                    gotoActivity(MyInfoActivity.class,bundle, CHANGE_INFO);

                    break;

                case R.id.tv_total:
                    gotoActivity(LeagueTableActivity.class);
                    break;
                case R.id.tv_cancel:
                    commonPopupWindow.dismiss();
                    break;

                case R.id.iv_head:
                    Bundle bundle1 = new Bundle();
                    gotoActivity(MyInfoActivity.class,bundle1,CHANGE_INFO);

                    break;
                case R.id.tv_comfirm:
                    // Dials only when the config request has stored a number; with none, the popup
                    // simply closes.
                    if (!TextUtils.isEmpty(service_tell)) {
                        AppPhoneMgr.toCallPhoneActivity(baseActivity, service_tell);
                    }

                    commonPopupWindow.dismiss();
                    break;

                case R.id.tv_recy:
                    gotoActivity(DoorRecyActivity.class);
                    break;

                case R.id.tv_recy_num:
                    gotoActivity(RecyRecordActivity.class);
                    break;
                case R.id.tv_hand:
                    gotoActivity(MyHandActivity.class);
                    break;

                case R.id.tv_collect:
                    gotoActivity(MyCollectionActivity.class);
                    break;
                case R.id.ll_order:
                    gotoActivity(MyOrderActivity.class);
                    break;
                case R.id.tv_invite:
                    gotoActivity(MyInviteActivity.class);
                    break;
                case R.id.tv_setting:
                    gotoActivity(SettingActivity.class);
                    break;
                case R.id.iv_message:
                    gotoActivity(MyMessageActivity.class);
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Builds and shows a new popup only when none exists or the previous one has closed, so
     * tapping again while it is open does nothing. The content line shows service_tell, which is
     * still null if the config request has not yet succeeded.
     */
    public void initPop() {
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            commonPopupWindow = new CommonPopupWindow.Builder(baseActivity)
                    .setView(R.layout.pw_commen)
                    .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnclickListener(this)
                    .setBackGroundLevel(0.5f)
                    .setOutsideTouchable(true)
                    .create();

            View view = commonPopupWindow.getContentView();
            TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.confirm_the_call));
            TextView tv_content = view.findViewById(R.id.tv_content);
            tv_content.setText(service_tell);

            // Centred over pzv, which only serves as the anchor view for the popup window.
            commonPopupWindow.showAtLocation(pzv, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Called by the popup builder with its inflated layout; only pw_commen is handled, and its two
     * buttons are routed into onClick.
     */
    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pw_commen:
                view.findViewById(R.id.tv_cancel).setOnClickListener(this);
                view.findViewById(R.id.tv_comfirm).setOnClickListener(this);
                break;
        }
    }

    /**
     * Sends the saved user_id, or an empty string when none is stored. On a reply with codeState 1
     * it fills the header, counters and badge counts, then caches the courier flag and station.
     * For a courier it chains the courier-info request.
     */
    private void requestGetUserIndex() {
        PostRequest<GetUserIndexBean> postRequest = OkGo.<GetUserIndexBean>post("https://api.service.example/api/User/GetUserIndex").
                params("id", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""));
        postRequest.execute(new JsonCallback<GetUserIndexBean>() {
            @Override
            public void onSuccess(Response<GetUserIndexBean> response) {
                // Both finish calls run on success and on error, since either gesture may have
                // started this request.
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefresh();
                GetUserIndexBean getUserIndexBean = response.body();
                if (getUserIndexBean.getCodeState() == 1) {
                    // A hasMsg value of 0 hides the unread marker; any other value shows it.
                    tv_message_count.setVisibility(getUserIndexBean.getData().getHasMsg() == 0 ? View.GONE : View.VISIBLE);

                    tv_recy_num.setText(getUserIndexBean.getData().getDustbinCount() + "\n" + getString(R.string.recovery_times));
                    tv_hand.setText(getUserIndexBean.getData().getSecondhandCount() + "\n" + getString(R.string.i_used));
                    tv_collect.setText(getUserIndexBean.getData().getCollectCount() + "\n" + getString(R.string.my_collection));

                    GlideUtil.setHead(baseActivity,getUserIndexBean.getData().getMyUser().getHeadImage(),iv_head,R.drawable.icon_my_head);

                    tv_name.setText(getUserIndexBean.getData().getMyUser().getNickName() + "");
                    // Points are formatted into the same string template that initData filled with
                    // an empty value.
                    tv_total.setText(getString(R.string.member_of_the_integral, getUserIndexBean.getData().getMyUser().getPoint() + ""));
                    waitForPayCount = getUserIndexBean.getData().getWaitForPay();
                    waitForFinishCount = getUserIndexBean.getData().getWaitForFinish();
                    waitForCommentCount = getUserIndexBean.getData().getWaitForComment();
                    aftersales = getUserIndexBean.getData().getAfterSales();
                    myExpress = getUserIndexBean.getData().getMyExpress();
                    // Redraws the grid so convert picks up the five counts just assigned.
                    commonAdapter.notifyDataSetChanged();
                    // Only the value 1 counts as a courier; any other value, 0 included, clears
                    // the flag.
                    isCourier = getUserIndexBean.getData().getIsCourier() == 1 ? true : false;
                    stationId = getUserIndexBean.getData().getCourier().getStationId();
                    if (isCourier) {
                        requestGetUserCourierInfo();
                    }
                }
            }

            @Override
            public void onError(Response<GetUserIndexBean> response) {
                super.onError(response);
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefresh();
            }
        });


    }

    /**
     * Fetches the shared configuration and keeps only the service phone number. No onError is
     * overridden here, so a failure leaves any earlier number in place.
     */
    private void requestGetInfoConfig() {
        PostRequest<GetInfoConfigBean> postRequest = OkGo.<GetInfoConfigBean>post("https://api.service.example/api/Index/GetInfoConfig");
        postRequest.execute(new JsonCallback<GetInfoConfigBean>() {
            @Override
            public void onSuccess(Response<GetInfoConfigBean> response) {
                GetInfoConfigBean body = response.body();
                service_tell = body.getData().getService();
            }
        });
    }

    /**
     * Sends user_id and token from preferences and, on codeState 1, saves the returned courier id
     * under "courier_id"; other codes leave the stored value as it was.
     */
    private void requestGetUserCourierInfo() {
        PostRequest<GetUserCourierInfoBean> postRequest = OkGo.<GetUserCourierInfoBean>post("https://api.service.example/api/User/GetUserCourierInfo").
                params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", "")).
                params("token", (String) AppSharePreferenceMgr.get(baseActivity, "token", ""));
        postRequest.execute(new JsonCallback<GetUserCourierInfoBean>() {
            @Override
            public void onSuccess(Response<GetUserCourierInfoBean> response) {
                GetUserCourierInfoBean getUserCourierInfoBean = response.body();
                if (getUserCourierInfoBean.getCodeState() == 1) {
                    AppSharePreferenceMgr.put(baseActivity, "courier_id", getUserCourierInfoBean.getData().getCourierId());
                }
            }
        });

    }

    /**
     * resultCode is not checked, so returning from login or profile editing by any means
     * re-queries the user index, provided the login flag is now set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case LOGIN_CODE:
                if((boolean) AppSharePreferenceMgr.get(baseActivity,"is_Login",false)){
                    requestGetUserIndex();
                    tv_total.setVisibility(View.VISIBLE);

                }

                break;
            case CHANGE_INFO:
                if((boolean) AppSharePreferenceMgr.get(baseActivity,"is_Login",false)){
                    requestGetUserIndex();
                    tv_total.setVisibility(View.VISIBLE);

                }

                break;
            default:


                break;
        }
    }

    /**
     * Clears the visible profile without a network call: default avatar, hard-coded name text,
     * hidden points, zeroed badges and counters. The values match what initData shows to a
     * signed-out user.
     */
    public void loginOut(){
        iv_head.setImageResource(R.drawable.icon_my_head);
        tv_name.setText("未登录");
        tv_total.setVisibility(View.GONE);
        waitForPayCount = 0;
        waitForFinishCount = 0;
        waitForCommentCount = 0;
        aftersales = 0;
        myExpress = 0;
        commonAdapter.notifyDataSetChanged();
        tv_recy_num.setText(0 + "\n" + "回收次数");
        tv_hand.setText(0 + "\n" + "我的二手");
        tv_collect.setText(0 + "\n" + "我的收藏");
    }
    /**
     * Reloads the profile after a sign-in performed elsewhere and shows the points line; unlike
     * initData it does not refetch the service number.
     */
    public void loginIn(){
        requestGetUserIndex();
        tv_total.setVisibility(View.VISIBLE);
    }
}
