/*
 * Shows the About Us screen: a title bar whose back icon closes the activity, a version label, and
 * a WebView filled from the server. initViews sets up the views and the WebView settings. initData
 * then posts the info-config request. On success, the callback wraps the server's unescaped
 * about-us markup in a small HTML page and loads it into the WebView found in initViews.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvenor.app.AppApplicationMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.EscapeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;

public class AboutUsActivity extends BaseActivity {

    private WebView web;
    private TextView tv_version;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.about_us));
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_version = findViewById(R.id.tv_version);
        // The version name is prefixed with "V" and passed as the format argument of
        // the_version_number, so version name 1.2.0 fills the string with "V1.2.0".
        tv_version.setText(getString(R.string.the_version_number,"V"+AppApplicationMgr.getVersionName(activity)));

        web = findViewById(R.id.web);
        // JavaScript is enabled so scripts inside the server-supplied markup can run, and the
        // transparent background lets the layout behind the WebView show through.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDefaultTextEncodingName("utf-8");
        web.setBackgroundColor(Color.TRANSPARENT);
        web.setFocusable(false);
    }

    @Override
    protected void initData() {
        requestGetInfoConfig();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Posts with no parameters and builds the page only from the response body's
     * getData().getAboutUs() text.
     */
    private void requestGetInfoConfig(){
        OkGo.<GetInfoConfigBean>post("https://api.sample.example/api/Index/GetInfoConfig").execute(new JsonCallback<GetInfoConfigBean>() {
            @Override
            public void onSuccess(Response<GetInfoConfigBean> response) {
                GetInfoConfigBean getInfoConfigBean = response.body();
                // Only a code state of 1 counts as success; any other value leaves the WebView
                // empty.
                if (getInfoConfigBean.getCodeState() == 1){

                    // The style rule img{width:100%} scales every image to the WebView's width.
                    // The server text is passed through EscapeUtils.unescape before it goes
                    // between the body tags.
                    StringBuffer buffer=new StringBuffer()
                            .append("<!DOCTYPE html>\n")
                            .append("<html>\n")
                            .append("<head>\n")
                            .append("<meta charset=\"utf-8\">\n")
                            .append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" )
                            .append("<link rel=\"stylesheet\" href=\"\">\n")
                            .append("<style type=\"text/css\"> \n")
                            .append("img{\n")
                            .append("width: 100%;\n")
                            .append("}\n")
                            .append("</style>\n")
                            .append("</head>\n")
                            .append("<body>\n")
                            .append(EscapeUtils.unescape(getInfoConfigBean.getData().getAboutUs()))
                            .append("</body>\n")
                            .append("</html>");

                    Log.e("buffer",buffer.toString());
                    // With a null base URL, relative links in the markup have nothing to resolve
                    // against. The "UTF-8" argument matches the page's meta charset.
                    web.loadDataWithBaseURL(null,buffer.toString(), "text/html", "UTF-8", null);
                }
            }
        });
    }
}
