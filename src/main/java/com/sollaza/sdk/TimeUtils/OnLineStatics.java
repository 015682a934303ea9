package com.sollaza.sdk.TimeUtils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts the time online and reports it in pieces: every minute, and on exit, the seconds since
 * the last report.
 */
public class OnLineStatics {
    private static final long REPORT_INTERVAL = 60 * 1000;
    private static OnLineStatics _instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLineImpl listener;
    private long lastReport;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            listener.onReportDuration(takeSeconds());
            handler.postDelayed(this, REPORT_INTERVAL);
        }
    };

    private OnLineStatics() {
    }

    public static OnLineStatics getInstance() {
        if (null == _instance)
            _instance = new OnLineStatics();
        return _instance;
    }

    /**
     * Reports alive and starts counting from now.
     */
    public void setOnLineListener(OnLineImpl listener) {
        this.listener = listener;
        handler.removeCallbacks(report);
        lastReport = SystemClock.elapsedRealtime();
        listener.onReportAlive();
        handler.postDelayed(report, REPORT_INTERVAL);
    }

    public void isExitSaveTime() {
        if (listener != null) {
            listener.onReportExit(takeSeconds());
        }
    }

    /**
     * The part of a second not yet reported is kept for the next report.
     */
    private synchronized String takeSeconds() {
        long seconds = (SystemClock.elapsedRealtime() - lastReport) / 1000;
        lastReport += seconds * 1000;
        return String.valueOf(seconds);
    }
}
