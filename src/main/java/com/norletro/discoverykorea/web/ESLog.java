/*
 * Thin front over android.util.Log: the one-argument form logs at debug level under a fixed tag,
 * the other under the caller's tag with a stack trace.
 */
package com.norletro.discoverykorea.web;

import android.util.Log;

/**
 * 앱 공통 로그
 */
public class ESLog {
    private static final String TAG = "ESLog";

    public static void d( String pa_msg ) {
        Log.d(TAG, pa_msg);
    }

    public static void d( String pa_tag, String pa_msg, Throwable pa_throwable ) {
        Log.d(pa_tag, pa_msg, pa_throwable);
    }
}
