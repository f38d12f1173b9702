/*
 * Shows goods detail HTML in a WebView. initView configures the WebView for JavaScript, UTF-8 text
 * and a transparent background. setWeb wraps the given HTML fragment in a full page whose style
 * stretches every img to the page width. setWeb uses the WebView found in initView, so it must be
 * called after the view is created.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.selvenor.mvp.BaseFragment;
import com.jalbetia.intelligentarbagecollection.R;

/**
 * @description:商品详情
 */

public class GoodsIntroduceFragment extends BaseFragment {
    private WebView web;

    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_goods_introduce;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        web = view.findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);// 支持JS
        web.getSettings().setDefaultTextEncodingName("utf-8"); // 设置webview的文本为utf-8
        web.setBackgroundColor(Color.TRANSPARENT); // 透明背景
        web.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
    }

    public void setWeb(String content) {
        StringBuffer sb = new StringBuffer();
        sb.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"utf-8\">\n" +
                "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
                "<link rel=\"stylesheet\" href=\"\">\n" +
                "<style type=\"text/css\"> \n" +
                "img{\n" +
                "width: 100%;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n");
        // The content is trimmed and inserted between the body tags, so it must not be null.
        sb.append(content.trim());
        sb.append("</body>\n" +
                "</html>");
        Log.e("buffer",sb.toString());
        // Loaded with no base URL, as text/html in UTF-8.
        web.loadDataWithBaseURL(null, sb.toString(),
                "text/html", "UTF-8", null);
    }

}
