package com.lordavan.docscanner

import androidx.compose.runtime.Composable

/**
 * As a MainActivity extension, it can only be called with an activity receiver.
 */
@Composable
fun MainActivity.OnCreateContent() {
    // The update gate wraps the app content.
    UpdateGate { App() }
}
