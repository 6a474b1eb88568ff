package evrivex.particle.videostatus.support;

/**
 * Mutable holder, so one native ad can be passed around and later replaced.
 */
public class NativeAdHolder {

    com.google.android.gms.ads.nativead.b_2 nativeAd;

    public com.google.android.gms.ads.nativead.b_2 getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(com.google.android.gms.ads.nativead.b_2 nativeAd) {
        this.nativeAd = nativeAd;
    }
}
