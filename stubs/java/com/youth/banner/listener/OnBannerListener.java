/** Stand-in for Banner 1.4's OnBannerListener (com.youth.banner.listener), written for this app: told which page was tapped. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
