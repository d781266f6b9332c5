/*
 * Returns the text that extractText gets from the given pages, suspending meanwhile.
 */
package com.lordavan.docscanner

import android.net.Uri

private suspend fun runOcrText(activity: MainActivity, pages: List<Uri>): String =
    extractText(activity, pages)
