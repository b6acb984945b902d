// Stand-in for Google Mobile Ads' RewardedVideoAd (from MobileAds.getRewardedVideoAdInstance).
package com.google.android.gms.ads.reward;

import android.content.Context;
import com.google.android.gms.ads.AdRequest;

/**
 * Has no show(), unlike the SDK's interface.
 */
public interface RewardedVideoAd {

    void loadAd(String adUnitId, AdRequest adRequest);

    boolean isLoaded();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
