// Stand-in for com.facebook.ads.AdSettings (the served SDK 5.8.0 lacks setDataProcessingOptions):
// keeps the privacy settings.
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions;
    private static boolean mixedAudience;

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }

    public static void setMixedAudience(boolean isMixed) {
        mixedAudience = isMixed;
    }
}
