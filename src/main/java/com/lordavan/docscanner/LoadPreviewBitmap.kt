/*
 * Loads a page preview by delegating to decodeSampled with a fixed 1200.
 */
package com.lordavan.docscanner

import android.graphics.Bitmap
import android.net.Uri

internal suspend fun loadPreviewBitmap(activity: MainActivity, uri: Uri): Bitmap? =
    decodeSampled(activity, uri, 1200)
