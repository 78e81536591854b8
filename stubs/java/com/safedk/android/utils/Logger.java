// Stand-in for com.safedk.android.utils.Logger (injected at build time by AppLovin's SafeDK plugin,
// not published): writes the line to the log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
