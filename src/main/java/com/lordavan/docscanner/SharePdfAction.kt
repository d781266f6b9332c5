/*
 * Shares the scan's PDF through the activity and then reports the export through onExportDone; if
 * the result has no PDF, it only shows a toast.
 */
package com.lordavan.docscanner

import androidx.compose.runtime.MutableState
import com.lordavan.docscanner.MainActivity.UiState

internal class SharePdfAction(
        private val state: UiState,
        private val owner: MainActivity,
        private val exportCount: MutableState<Int>,
        private val adsRemoved: MutableState<Boolean>
    ) : () -> Unit {
        /**
         * The state must be UiState.Done or the cast throws, and it is the snapshot taken when the
         * action was built.
         */
        override operator fun invoke() {
            (state as UiState.Done).pdfUri?.let { uri ->
                owner.sharePdf(uri)
                onExportDone(
                    owner,
                    exportCount,
                    adsRemoved
                )
            } ?: owner.toast("No PDF in result")
        }
    }
