// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads); not the library.
// There is no ad network to start, so initialize has nothing to do.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
