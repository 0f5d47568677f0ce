/*
 * Stand-in for the Google Analytics exception reporter, an analytics service that is not served
 * here: it hands an uncaught exception to the tracker as an event, then to the handler it wraps.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        tracker.send(new HitBuilders.EventBuilder().setCategory("Exception").setAction(String.valueOf(throwable)).build());
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
