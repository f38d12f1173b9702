package com.jalbetia.intelligentarbagecollection.listener;

import com.jalbetia.intelligentarbagecollection.bean.StringBean;

/** Result of the cart-count request; the data is the count. */
public interface OnCarCountListener {
    void onCountListener(StringBean stringBean);
}
