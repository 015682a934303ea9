package com.sollaza.sdk;

/**
 * The game's listener for the SDK's results, such as a rewarded video's (code 36).
 */
public interface ISDKListener {
    void onResult(int code, String msg);
}
