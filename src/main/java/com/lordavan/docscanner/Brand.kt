package com.lordavan.docscanner

import androidx.compose.ui.graphics.Color

/** Brand tokens. */
object Brand {
    val ink = Color(0xFF0A2540)       // deep dark background
    val inkSoft = Color(0xFF14385E)   // lifted dark surface
    val accent = Color(0xFF3B82F6)    // brand blue
    val accentSoft = Color(0xFFE7F0FE)

    /**
     * Compile-time string constants, unlike the Color values above.
     */
    const val name = "AI Doc Scanner"
    const val tagline = "Scan anything to a crisp PDF in seconds"
}
