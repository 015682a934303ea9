package com.pelrorix.engine.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: hands the files folder, the assets and the expansion path to native code, then
 * opens MainActivity.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NdkBundle.startNDK(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public static native void nativeSetObbPath(String path);
}
