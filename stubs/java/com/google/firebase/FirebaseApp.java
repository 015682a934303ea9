package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase's FirebaseApp: it records that the default app was initialised.
 */
public class FirebaseApp {
    private static FirebaseApp mDefaultApp = null;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (mDefaultApp == null) {
            mDefaultApp = new FirebaseApp();
            Log.d("Firebase", "initialized for " + context.getPackageName());
        }
        return mDefaultApp;
    }

    public static synchronized boolean isInitialized() {
        return mDefaultApp != null;
    }
}
