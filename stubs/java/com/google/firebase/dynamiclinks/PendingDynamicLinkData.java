package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for Firebase's dynamic link data: the link that the intent carried. */
public class PendingDynamicLinkData {
    private final Uri mLink;

    PendingDynamicLinkData(Uri link) {
        mLink = link;
    }

    public Uri getLink() {
        return mLink;
    }
}
