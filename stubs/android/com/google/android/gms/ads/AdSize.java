// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads); not the library.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
