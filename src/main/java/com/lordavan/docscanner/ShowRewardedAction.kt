/*
 * Asks RewardedController to show a rewarded ad, passing AdsRewardGrantedAction and
 * AdNotReadyAction built over the same activity and flag.
 */
package com.lordavan.docscanner

import androidx.compose.runtime.MutableState
import com.lordavan.docscanner.ads.RewardedController

internal class ShowRewardedAction(
        private val owner: MainActivity,
        private val adsRemoved: MutableState<Boolean>
    ) : () -> Unit {
        override operator fun invoke() {
            RewardedController.show(
                owner,
                AdsRewardGrantedAction(owner, adsRemoved),
                AdNotReadyAction(owner)
            )
        }
    }
