// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads); not the library.
// As in the SDK, every callback is optional: the base class ignores it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
