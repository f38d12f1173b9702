/*
 * Runs a map-based home screen. A single location fix centres the AMap view and triggers an
 * open-city lookup, which in turn triggers the station load. Each loaded station becomes a map
 * marker, a search result row and a navigation picker option, all indexed by the same stationList
 * positions. Logged-in users see a points total and 1-, 3- and 7-day drop-off summaries built from
 * the stats request. Tapping the QR entry fetches a code image, shows it for 60 seconds and polls
 * the order endpoint every 5 seconds until an order completes, the user cancels or the countdown
 * ends. Login state and ids come from shared preferences on every check, so the fragment holds no
 * login state of its own.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.selvenor.Toast.AppToastMgr;
import com.selvenor.app.AppApplicationMgr;
import com.selvenor.decoration.MyDecoration;
import com.selvenor.log.AppLogMessageMgr;
import com.selvenor.mvp.BaseFragment;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.screen.AppScreenMgr;
import com.selvenor.screen.DensityUtils;
import com.selvenor.util.AppKeyBoardMgr;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.AppSysDateMgr;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.activity.LeagueTableActivity;
import com.jalbetia.intelligentarbagecollection.activity.LoginActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.RecyDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.RegistedActivity;
import com.jalbetia.intelligentarbagecollection.adapter.MyInfoWindowAdapter;
import com.jalbetia.intelligentarbagecollection.bean.Data;
import com.jalbetia.intelligentarbagecollection.bean.GetOpenCityListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetRecyclingOrderBean;
import com.jalbetia.intelligentarbagecollection.bean.GetRecyclingStatBean;
import com.jalbetia.intelligentarbagecollection.bean.GetStationListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.listener.OnInfoWindowListener;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.intelligentarbagecollection.util.TimeCountDownUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the map's location source and as the listener for the location client. Popup child
 * views arrive through getChildView. Every view and popup click registered with this fragment goes
 * to the single onClick dispatcher.
 */
public class HomeFragment extends BaseFragment implements LocationSource, AMapLocationListener, CommonPopupWindow.ViewInterface {

    private MapView mMapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    /**
     * Set by the map in activate and cleared in deactivate. While it is null, location results are
     * still stored in amapLocation but are not drawn or acted on.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private ImageView iv_my, iv_1, iv_3, iv_7, iv_add, iv_sub, iv_back, iv_my_location;
    private TextView tv_search, tv_cancel, tv_total, tv_path;
    private EditText et_search;
    private RelativeLayout rl;
    private RecyclerView rv_search;
    private CommonPopupWindow qrPopupWindow;
    private LinearLayout ll_qr, ll_search, ll_search1;
    private TimeCountDownUtil timeCountDownUtil;
    /**
     * Request code for opening the login screen. onActivityResult refreshes points and stats only
     * for this code.
     */
    private final static int LOGIN_CODE = 321;
    /**
     * City name from the last successful fix. The open-city lookup matches it exactly against each
     * city name.
     */
    private String currentCity;
    private int cityKey;
    /**
     * Last successful fix. The navigation picker does nothing on selection while this is null.
     */
    private LatLng currentLatLng;
    private CommonPopupWindow totalPopupWindow;
    /**
     * Holds markers in the same order as stationList, so index i in one refers to the same station
     * as index i in the other. The info-window handlers rely on this pairing to turn a tapped
     * marker into a station id.
     */
    ArrayList<Marker> markerList = new ArrayList<>();

    /**
     * Preformatted summaries shown by the 1-, 3- and 7-day icons. They stay null until a stats
     * request succeeds, and until then tapping an icon shows nothing.
     */
    private String day1Content, day3Content, day7Content;
    private ArrayList<Data> pickList = new ArrayList<>();
    private OptionsPickerView optionsPickerView;
    private CommonAdapter commonAdapter;
    private EmptyWrapper emptyWrapper;
    /**
     * Search text sent with every station request. It is reset on start, on becoming visible and
     * on cancel, so a later reload does not reuse an old search term.
     */
    private String key = "";
    /**
     * The search adapter holds this exact list object. It is therefore only cleared and refilled
     * in place; assigning a new list here would leave the adapter rendering the old one.
     */
    private List<GetStationListBean.DataBean> stationList = new ArrayList<>();
    /**
     * Handler on the looper of the thread that constructed the fragment. It delays camera moves by
     * 500 ms.
     */
    private Handler handler = new Handler();
    /**
     * QR polling state. The start time is stamped when the QR entry is tapped and sent with every
     * order query. The handler is nulled when polling is torn down, so a new one is made on the
     * next tap. The counter limits how many queries run.
     */
    private String recyStartTime;
    private Handler recyHandler;
    private int recyPollCount = 0;
    /**
     * Latest location result, including failed ones. The locate button re-reads it.
     */
    private AMapLocation amapLocation;
    /**
     * Set on the first successful fix and never cleared. It gates the station reload in
     * setUserVisibleHint.
     */
    private boolean isLocationSuccess;//定位成功


