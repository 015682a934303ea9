package com.sollaza.sdk.base;

import com.sollaza.sdk.ASCSDK;
import com.sollaza.sdk.impl.SimpleDefaultAd;
import com.sollaza.sdk.log.Log;

/**
 * Makes the plugins that the SDK's settings name by type, as "plugin.<type>=<class>".
 */
public class PluginFactory {
    public static final int TYPE_VIDEO = 9;
    private static PluginFactory _instance;

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (null == _instance)
            _instance = new PluginFactory();
        return _instance;
    }

    /**
     * With no plugin named, the video type gets SimpleDefaultAd, the default until a channel
     * plugin is packaged, and any other type null; so does a named class that cannot be made.
     */
    public Object initPlugin(int type) {
        String name = ASCSDK.getInstance().getSetting("plugin." + type);
        if (name == null) {
            return type == TYPE_VIDEO ? new SimpleDefaultAd() : null;
        }
        try {
            return Class.forName(name).newInstance();
        } catch (Exception e) {
            Log.d("ASCSDK", "Cannot make plugin " + name + ": " + e);
            return null;
        }
    }
}
