package com.pelrorix.engine.android;

/**
 * This project's build: the Google store, free edition.
 */
public class ProjectVersionHelper extends VersionHelper {
    @Override
    public int getGameVersion() {
        return 1;
    }

    @Override
    public boolean isFull() {
        return false;
    }
}
