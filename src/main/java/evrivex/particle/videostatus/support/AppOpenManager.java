package evrivex.particle.videostatus.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import ads.flags.AdFlags;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.MyApplication;

/**
 * Loads app open ads and shows them when the app comes to the foreground.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks,  LifecycleObserver{

  /**
   * Static, so the flag is shared by every manager instance. onAdShowedFullScreenContent sets it and
   * onAdDismissedFullScreenContent clears it.
   */
  private static boolean showingAd;
  private com.google.android.gms.ads.appopen.AppOpenAd appOpenAd = null;
  private com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback loadCallback;
  private final Application myApplication;
  private Activity currentActivity;

  /**
   * Read from resources on each foreground start, only while AdFlags.appOpenEnabled is set. loadAd
   * uses whatever value was last stored.
   */
  private static String adUnitId;

  /** Constructor. */
  public AppOpenManager(Application myApplication) {
    // Activity callbacks track the current activity. The process lifecycle observer delivers
    // ON_START when the app comes to the foreground.
    this.myApplication = myApplication;
    this.myApplication.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  /** Request an ad. */
  private AdRequest createAdRequest() {
    return new AdRequest.Builder().build();
  }

  /** Check if ad exists and can be shown. */
  public boolean isAdAvailable() {
    // True from the moment a load succeeds until onAdDismissedFullScreenContent or a failed show clears the reference.
    return appOpenAd != null;
  }

  public void showAdIfAvailable() {
    // Only show ad if there is not already an app open ad currently showing
    // and an ad is available.
    if (!showingAd && isAdAvailable()) {
      LogUtil.logDebug("AppOpenManager", "Will show ad.");

      // onAdDismissedFullScreenContent drops the used ad, clears showingAd and loads the next
      // one. onAdShowedFullScreenContent marks an ad as showing. The failed-show callback drops
      // the ad that failed and loads the next one.
      FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
          // Set the reference to null so isAdAvailable() returns false.
          appOpenAd = null;
          showingAd = false;
          loadAd();
        }

        @Override
        public void onAdShowedFullScreenContent() {
          showingAd = true;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
          appOpenAd = null;
          loadAd();
        }
      };

        // The held ad is used only when MyApplication.debugMode is set. Otherwise it stays held
        // and isAdAvailable stays true.
        if(MyApplication.debugMode) {
            appOpenAd.setFullScreenContentCallback(contentCallback);
            appOpenAd.show(currentActivity);
        }
    } else {
      LogUtil.logDebug("AppOpenManager", "Can not show ad.");

      // Each foreground start without a held ad asks for a new load.
      loadAd();
    }

  }

  /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public  void onStart(){

      if(AdFlags.appOpenEnabled) {

          adUnitId = myApplication.getResources().getString(R.string.ads_app_open_uid);



          showAdIfAvailable();
      }
    LogUtil.logDebug("AppOpenManager", "onStart");

  }

  /**
   *
   *Utility method to load an AppOpenAd.
   */
  public void loadAd() {
    // Do not load ad if there is an unused ad.
    if (isAdAvailable()) {
      // Returning early keeps a held ad from being replaced by a new load.
      return;
    }

      loadCallback =
          new com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            @Override
            public void onAdLoaded(com.google.android.gms.ads.appopen.AppOpenAd ad) {
              // Storing the ad makes isAdAvailable true. It is used on a later foreground start,
              // not here.
              appOpenAd = ad;
            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failure only logs. appOpenAd stays null, so the next foreground start tries
                // again.
                LogUtil.logDebug("AppOpenManager", "error in loading"+loadAdError.getMessage());
            }
          };

      AdRequest request = createAdRequest();
    com.google.android.gms.ads.appopen.AppOpenAd.load(
            myApplication, adUnitId, request, 1, loadCallback);
  }

  @Override
  public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(@NonNull Activity activity) {
    // The activity most recently started or resumed is the one handed to the ad.
    currentActivity = activity;

  }

  @Override
  public void onActivityResumed(@NonNull Activity activity) {
    currentActivity = activity;

  }

  @Override
  public void onActivityStopped(@NonNull Activity activity) {

  }

  @Override
  public void onActivityPaused(@NonNull Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(@NonNull Activity activity) {
    // Any destroyed activity clears the reference, until the next start or resume sets it again.
    currentActivity = null;

  }
}
