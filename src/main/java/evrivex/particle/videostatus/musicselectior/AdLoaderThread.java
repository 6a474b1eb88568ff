/*
 * Loads native ads on a background thread and hands the collected list to a listener on the UI
 * thread. run calls loadAds, which builds an AdLoader with two callbacks: one that stores each
 * delivered ad in the shared ads list, and one that handles failures. After either callback, once
 * the loader reports it is no longer loading, notifyAdsLoaded posts the list to the listener. The
 * context must be an Activity, because it is cast for runOnUiThread and for the lifecycle checks.
 * The listener is read only when the UI runnable runs, so setListener must be called before then
 * or the result is dropped.
 */
package evrivex.particle.videostatus.musicselectior;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.support.NativeAdHolder;

public class AdLoaderThread extends Thread {
    private Context context;
    private AdLoader adLoader;
    private List<NativeAdHolder> ads = new ArrayList<>();
    private AdsListener listener;
    /**
     * Number of ads asked for in the single loadAds request; with 1, the first load or failure
     * ends the batch.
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
     * The context is cast to Activity here, so a non-Activity context throws ClassCastException
     * instead of delivering ads.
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

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        NativeAd.OnNativeAdLoadedListener nativeAdListener = new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {

                // An ad that arrives after the Activity is destroyed, finishing or being recreated
                // is destroyed at once and never added to the list.
                Activity activity = (Activity) context;
                boolean isDestroyed = false;

                // isDestroyed exists only from API 17, so older devices rely on the finishing and
                // configuration-change checks alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isDestroyed = activity.isDestroyed();
                }

                if (isDestroyed || activity.isFinishing() || activity.isChangingConfigurations()) {
                    nativeAd.destroy();
                    return;
                }

                NativeAdHolder nativeAdHolder = new NativeAdHolder();
                nativeAdHolder.setNativeAd(nativeAd);
                ads.add(nativeAdHolder);

                // The list is reported only when the whole batch is done, so with adCount above 1
                // the earlier ads wait for the last one.
                if (!adLoader.isLoading()) {
                    LogUtil.logDebug("AAADDD", "setMyAds() Called from onUnifiedNativeAdLoaded()");
                    notifyAdsLoaded();
                }
            }
        };
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ads_native_uid));

        builder.forNativeAd(nativeAdListener);
        com.google.android.gms.ads.AdListener adListener =
                new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull com.google.android.gms.ads.LoadAdError loadAdError) {
                        LogUtil.logDebug("NAD", "error = " + String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
                        LogUtil.logError("NAD", "The previous native ad failed to load. Attempting to" + " load another.");
                        // A failure also closes the batch, so the listener still gets whatever
                        // loaded, possibly an empty list.
                        if (adLoader != null)
                            if (!adLoader.isLoading()) {
                                LogUtil.logDebug("AAADDD", "setMyAds() Called from onAdFailedToLoad()");
                                notifyAdsLoaded();
                            }
                    }
                };
        builder.withAdListener(adListener);

        com.google.android.gms.ads.formats.NativeAdOptions.Builder mediarequest = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
        mediarequest.setMediaAspectRatio(2);
        builder.withNativeAdOptions(mediarequest.build());
        adLoader = builder.build();
        // Asks for adCount ads in one request; results come back through the callbacks built
        // above.
        adLoader.loadAds(new AdRequest.Builder().build(), adCount);

    }

    public interface AdsListener {
        void onAdsLoaded(List<NativeAdHolder> ads);
    }
}
