/*
 * Shows a toast telling the user the ad is not ready yet.
 */
package com.lordavan.docscanner

internal class AdNotReadyAction(
        private val owner: MainActivity
    ) : () -> Unit {
        override operator fun invoke() = owner.toast("Ad not ready yet — try again in a moment")
    }
