package com.telvator.bfglib;

/**
 * A named notification with an optional object, such as the product id of a purchase.
 */
public class NSNotification {
    private final String mName;
    private final Object mObject;

    private NSNotification(String name, Object object) {
        mName = name;
        mObject = object;
    }

    public static NSNotification notificationWithName(String name, Object object) {
        return new NSNotification(name, object);
    }

    public String getName() {
        return mName;
    }

    public Object getObject() {
        return mObject;
    }
}
