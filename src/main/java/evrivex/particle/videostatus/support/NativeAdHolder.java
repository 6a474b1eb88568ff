package evrivex.particle.videostatus.support;

/**
 * Mutable holder, so one native ad can be passed around and later replaced.
 */
public class NativeAdHolder {

    com.google.android.gms.ads.nativead.NativeAd nativeAd;

    public com.google.android.gms.ads.nativead.NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