    /**
     * Fetches points and stats only when the stored login flag is true, so a logged-out start
     * makes no requests here. It also fills pickList with five entries named "0" to "4".
     */
    @Override
    protected void initData() {
        if ((boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
            requstGetUserInfo();
            requestGetRecyclingStat();
        }

        for (int i = 0; i < 5; i++) {
            Data data = new Data();
            data.setName("" + i);
            pickList.add(data);
        }
    }

    /**
     * Binds the views, starts the map, then sets up the search list. Wrapping the adapter in
     * EmptyWrapper makes a zero-length station list show the empty layout instead of a blank area.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        rl = view.findViewById(R.id.rl);
        iv_my = view.findViewById(R.id.iv_my);
        tv_search = view.findViewById(R.id.tv_search);
        ll_search = view.findViewById(R.id.ll_search);
        ll_search1 = view.findViewById(R.id.ll_search1);
        iv_back = view.findViewById(R.id.iv_back);
        et_search = view.findViewById(R.id.et_search);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        rv_search = view.findViewById(R.id.rv_search);
        ll_qr = view.findViewById(R.id.ll_qr);
        iv_1 = view.findViewById(R.id.iv_1);
        iv_3 = view.findViewById(R.id.iv_3);
        iv_7 = view.findViewById(R.id.iv_7);
        iv_add = view.findViewById(R.id.iv_add);
        iv_sub = view.findViewById(R.id.iv_sub);
        tv_path = view.findViewById(R.id.tv_path);
        iv_my_location = view.findViewById(R.id.iv_my_location);

        // The saved state is forwarded because MapView.onCreate must receive it for the map view
        // to restore itself.
        initMap(view, savedInstanceState);


        tv_total = view.findViewById(R.id.tv_total);

        rv_search.setLayoutManager(new LinearLayoutManager(baseActivity));
        rv_search.addItemDecoration(new MyDecoration(baseActivity, LinearLayoutManager.VERTICAL));
        commonAdapter = new CommonAdapter<GetStationListBean.DataBean>(baseActivity, R.layout.adapter_search, stationList) {
            @Override
            protected void convert(ViewHolder holder, GetStationListBean.DataBean dataBean, int position) {
                holder.setText(R.id.tv_name, dataBean.getName());
            }
        };

        emptyWrapper = new EmptyWrapper(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv_search.setAdapter(emptyWrapper);
    }

    /**
     * Clears the search term each time the fragment starts, so an old query never rides along on
     * the next station load.
     */
    @Override
    public void onStart() {
        super.onStart();
        key = "";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (isfirst) {
                key = "";
                ll_search1.setVisibility(View.GONE);
                rv_search.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                et_search.setText("");
                if ((boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
                    requstGetUserInfo();
                    requestGetRecyclingStat();
                    if (isLocationSuccess) {
                        requestGetStationList();
                    }
                }
            }
        }
    }


    /**
     * The aMap null check limits configuration to one pass per fragment instance. The built-in
     * zoom, compass, locate button and tilt are switched off, and the layout supplies its own zoom
     * and locate buttons (iv_add, iv_sub, iv_my_location).
     */
    private void initMap(View view, Bundle savedInstanceState) {
        mMapView = view.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
            mUiSettings = aMap.getUiSettings();
            setUpMap();
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setCompassEnabled(false);
            mUiSettings.setMyLocationButtonEnabled(false);
            mUiSettings.setTiltGesturesEnabled(false);
        }


    }

