/*
 * Fixed dp spacing steps, 4 to 40, shared by every layout.
 */
package com.lordavan.docscanner

import androidx.compose.ui.unit.dp

/** 4-pt spacing scale. */
object Space {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 20.dp
    val xxl = 28.dp
    val xxxl = 40.dp
}
