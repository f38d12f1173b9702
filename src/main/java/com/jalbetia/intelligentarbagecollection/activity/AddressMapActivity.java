/*
 * Gets one high-accuracy location fix, marks it on the map, and turns it into a PoiItem that the
 * confirm button returns to the caller. initData starts the location client, and onLocationChanged
 * fills poiItem and the place label. onClick returns a result only once poiItem exists, so a
 * failed or pending fix keeps the user here with a toast. The province, city and district are
 * split out of the address text by the REGION pattern, and the map view and location client are
 * released in onDestroy.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.systemBar.TitleBar;
import com.jalbetia.intelligentarbagecollection.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地图选点 for a service address: the located place is the candidate, marked on the map; confirm
 * returns it as ServiceAddressActivity reads it: resultCode -4, Parcelable extra "map_select" (PoiItem).
 */
public class AddressMapActivity extends BaseActivity implements AMapLocationListener {
    /**
     * A custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
     * can tell a map pick from other returns.
     */
    public static final int RESULT_MAP_SELECT = -4;
    /**
     * Three optional, lazily matched parts anchored at the start: a province-level name, a
     * city-level name, then a district-level name. For 浙江省杭州市西湖区 the groups are 浙江省, 杭州市 and 西湖区;
     * for 北京市朝阳区 group 1 is null, group 2 is 北京市 and group 3 is 朝阳区.
     */
    private static final Pattern REGION = Pattern.compile(
            "^(.+?(?:省|自治区|特别行政区))?(.+?(?:市|自治州|地区|盟))?(.+?(?:区|县|市|旗))?");

    private MapView mapView;
    private AMap aMap;
    private TextView tv_place;
    private TextView tv_confirm;
    private AMapLocationClient locationClient;
    /**
     * Null until a successful fix, which is why confirm checks it before returning anything.
     */
    private PoiItem poiItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_map;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle("选择地址");
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_place = findViewById(R.id.tv_place);
        tv_confirm = findViewById(R.id.tv_confirm);
        mapView = findViewById(R.id.map);
        // The map view must be handed the activity's lifecycle; onCreate here also restores the
        // state saved in onSaveInstanceState below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Override
    protected void initData() {
        locationClient = new AMapLocationClient(activity);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Asks for a single fix rather than continuous updates.
        option.setOnceLocation(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // On a null location or a non-zero error code, poiItem is left untouched so confirm keeps
        // refusing, and the label shows the code and message.
        if (location == null || location.getErrorCode() != 0) {
            tv_place.setText(location == null ? "定位失败" : "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo());
            return;
        }
        String address = location.getAddress();
        // With an empty address, the city name is used as the title.
        String title = TextUtils.isEmpty(address) ? location.getCity() : address;
        poiItem = new PoiItem("", new LatLonPoint(location.getLatitude(), location.getLongitude()), title, address);
        // Province and district are read from the address (省/市/区 order), the city from the fix.
        Matcher m = REGION.matcher(address == null ? "" : address);
        String province = "";
        String district = "";
        // lookingAt matches from the start without needing the whole string, and because every
        // group is optional it also succeeds on an empty string with all groups null. A
        // municipality without a 省 part takes its 市 name as the province.
        if (m.lookingAt()) {
            province = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : "";
            district = m.group(3) != null ? m.group(3) : "";
        }
        // An empty province falls back to the fix's city.
        poiItem.setProvinceName(TextUtils.isEmpty(province) ? location.getCity() : province);
        poiItem.setCityName(location.getCity());
        poiItem.setAdName(district);
        tv_place.setText(title);

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        aMap.addMarker(new MarkerOptions().position(latLng).title(title).snippet(address));
        // Centres on the fix at zoom 18 with no tilt or bearing.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 0, 0)));
    }

    @Override
    protected void initEvent() {
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (poiItem == null) {
                    AppToastMgr.show(activity, "还没有定位到地址");
                } else {
                    setResult(RESULT_MAP_SELECT, new Intent().putExtra("map_select", poiItem));
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }
}
