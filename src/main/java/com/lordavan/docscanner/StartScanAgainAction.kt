/*
 * Starts a new scan the same way StartScanAction does, by calling startScan with the activity, the
 * launcher and the owner.
 */
package com.lordavan.docscanner

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest

private class StartScanAgainAction(
        private val activity: MainActivity,
        private val scannerLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
        private val owner: MainActivity
    ) : () -> Unit {
        override operator fun invoke() {
            startScan(activity, scannerLauncher, owner)
        }
    }
