// Stand-in for com.google.android.gms.ads.ResponseInfo (Google Mobile Ads SDK, not available): the
// response details a LoadAdError carries; no ad server answers here, so none is ever made.
package com.google.android.gms.ads;

public final class ResponseInfo {

    private ResponseInfo() {
    }
}
