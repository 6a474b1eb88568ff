package evrivex.particle.videostatus.musicselectior;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.nativead.b_2;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.support.NativeAdHolder;

/**
 * Runs loadAds on its own thread. The context must be an Activity because it is cast to one both
 * when delivering results and in the ad callback.
 */
public class AdLoaderThread extends Thread {
    private Context context;
    private e_2 adLoader;
    private List<NativeAdHolder> ads = new ArrayList<>();
    private AdsListener listener;
    /**
     * This value is sent with the single load request on line 301.
     */
    private int adCount = 1;

    public AdLoaderThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        loadAds();
    }

    /**
     * The listener runs on the UI thread. It receives the same list instance that later callbacks
     * keep appending to.
     */
    private void notifyAdsLoaded() {
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdsLoaded(ads);
                    }
                }
            });
        }
    }

    /**
     * The listener is read only when a notification runs. If it is still null at that moment, that
     * delivery is dropped.
     */
    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        b_2.c_2 nativeAdListener = new b_2.c_2() {
            @Override
            public void a(@NonNull b_2 nativeAd) {

                Activity activity = (Activity) context;
                boolean isDestroyed = false;

                // isDestroyed exists only from API 17. On older devices only the finishing and
                // configuration-change checks apply.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isDestroyed = activity.isDestroyed();
                }

                // An ad that arrives for an activity that is going away is never added to the
                // list, so no row can show it.
                if (isDestroyed || activity.isFinishing() || activity.isChangingConfigurations()) {
                    nativeAd.a();
                    return;
                }

                NativeAdHolder nativeAdHolder = new NativeAdHolder();
                nativeAdHolder.setNativeAd(nativeAd);
                ads.add(nativeAdHolder);

                // The listener is notified only when adLoader.a() returns false. The same check
                // also runs in the failure callback, so the listener can receive a partial or
                // empty list.
                if (!adLoader.a()) {
                    LogUtil.logDebug("AAADDD", "setMyAds() Called from onUnifiedNativeAdLoaded()");
                    notifyAdsLoaded();
                }
            }
        };
        e_2.a_2 builder = new e_2.a_2(context, context.getResources().getString(R.string.ads_native_uid));

        builder.a(nativeAdListener);
        com.google.android.gms.ads.c_2 adListener =
                new com.google.android.gms.ads.c_2() {
                    @Override
                    public void a(@NonNull com.google.android.gms.ads.m loadAdError) {
                        LogUtil.logDebug("NAD", "error = " + String.format("domain: %s, code: %d, message: %s", loadAdError.b(), loadAdError.a(), loadAdError.c()));
                        LogUtil.logError("NAD", "The previous native ad failed to load. Attempting to" + " load another.");
                        if (adLoader != null)
                            if (!adLoader.a()) {
                                LogUtil.logDebug("AAADDD", "setMyAds() Called from onAdFailedToLoad()");
                                notifyAdsLoaded();
                            }
                    }
                };
        builder.a(adListener);

        com.google.android.gms.ads.z.e_2.a_2 mediarequest = new com.google.android.gms.ads.z.e_2.a_2();
        mediarequest.c(2);
        builder.a(mediarequest.a());
        adLoader = builder.a();
        // The request is sent last, after both listeners are registered on the builder.
        adLoader.a(new f_2.a_2().a(), adCount);

    }

    public interface AdsListener {
        void onAdsLoaded(List<NativeAdHolder> ads);
    }
}
