package com.lordavan.docscanner.ads

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

// Google's published test ad units.
private const val BANNER_UNIT = "ca-app-pub-3940256099942544/6300978111"
private const val INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712"
private const val REWARDED_UNIT = "ca-app-pub-3940256099942544/5224354917"

/** Holds at most one loaded interstitial. */
object InterstitialController {
    private var ad: InterstitialAd? = null

    fun preload(activity: Activity) = InterstitialAd.load(
        activity, INTERSTITIAL_UNIT, AdRequest.Builder().build(),
        object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { this@InterstitialController.ad = ad }
        },
    )

    /** Shows the loaded interstitial, if any, and loads the next; else does nothing. */
    fun showIfReady(activity: Activity) {
        val shown = ad ?: return
        ad = null
        shown.show(activity)
        preload(activity)
    }
}

/** Holds at most one loaded rewarded ad; a shown ad is used once. */
object RewardedController {
    internal var ad: RewardedAd? = null

    fun preload(activity: Activity) = RewardedAd.load(
        activity, REWARDED_UNIT, AdRequest.Builder().build(),
        object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) { this@RewardedController.ad = ad }
        },
    )

    fun show(activity: Activity, onReward: () -> Unit, onNotReady: () -> Unit) {
        val shown = ad ?: return onNotReady()
        ad = null
        shown.show(activity) { onReward() }
        preload(activity)
    }
}

/** A standard banner that loads its ad when it enters the composition. */
@Composable
fun AdBanner() = AndroidView(
    factory = {
        AdView(it).apply {
            setAdSize(AdSize.BANNER)
            adUnitId = BANNER_UNIT
            loadAd(AdRequest.Builder().build())
        }
    },
    modifier = Modifier.fillMaxWidth(),
)
