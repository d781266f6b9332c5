/*
 * Turns the document scanner's activity result into a Done state holding page image URIs, the PDF
 * URI and a page count, and clears old OCR text first.
 */
package com.lordavan.docscanner

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.lordavan.docscanner.MainActivity.UiState
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult

private class ScannerResultHandler(
        private val ocrText: MutableState<String?>,
        private val state: MutableState<UiState>
    ) : (ActivityResult) -> Unit {
        override operator fun invoke(res: ActivityResult) {
            // Any result other than OK leaves the state and OCR text unchanged.
            if (res.resultCode == Activity.RESULT_OK) {
                val scan = GmsDocumentScanningResult.fromActivityResultIntent(res.data)
                // A null scan or null page list gives an empty list.
                val pages = scan?.pages?.map { it.imageUri } ?: emptyList()
                val pdf = scan?.pdf
                val pdfUri = pdf?.uri
                // The PDF's own count wins; with no PDF and three page images, the count is 3.
                val pageCount = pdf?.pageCount ?: pages.size
                setOcrText(ocrText, null)
                setState(state, UiState.Done(pages, pdfUri, pageCount))
            }
        }
    }
