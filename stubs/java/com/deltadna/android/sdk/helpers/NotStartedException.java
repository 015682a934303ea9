package com.deltadna.android.sdk.helpers;

/**
 * Stand-in for deltaDNA's exception for an event recorded before the SDK is started.
 */
public class NotStartedException extends Exception {
    public NotStartedException() {
        super("The deltaDNA SDK has not been started");
    }
}
