// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads
// SDK, not available): the status handed to OnInitializationCompleteListener; no member is read.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
