/*
 * Lets the user add or edit a service address and saves it with a POST. When the launching intent
 * carries a "user_address" bean the screen is in edit mode: the fields are pre-filled, addressType
 * becomes 1 and a delete action is added to the title bar; otherwise addressType stays 0 for
 * adding. Location fields come either from that bean or from the map picker result in
 * onActivityResult. requestSaveUserAddress sends whatever those fields hold when save is tapped,
 * and after a successful save or delete the screen broadcasts "address_success" and closes.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetUserAddressBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserAddressListBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;

public class ServiceAddressActivity extends BaseActivity {
    private EditText et_name;
    private EditText et_tell;
    private TextView tv_address;
    private TextView tv_detail;
    private TextView tv_save_address;
    private EditText et_stress;
    /**
     * Coordinates sent with the save; they stay 0.0 until set from the edited bean or the map
     * picker.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private PoiItem poiItem;
    private TitleBar title;
    /**
     * The province, city, area and address strings are filled from the same two sources as the
     * coordinates and sent unchanged on save.
     */
    private String areaName;
    private String address;
    private String provName;
    private String cityName;
    /**
     * The address being edited; it is set only in edit mode, which is also the only time save
     * reads its id and the delete action exists.
     */
    private GetUserAddressListBean.DataBean dataBean;
    private LinearLayout ll_goto_seletc;
    private CheckBox checkbox_one;
    /**
     * 1 means editing an existing address and 0 means adding a new one; this picks the addrId sent
     * and the success toast.
     */
    private int addressType;

    /**
     * 0表示不设置为默认地址；1表示设置为默认
     * 修改的时候不可以不传
     */
    private int isDefault = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_address;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        title = findViewById(R.id.title);
        title.setTitle(getString(R.string.service_address));
        title.setTitleSize(18);
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_name = findViewById(R.id.et_name);
        et_tell = findViewById(R.id.et_tell);
        tv_address = findViewById(R.id.tv_address);
        tv_detail = findViewById(R.id.tv_detail);
        tv_save_address = findViewById(R.id.tv_save_address);
        et_stress = findViewById(R.id.et_stress);
        checkbox_one = findViewById(R.id.checkbox_one);
        ll_goto_seletc= findViewById(R.id.ll_goto_seletc);
    }

    @Override
    protected void initData() {
        if(getIntent().getExtras()!=null) {
            // Edit mode depends on extras holding "user_address"; the latitude and longitude
            // strings are parsed with Double.parseDouble, so they must be numeric.
            dataBean = (GetUserAddressListBean.DataBean) getIntent().getExtras().getSerializable("user_address");
            cityName = dataBean.getCityName();
            provName = dataBean.getProvName();
            areaName = dataBean.getAreaName();
            address = dataBean.getAddress();
            latitude = Double.parseDouble(dataBean.getLatitude());
            longitude = Double.parseDouble(dataBean.getLongitude());
            // The address field shows the city name and the detail field shows the address,
            // matching how onActivityResult fills them from a map pick.
            tv_address.setText(cityName);
            et_stress.setText(dataBean.getDetail());
            et_name.setText(dataBean.getContacts());
            et_tell.setText(dataBean.getTell());
            tv_detail.setText(dataBean.getAddress());
            //设置默认
            isDefault = dataBean.getIsDefault();
            // 1修改地址，0新加地址
            addressType = 1;
            // The checkbox is set from the bean so its listener keeps isDefault in step from here
            // on.
            if (isDefault == 1) {
                checkbox_one.setChecked(true);
            } else {
                checkbox_one.setChecked(false);
            }

            //右侧删除
            title.addAction(new TitleBar.TextAction(getString(R.string.delete)) {
                @Override
                public void performAction(View view) {
                    requestDelUserAddress();
                }

            });
        }

    }

    @Override
    protected void initEvent() {
        //设置默认
        checkbox_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle overwrites isDefault, so the value sent on save is the box's last
                // state.
                isDefault = isChecked ? 1 : 0;
            }
        });
        ll_goto_seletc.setOnClickListener(this);
        tv_save_address.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goto_seletc:
                Intent intent = new Intent();
                intent.setClass(activity,AddressMapActivity.class);
                // Opens the map picker; the chosen place comes back through onActivityResult.
                startActivityForResult(intent,4);
                break;
            case R.id.tv_save_address:
                if (isSave()) {
                    requestSaveUserAddress();
                }

                break;

        }

    }

    /**
     * 判断栏位是否为空
     */
    private boolean isSave() {
        boolean result = false;
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            AppToastMgr.show(activity, "请输入收货人姓名");
        } else {
            if (TextUtils.isEmpty(et_tell.getText().toString())) {
                AppToastMgr.show(activity, "请输入手机号");
            } else {
                if (TextUtils.isEmpty(et_stress.getText().toString())) {
                    AppToastMgr.show(activity, "请输入楼号-门牌号");
                } else {
                    if (TextUtils.isEmpty(tv_address.getText().toString()) && TextUtils.isEmpty(tv_detail.getText().toString())) {
                        AppToastMgr.show(activity, "请选择地址");
                    } else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }


    /**
     * 保存地址
     */
    private void requestSaveUserAddress() {
        OkGo.<GetUserAddressBean>post("https://api.service.example/api/User/SaveUserAddress")
                .params("addrId", addressType == 1 ? dataBean.getAddrId() : "")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("contacts", et_name.getText().toString())
                .params("tell", et_tell.getText().toString())
                .params("address", address)
                .params("detail", et_stress.getText().toString())
                .params("isDefault", isDefault)
                .params("provName", provName)
                .params("cityName", cityName)
                .params("areaName", areaName)
                .params("longitude", longitude)
                .params("latitude", latitude)
                .execute(new JsonCallback<GetUserAddressBean>() {
                    @Override
                    public void onSuccess(Response<GetUserAddressBean> response) {
                        GetUserAddressBean getUserAddressBean = response.body();
                        if (getUserAddressBean.getCodeState() == 1) {
                            // Other screens listening for "address_success" are notified before
                            // the toast and finish.
                            sendCommonBroadcast("address_success");
                            if (addressType == 1) {
                                AppToastMgr.show(activity,"修改成功");
                            }else {
                                AppToastMgr.show(activity,"添加成功");
                            }
                            finish();
                        } else {
                            AppToastMgr.show(activity, getUserAddressBean.getMessage());
                        }

                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. On a map pick, every location field is overwritten from
        // the PoiItem, so a picked place replaces the edited bean's location.
        if (resultCode == AddressMapActivity.RESULT_MAP_SELECT) {
            poiItem = data.getParcelableExtra("map_select");
            tv_address.setText(poiItem.getCityName());
            tv_detail.setText(poiItem.getTitle());
            longitude = poiItem.getLatLonPoint().getLongitude();
            latitude = poiItem.getLatLonPoint().getLatitude();
            provName =poiItem.getProvinceName();
            cityName =poiItem.getCityName();
            areaName =poiItem.getAdName();
            address =poiItem.getTitle();
        }
    }

    /**
     * 删除地址
     */
    private void requestDelUserAddress() {
        OkGo.<StringBean>post("https://api.service.example/api/User/DelUserAddress")
                .params("id", dataBean.getAddrId())
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean stringBean = response.body();
                        // The broadcast, toast and finish happen only when codeState is 1.
                        if (stringBean.getCodeState() == 1) {
                            sendCommonBroadcast("address_success");
                            AppToastMgr.Toast(activity, "删除成功");
                            finish();

                        }
                    }
                });
    }
}
