package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id: an id made on this device, once per process. Like
 * Firebase, it fails before FirebaseApp is initialised.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId mInstance = null;
    private final String mId = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseInstanceId();
        }
        return mInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        if (!FirebaseApp.isInitialized()) {
            return new Task<InstanceIdResult>(null, new IllegalStateException("FirebaseApp is not initialized"));
        }
        return new Task<InstanceIdResult>(new InstanceIdResult(mId), null);
    }
}
