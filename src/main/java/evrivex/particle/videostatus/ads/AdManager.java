/*
 * Keeps the latest batch of native ads produced by an AdLoader, serves them in rotation, and tells
 * registered listeners each time a batch arrives. loadAds only creates and wires the loader; the
 * caller must start the returned thread for anything to load.
 */
package evrivex.particle.videostatus.ads;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.support.NativeAdHolder;

public class AdManager {

    List<NativeAdHolder> ads;
    ArrayList<OnAdsLoadedListener> listeners;

    int nextIndex = 0;

    public AdLoader loadAds(UnityPlayerChild context){
        AdLoader adLoader = new AdLoader(context);

        adLoader.setListener(new AdLoader.AdsLoadedListener() {
            @Override
            public void onAdsReady(List<NativeAdHolder> nativeAds) {
                // Replaces the previous batch wholesale. nextIndex is kept, and nextAd wraps it to
                // 0 if it now reaches past the new size.
                ads = nativeAds;

                if (listeners != null && listeners.size() > 0){
                    for (int i = 0; i<listeners.size(); i++){
                        listeners.get(i).onAdsLoaded();
                    }
                }

            }
        });

        return adLoader;
    }


    /**
     * Cycles through the batch: with three ads, successive calls return indexes 0, 1, 2, 0 and so
     * on. Returns null before the first batch or after an empty one.
     */
    public NativeAdHolder nextAd(){
        if (ads != null && ads.size() > 0){

            if (nextIndex >= ads.size())
                nextIndex = 0;

            NativeAdHolder adHolder = ads.get(nextIndex);

            nextIndex++;
            return adHolder;
        }

        return null;
    }


    /**
     * Listeners are kept in registration order and never removed; adding the same one twice
     * notifies it twice.
     */
    public void addListener(OnAdsLoadedListener listener) {
        if (listeners == null)
            listeners = new ArrayList<>();

        listeners.add(listener);
    }

    public interface OnAdsLoadedListener{
        void onAdsLoaded();
    }

}
