// Stand-in for Google Mobile Ads' RewardItem: the reward for watching a rewarded video. No video is
// shown here, so none is ever handed out.
package com.google.android.gms.ads.reward;

/**
 * Empty here, unlike the SDK's RewardItem, which has getType and getAmount.
 */
public interface RewardItem {
}
