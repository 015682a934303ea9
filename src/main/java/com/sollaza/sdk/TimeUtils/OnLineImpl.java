package com.sollaza.sdk.TimeUtils;

/**
 * Durations are whole seconds, as text.
 */
public interface OnLineImpl {
    void onReportDuration(String duration);

    void onReportExit(String duration);

    void onReportAlive();
}