    /**
     * Registering this fragment as location source and enabling my-location leads the map to call
     * activate. The location client is created and started there, not here.
     */
    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);

    }


    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_home;
    }

    /**
     * Routes every clickable view to onClick, handles the keyboard search action, and opens
     * station details from search rows. The window pixel format is switched to translucent first.
     */
    @Override
    protected void initEvent() {
        baseActivity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        iv_my.setOnClickListener(this);
        ll_qr.setOnClickListener(this);
        iv_1.setOnClickListener(this);
        iv_7.setOnClickListener(this);
        iv_3.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_sub.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_path.setOnClickListener(this);
        iv_my_location.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action is consumed, by returning true. Any other action
                // returns false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppKeyBoardMgr.closeKeybord(et_search, baseActivity);
                    // An empty box only shows a toast. Otherwise the key is stored before the
                    // request so the request reads it, and the result list is made visible at
                    // once; it is filled when the response arrives.
                    if (TextUtils.isEmpty(et_search.getText().toString())) {
                        AppToastMgr.show(baseActivity, getString(R.string.search_content_cannot_be_empty));
                    } else {
                        key = et_search.getText().toString();
                        requestGetStationList();
                        rv_search.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                return false;
            }
        });

        // The position indexes stationList directly because the inner adapter renders that list.
        // The station id is passed as "station_id" and the list is hidden before returning.
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("station_id", stationList.get(position).getStationId());
                gotoActivity(RecyDetailActivity.class, false, bundle);
                rv_search.setVisibility(View.GONE);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Dispatches clicks from this fragment's views and from popup children wired in getChildView.
     * Actions that need an account (league table, day icons, QR) send logged-out users to
     * LoginActivity with LOGIN_CODE, so the result returns to onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sub:
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.iv_add:
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;
            // Back closes the search bar but keeps the current key. Cancel below does the same and
            // also clears the key.
            case R.id.iv_back:
                ll_search.setVisibility(View.VISIBLE);
                ll_search1.setVisibility(View.GONE);
                rv_search.setVisibility(View.GONE);
                break;
            case R.id.tv_total:
                if ((boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
                    gotoActivity(LeagueTableActivity.class);
                } else {
                    gotoActivity(LoginActivity.class, new Bundle(), LOGIN_CODE);
                }
                break;
            case R.id.tv_cancel:
                ll_search.setVisibility(View.VISIBLE);
                ll_search1.setVisibility(View.GONE);
                rv_search.setVisibility(View.GONE);
                key = "";
                break;
            // Assumes the hosting activity is MainActivity; any other host throws
            // ClassCastException here.
            case R.id.iv_my:
                ((MainActivity) baseActivity).gotoMy();
                break;
            case R.id.tv_search:
                ll_search.setVisibility(View.GONE);
                ll_search1.setVisibility(View.VISIBLE);
                break;
            // For a logged-in user the popup appears only once the 1-day summary exists. Before
            // the stats request succeeds, the tap does nothing.
            case R.id.iv_1:
                if ((boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
                    if (!TextUtils.isEmpty(day1Content)) {
                        initMessagePop(iv_1, day1Content);
                    }
                } else {
                    gotoActivity(LoginActivity.class, new Bundle(), LOGIN_CODE);
                }
                break;
            case R.id.iv_3:
                if ((boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
                    if (!TextUtils.isEmpty(day3Content)) {
                        initMessagePop(iv_3, day3Content);
                    }
                } else {
                    gotoActivity(LoginActivity.class, new Bundle(), LOGIN_CODE);
                }
                break;
            case R.id.iv_7:
                if ((boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
                    if (!TextUtils.isEmpty(day7Content)) {
                        initMessagePop(iv_7, day7Content);
                    }
                } else {
                    gotoActivity(LoginActivity.class, new Bundle(), LOGIN_CODE);
                }
                break;
            // A logged-in account with no stored phone number goes to registration instead of
            // getting a code. Otherwise the start time is stamped first, so every poll asks about
            // orders since this tap, and then the QR request and the polling loop start together.
            case R.id.ll_qr:
                if ((boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
                    if (TextUtils.isEmpty((String) AppSharePreferenceMgr.get(baseActivity, "user_tell", ""))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("third_uid", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""));
                        gotoActivity(RegistedActivity.class, false, bundle);
                    } else {
                        recyStartTime = AppSysDateMgr.getSysDateByFull();
                        requestGetQRCode();
                        if (recyHandler == null) {
                            recyHandler = new Handler();
                        }
                        // The first query runs after 50 ms, and each run reschedules itself 5000
                        // ms later. Traced: runs at about 50, 5050, … 50050 ms each query while
                        // the count goes 0 to 10. The run at about 55050 ms sees 11 > 10 and tears
                        // polling down, which is inside the 60 s QR countdown.
                        recyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (recyPollCount > 10) {
                                    recyHandler.removeCallbacksAndMessages(null);
                                    recyHandler = null;
                                    recyPollCount = 0;
                                } else {
                                    requestGetRecyclingOrder();
                                    recyHandler.postDelayed(this, 5000);
                                    recyPollCount++;
                                }
                            }
                        }, 50);
                    }
                } else {
                    gotoActivity(LoginActivity.class, new Bundle(), LOGIN_CODE);
                }

                break;
            // The picker exists only after initPick has seen a non-empty station list. Until then
            // this shows the no-station toast.
            case R.id.tv_path:
                if (optionsPickerView != null) {
                    optionsPickerView.show();
                } else {
                    AppToastMgr.show(baseActivity, getString(R.string.no_fuwuxiang_nearby));
                }
                break;
            // Recentres on the stored fix after 500 ms, at zoom 18 with tilt and bearing 0, the
            // same camera move the location callback makes. A failed fix is only logged, and with
            // no result yet the tap does nothing.
            case R.id.iv_my_location:
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 0, 0)));
                            }
                        }, 500);
                    } else {
                        //定位失败
                        AppLogMessageMgr.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
                break;
            // This id belongs to the totals popup, wired in getChildView. totalPopupWindow is
            // assigned before that popup is shown, so it is set whenever this click can occur.
            case R.id.tv_i_know:
                totalPopupWindow.dismiss();
                break;
        }
    }

    /**
     * MapView must receive the save callback to keep its state across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            /**
             * 获取本地经纬度
             */
            mlocationClient = new AMapLocationClient(baseActivity);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setOnceLocation(true);//仅定位一次
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_location));//设置定位蓝点的图标
            myLocationStyle.strokeColor(Color.parseColor("#8096b4f4"));
            myLocationStyle.radiusFillColor(Color.parseColor("#8096b4f4"));
            aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        amapLocation = aMapLocation;
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                isLocationSuccess = true;
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 0, 0)));
                    }
                }, 500);
                AppSharePreferenceMgr.put(baseActivity, "longitude", "" + aMapLocation.getLongitude());
                AppSharePreferenceMgr.put(baseActivity, "latitude", "" + aMapLocation.getLatitude());
                // currentCity must be set before requstGetOpenCityList runs, because its response
                // handler compares city names against it.
                currentLatLng = latLng;
                currentCity = aMapLocation.getCity();
                requstGetOpenCityList();
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                AppSharePreferenceMgr.put(baseActivity, "longitude", "0.0");
                AppSharePreferenceMgr.put(baseActivity, "latitude", "0.0");
                AppLogMessageMgr.e("AmapErr", errText);
            }
        }
    }

    /**
     * 地图上添加marker
     */
    private void setMarker(LatLng latLng, String title, String content) {
        // Adds one station marker and appends it to markerList, so calls must follow stationList
        // order. The snippet is the address cut to 20 characters plus "...": a 25-character
        // address becomes 23 characters, and a 20-character one is kept whole. Each call replaces
        // the map-wide info-window adapter and click listener. Both find the station from the
        // tapped marker rather than from this call's arguments, so the last one installed serves
        // every marker.
        MarkerOptions markerOptions = new MarkerOptions();
        //设置Marker坐标位置
        markerOptions.position(latLng);
        StringBuffer stringBuffer = new StringBuffer();
        if (content.length() > 20) {
            stringBuffer.append(content.substring(0, 20));
            stringBuffer.append("...");
        } else {
            stringBuffer.append(content);
        }
        markerOptions.title(title).snippet(stringBuffer.toString());
        markerOptions.draggable(false);//设置Marker不可拖动
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_marker)));
        markerOptions.setFlat(false);//不使用marker平贴地图效果
        Marker marker = aMap.addMarker(markerOptions);
        markerList.add(marker);
        MyInfoWindowAdapter myInfoWindowAdapter = new MyInfoWindowAdapter(baseActivity, title, content, new OnInfoWindowListener() {
            @Override
            public void onInfoWindow(Marker marker, View view) {
                // The loop keeps the last matching index. -1 means the marker is not a station
                // marker, and the view then gets the current-location title with empty content.
                int likePosition = -1;
                for (int i = 0; i < markerList.size(); i++) {
                    if (marker.equals(markerList.get(i))) {
                        likePosition = i;
                    }
                }

                if (likePosition != -1) {
                    ((TextView) view.findViewById(R.id.tv_title)).setText(markerList.get(likePosition).getTitle());
                    ((TextView) view.findViewById(R.id.tv_content)).setText(markerList.get(likePosition).getSnippet());
                } else {
                    ((TextView) view.findViewById(R.id.tv_title)).setText("您当前所在的位置");
                    ((TextView) view.findViewById(R.id.tv_content)).setText("");
                }
                // Tapping the filled view opens the station at the same index in stationList and
                // hides the window. The early return stops after the first match.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < markerList.size(); i++) {
                            if (marker.equals(markerList.get(i))) {
                                Bundle bundle = new Bundle();
                                bundle.putString("station_id", stationList.get(i).getStationId());
                                gotoActivity(RecyDetailActivity.class, false, bundle);
                                marker.hideInfoWindow();
                                return;
                            }
                        }
                    }
                });
            }
        });
        aMap.setInfoWindowAdapter(myInfoWindowAdapter);
        // Map-level info-window clicks use the same marker-to-index lookup as the view listener
        // above.
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                for (int i = 0; i < markerList.size(); i++) {
                    if (marker.equals(markerList.get(i))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("station_id", stationList.get(i).getStationId());
                        gotoActivity(RecyDetailActivity.class, false, bundle);
                        marker.hideInfoWindow();
                        return;
                    }
                }
            }
        });
    }


    /**
     * Builds a popup only when none is showing, so a repeated QR success does not stack a second
     * popup or a second countdown. Outside touches are disabled, so closing goes through iv_close
     * and its confirmation dialog. When the 60 s countdown ends, it dismisses the popup and clears
     * pending polls but leaves recyHandler non-null, so the next QR tap reuses that handler.
     */
    public void initQRPop(String qrImg) {
        if (qrPopupWindow == null || !qrPopupWindow.isShowing()) {
            qrPopupWindow = new CommonPopupWindow.Builder(baseActivity)
                    .setView(R.layout.pw_qr_code)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .setViewOnclickListener(this)
                    .setOutsideTouchable(false)
                    .create();

            View view = qrPopupWindow.getContentView();
            TextView tv_time = view.findViewById(R.id.tv_time);
            ImageView iv_close = view.findViewById(R.id.iv_close);
            view.setFocusable(true);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    initClosePop();
                }
            });

            // Counts down 60000 ms in 1000 ms ticks, writing into tv_time. That is longer than the
            // roughly 55 s polling window, so polling normally stops before the timeout fires.
            timeCountDownUtil = new TimeCountDownUtil(60000, 1000, tv_time, "二维码60S后关闭", new TimeCountDownUtil.setOnTimeFinishListener() {
                @Override
                public void onTimeFinishListener() {
                    AppToastMgr.show(baseActivity, "系统超时");
                    qrPopupWindow.dismiss();
                    if (recyHandler != null) {
                        recyHandler.removeCallbacksAndMessages(null);
                    }
                    recyPollCount = 0;
                }
            });
            timeCountDownUtil.start();
            ImageView iv_qr = view.findViewById(R.id.iv_qr);
            GlideUtil.setImg(baseActivity, qrImg, iv_qr);
            qrPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Asks for confirmation before abandoning the QR flow. Cancel only closes this dialog, leaving
     * the QR popup, countdown and polling running.
     */
    private void initClosePop() {
        final CommonPopupWindow commonPopupWindow = new CommonPopupWindow.Builder(baseActivity)
                .setView(R.layout.pw_commen)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(this)
                .setOutsideTouchable(false)
                .setBackGroundLevel(0.5f)
                .create();

        View view = commonPopupWindow.getContentView();
        view.findViewById(R.id.tv_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_content)).setText("数据处理中，是否强行退出？");
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupWindow.dismiss();
            }
        });
        // Confirm tears everything down: polling is cleared and its handler nulled, the QR popup
        // is dismissed and the countdown is cancelled, so no stale timeout toast appears later.
        view.findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupWindow.dismiss();
                recyPollCount = 0;
                if (recyHandler != null) {
                    recyHandler.removeCallbacksAndMessages(null);
                    recyHandler = null;
                }
                qrPopupWindow.dismiss();
                if (timeCountDownUtil != null) {//二维码手动关闭时取消倒计时
                    timeCountDownUtil.cancel();
                }
            }
        });
        commonPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
    }

    /**
     * The popup width is half the screen. The x offset shifts it left by its own width, the icon
     * width and 90 dp, and the negative icon height lifts it level with the icon's top. Example:
     * on a 1080 px screen with a 100 px icon and 90 dp = 270 px, the offset is -(540 + 100 + 270)
     * = -910 px.
     */
    public void initMessagePop(ImageView iv, String message) {
        int width = AppScreenMgr.getScreenWidth(baseActivity) / 2;
        CommonPopupWindow messagePopuWindow = new CommonPopupWindow.Builder(baseActivity)
                .setView(R.layout.pw_message)
                .setWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(this)
                .setOutsideTouchable(true)
                .create();
        TextView tv_message = messagePopuWindow.getContentView().findViewById(R.id.tv_content);
        tv_message.setText(message);

        int[] location = new int[2];
        iv.getLocationOnScreen(location);
        messagePopuWindow.showAsDropDown(iv, -(messagePopuWindow.getWidth() + iv.getMeasuredWidth() + DensityUtils.dp2px(baseActivity, 90))
                , -iv.getHeight());
    }

    /**
     * The popup is kept in a field because the tv_i_know click in onClick dismisses it through
     * that field. name is the dustbin type and total is the integral from the finished order.
     */
    private void initTotalPop(String name, String total) {
        totalPopupWindow = new CommonPopupWindow.Builder(baseActivity)
                .setView(R.layout.pw_total)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(this)
                .setOutsideTouchable(true)
                .setBackGroundLevel(0.5f)
                .create();
        View view = totalPopupWindow.getContentView();
        ((TextView) view.findViewById(R.id.tv_total)).setText(total);
        ((TextView) view.findViewById(R.id.tv_name)).setText("恭喜您获得" + name + "\n置换积分");
        totalPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
    }


    /**
     * Rebuilt after every successful station load. An empty list only shows a toast and leaves
     * optionsPickerView as it was. options1 indexes stationList, the same list handed to
     * setPicker.
     */
    private void initPick() {
        if (stationList.size() == 0) {
            AppToastMgr.show(baseActivity, getString(R.string.no_fuwuxiang_nearby));
        } else {
            optionsPickerView = new OptionsPickerView.Builder(baseActivity, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    stationList.get(options1).getName();
                    // With the AMap app installed, builds a route URI from the chosen station's
                    // latitude, longitude and address and opens it in that package, provided a fix
                    // exists. Without the app, it opens the store listing instead.
                    if (AppApplicationMgr.isInstalled(baseActivity, "com.autonavi.minimap")) {
                        if (currentLatLng != null) {
                            StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=").append("amap");
                            stringBuffer
                                    .append("&dlat=").append(stationList.get(options1).getLatitude())
                                    .append("&dlon=").append(stationList.get(options1).getLongitude())
                                    .append("&dname=").append(stationList.get(options1).getAddress())
                                    .append("&dev=").append(0)
                                    .append("&t=").append(0);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
                            intent.setPackage("com.autonavi.minimap");
                            startActivity(intent);
                        }
                    } else {//安装高德地图
                        AppToastMgr.show(baseActivity, getString(R.string.please_install_the_map_of_gold));
                        Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    }
                }
            })
                    .setLayoutRes(R.layout.pick_comment, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            // The custom layout supplies its own buttons. Confirm calls
                            // returnData, which hands the current selection to the listener above,
                            // before dismissing.
                            v.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    optionsPickerView.dismiss();
                                }
                            });
                            v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    optionsPickerView.returnData();
                                    optionsPickerView.dismiss();
                                }
                            });
                        }
                    }).isDialog(false)
                    .build();
            optionsPickerView.setPicker(stationList);
        }

    }


    /**
     * Called by CommonPopupWindow for every popup built with this fragment as view interface. Only
     * the totals layout wires a child (tv_i_know) back to onClick; the others fall through.
     */
    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId){
            case R.layout.pw_total:
                view.findViewById(R.id.tv_i_know).setOnClickListener(this);
                break;
        }
    }

    /**
     * The MapView must be destroyed with the fragment. The location client is destroyed too if
     * deactivate has not already nulled it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }


    /**
     * Queries orders since recyStartTime. Only a codeState of 1 is acted on, and it always cancels
     * the countdown. Order state 1 closes the QR popup, shows the earned points, refreshes the
     * points total and ends polling. Any other state toasts the remark while the poll schedule
     * continues. In both cases the stats are refreshed.
     */
    private void requestGetRecyclingOrder() {
        OkGo.<GetRecyclingOrderBean>post("https://api.recycle-service.example/api/Dustbin/GetRecyclingOrder")
                .params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .params("startTime", recyStartTime)
                .params("token", (String) AppSharePreferenceMgr.get(baseActivity, "token", ""))
                .execute(new JsonCallback<GetRecyclingOrderBean>() {
                    @Override
                    public void onSuccess(Response<GetRecyclingOrderBean> response) {
                        GetRecyclingOrderBean body = response.body();
                        if (body.getCodeState() == 1) {
                            timeCountDownUtil.cancel();
                            if (body.getData().getState() == 1) {
                                qrPopupWindow.dismiss();
                                initTotalPop(body.getData().getDustbinType(), "" + body.getData().getIntegral());
                                requstGetUserInfo();
                                if (recyHandler != null) {
                                    recyHandler.removeCallbacksAndMessages(null);
                                    recyHandler = null;
                                }
                                recyPollCount = 0;
                            } else {
                                AppToastMgr.show(baseActivity, "" + body.getData().getRemark());
                            }
                            requestGetRecyclingStat();
                        }
                    }
                });
    }

    /**
     * Requests the code image for the stored user. Success hands the image to initQRPop. Any other
     * codeState sends the user to registration with their id as "third_uid", the same path taken
     * when no phone number is stored.
     */
    private void requestGetQRCode() {
        OkGo.<StringBean>post("https://api.recycle-service.example/api/Dustbin/GetQrCode")
                .params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .params("token", (String) AppSharePreferenceMgr.get(baseActivity, "token", ""))
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean stringBean = response.body();
                        if (stringBean.getCodeState() == 1) {
                            initQRPop(stringBean.getData());
                        } else {
                            //需要去注册
                            Bundle bundle = new Bundle();
                            bundle.putString("third_uid", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""));
                            gotoActivity(RegistedActivity.class, false, bundle);

                        }
                    }
                });
    }

    /**
     * Sends only the user id, with no token. On success it shows the points total with the "分"
     * suffix in tv_total.
     */
    private void requstGetUserInfo() {
        OkGo.<GetUserInfoBean>post("https://api.recycle-service.example/api/User/GetUserInfo")
                .params("id", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .execute(new JsonCallback<GetUserInfoBean>() {
                    @Override
                    public void onSuccess(Response<GetUserInfoBean> response) {
                        GetUserInfoBean body = response.body();
                        if (body.getCodeState() == 1) {
                            tv_total.setText(body.getData().getPoint() + "分");
                        }
                    }
                });
    }

    /**
     * Sends a literal cityId "0" plus the current key; cityKey is not part of this request. On
     * success, old markers are removed from the map and from markerList first. stationList is
     * replaced in place and the list and picker are refreshed immediately, while new markers are
     * added 500 ms later in response order, so the marker-to-station index pairing still holds.
     */
    private void requestGetStationList() {
        OkGo.<GetStationListBean>post("https://api.recycle-service.example/api/Dustbin/GetStationList")
                .params("cityId", "0")
                .params("key", key)
                .execute(new JsonCallback<GetStationListBean>() {
                    @Override
                    public void onSuccess(Response<GetStationListBean> response) {
                        final GetStationListBean body = response.body();
                        if (body.getCodeState() == 1) {
                            for (int i = 0; i < markerList.size(); i++) {
                                Marker marker = markerList.get(i);
                                marker.remove();
                            }
                            markerList.clear();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < body.getData().size(); i++) {
                                        setMarker(
                                                new LatLng(body.getData().get(i).getLatitude(), body.getData().get(i).getLongitude()),
                                                body.getData().get(i).getName(),
                                                body.getData().get(i).getAddress()
                                        );
                                    }
                                }
                            }, 500);
                            stationList.clear();
                            stationList.addAll(body.getData());
                            emptyWrapper.notifyDataSetChanged();
                            initPick();
                        }
                    }
                });
    }


    private void requstGetOpenCityList() {
        // Walks the open cities looking for an exact name match with currentCity. A match stores
        // its id as "city_id", loads stations and returns. Each miss before that stores the first
        // city's id. Example: for cities [A, B] and current city B, index 0 stores A, then index 1
        // stores B and loads. With no match, city_id ends as the first city and no station load
        // happens. An empty list changes nothing.
        OkGo.<GetOpenCityListBean>post("https://api.recycle-service.example/api/Index/GetOpenCityList")
                .execute(new JsonCallback<GetOpenCityListBean>() {
                    @Override
                    public void onSuccess(Response<GetOpenCityListBean> response) {
                        GetOpenCityListBean body = response.body();
                        if (body.getCodeState() == 1) {
                            for (int i = 0; i < body.getData().size(); i++) {
                                if (body.getData().get(i).getCityName().equals(currentCity)) {
                                    cityKey = body.getData().get(i).getCityId();
                                    AppSharePreferenceMgr.put(baseActivity, "city_id", "" + cityKey);
                                    requestGetStationList();
                                    return;
                                } else {
                                    cityKey = body.getData().get(0).getCityId();
                                    AppSharePreferenceMgr.put(baseActivity, "city_id", "" + body.getData().get(0).getCityId());
                                }
                            }

                        }
                    }
                });
    }

    /**
     * Builds three summaries the same way: a total line ending in "kg" and a newline, then "其中"
     * and each type name with its weight and "kg", comma-separated. Example: total 3.5 with items
     * (A, 1.5) and (B, 2.0) gives "…3.5kg\n其中A1.5kg,B2.0kg". An empty item list leaves just the
     * total line.
     */
    private void requestGetRecyclingStat() {
        OkGo.<GetRecyclingStatBean>post("https://api.recycle-service.example/api/Dustbin/GetRecyclingStat")
                .params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .params("token", (String) AppSharePreferenceMgr.get(baseActivity, "token", ""))
                .execute(new JsonCallback<GetRecyclingStatBean>() {
                    @Override
                    public void onSuccess(Response<GetRecyclingStatBean> response) {
                        GetRecyclingStatBean getRecyclingStatBean = response.body();
                        if (getRecyclingStatBean.getCodeState() == 1) {
                            StringBuffer day1 = new StringBuffer();
                            day1.append("您今天投放垃圾总量" + getRecyclingStatBean.getData().getDay1_Total() + "kg" + "\n");
                            for (int i = 0; i < getRecyclingStatBean.getData().getDay1_List().size(); i++) {
                                if (i == 0) {
                                    day1.append("其中");
                                    day1Content = day1Content + "其中";
                                }
                                day1.append("" + getRecyclingStatBean.getData().getDay1_List().get(i).getTypeName());
                                day1.append(getRecyclingStatBean.getData().getDay1_List().get(i).getWeight() + "kg");
                                if (i < getRecyclingStatBean.getData().getDay1_List().size() - 1) {
                                    day1.append(",");
                                }
                            }
                            day1Content = day1.toString();

                            StringBuffer day3 = new StringBuffer();
                            day3.append("您近三天投放垃圾总量" + getRecyclingStatBean.getData().getDay3_Total() + "kg" + "\n");
                            for (int i = 0; i < getRecyclingStatBean.getData().getDay3_List().size(); i++) {
                                if (i == 0) {
                                    day3.append("其中");
                                }
                                day3.append("" + getRecyclingStatBean.getData().getDay3_List().get(i).getTypeName());
                                day3.append(getRecyclingStatBean.getData().getDay3_List().get(i).getWeight() + "kg");
                                if (i < getRecyclingStatBean.getData().getDay3_List().size() - 1) {
                                    day3.append(",");
                                }
                            }
                            day3Content = day3.toString();

                            StringBuffer day7 = new StringBuffer();
                            day7.append("您近七天投放垃圾总量" + getRecyclingStatBean.getData().getDay7_Total() + "kg" + "\n");
                            for (int i = 0; i < getRecyclingStatBean.getData().getDay7_List().size(); i++) {
                                if (i == 0) {
                                    day7.append("其中");
                                }
                                day7.append("" + getRecyclingStatBean.getData().getDay7_List().get(i).getTypeName());
                                day7.append(getRecyclingStatBean.getData().getDay7_List().get(i).getWeight() + "kg");
                                if (i < getRecyclingStatBean.getData().getDay7_List().size() - 1) {
                                    day7.append(",");
                                }
                            }
                            day7Content = day7.toString();
                        }

                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_CODE:
                if (data != null) {
                    if ((boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
                        requstGetUserInfo();
                        requestGetRecyclingStat();
                    }
                }
                break;
        }
    }

    /**
     * Refreshes points and stats and reveals the points view. The view stays hidden after logOut
     * until this runs.
     */
    public void loginIn() {
        requstGetUserInfo();
        requestGetRecyclingStat();
        tv_total.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the points view only. The cached day summaries stay as they were.
     */
    public void logOut() {
        tv_total.setVisibility(View.GONE);
    }
}
