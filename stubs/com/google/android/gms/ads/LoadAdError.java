// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK, not available). The
// load stand-ins deliver it with code 3 (no fill), as the SDK does when no ad is available; the
// cause and response info are not kept (nothing reads them).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain);
    }
}
