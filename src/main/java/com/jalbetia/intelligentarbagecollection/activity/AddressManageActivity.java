/*
 * Lists the signed-in user's saved addresses in a swipeable RecyclerView backed by adressList,
 * which the adapter shares. Addresses are loaded with the user_id and token from shared
 * preferences. A right-swipe delete button, a default toggle and an edit action each call the
 * server or open ServiceAddressActivity. After every successful change, and on an address_success
 * broadcast, the list is cleared, the adapter is notified and the addresses are fetched again.
 * When the activity is started with any extras, tapping a row returns that address to the caller
 * as a result and finishes.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.screen.DensityUtils;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.adapter.AddressManageAdapter;
import com.jalbetia.intelligentarbagecollection.bean.GetUserAddressListBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.listener.OnDefauleListener;
import com.jalbetia.intelligentarbagecollection.listener.OnEditorListener;
import com.jalbetia.intelligentarbagecollection.listener.OnSwipItemListener;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

public class AddressManageActivity extends BaseActivity {

    private SwipeMenuRecyclerView mRecyclerView;
    private AddressManageAdapter commonAdapter;
    /**
     * The adapter receives this same list, so adapter positions index straight into it. Change it
     * in place and then call notifyDataSetChanged rather than replacing the reference.
     */
    private ArrayList<GetUserAddressListBean.DataBean> adressList = new ArrayList<>();
    /**
     * Shown instead of the RecyclerView when the server returns no addresses.
     */
    private LinearLayout ll_empty;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_manage;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        TitleBar title = findViewById(R.id.title);
        title.setTitleSize(18);
        title.setTitle(getString(R.string.address_management));
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressManageActivity.this.finish();
            }
        });
        // Opens ServiceAddressActivity with no bundle, for a new address. The edit listener below
        // opens the same screen with a "user_address" bundle.
        title.addAction(new TitleBar.TextAction(getString(R.string.the_new)) {
            @Override
            public void performAction(View view) {
                gotoActivity(ServiceAddressActivity.class);
            }
        });
        ll_empty = findViewById(R.id.ll_empty);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));// 布局管理器。
        mRecyclerView.setHasFixedSize(true);// 如果Item够简单，高度是确定的，打开FixSize将提高性能。
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());// 设置Item默认动画，加也行，不加也行。

        // The adapter is built over adressList before any data arrives. requestGetUserAddress
        // later fills the list and notifies the adapter.
        commonAdapter = new AddressManageAdapter(activity, adressList);
        mRecyclerView.setAdapter(commonAdapter);
    }

    @Override
    protected void initData() {
        requestGetUserAddress();
    }

    @Override
    protected void initEvent() {
        //菜单创建器。
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);

        //Item点击菜单监听
        mRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

        commonAdapter.setEditOnListener(new OnEditorListener() {
            @Override
            public void onEditor(int position) {
                Bundle bundle = new Bundle();
                // The address bean goes in through putSerializable, so DataBean must stay
                // Serializable for editing to work.
                bundle.putSerializable("user_address", adressList.get(position));
                gotoActivity(ServiceAddressActivity.class,false,bundle);
            }
        });

        commonAdapter.setOndefaultListener(new OnDefauleListener() {
            @Override
            public void defaultListener(int position) {
                // The flag sent is the opposite of the row's current one: a row with isDefault 1
                // sends 0, and any other value sends 1.
                requestSetUserAddress(adressList.get(position).getAddrId(), adressList.get(position).getIsDefault() == 1 ? 0 : 1);
            }
        });

        commonAdapter.setOnSwipItemListener(new OnSwipItemListener() {
            @Override
            public void swipItemListener(int position) {
                // Picker mode applies only when the launching intent carried extras. Without them,
                // a tap on a row does nothing here.
                if (getIntent().getExtras()!= null){
                    Intent intent = new Intent();//创建一个意图
                    intent.putExtra("longitude",adressList.get(position).getLongitude());  //添加数据
                    intent.putExtra("latitude",adressList.get(position).getLatitude());
                    intent.putExtra("address_location",adressList.get(position).getAddress());
                    // The whole bean is sent next to its separate fields, so callers can read
                    // either the full object or just the pieces they need.
                    intent.putExtra("address_all",adressList.get(position));
                    intent.putExtra("address_id",adressList.get(position).getAddrId());
                    intent.putExtra("address_name",adressList.get(position).getContacts());
                    intent.putExtra("address_tell",adressList.get(position).getTell());
                    setResult(RESULT_OK, intent);      //设置回传数据。
                    AddressManageActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }



    /**
     * 设置滑动菜单
     * */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // 侧滑菜单的宽度。
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            int height = DensityUtils.dip2px(activity, 100);

            // 删除。
            SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                    .setBackgroundDrawable(R.drawable.selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            // Only the right-side menu gets an item, so every row has a single swipe action.
            swipeRightMenu.addMenuItem(deleteItem); // 添加一个按钮到右侧侧菜单。
        }
    };

    /**
     * 菜单的点击监听
     * */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // The menu is closed before the delete request, so the row does not stay open while
            // the list is cleared and reloaded.
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            // Index 0 is the only item swipeMenuCreator adds, the delete button.
            if (menuPosition == 0) {
                requestDelUserAddress(adressList.get(adapterPosition).getAddrId());
            }
        }
    };


    /**
     * Appends the server's addresses to adressList rather than replacing them. Every caller clears
     * the list first: initData runs it on the empty initial list, and the delete, default and
     * broadcast paths call clear before it. Without that, rows would be duplicated.
     */
    private void requestGetUserAddress(){
        OkGo.<GetUserAddressListBean>post("https://api.sample.example/api/User/GetUserAddressList")
                .params("userId", (String) AppSharePreferenceMgr.get(activity,"user_id",""))
                .params("token", (String) AppSharePreferenceMgr.get(activity,"token",""))
                .execute(new JsonCallback<GetUserAddressListBean>() {
                    @Override
                    public void onSuccess(Response<GetUserAddressListBean> response) {
                        GetUserAddressListBean getUserAddressBean = response.body();
                        // On any code state other than 1, the list and the empty-view visibility
                        // are left as they were.
                        if (getUserAddressBean.getCodeState() == 1){
                            adressList.addAll(getUserAddressBean.getData());

                            // Switches between the empty placeholder and the list based on the
                            // merged list size.
                            if (adressList.size() == 0){
                                ll_empty.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }else {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                ll_empty.setVisibility(View.GONE);
                            }

                            commonAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Sends the address id and the user id. On success, the list is rebuilt from the server rather
     * than just removing the row.
     */
    private void requestDelUserAddress(String id){
        OkGo.<StringBean>post("https://api.sample.example/api/User/DelUserAddress")
                .params("id",id)
                .params("userId", (String) AppSharePreferenceMgr.get(activity,"user_id",""))
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean stringBean= response.body();
                        if (stringBean.getCodeState() == 1){
                            // Clearing and notifying first keeps the adapter from showing removed
                            // rows while the reload is in progress.
                            adressList.clear();
                            commonAdapter.notifyDataSetChanged();
                            requestGetUserAddress();
                        }
                    }
                });
    }

    /**
     * Sets or clears the default flag for one address, then reloads the list so every row shows
     * the server's current default state.
     */
    private void requestSetUserAddress(String addrId,int isDefault){
        OkGo.<StringBean>post("https://api.sample.example/api/User/SetUserAddress")
                .params("addrId",addrId)
                .params("userId", (String) AppSharePreferenceMgr.get(activity,"user_id",""))
                .params("isDefault",isDefault)
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean stringBean= response.body();
                        // The server message is shown as a toast for every response, including
                        // failures.
                        AppToastMgr.show(activity,stringBean.getMessage());
                        if (stringBean.getCodeState() == 1){
                            adressList.clear();
                            commonAdapter.notifyDataSetChanged();
                            requestGetUserAddress();
                        }
                    }
                });
    }

    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        if (identifyCode.equals("address_success")){
            adressList.clear();
            commonAdapter.notifyDataSetChanged();
            requestGetUserAddress();
        }
    }
}
