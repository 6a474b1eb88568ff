/*
 * Starts the Audience Network ad SDK once and logs the SDK's initialization message through
 * LogUtil when the listener callback arrives.
 */
package evrivex.particle.videostatus.musicselectior;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import evrivex.particle.videostatus.LogUtil;

public class AudienceNetworkInitializer implements AudienceNetworkAds.InitListener {

  private AudienceNetworkInitializer(Context context) {
  }

  /**
   * Skips setup when the SDK already reports itself initialized, so a second call registers no new
   * listener.
   */
  static void initAudienceNetwork(Context context) {
    // Initialize the Audience Network SDK
    if (!AudienceNetworkAds.isInitialized(context)) {
      AudienceNetworkAds
              .buildInitSettings(context)
              .withInitListener(new AudienceNetworkInitializer(context))
              .initialize();
    }
  }

  @Override
  public void onInitialized(AudienceNetworkAds.InitResult result) {

      LogUtil.logDebug("FBAudienceNetwork", result.getMessage());
  }
}
