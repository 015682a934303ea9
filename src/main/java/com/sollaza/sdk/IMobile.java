/*
 * Mobile plugin contract: a method support check, a payment taking PayParams, and exitMigu.
 */
package com.sollaza.sdk;

public interface IMobile {
    boolean isSupportMethod(String methodId);

    void MobilePay(PayParams params);

    void exitMigu();
}
