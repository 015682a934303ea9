/*
 * Full ad plugin contract: banner, interstitial and splash ads each have init, load or fetch, show
 * and a flag, and video adds init and fetch.
 */
package com.sollaza.sdk;

public interface IAd extends IAdVideo {
    void initBanner();

    void loadBanner();

    void showBanner();

    void hideBanner();

    boolean getBannerFlag();

    void initInters();

    void fetchInters();

    void showInters();

    boolean getIntersFlag();

    void initSplash();

    void fetchSplash();

    void showSplash();

    boolean getSplashFlag();

    boolean isSupportMethod(String name);

    void initVideo();

    void fetchVideo();
}
