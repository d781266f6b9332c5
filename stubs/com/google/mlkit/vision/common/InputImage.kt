/* Stand-in for ML Kit's InputImage (see ../text/TextRecognition.kt): the image's bytes as read. */
package com.google.mlkit.vision.common

import android.content.Context
import android.net.Uri
import java.io.IOException

class InputImage private constructor(val bytes: ByteArray) {
    companion object {
        /** Reads the image through the ContentResolver; throws when it can't. */
        @JvmStatic
        fun fromFilePath(context: Context, uri: Uri) = InputImage(
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("Can't open $uri"),
        )
    }
}
