/*
 * Clears any OCR text and puts the screen back to Idle, which replaces the current scan result.
 */
package com.lordavan.docscanner

import androidx.compose.runtime.MutableState
import com.lordavan.docscanner.MainActivity.UiState

private class ResetOcrAction(
        private val ocrText: MutableState<String?>,
        private val state: MutableState<UiState>
    ) : () -> Unit {
        override operator fun invoke() {
            setOcrText(ocrText, null)
            setState(state, UiState.Idle)
        }
    }
