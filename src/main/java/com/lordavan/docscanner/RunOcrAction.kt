/*
 * Starts OCR over the pages of a finished scan by passing them to runOcr, together with the scope,
 * the running flag and the text holder.
 */
package com.lordavan.docscanner

import androidx.compose.runtime.MutableState
import com.lordavan.docscanner.MainActivity.UiState
import kotlinx.coroutines.CoroutineScope

/**
 * The state is fixed when the action is built, so it must be UiState.Done or the cast throws.
 */
private class RunOcrAction(
        private val state: UiState,
        private val scope: CoroutineScope,
        private val ocrRunning: MutableState<Boolean>,
        private val activity: MainActivity,
        private val ocrText: MutableState<String?>
    ) : () -> Unit {
        override operator fun invoke() {
            runOcr(
                scope,
                ocrRunning,
                activity,
                ocrText,
                (state as UiState.Done).pages
            )
        }
    }
