/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here), with only the members
 * the app calls. Nothing is fetched: loads complete at once with an ad, full-screen ads are a plain
 * "Ad" placeholder dialog that a tap closes, and AdView is a banner-sized grey box saying "Ad".
 */
package com.google.android.gms.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) = listener.onInitializationComplete()
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
    }
}

class AdView(context: Context) : TextView(context) {
    var adUnitId = ""

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(0xFF607D8B.toInt())
    }

    fun setAdSize(size: AdSize) {
        val density = resources.displayMetrics.density
        minWidth = (size.width * density).toInt()
        minHeight = (size.height * density).toInt()
    }

    fun loadAd(request: AdRequest) { text = "Ad" }
}

/** The placeholder that a full-screen ad shows until a tap closes it. */
internal fun showPlaceholder(activity: Activity) = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
    setContentView(TextView(activity).apply {
        text = "Ad"
        textSize = 32f
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(0xFF37474F.toInt())
        setOnClickListener { dismiss() }
    })
    show()
}
