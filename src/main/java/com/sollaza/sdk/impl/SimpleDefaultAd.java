/*
 * Placeholder IAd whose banner, interstitial, splash and video calls load no ad. Most of them show
 * a long Toast on the ASCSDK context, saying the ad interface was called and that a packaging tool
 * must still build the final channel package. The banner, inters and splash flag getters return
 * false, while the video one returns true. showVideo opens a dialog instead, so a tester can
 * choose success or failure and have it reported to ASCSDK.onResult.
 */
package com.sollaza.sdk.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sollaza.sdk.ASCSDK;
import com.sollaza.sdk.IAd;

public class SimpleDefaultAd implements IAd {

    /**
     * Relies on ASCSDK already holding a context, and Toast.makeText must run on a thread with a
     * Looper, normally the UI thread.
     */
    private void tip(String msg) {
    	Toast.makeText(ASCSDK.getInstance().getContext(),msg, Toast.LENGTH_LONG).show();
    }
    
	@Override
	public void initBanner() {
		tip("调用[横幅]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public void loadBanner() {
		tip("调用[横幅]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public void showBanner() {
		tip("调用[横幅]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public void hideBanner() {
		tip("调用[横幅]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public boolean getBannerFlag() {
		tip("调用[横幅]接口成功，还需要经过打包工具来打出最终的渠道包");
		return false;
	}

	@Override
	public void initInters() {
		tip("调用[插屏]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public void fetchInters() {
		tip("调用[插屏]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public void showInters() {
		tip("调用[插屏]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public boolean getIntersFlag() {
		tip("调用[插屏]接口成功，还需要经过打包工具来打出最终的渠道包");
		return false;
	}

	@Override
	public void initSplash() {
		tip("调用[开屏]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public void fetchSplash() {
		tip("调用[开屏]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public void showSplash() {
		tip("调用[开屏]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public boolean getSplashFlag() {
		tip("调用[开屏]接口成功，还需要经过打包工具来打出最终的渠道包");
		return false;
	}


	/**
	 * Returns false for every name, null included, so callers treat each method as unsupported.
	 */
	@Override
	public boolean isSupportMethod(String name) {
		return false;
	}

	@Override
	public void initVideo() {
		tip("调用[视频]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public void fetchVideo() {
		tip("调用[视频]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public void showVideo() {
		// This is the only ad method without a Toast; it hands straight off to the simulated
		// callback dialog.
		DefaultVideoBack();
	}

	@Override
	public boolean getVideoFlag() {
		tip("调用[视频]接口成功，还需要经过打包工具来打出最终的渠道包");
		return true;
	}
	
	/**
	 * The ASCSDK context must be able to host a dialog window, such as an Activity. The dialog is
	 * cancelable, so dismissing it with back presses neither button and no result is sent.
	 */
	public void DefaultVideoBack(){
		AlertDialog.Builder builder =new AlertDialog.Builder(ASCSDK.getInstance().getContext());
		builder.setTitle("模拟视频回调(Analog video callback)");
		builder.setMessage("模拟视频回调会根据选择调用视频回调成功或者失败.(The simulation video will be successful or failed according to the callback of the call.)");
		builder.setCancelable(true);
		builder.setPositiveButton("看视频成功(video play success)", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The success button reports code 36 with "1", and the fail button sends the same
				// code with "0".
				ASCSDK.getInstance().onResult(36, "1");
			}
		});
		
		builder.setNeutralButton("看视频失败(video play fail)", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ASCSDK.getInstance().onResult(36, "0");
			}
		});
		builder.show();
	}
}
