/*
 * Starts a scan by passing the activity, the result launcher and the owner to startScan; the
 * activity and the owner are both MainActivity but are passed separately.
 */
package com.lordavan.docscanner

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest

    private class StartScanAction(
    private val activity: MainActivity,
    private val scannerLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    private val owner: MainActivity
) : () -> Unit {
    override operator fun invoke() {
        startScan(activity, scannerLauncher, owner)
    }
}
