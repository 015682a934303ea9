/*
 * Lazily created singleton that loads a plugin from PluginFactory in init and forwards support
 * checks, payments and the exit call to it. Before init, or when the factory returns null,
 * isSupport returns false and the other calls return without effect.
 */
package com.sollaza.sdk.plugin;

import com.sollaza.sdk.IMobile;
import com.sollaza.sdk.PayParams;
import com.sollaza.sdk.base.PluginFactory;

public class ASCMobile {
    private static ASCMobile _ascMobile;
    private IMobile mobilePlugin;

    private ASCMobile() {
    }

    public static ASCMobile getInstance() {
        if (null == _ascMobile)
            _ascMobile = new ASCMobile();
        return _ascMobile;
    }

    public void init() {
        mobilePlugin = (IMobile) PluginFactory.getInstance().initPlugin(8);
    }

    public boolean isSupport(String methodId) {
        if (mobilePlugin == null) return false;
        return mobilePlugin.isSupportMethod(methodId);
    }

    /**
     * True only once init has obtained a plugin.
     */
    public boolean isHaveImpl() {
        return !(mobilePlugin == null);
    }

    public void MobilePay(PayParams params) {
        if (mobilePlugin == null) {
            return;
        }
        mobilePlugin.MobilePay(params);
    }

    public void exitMigu() {
        if (mobilePlugin == null) {
            return;
        }
        mobilePlugin.exitMigu();
    }
}
