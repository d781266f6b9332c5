package com.lordavan.docscanner

import androidx.compose.ui.graphics.Color

/** Clean light palette for the content surfaces. */
object Palette {
    val Canvas = Color(0xFFF3F5F8)       // near-white page background
    val Surface = Color(0xFFFFFFFF)      // cards
    val Text = Color(0xFF1A2433)         // primary text
    val TextMuted = Color(0xFF6B7A8D)    // secondary text
    val TextFaint = Color(0xFF9AA7B5)
    /**
     * Each status colour is paired with a paler Soft variant of the same hue.
     */
    val success = Color(0xFF1E9E5A)
    val successSoft = Color(0xFFE7F6EE)
    val error = Color(0xFFE0524C)
    val errorSoft = Color(0xFFFBECEB)
    val Hairline = Color(0xFFE7EBF0)
}
