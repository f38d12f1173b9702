/*
 * Hosts the app's main screen: a four-page pager kept in step with a bottom radio bar, a
 * tap-through guide overlay, a one-shot high-accuracy location request, a version check that can
 * download and install a new package, and a double-back-to-exit rule. initViews builds the pages,
 * initData starts the network and location work, and initEvent wires the listeners. The four
 * fragment fields are the same objects the pager adapter returns, so broadcast handlers and gotoMy
 * act on the pages the user sees. Location results go to one externally set listener.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selvenor.Toast.AppToastMgr;
import com.selvenor.app.AppApplicationMgr;
import com.selvenor.file.AppFileMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.view.NoScrollViewPager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetVersionBean;
import com.jalbetia.intelligentarbagecollection.dialog.MessageDialog;
import com.jalbetia.intelligentarbagecollection.fragment.HomeFragment;
import com.jalbetia.intelligentarbagecollection.fragment.MyFragment;
import com.jalbetia.intelligentarbagecollection.fragment.TotalFragment;
import com.jalbetia.intelligentarbagecollection.fragment.handFragment;
import com.jalbetia.intelligentarbagecollection.jpush.GsonUtil;
import com.jalbetia.intelligentarbagecollection.jpush.PushBean;
import com.jalbetia.intelligentarbagecollection.listener.OnLocationSuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends BaseActivity implements AMapLocationListener {

    private RadioGroup rg;
    private NoScrollViewPager vp;
    /**
     * Guide images shown in order, one per tap on iv_guide; guidePosition indexes the next one to
     * show.
     */
    private int [] guiderList = new int[]{R.drawable.bg_home_guide_2,R.drawable.bg_home_guide_3,R.drawable.bg_home_guide_4,R.drawable.bg_home_guide_5,R.drawable.bg_home_guide_6,};
    private ImageView iv_guide;
    private int guidePosition;

    private ArrayList<Fragment> fragments = new ArrayList<>();

    private HomeFragment homeFragment;
    private TotalFragment totalFragment;
    private handFragment handFragment;
    private MyFragment myFragment;

    private ProgressDialog m_progressDlg;

    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Each time the screen is created, these preferences are reset: is_first becomes true and
        // city_id, latitude and longitude go back to "0" until a page stores real values.
        AppSharePreferenceMgr.put(activity, "is_first", true);
        // Built here but shown only when an update download starts; the horizontal style lets
        // downloadProgress fill it.
        m_progressDlg = new ProgressDialog(this);// 进度条对话框
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setIndeterminate(false);

        AppSharePreferenceMgr.put(activity, "city_id", "0");
        AppSharePreferenceMgr.put(activity, "latitude", "0");
        AppSharePreferenceMgr.put(activity, "longitude", "0");

        Log.e("CITY_ID", (String) AppSharePreferenceMgr.get(activity, "city_id", "0"));

        vp = findViewById(R.id.vp);
        rg = findViewById(R.id.rg);
        iv_guide = findViewById(R.id.iv_guide);

        homeFragment = new HomeFragment();
        totalFragment = new TotalFragment();
        handFragment = new handFragment();
        myFragment = new MyFragment();

        fragments.add(homeFragment);
        fragments.add(totalFragment);
        fragments.add(handFragment);
        fragments.add(myFragment);

        vp.setNoScroll(true);
        vp.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // A limit of size-1 (3) keeps all four pages alive, so the fragment methods called from
        // onCommonBroadcastReceive reach pages that are not on screen.
        vp.setOffscreenPageLimit(fragments.size()-1);


    }

    @Override
    protected void initData() {
        // The version request runs first and finishes in its own callback, independent of the
        // location request below.
        requestVersion();
        //定位
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    public void gotoMy() {
        // Index 3 is myFragment; onPageSelected then checks rbtn4 so the bar follows.
        vp.setCurrentItem(3,false);
    }

    @Override
    protected void initEvent() {

        iv_guide.setOnClickListener(this);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio buttons map to pages 0 to 3 in order, with no slide animation.
                switch (checkedId) {
                    case R.id.rbtn1:
                        vp.setCurrentItem(0,false);
                        break;
                    case R.id.rbtn2:
                        vp.setCurrentItem(1,false);
                        break;
                    case R.id.rbtn3:
                        vp.setCurrentItem(2,false);
                        break;
                    case R.id.rbtn4:
                        vp.setCurrentItem(3,false);
                        break;
                }
            }
        });

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the radio mapping so a page change set in code also updates the bar;
                // re-setting the page already shown does not select it again, so the two listeners
                // do not bounce.
                switch (position) {
                    case 0:
                        rg.check(R.id.rbtn1);
                        break;
                    case 1:
                        rg.check(R.id.rbtn2);
                        break;
                    case 2:
                        rg.check(R.id.rbtn3);
                        break;
                    case 3:
                        rg.check(R.id.rbtn4);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_guide:
                // Trace: taps one to five show entries 0 to 4 and raise guidePosition to 5, equal
                // to the length, so the sixth tap hides the overlay.
                if (guidePosition==guiderList.length)
                {
                  iv_guide.setVisibility(View.GONE);
                }else
                {
                    iv_guide.setImageResource(guiderList[guidePosition]);
                    guidePosition++;
                }
                break;
        }
    }

    @Override
    public void onMessageReceived(String title, String message, String extras, String contentType) {
        super.onMessageReceived(title, message, extras, contentType);

        Log.e("messagereceiveed", "====>" + message);

        // The push message body is parsed as JSON into PushBean; only its data block and type
        // field are read.
        PushBean pushBean = GsonUtil.fromJson(message, PushBean.class);
        PushBean.DataBean data = pushBean.getData();
        if (data != null) {
            if (data.getType() == 3) {

            }
        }
    }


    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always counts as outside the window.
     */
    private long exitTime;

    /**
     * 拦截对话框中的返回键（首次按下时消费该事件）
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every back event with repeat count 0 is consumed; only auto-repeated back events
            // from a held key fall through to the dialog.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {

                return true;
            } else {
                return false; // 默认返回 false
            }
        }
    };

    /**
     * 连续按两次返回键就退出
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Trace: a press at time T shows the hint and stores T; a second press at T+1500 ends
            // the activity and the process, while one at T+2500 shows the hint again and restarts
            // the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                AppToastMgr.show(activity, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
                System.exit(0);
            }
            flag = true;
        } else {
            // Any key other than a back down-press keeps the default handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in initViews rather than new ones, which keeps the
            // fields valid targets.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private OnLocationSuccessListener onLocationSuccessListener;

    public void setOnLocationSuccessListener(OnLocationSuccessListener onLocationSuccessListener) {
        this.onLocationSuccessListener = onLocationSuccessListener;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // Only an error code of 0 is a usable fix; any other code is dropped with no callback.
        if (aMapLocation.getErrorCode() == 0) {
            onLocationSuccessListener.onLocationSuccess(aMapLocation);
        }

    }


    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        // Login success refreshes the my and home pages, logout clears home, my and total pages,
        // and hang_issue reloads the hand page; other codes do nothing here.
        if (identifyCode.equals("login_success")) {
            //登录成功
            myFragment.loginIn();
            homeFragment.loginIn();
        } else if (identifyCode.equals("login_out")) {
            //退出登录
            homeFragment.logOut();
            myFragment.loginOut();
            totalFragment.loginOut();
        } else if (identifyCode.equals("hang_issue")) {
            //刷新挂单
            handFragment.refrshData();
        }
    }

    private void requestVersion() {
        OkGo.<GetVersionBean>post("https://api.app.example/api/Index/GetVersion").tag(this).execute(new JsonCallback<GetVersionBean>() {
            @Override
            public void onSuccess(Response<GetVersionBean> response) {
                GetVersionBean version = response.body();
                // A code state of 1 marks a valid answer; any other value skips the check
                // silently.
                if (version.getCodeState() == 1) {
                    AppApplicationMgr.getVersionCode(activity);  // 当前版本
                    String cVersionName = AppApplicationMgr.getVersionName(activity);  // 当前版本名称
                    String serverVersionName = version.getData().getVersion();
                    // Names are compared as plain strings, so any difference, older or newer,
                    // offers the update.
                    if (!cVersionName.equals(serverVersionName)) {
                        updata(version.getData().getDownloadPath());
                    }
                }
            }
        });
    }

    private void updata(String apkUrl) {
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setContext(activity);
        messageDialog.setStrMsg("发现新版本，立即更新");
        messageDialog.setConfirmBtnName("确定");
        messageDialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void ok() {
                m_progressDlg.setTitle("正在下载");
                m_progressDlg.setMessage("请稍后···");
                // Download starts only after the user confirms; the progress dialog is titled
                // first so it is ready when onStart shows it.
                downApk(apkUrl);
            }
        });
        messageDialog.show(getSupportFragmentManager(), null);
    }

    private void downApk(final String url) {
        // The package is saved under a fixed name in the SD card root path, replacing any earlier
        // download of the same name.
        OkGo.<File>get(url).tag(this).execute(new FileCallback(AppFileMgr.getSdCardAbsolutePath(), "intelligentarbagecollection.apk") {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                Log.d("", "下载开始");
                m_progressDlg.show();
            }

            @Override
            public void onSuccess(Response<File> response) {
                Log.d("", "下载成功");
                m_progressDlg.dismiss();
                if (this != null && !MainActivity.this.isFinishing()) {
                    // The path is rebuilt by plain concatenation, so it matches the saved file
                    // only when the directory string ends with a separator.
                    File apkFile = new File(AppFileMgr.getSdCardAbsolutePath() + "intelligentarbagecollection.apk");
                    // The install screen opens only for a package that passes isSignedLikeThisApp;
                    // otherwise a toast reports the failed check and the file stays on disk.
                    if (!isSignedLikeThisApp(apkFile)) {
                        AppToastMgr.show(activity, "安装包校验失败");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                Log.d("", "下载出错");
                m_progressDlg.dismiss();
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                Log.d("", "下载中");
                // A scale of 10000 keeps two decimal places of percent: fraction 0.4567 becomes
                // 4567 of 10000.
                m_progressDlg.setMax(10000);
                m_progressDlg.setProgress((int) (progress.fraction * 10000));
            }
        });
    }

    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // All conditions must hold: the archive parses, has at least one signature, carries
            // this app's package name, and its signature array equals the installed one element by
            // element, in the same order and count.
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be found, the download is treated as
            // unverified.
            return false;
        }
    }

}
