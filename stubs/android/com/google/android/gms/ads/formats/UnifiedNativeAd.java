// Stand-in for Google Mobile Ads' UnifiedNativeAd (com.google.android.gms.ads.formats); not the library.
// The stand-in AdLoader never delivers one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
