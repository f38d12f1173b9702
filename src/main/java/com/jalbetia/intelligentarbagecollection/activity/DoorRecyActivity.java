/*
 * Books a door-to-door recycling pickup. On start, the screen loads the user's default address and
 * the list of recycling types. The type list is appended to the same list that the options picker
 * was bound to. Clicks update the shared fields intentionType, weight, typeId and addrId, plus the
 * time label. Commit runs isCommit and then addOrder, and the screen closes once the server
 * accepts the order. Choosing another address goes through AddressManageActivity with request code
 * CITY and comes back in onActivityResult.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetDustbinTypeListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserAddressListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserDefaultAddressBean;
import com.jalbetia.intelligentarbagecollection.util.SelectData;

import java.util.ArrayList;

/**
 * 上门回收
 */
public class DoorRecyActivity extends BaseActivity {
    private LinearLayout ll_address;
    private LinearLayout ll_add_address;
    private TextView tv_name;
    private TextView tv_tell;
    private TextView tv_address;
    private LinearLayout ll_time;
    private LinearLayout ll_type;
    private TextView tv_time;
    private TextView tv_intention1;
    private TextView tv_intention2;
    private TextView tv_recy_type;
    private ImageView iv_sub;
    private TextView tv_weight;
    private ImageView iv_add;
    private EditText et_remark;
    private TextView tv_count;
    private TextView tv_commit;
    /**
     * Sent as the order's "type" parameter and only ever set to 1 or 2 by the two intention tabs;
     * it starts at 1 to match tv_intention1 being selected in initData.
     */
    private int intentionType=1;
    /**
     * Starts at 0, so commit is refused until plus has been pressed at least once; after that,
     * minus cannot take it below 1.
     */
    private int weight=0;
    private String addrId;//地址id
    /**
     * Options behind the type picker; the picker's first-column index is used directly as an index
     * into this list.
     */
    private ArrayList<GetDustbinTypeListBean.DataBean> dustbinList = new ArrayList<>();
    /**
     * Id of the confirmed type, sent as recyclingType; it stays null until the picker's confirm
     * button fires a selection.
     */
    private String typeId;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_door_recy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setLeftImageResource(R.drawable.icon_back);
        title.setTitleSize(18f);
        title.setTitleColor(ContextCompat.getColor(activity, R.color.c1));
        // The back arrow just finishes the screen; nothing entered is kept.
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorRecyActivity.this.finish();
            }
        });
        title.setTitle(getString(R.string.door_to_door_recovery));
        // These fields are dereferenced in initData, initEvent and onClick, so those must run
        // after this method has bound them.
        ll_address = findViewById(R.id.ll_address);
        ll_add_address = findViewById(R.id.ll_add_address);
        tv_name = findViewById(R.id.tv_name);
        tv_tell = findViewById(R.id.tv_tell);
        tv_address = findViewById(R.id.tv_address);
        ll_time = findViewById(R.id.ll_time);
        ll_type = findViewById(R.id.ll_type);
        tv_time = findViewById(R.id.tv_time);
        tv_intention1 = findViewById(R.id.tv_intention1);
        tv_intention2 = findViewById(R.id.tv_intention2);
        tv_recy_type = findViewById(R.id.tv_recy_type);
        iv_sub = findViewById(R.id.iv_sub);
        tv_weight = findViewById(R.id.tv_weight);
        iv_add = findViewById(R.id.iv_add);
        et_remark = findViewById(R.id.et_remark);
        tv_count = findViewById(R.id.tv_count);
        tv_commit = findViewById(R.id.tv_commit);

    }

    @Override
    protected void initData() {
        // Only the selected state is set here, to match intentionType = 1; text colours change
        // only when a tab is clicked.
        tv_intention1.setSelected(true);
        // Both requests are asynchronous. The picker is built between them on dustbinList, the
        // list instance the type request later appends to.
        requestGetUserDefaultAddress();
        initPick();
        requestGetDustbinTypeList();
    }

    @Override
    protected void initEvent() {
        ll_address.setOnClickListener(this);
        ll_add_address.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        tv_intention1.setOnClickListener(this);
        tv_intention2.setOnClickListener(this);
        iv_sub.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        // Shows the remark length as "n/140字"; for example, twelve typed characters show
        // "12/140字". An empty field gives "0/140字", the same text the general branch would
        // produce.
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (DoorRecyActivity.this.et_remark.getText().length() ==0){
                    DoorRecyActivity.this.tv_count.setText("0/140字");
                }else {
                    DoorRecyActivity.this.tv_count.setText(DoorRecyActivity.this.et_remark.getText().length() + "/140字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_type:
                recyTypePickerView.show();
                break;
            case R.id.ll_address:
                // Both address rows open the address manager with request code CITY; the chosen
                // address comes back through onActivityResult.
                gotoActivity(AddressManageActivity.class,new Bundle(),CITY);
                break;
            case R.id.ll_add_address:
                gotoActivity(AddressManageActivity.class,new Bundle(),CITY);
                break;
            case R.id.tv_intention1:
                intentionType = 1;
                tv_intention1.setSelected(true);
                tv_intention1.setTextColor(ContextCompat.getColor(activity,R.color.c2));
                tv_intention2.setSelected(false);
                tv_intention2.setTextColor(ContextCompat.getColor(activity,R.color.c6));
                break;
            case R.id.tv_intention2:
                intentionType = 2;
                tv_intention2.setSelected(true);
                tv_intention2.setTextColor(ContextCompat.getColor(activity,R.color.c2));
                tv_intention1.setSelected(false);
                tv_intention1.setTextColor(ContextCompat.getColor(activity,R.color.c6));
                break;
            case R.id.iv_sub:
                // The check runs before the decrement. At 2, a press gives 1; at 1 (or 0), a toast
                // is shown and the method returns before weight changes.
                if (weight <=1){
                    AppToastMgr.show(activity,getString(R.string.the_weight_can_not_be_less_than_or_equal_to_0));
                    return;
                }
                weight--;
                tv_weight.setText(""+weight);
                break;
            case R.id.iv_add:
                // Plus has no upper bound here; the value is shown as a plain integer.
                weight++;
                tv_weight.setText(""+weight);
                break;
            case R.id.ll_time:
                // A new popup is created on each tap. The returned parts are joined as
                // "year-month-day hour:minute" exactly as given, with no padding added here, and
                // that label text is sent later as presetTime.
                SelectData selectData = new SelectData(activity,true);
                selectData.showAtLocation(tv_time,Gravity.BOTTOM,0,0);
                selectData.setDateClickListener(new SelectData.OnDateClickListener() {
                    @Override
                    public void onClick(String year, String month, String day, String hour, String minute) {
                        DoorRecyActivity.this.tv_time.setText(year+"-"+month+"-"+day+" "+hour+":"+minute);
                    }
                });
                break;
            case R.id.tv_commit:
                // The order is posted only when every check in isCommit passes.
                if (isCommit()){
                    addOrder();
                }
                break;

        }


    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast for it: type
     * label, weight of at least 1, time, remark, then address id. The type check reads the label
     * text rather than typeId.
     */
    private boolean isCommit() {
        if (TextUtils.isEmpty(tv_recy_type.getText().toString())){
            AppToastMgr.show(activity,getString(R.string.please_select_a));
            return false;
        }
        if (weight < 1){
            AppToastMgr.show(activity,getString(R.string.the_weight_can_not_be_less_than_or_equal_to_0));
            return false;
        }
        if (TextUtils.isEmpty(tv_time.getText().toString())){
            AppToastMgr.show(activity,getString(R.string.please_select_a_time));
            return false;
        }
        if (TextUtils.isEmpty(et_remark.getText().toString())){
            AppToastMgr.show(activity,getString(R.string.please_write_a_note_describes_considerations_of_recycling));
            return false;
        }
        if (TextUtils.isEmpty(addrId)){
            AppToastMgr.show(activity,"请先添加地址");
            return false;
        }
        return true;
    }

    /**
     * Request code passed when opening the address manager.
     */
    private static final int CITY = 123;

    private OptionsPickerView recyTypePickerView;
    /**
     * Builds the type picker once. The selection callback reads options1 as an index into
     * dustbinList, then copies that entry's name to the label and its id to typeId.
     */
    private void initPick() {
        recyTypePickerView = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Confirming before the type list has loaded would otherwise call get on an empty
                // list and throw IndexOutOfBoundsException.
                if (dustbinList.isEmpty()){
                    return;
                }
                String tx = dustbinList.get(options1).getTypeName();
                typeId = dustbinList.get(options1).getTypeId();
                tv_recy_type.setText(tx);
            }
        }).setLayoutRes(R.layout.pick_comment, new CustomListener() {

            @Override
            public void customLayout(View v) {
                // The custom layout supplies the cancel and confirm buttons. Confirm calls
                // returnData, which fires onOptionsSelect with the current wheel position, and
                // then dismisses the picker.
                final View tvCancel = v.findViewById(R.id.tv_cancle);
                View tv_confirm = v.findViewById(R.id.tv_confirm);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyTypePickerView.dismiss();
                    }
                });
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyTypePickerView.returnData();
                        recyTypePickerView.dismiss();
                    }
                });
            }
        }).isDialog(false).build();
        // The picker is bound to this list instance, and requestGetDustbinTypeList appends into
        // the same instance rather than replacing it.
        recyTypePickerView.setPicker(dustbinList);
    }

    private void addOrder() {
        // Sends the stored user id (empty string if none is saved), intention, address id, remark,
        // type id, time label and weight. A codeState of 1 shows a success toast and finishes the
        // screen; any other state toasts the server's message and leaves the form as it is.
        OkGo.<GetUserDefaultAddressBean>post("https://api.garbage-service.example/api/Order/RecyclingOrderAdd")
                .params("userId", (String)AppSharePreferenceMgr.get(activity,"user_id",""))
                .params("type",intentionType)
                .params("addrId",addrId)
                .params("remark",et_remark.getText().toString())
                .params("recyclingType",typeId)
                .params("presetTime",tv_time.getText().toString())
                .params("weight",weight)
                .execute(new JsonCallback<GetUserDefaultAddressBean>() {
                    @Override
                    public void onSuccess(Response<GetUserDefaultAddressBean> response) {
                        GetUserDefaultAddressBean body = response.body();
                        if (body.getCodeState()==1){
                            AppToastMgr.show(activity,"发布成功");
                            finish();
                        }else {
                            AppToastMgr.show(activity,body.getMessage());
                        }
                    }
                });
    }

    /**
     * 加载默认地址
     */
    private void requestGetUserDefaultAddress() {
        // Sends the stored user id and token. On codeState 1 the filled address row replaces the
        // add-address row and addrId is stored. On any other state nothing changes, so addrId
        // stays empty and isCommit blocks the order until an address is chosen.
        OkGo.<GetUserDefaultAddressBean>post("https://api.garbage-service.example/api/User/GetUserDefaultAddress")
                .params("userId", (String)AppSharePreferenceMgr.get(activity,"user_id",""))
                .params("token", (String)AppSharePreferenceMgr.get(activity,"token",""))
                .execute(new JsonCallback<GetUserDefaultAddressBean>() {
                    @Override
                    public void onSuccess(Response<GetUserDefaultAddressBean> response) {
                        GetUserDefaultAddressBean body = response.body();
                        if (body.getCodeState()==1){
                            ll_address.setVisibility(View.VISIBLE);
                            ll_add_address.setVisibility(View.GONE);
                            tv_name.setText(body.getData().getContacts());
                            tv_tell.setText(body.getData().getTell());
                            // Area, address and detail are joined with no separator and, unlike
                            // the picked-address path, with no label prefix.
                            tv_address.setText(body.getData().getAreaName()+body.getData().getAddress()+body.getData().getDetail());
                            addrId = body.getData().getAddrId();
                        }
                    }
                });
    }

    /**
     * 加载废品类别列表
     */
    private void requestGetDustbinTypeList() {
        // Sent without parameters. On codeState 1 the returned items are appended, so calling this
        // again would add duplicate entries to the picker's list.
        OkGo.<GetDustbinTypeListBean>post("https://api.garbage-service.example/api/Dustbin/GetDustbinTypeList")
                .execute(new JsonCallback<GetDustbinTypeListBean>() {
                    @Override
                    public void onSuccess(Response<GetDustbinTypeListBean> response) {
                        GetDustbinTypeListBean getDustbinTypeListBean = response.body();
                        if (getDustbinTypeListBean.getCodeState() ==1){
                            dustbinList.addAll(getDustbinTypeListBean.getData());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning Intent is treated as an address choice; requestCode and resultCode are not
        // examined here.
        if (data != null){
            // Overwrites addrId from the default-address request, so the order uses the most
            // recently picked address.
            addrId = data.getStringExtra("address_id");
            GetUserAddressListBean.DataBean mbean = (GetUserAddressListBean.DataBean) data.getSerializableExtra("address_all");
            // The picked address is shown with the "服务地址:" prefix, followed by area, address and
            // detail joined without separators.
            tv_address.setText("服务地址:"+mbean.getAreaName()+mbean.getAddress()+mbean.getDetail());
            tv_name.setText(data.getStringExtra("address_name"));
            tv_tell.setText(data.getStringExtra("address_tell"));
            // Swaps the rows so the filled address shows even if the default-address request never
            // succeeded.
            ll_address.setVisibility(View.VISIBLE);
            ll_add_address.setVisibility(View.GONE);
        }

    }

}
