/*
 * Stand-in for ML Kit's document scanner (Google Play services' camera screen, not served here),
 * with only the members the app calls. getStartScanIntent hands back an IntentSender for an
 * ACTION_SCAN activity request; whoever plays the scanner answers that request with a result Intent
 * whose extras fromActivityResultIntent reads:
 *   EXTRA_PAGES      ArrayList<Uri>  the page images (JPEG)
 *   EXTRA_PDF        Uri             the PDF
 *   EXTRA_PDF_PAGES  Int             the PDF's page count
 */
package com.google.mlkit.vision.documentscanner

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GmsDocumentScannerOptions private constructor() {
    var galleryImportAllowed = false; private set
    var pageLimit = 0; private set
    var resultFormats = intArrayOf(); private set
    var scannerMode = SCANNER_MODE_FULL; private set

    class Builder {
        private val options = GmsDocumentScannerOptions()
        fun setGalleryImportAllowed(allowed: Boolean) = apply { options.galleryImportAllowed = allowed }
        fun setPageLimit(limit: Int) = apply { options.pageLimit = limit }
        fun setResultFormats(vararg formats: Int) = apply { options.resultFormats = formats }
        fun setScannerMode(mode: Int) = apply { options.scannerMode = mode }
        fun build() = options
    }

    companion object {
        const val RESULT_FORMAT_JPEG = 1
        const val RESULT_FORMAT_PDF = 2
        const val SCANNER_MODE_FULL = 1
    }
}

class GmsDocumentScanner internal constructor(val options: GmsDocumentScannerOptions) {
    fun getStartScanIntent(activity: Activity): Task<IntentSender> {
        val request = Intent(ACTION_SCAN).setPackage(activity.packageName)
        return Tasks.forResult(PendingIntent.getActivity(activity, 0, request, PendingIntent.FLAG_IMMUTABLE).intentSender)
    }

    companion object {
        const val ACTION_SCAN = "com.google.mlkit.vision.documentscanner.ACTION_SCAN"
    }
}

object GmsDocumentScanning {
    @JvmStatic
    fun getClient(options: GmsDocumentScannerOptions) = GmsDocumentScanner(options)
}

class GmsDocumentScanningResult(val pages: List<Page>?, val pdf: Pdf?) {
    class Page(val imageUri: Uri)
    class Pdf(val uri: Uri, val pageCount: Int)

    companion object {
        const val EXTRA_PAGES = "pages"
        const val EXTRA_PDF = "pdf"
        const val EXTRA_PDF_PAGES = "pdfPages"

        @Suppress("DEPRECATION")
        @JvmStatic
        fun fromActivityResultIntent(intent: Intent?): GmsDocumentScanningResult? = intent?.run {
            GmsDocumentScanningResult(
                getParcelableArrayListExtra<Uri>(EXTRA_PAGES)?.map(::Page),
                getParcelableExtra<Uri>(EXTRA_PDF)?.let { Pdf(it, getIntExtra(EXTRA_PDF_PAGES, 0)) },
            )
        }
    }
}
