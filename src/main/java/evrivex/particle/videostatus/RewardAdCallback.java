/*
 * Full-screen callback for a rewarded ad shown by RewardAdTask: on dismissal it clears the task's
 * ad, then reports AdsFail to Unity with a failure toast when no reward was earned, and finally
 * reloads watermark ads if the ad config is enabled. A failure to show reports AdsFail with a
 * toast.
 */
package evrivex.particle.videostatus;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.unity3d.player.UnityPlayer;

import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.AdConfig;

class RewardAdCallback extends FullScreenContentCallback {
    /**
     * The task whose rewardEarned flag, set by the reward listener, decides the outcome on
     * dismissal.
     */
    final RewardAdTask rewardAdTask;

    RewardAdCallback(RewardAdTask rewardAdTask) {
        this.rewardAdTask = rewardAdTask;
    }


    @Override
    public void onAdShowedFullScreenContent() {
        LogUtil.logDebug("WWW", "Ad was shown.");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        LogUtil.logDebug("WWW", "Ad was dismissed.");
        rewardAdTask.rewardedAd = null;
        if (!rewardAdTask.rewardEarned) {
            UnityPlayer.UnitySendMessage("Effect_Controller", "Reward_Ads_status", "AdsFail");
            AndroidUnityBridge.showToast(AndroidUnityBridge.unityChild, "Watermark remove\nFail", R.drawable.ic_reward_fail, R.drawable.red_circel);
        }
        AdConfig adConfig = MyApplication.getInstance().getAdConfig();
        if (adConfig != null) {
            if (adConfig.isEnabled()) {
                AndroidUnityBridge.unityChild.loadWatermarkAds(adConfig);
            }
        }
    }

    /**
     * Unlike dismissal, this path neither clears the task's ad nor reloads.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
        LogUtil.logDebug("WWW", "Ad failed to show.");
        UnityPlayer.UnitySendMessage("Effect_Controller", "Reward_Ads_status", "AdsFail");
        AndroidUnityBridge.showToast(AndroidUnityBridge.unityChild, "Can't load adv!", R.drawable.ic_reward_fail, R.drawable.red_circel);
    }

}
