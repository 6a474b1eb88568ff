// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, not available): an
// ad request with no targeting; it is only passed to the load calls, which never fill.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
