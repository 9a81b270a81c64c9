/*
 * Static helpers start AdMob loads for a banner view, an interstitial and a rewarded video,
 * reading each ad unit id from string resources. Each call builds a fresh empty AdRequest, and the
 * interstitial and video helpers return the ad object so the caller can keep it and show it later.
 */
package com.alvilix.utils

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.alvilix.androiditwt.R

class AdMobHelper {

    companion object {
        fun loadBanner(adView: AdView) {
            MobileAds.initialize(adView.context, adView.context.getString(R.string.banner_ad_unit))
            adView.loadAd(AdRequest.Builder().build())
        }

        /**
         * Same as the one-argument overload, but also attaches the given listener to the view once
         * the load has been started.
         */
        fun loadBanner(adView: AdView, listener: AdListener) {
            MobileAds.initialize(adView.context, adView.context.getString(R.string.banner_ad_unit))
            adView.loadAd(AdRequest.Builder().build())
            adView.adListener = listener
        }

        fun loadInterstitial(context: Context, listener: AdListener): InterstitialAd {
            val ad = InterstitialAd(context)
            ad.adUnitId = context.getString(R.string.interstitial_ad_unit)
            ad.loadAd(AdRequest.Builder().build())
            ad.adListener = listener
            return ad
        }

        /**
         * Takes the rewarded video instance that MobileAds provides for this context instead of
         * constructing one, starts its load and returns it.
         */
        fun loadVideo(context: Context, listener: RewardedVideoAdListener): RewardedVideoAd {
            val video = MobileAds.getRewardedVideoAdInstance(context)
            video.loadAd(context.getString(R.string.video_ad_unit), AdRequest.Builder().build())
            video.rewardedVideoAdListener = listener
            return video
        }
    }
}
