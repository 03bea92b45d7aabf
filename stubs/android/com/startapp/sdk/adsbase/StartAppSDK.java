// Stand-in for the StartApp SDK's StartAppSDK (com.startapp.sdk.adsbase); not the library.
// No ad network is reached: init does nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
