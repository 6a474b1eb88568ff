/*
 * Runnable posted to the UI thread to show the rewarded ad held by unityChild. If an ad exists, it
 * installs a RewardAdCallback and shows the ad; the reward listener sets rewardEarned, sends
 * success to Unity and shows a success toast. With no ad, it reports AdsFail with a toast and
 * starts a watermark ad load when none is loading and the config is enabled.
 */
package evrivex.particle.videostatus;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.unity3d.player.UnityPlayer;

import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.AdConfig;

final class RewardAdTask implements Runnable {
    boolean rewardEarned = false;
    /**
     * Read when the task is constructed, so it reflects the ad held by unityChild at that moment;
     * unityChild must already be set.
     */
    com.google.android.gms.ads.rewarded.RewardedAd rewardedAd = AndroidUnityBridge.unityChild.getRewardedAd();

    @Override
    public void run() {
        LogUtil.logDebug("WWW", "B4 if");
        if (rewardedAd != null) {
            LogUtil.logDebug("WWW", "In If ad loaded");
            // The callback is attached before show so that dismissal and show failure reach it.
            rewardedAd.setFullScreenContentCallback(new RewardAdCallback(RewardAdTask.this));
            rewardedAd.show(AndroidUnityBridge.unityChild, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                    LogUtil.logDebug("WWW", "The user earned the reward.");
                    rewardEarned = true;
                    UnityPlayer.UnitySendMessage("Effect_Controller", "Reward_Ads_status", "success");
                    AndroidUnityBridge.showToast(AndroidUnityBridge.unityChild, "Watermark removed\nSuccessfully", R.drawable.ic_reward_success, R.drawable.green_circel);
                }
            });
        } else {
            LogUtil.logDebug("WWW", "The rewarded ad wasn't loaded yet.");
            UnityPlayer.UnitySendMessage("Effect_Controller", "Reward_Ads_status", "AdsFail");
            AndroidUnityBridge.showToast(AndroidUnityBridge.unityChild, "Can't load adv!", R.drawable.ic_reward_fail, R.drawable.red_circel);
            if (!AndroidUnityBridge.unityChild.isRewardedLoading()) {
                AdConfig adConfig = MyApplication.getInstance().getAdConfig();
                if (adConfig != null) {
                    if (adConfig.isEnabled()) {
                        AndroidUnityBridge.unityChild.loadWatermarkAds(adConfig);
                    }
                }
            }
        }
    }
}
