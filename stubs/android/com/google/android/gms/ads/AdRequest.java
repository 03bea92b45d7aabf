// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads); not the library.
package com.google.android.gms.ads;

public class AdRequest {

    /** The SDK's code for "no ad to show"; the stand-ins always report it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
