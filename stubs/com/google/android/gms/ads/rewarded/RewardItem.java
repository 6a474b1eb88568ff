// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (Google Mobile Ads SDK, not
// available): the reward passed to OnUserEarnedRewardListener; no member is read.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
