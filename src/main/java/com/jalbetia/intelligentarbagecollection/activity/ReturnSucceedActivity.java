/*
 * Shows a success screen after a submission. It reads a "record_id" string from the launching
 * intent's extras and offers two buttons: one opens ReturnRecordActivity and passes that same id
 * on, the other goes to MainActivity. The title bar's back icon just finishes this screen.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selvenor.mvp.BaseActivity;
import com.selvenor.systemBar.TitleBar;
import com.jalbetia.intelligentarbagecollection.R;

public class ReturnSucceedActivity extends BaseActivity {
    private Button btn_back_home;
    private Button btn_look;
    /**
     * Id of the submitted record, read in initData and used only to forward it when btn_look is
     * tapped.
     */
    private String recordId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_return_succeed;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        btn_back_home = findViewById(R.id.btn_back_home);
        btn_look = findViewById(R.id.btn_look);

    }

    @Override
    protected void initData() {
        // Expects extras to be present and to hold "record_id".
        Bundle bundle=getIntent().getExtras();
        recordId=bundle.getString("record_id");
        initTitle();
    }

    @Override
    protected void initEvent() {
        btn_back_home.setOnClickListener(this);
        btn_look.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_look:
                Bundle bundle=new Bundle();
                // Puts the id back under the same "record_id" key it arrived under.
                bundle.putString("record_id",recordId);
                gotoActivity(ReturnRecordActivity.class,true,bundle);
                break;
            case R.id.btn_back_home:
                gotoActivity(MainActivity.class,true);
                break;
        }
    }

    public  void initTitle(){

        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle("提交成功");
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



}
