package com.talsazo.unmillonen60sDemo.utils;

import android.util.Log;

import com.talsazo.unmillonen60sDemo.BuildConfig;

/**
 * Logs only in builds with DEBUG_LOGS, except errors and warnings, which always log.
 */
public class Logg {
    public static void d(String tag, String message) {
        if (BuildConfig.DEBUG_LOGS) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (BuildConfig.DEBUG_LOGS) Log.i(tag, message);
    }

    /**
     * Warnings and errors skip the DEBUG_LOGS check, so they reach the log in every build.
     */
    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
