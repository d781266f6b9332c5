package com.lordavan.docscanner

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Asks Play for the update info once when the app opens and starts the immediate update flow when
 * an update may be installed at once. The content shows in every case; a failed check changes
 * nothing.
 */
@Composable
fun MainActivity.UpdateGate(
    manager: AppUpdateManager = remember { AppUpdateManagerFactory.create(this) },
    content: @Composable () -> Unit,
) {
    LaunchedEffect(manager) {
        manager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) manager.startUpdateFlow(info, this@UpdateGate, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))
        }
    }
    content()
}
