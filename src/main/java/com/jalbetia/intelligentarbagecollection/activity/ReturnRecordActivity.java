/*
 * Shows one after-sale service record, loaded by the "record_id" intent extra, as header texts, a
 * current-status block and a horizontal step bar whose labels come from the return_record string
 * array. requestGetAfterSaleDetail fills returnState, dataBean and checkListBeen, then notifies
 * the adapter, which colours each step from those shared fields. Tapping ll_schedule after a
 * successful load passes dataBean to CheckActivity.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetAfterSaleDetail;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 记录详情
 */

public class ReturnRecordActivity extends BaseActivity {
    private TextView tv_back_id;
    private TextView tv_creat_time;
    private TextView tv_schedule;
    private TextView tv_content;
    private TextView tv_return;
    private TextView tv_name;
    private LinearLayout ll_schedule;
    private LinearLayout ll_return;
    private TextView tv_start_time;
    private TextView tv_state;
    private TextView tv_end_time;
    private ImageView iv_state;
    private RelativeLayout rl;
    private RecyclerView rv;
    /**
     * Fixed step labels from resources; its size sets the number of steps and tells convert which
     * position is last.
     */
    private List<String> list;
    private CommonAdapter commonAdapter;
    /**
     * Filled from the response's check list; entry i supplies the date of step i and, unless the
     * state is 5, marks that step as reached.
     */
    private List<GetAfterSaleDetail.DataBean.CheckListBean> checkListBeen = new ArrayList<>();
    /**
     * Stays 0 until a response arrives; the value 5 switches the step bar to its rejected styling.
     */
    private int returnState = 0;
    private String recordId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_return_record;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initTitle();
        tv_back_id = findViewById(R.id.tv_back_id);
        tv_creat_time = findViewById(R.id.tv_creat_time);
        tv_schedule = findViewById(R.id.tv_schedule);
        tv_content = findViewById(R.id.tv_content);
        tv_return = findViewById(R.id.tv_return);
        tv_name = findViewById(R.id.tv_name);
        ll_schedule = findViewById(R.id.ll_schedule);
        ll_return = findViewById(R.id.ll_return);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_state = findViewById(R.id.tv_state);
        tv_end_time = findViewById(R.id.tv_end_time);
        iv_state = findViewById(R.id.iv_state);
        rl = findViewById(R.id.rl);
        rv = findViewById(R.id.rv);

