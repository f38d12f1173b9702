/*
 * Shows a web page in a WebView under a title bar, with the title and address read from the
 * launching intent's extras. initData uses the views that initViews finds, so it must run after
 * initViews. The back key walks the WebView's history before it leaves the screen, and the title
 * bar's back button closes the screen at once.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvenor.mvp.BaseActivity;
import com.selvenor.systemBar.TitleBar;
import com.jalbetia.intelligentarbagecollection.R;

/**
 * 网页: extras "web_title" and "web_url" (callers build both as ""+value, so either may be "null").
 */
public class WebActivity extends BaseActivity {
    private TitleBar titlebar;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titlebar = findViewById(R.id.titlebar);
        webView = findViewById(R.id.web_view);
        // JavaScript and DOM storage are switched on so that pages relying on scripts or local
        // storage work.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Keep followed links inside this WebView rather than handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // Missing extras give null here, and isBlank treats null the same as an empty string.
        String title = extras == null ? null : extras.getString("web_title");
        String url = extras == null ? null : extras.getString("web_url");
        // A blank or "null" title shows an empty title instead of the text null.
        titlebar.setTitle(isBlank(title) ? "" : title);
        titlebar.setLeftImageResource(R.drawable.icon_back);
        // With no usable address, the WebView stays empty rather than trying to load "null".
        if (!isBlank(url)) {
            webView.loadUrl(url);
        }
    }

    private static boolean isBlank(String s) {
        // True for null, for "" or for the literal text "null". For example, "null" gives true and
        // a real address gives false.
        return TextUtils.isEmpty(s) || "null".equals(s);
    }

    @Override
    protected void initEvent() {
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited inside the WebView. Only when there is no
        // history does the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown so that it releases its
        // resources.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
