/*
 * Lazily created singleton that asks PluginFactory for the video plugin when init is called and
 * forwards showVideo and getVideoFlag to it. Before init, or if no plugin is returned, showVideo
 * does nothing and getVideoFlag returns false.
 */
package com.sollaza.sdk.plugin;

import com.sollaza.sdk.IAdVideo;
import com.sollaza.sdk.base.PluginFactory;
import com.sollaza.sdk.log.Log;

public class ASCAdVideo {
    private static ASCAdVideo _ascadVideo;
    /**
     * Set only by init and never reset, so a later init that finds no plugin leaves it true.
     */
    private boolean isHave = false;

    private IAdVideo advPlugin;

    private ASCAdVideo() {
    }

    public static ASCAdVideo getInstance() {
        if (null == _ascadVideo)
            _ascadVideo = new ASCAdVideo();
        return _ascadVideo;
    }

    public void init() {
        advPlugin = (IAdVideo) PluginFactory.getInstance().initPlugin(PluginFactory.TYPE_VIDEO);
        if (advPlugin!=null){
            isHave = true;
        }
    }

    public void showVideo() {
        Log.d("ASCSDK","============= showVideo");
        if (advPlugin == null) return;
        advPlugin.showVideo();
    }

    public boolean getVideoFlag(){
        Log.d("ASCSDK","============= getVideoFlag");
        if (advPlugin == null) return false;
        return advPlugin.getVideoFlag();
    }

    public boolean isHave() {
        return isHave;
    }
}
