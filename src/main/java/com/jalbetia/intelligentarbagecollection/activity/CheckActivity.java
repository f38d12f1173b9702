/*
 * Shows one after-sale record read from the launching intent: its number, state, reason, optional
 * result and finish time. It also builds a timeline row by row from the return_record step names.
 * initData does all the work once, and without the extra the screen stays blank. Each row's colour
 * comes from the record state and the number of check entries, and its time comes from the
 * matching entry when there is one.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.mvp.BaseActivity;
import com.selvenor.systemBar.TitleBar;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetAfterSaleDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核进度 of an after-sale record: extra "return_record" (GetAfterSaleDetail.DataBean). The steps are
 * those of ReturnRecordActivity (array return_record): step i is done when checkList has an entry i,
 * whose createTime is shown; state 5 means refused at step 1.
 */
public class CheckActivity extends BaseActivity {
    /**
     * Colours for finished, pending and refused steps; each row uses the same colour for its label
     * and its dot.
     */
    private static final int DONE = Color.parseColor("#2E7D32");
    private static final int WAITING = Color.parseColor("#9E9E9E");
    private static final int REFUSED = Color.parseColor("#D32F2F");

    private TextView tv_service_no;
    private TextView tv_state;
    private TextView tv_content;
    private TextView tv_result;
    private TextView tv_finish_time;
    private LinearLayout ll_check;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle("审核进度");
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_service_no = findViewById(R.id.tv_service_no);
        tv_state = findViewById(R.id.tv_state);
        tv_content = findViewById(R.id.tv_content);
        tv_result = findViewById(R.id.tv_result);
        tv_finish_time = findViewById(R.id.tv_finish_time);
        ll_check = findViewById(R.id.ll_check);
    }

    @Override
    protected void initData() {
        GetAfterSaleDetail.DataBean bean = (GetAfterSaleDetail.DataBean) getIntent().getSerializableExtra("return_record");
        if (bean == null) {
            return;
        }
        int state = bean.getState();
        tv_service_no.setText("服务单号：" + bean.getServiceNo());
        tv_state.setText("当前状态：" + bean.getStateName());
        // Any state other than 5 is drawn in the finished colour.
        tv_state.setTextColor(state == 5 ? REFUSED : DONE);
        tv_content.setText("申请原因：" + bean.getContent());
        setOptional(tv_result, "处理结果：", bean.getResult());
        setOptional(tv_finish_time, "完成时间：", bean.getFinishTime());

        // A missing check list is treated as empty, so apart from a refusal's first step every row
        // shows as pending.
        List<GetAfterSaleDetail.DataBean.CheckListBean> checks = bean.getCheckList() == null
                ? new ArrayList<GetAfterSaleDetail.DataBean.CheckListBean>() : bean.getCheckList();
        String[] steps = getResources().getStringArray(R.array.return_record);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < steps.length; i++) {
            View row = inflater.inflate(R.layout.adapter_check, ll_check, false);
            TextView tv_step = row.findViewById(R.id.tv_step);
            TextView tv_time = row.findViewById(R.id.tv_time);
            View v_dot = row.findViewById(R.id.v_dot);
            int color;
            if (state == 5 && i == 1) {
                tv_step.setText("审核失败");
                color = REFUSED;
            } else {
                tv_step.setText(steps[i]);
                // Worked example: with three steps and two check entries, rows 0 and 1 are done
                // and row 2 waits. With state 5, only row 0 is done, row 1 becomes the refusal and
                // later rows wait, whatever the check list holds.
                color = (state == 5 ? i < 1 : i < checks.size()) ? DONE : WAITING;
            }
            // The time is blank when there is no entry for this step or its createTime is null.
            tv_time.setText(i < checks.size() && checks.get(i).getCreateTime() != null ? checks.get(i).getCreateTime() : "");
            tv_step.setTextColor(color);
            v_dot.setBackgroundColor(color);
            ll_check.addView(row);
        }
    }

    /**
     * Hides the view when the value is null, empty or reads literally as null; otherwise shows it
     * after the label. Visibility is reset to VISIBLE each time, so the result does not depend on
     * the layout's starting visibility.
     */
    private static void setOptional(TextView tv, String label, Object value) {
        String text = value == null ? "" : String.valueOf(value);
        if (TextUtils.isEmpty(text) || "null".equals(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(label + text);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }
}
