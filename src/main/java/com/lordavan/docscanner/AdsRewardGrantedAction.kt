/*
 * Turns ads off by setting the shared Compose flag to true, then confirms this with a toast.
 */
package com.lordavan.docscanner

import androidx.compose.runtime.MutableState

internal class AdsRewardGrantedAction(
        private val owner: MainActivity,
        private val adsRemoved: MutableState<Boolean>
    ) : () -> Unit {
        override operator fun invoke() {
            setAdsRemoved(adsRemoved, true)
            owner.toast("Ads removed for this session")
        }
    }
