package com.pelrorix.engine.android;

/**
 * The build's store and edition. The constructor registers the instance that sharedInstance()
 * returns, so the last one constructed is the one in use.
 */
public abstract class VersionHelper {
    private static VersionHelper mInstance = null;

    protected VersionHelper() {
        mInstance = this;
    }

    public static VersionHelper sharedInstance() {
        return mInstance;
    }

    /**
     * 1 is the Google build, 2 the Amazon build.
     */
    public abstract int getGameVersion();

    /**
     * The build's edition, not a purchase.
     */
    public abstract boolean isFull();
}
