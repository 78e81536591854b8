package com.obrilio.batak.utils;

import android.content.Context;

/**
 * Reads only the configuration, so the Application context works as well.
 */
public class ScreenUtils {

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeScreenTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }
}
