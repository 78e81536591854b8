// Stand-in for com.safedk.android.internal.DexBridge (injected at build time by AppLovin's SafeDK
// plugin, not published): the start-up hook does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