        // Arrays.asList gives a fixed-size list; the step count never changes after this.
        list = Arrays.asList(getResources().getStringArray(R.array.return_record));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(mLayoutManager);
        commonAdapter = new CommonAdapter<String>(activity, R.layout.adapter_return_record, list) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                TextView tv_left = viewHolder.getView(R.id.tv_left);
                TextView tv_right = viewHolder.getView(R.id.tv_right);
                // The first step hides its left connector and the last hides its right, so lines
                // appear only between steps; middle steps show both because recycled holders may
                // carry hidden ones.
                if (position == 0) {
                    tv_left.setVisibility(View.INVISIBLE);
                } else if (position == list.size() - 1) {
                    tv_right.setVisibility(View.INVISIBLE);
                } else {
                    tv_left.setVisibility(View.VISIBLE);
                    tv_right.setVisibility(View.VISIBLE);
                }
                // Shows only the text before the first space of the entry's createTime; steps
                // without an entry keep the layout's default text.
                if (checkListBeen.size() > position) {
                    viewHolder.setText(R.id.tv_start_time, checkListBeen.get(position).getCreateTime().substring(0, checkListBeen.get(position).getCreateTime().indexOf(" ")));
                }
                viewHolder.setText(R.id.tv_state, item);
                // In state 5, step 0 gets the check icon and colour c3, step 1 is relabelled
                // "审核失败" in red with apply_red, and every later step is grey with apply_cha. For
                // example, with four labels the steps read: done, failed, grey, grey.
                if (returnState == 5) {
                    if (position == 1) {
                        viewHolder.setText(R.id.tv_state, "审核失败");
                        viewHolder.setImageResource(R.id.iv_state, R.drawable.apply_red);
                        viewHolder.setTextColor(R.id.tv_state, ContextCompat.getColor(activity, R.color.red_normal));
                        tv_left.setBackgroundColor(ContextCompat.getColor(activity, R.color.c6));
                        tv_right.setBackgroundColor(ContextCompat.getColor(activity, R.color.c6));
                    } else if (position > 1) {
                        viewHolder.setImageResource(R.id.iv_state, R.drawable.apply_cha);
                        viewHolder.setTextColor(R.id.tv_state, ContextCompat.getColor(activity, R.color.c6));
                        tv_left.setBackgroundColor(ContextCompat.getColor(activity, R.color.c6));
                        tv_right.setBackgroundColor(ContextCompat.getColor(activity, R.color.c6));
                    } else {
                        viewHolder.setImageResource(R.id.iv_state, R.drawable.apply_gou);
                        viewHolder.setTextColor(R.id.tv_state, ContextCompat.getColor(activity, R.color.c3));
                        tv_right.setBackgroundColor(ContextCompat.getColor(activity, R.color.c3));
                        tv_left.setBackgroundColor(ContextCompat.getColor(activity, R.color.c3));
                    }
                } else {
                    // Otherwise the number of check entries decides progress: with 2 entries,
                    // positions 0 and 1 are shown as done in c3, and positions 2 and up are grey.
                    if (checkListBeen.size() <= position) {
                        viewHolder.setTextColor(R.id.tv_state, ContextCompat.getColor(activity, R.color.c6));
                        viewHolder.setImageResource(R.id.iv_state, R.drawable.apply_cha);
                        tv_left.setBackgroundColor(ContextCompat.getColor(activity, R.color.c6));
                        tv_right.setBackgroundColor(ContextCompat.getColor(activity, R.color.c6));
                    } else {
                        viewHolder.setTextColor(R.id.tv_state, ContextCompat.getColor(activity, R.color.c3));
                        viewHolder.setImageResource(R.id.iv_state, R.drawable.apply_gou);
                        tv_left.setBackgroundColor(ContextCompat.getColor(activity, R.color.c3));
                        tv_right.setBackgroundColor(ContextCompat.getColor(activity, R.color.c3));
                    }
                }
            }
        };
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setAdapter(commonAdapter);

    }

    @Override
    protected void initData() {
        // The record id must come in the extras; the request is sent as soon as data is
        // initialised.
        recordId = getIntent().getExtras().getString("record_id");
        requestGetAfterSaleDetail();
    }

    /**
     * Null until a successful response, so onClick ignores taps on ll_schedule before that.
     */
    private GetAfterSaleDetail.DataBean dataBean;

    @Override
    protected void initEvent() {
        ll_schedule.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_schedule:
                if (dataBean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("return_record", dataBean);
                    gotoActivity(CheckActivity.class, false, bundle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the title text and makes the back icon close the screen.
     */
    public void initTitle() {
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle("记录详情");
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only a codeState of 1 updates the screen; other results and errors leave the views as laid
     * out.
     */
    private void requestGetAfterSaleDetail() {
        OkGo.<GetAfterSaleDetail>post("https://api.app.example/api/Order/GetAfterSaleDetail")
                .params("id", recordId)
                .execute(new JsonCallback<GetAfterSaleDetail>() {
                    @Override
                    public void onSuccess(Response<GetAfterSaleDetail> response) {
                        GetAfterSaleDetail getAfterSaleDetail = response.body();
                        if (getAfterSaleDetail.getCodeState() == 1) {
                            // returnState is assigned before notifyDataSetChanged below, because
                            // the adapter reads it while binding.
                            returnState = getAfterSaleDetail.getData().getState();
                            dataBean = getAfterSaleDetail.getData();
                            tv_back_id.setText("服务单号：" + getAfterSaleDetail.getData().getServiceNo());
                            tv_creat_time.setText("申请时间：" + getAfterSaleDetail.getData().getCreateTime());
                            tv_content.setText(getAfterSaleDetail.getData().getContent() + "");
                            tv_start_time.setText(getAfterSaleDetail.getData().getCreateTime());

                            // A non-empty finish time counts as completed: the end time and a
                            // check icon are shown, rl becomes visible and the result block is
                            // hidden. Otherwise rl turns INVISIBLE, keeping its space, and the
                            // result text is shown instead.
                            if (!TextUtils.isEmpty(getAfterSaleDetail.getData().getFinishTime())) {
                                tv_end_time.setText(getAfterSaleDetail.getData().getFinishTime());
                                tv_state.setText(getAfterSaleDetail.getData().getStateName());
                                tv_state.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                                iv_state.setImageResource(R.drawable.apply_gou);
                                rl.setVisibility(View.VISIBLE);
                                ll_return.setVisibility(View.GONE);
                            } else {
                                tv_end_time.setText("");
                                tv_state.setText(getAfterSaleDetail.getData().getStateName());
                                iv_state.setImageResource(R.drawable.apply_cha);
                                tv_state.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                                rl.setVisibility(View.INVISIBLE);
                                ll_return.setVisibility(View.VISIBLE);
                                tv_return.setText(getAfterSaleDetail.getData().getResult() + "");
                            }

                            // States 1 to 4 each have their own progress text; any other value,
                            // including 5, falls through to the refused message.
                            int OrderStatus = getAfterSaleDetail.getData().getState();
                            if (OrderStatus == 1) {
                                tv_schedule.setText("审核进度:您的售后服务单在申请中");
                            } else if (OrderStatus == 2) {
                                tv_schedule.setText("审核进度:您的服务单已审核通过，请将商品寄往售后部");
                            } else if (OrderStatus == 3) {
                                tv_schedule.setText("审核进度:您的服务单已提交退款申请");
                            } else if (OrderStatus == 4) {
                                tv_schedule.setText("审核进度:您的服务单财务已退款，请您注意查收");
                            } else {
                                tv_schedule.setText("审核进度:您的售后服务单已被拒绝");
                            }


                            // Appends to the list the adapter reads, then redraws every step with
                            // the new returnState and check entries.
                            checkListBeen.addAll(getAfterSaleDetail.getData().getCheckList());
                            commonAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
