// Stand-in for Google Mobile Ads' MobileAds: set-up and the rewarded video ad of this process.
// Rewarded ads load at once (reported to the listener on the main looper) and are never shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private static final RewardedVideoAd REWARDED_VIDEO_AD = new LocalRewardedVideoAd();

    private MobileAds() {
    }

    /** There is no ad network to connect to, so there is nothing to set up. */
    public static void initialize(Context context, String applicationCode) {
    }

    /** The one rewarded video ad of this process. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return REWARDED_VIDEO_AD;
    }

    private static final class LocalRewardedVideoAd implements RewardedVideoAd {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private volatile RewardedVideoAdListener listener;
        private volatile boolean loaded;

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            mainHandler.post(() -> {
                loaded = true;
                RewardedVideoAdListener current = listener;
                if (current != null) {
                    current.onRewardedVideoAdLoaded();
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        /** Nothing is playing, so there is nothing to pause. */
        @Override
        public void pause(Context context) {
        }

        /** Nothing is playing, so there is nothing to resume. */
        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            loaded = false;
            listener = null;
        }
    }
}
