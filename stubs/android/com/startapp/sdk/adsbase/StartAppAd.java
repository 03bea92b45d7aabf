// Stand-in for the StartApp SDK's StartAppAd (com.startapp.sdk.adsbase); not the library.
// No ad is served: showAd shows nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    public static void showAd(Context context) {
    }
}
