package com.pelrorix.engine.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: hands the files folder, the assets and the expansion path to native code, then
 * opens MainActivity with the link that started the app, if any.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NdkBundle.startNDK(this);
        startActivity(new Intent(this, MainActivity.class).setData(getIntent().getData()));
        finish();
    }

    public static native void nativeSetObbPath(String path);
}
