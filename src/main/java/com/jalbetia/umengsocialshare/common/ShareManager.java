/*
 * Shares one web link to QQ, a WeChat chat or WeChat Moments through the Umeng share SDK. The link
 * is built from the title, text, thumbnail and URL given to the constructor. Each share method
 * builds a fresh UMWeb from these stored fields, so one instance can share the same link to
 * several platforms in turn. The three methods differ only in the platform they pass. Each share
 * reports its outcome to a new MyShareListener bound to the same activity.
 */
package com.jalbetia.umengsocialshare.common;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareManager {

    private Activity activity;
    private String title;
    private String text;
    private UMImage uMImage;
    private String url;

    public ShareManager(Activity activity, String title, String text, UMImage uMImage, String url){
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.uMImage = uMImage;
        this.url = url;
    }

    public void shareURLQQ(){
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(uMImage);  //缩略图
        web.setDescription(text);//描述
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)//传入平台
                .setCallback(new MyShareListener(activity))//回调监听器
                .withMedia(web)
                .share();
    }

    public void shareURLWEIXIN(){
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(uMImage);  //缩略图
        web.setDescription(text);//描述
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new MyShareListener(activity))//回调监听器
                .withMedia(web)
                .share();
    }

    /**
     * WEIXIN_CIRCLE posts the link to WeChat Moments instead of sending it to a single chat.
     */
    public void shareURLWEIXINCircle(){
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(uMImage);  //缩略图
        web.setDescription(text);//描述
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new MyShareListener(activity))//回调监听器
                .withMedia(web)
                .share();
    }
}
