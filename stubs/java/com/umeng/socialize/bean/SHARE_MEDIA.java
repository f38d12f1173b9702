/** Stand-in for Umeng share's platform enum (com.umeng.socialize), written for this app: the platforms it uses. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
