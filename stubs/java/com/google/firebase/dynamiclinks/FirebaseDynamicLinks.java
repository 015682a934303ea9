package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Dynamic Links: the link is the data Uri that the intent carries, with no
 * link service behind it; an intent without one gives null.
 */
public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks mInstance = null;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseDynamicLinks();
        }
        return mInstance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        PendingDynamicLinkData data = null;
        if (intent != null && intent.getData() != null) {
            data = new PendingDynamicLinkData(intent.getData());
        }
        return new Task<PendingDynamicLinkData>(data, null);
    }
}
