/*
 * Stand-in for com.youth.banner.listener.OnBannerListener (the Banner library): told the position
 * of the page that was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
