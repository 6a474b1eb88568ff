/*
 * Loads a batch of native ads on a worker thread and hands the collected list to one listener on
 * the UI thread. Starting the thread runs loadAds, which builds a Google Mobile Ads loader that
 * requests adCount ads. Each loaded ad is wrapped in a NativeAdHolder and appended to adItems,
 * while failures are only logged. When the loader reports it is no longer loading, after either a
 * success or a failure, notifyListener posts adItems to the listener, so the listener receives
 * whatever ads arrived. The context is cast to Activity, so it must be one.
 */
package evrivex.particle.videostatus.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.support.NativeAdHolder;

public class AdLoader extends Thread {

    Context context;
    /**
     * Filled by the load callbacks and passed to the listener as this same list, without copying.
     */
    private List<NativeAdHolder> adItems = new ArrayList<>();
    /**
     * Number of ads asked for in the single loadAds call; with 3, at most three holders end up in
     * adItems.
     */
    int adCount = 3;
    AdsLoadedListener listener;

    com.google.android.gms.ads.AdLoader adLoader;


    AdLoader(Context context){
        this.context = context;
    }


    /**
     * Runs the callback through the Activity's runOnUiThread. The listener is read inside the
     * Runnable, so a listener set before the Runnable runs is used, and nothing is posted when
     * context is null.
     */
    void notifyListener(){

        if (context != null){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onAdsReady(adItems);
                }
            });

        }
    }

    @Override
    public void run() {
        super.run();
        loadAds();
    }

    public void setListener(AdsLoadedListener listener) {
        this.listener = listener;
    }


    void loadAds(){

        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this.context, context.getResources().getString(R.string.ads_native_uid));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener()  {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {

                // Ads that arrive while the Activity is finishing, changing configuration or
                // destroyed are destroyed at once and never added, so they never reach the
                // listener.
                Activity activity = (Activity) context;
                boolean isDestroyed = false;

                // isDestroyed exists only from API 17, so older devices rely on the other two
                // checks.
                if (Build.VERSION.SDK_INT >= 17) {
                    isDestroyed = activity.isDestroyed();
                }

                if (activity.isFinishing() || activity.isChangingConfigurations() || isDestroyed) {
                    nativeAd.destroy();
                    return;
                }

                NativeAdHolder nativeAdHolder = new NativeAdHolder();
                nativeAdHolder.setNativeAd(nativeAd);
                adItems.add(nativeAdHolder);

                // Notifies only when the batch is finished; while more of the adCount requests are
                // pending, ads just accumulate in adItems.
                if (!adLoader.isLoading()) {
                    LogUtil.logDebug("AAADDD", "setMyAds() Called from onUnifiedNativeAdLoaded()");
                    notifyListener();
                }

            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                LogUtil.logDebug("NAD", "error = " + String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
                LogUtil.logError("NAD", "The previous native ad failed to load. Attempting to load another.");

                // A failure can be the last outcome of the batch, so it also triggers the
                // notification with the ads gathered so far, which may be an empty list.
                if (adLoader != null && !adLoader.isLoading()) {
                    LogUtil.logDebug("AAADDD", "setMyAds() Called from onAdFailedToLoad()");
                    notifyListener();
                }
            }
        };
        builder.withAdListener(adListener);

        com.google.android.gms.ads.formats.NativeAdOptions.Builder videoOptions2 = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
        videoOptions2.setMediaAspectRatio(3);
        builder.withNativeAdOptions(videoOptions2.build());


        // adLoader must be assigned before loadAds runs, because both callbacks read it to test
        // isLoading.
        adLoader = builder.build();
        adLoader.loadAds(new AdRequest.Builder().build(), adCount);

    }

    public interface AdsLoadedListener {
        void onAdsReady(List<NativeAdHolder> nativeAds);
    }

}
