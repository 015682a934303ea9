/*
 * Lets callers show a video ad and read its flag.
 */
package com.sollaza.sdk;

public interface IAdVideo {
    void showVideo();

    boolean getVideoFlag();
}
