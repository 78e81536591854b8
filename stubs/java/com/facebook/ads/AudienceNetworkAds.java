// Stand-in for com.facebook.ads.AudienceNetworkAds (the served SDK 5.8.0 lacks
// AdSettings.setDataProcessingOptions): initialising loads nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
