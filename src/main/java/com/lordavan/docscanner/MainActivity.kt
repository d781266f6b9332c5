package com.lordavan.docscanner

import android.content.Context
import android.net.Uri

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import kotlinx.coroutines.tasks.await

/** OCR over all pages with ML Kit text recognition; pages that fail are skipped. */
suspend fun extractText(ctx: Context, pages: List<Uri>): String {
    val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    val sb = StringBuilder()
    pages.forEachIndexed { i, uri ->
        try {
            val image = InputImage.fromFilePath(ctx, uri)
            val result = recognizer.process(image).await()
            // The header is written only after recognition succeeds, so a failed page leaves no
            // trace. Page numbers start at 1.
            if (pages.size > 1) sb.append("— Page ${i + 1} —\n")
            sb.append(result.text.trim()).append("\n\n")
        } catch (_: Exception) { }
    }
    return sb.toString().trim()
}

// ---------------------------------------------------------------------------
// Helpers
// ---------------------------------------------------------------------------
/** Decodes the image, halving its size until the longer side fits reqPx; null on failure. */
fun decodeSampled(ctx: Context, uri: android.net.Uri, reqPx: Int): android.graphics.Bitmap? {
    // First pass reads only the dimensions; that consumes the stream, so the uri is reopened for
    // decoding.
    val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
    try { ctx.contentResolver.openInputStream(uri)?.use { android.graphics.BitmapFactory.decodeStream(it, null, bounds) } } catch (e: Exception) { return null }
    var sample = 1
    // Power-of-two sample, e.g. 4000 px with reqPx 1000 gives 4. If the bounds read failed, sizes
    // stay -1 and sample stays 1.
    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > reqPx) sample *= 2
    val opts = android.graphics.BitmapFactory.Options().apply { inSampleSize = sample }
    return try { ctx.contentResolver.openInputStream(uri)?.use { android.graphics.BitmapFactory.decodeStream(it, null, opts) } } catch (e: Exception) { null }
}
