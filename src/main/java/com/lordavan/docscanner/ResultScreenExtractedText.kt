/*
 * Renders an extracted-text section inside the caller's column: a bold heading, the OCR text, then
 * a row holding a copy button and a share button. Both buttons hand the full ocrText string back
 * through the caller's callbacks, so this code never copies or shares anything itself.
 */
package com.lordavan.docscanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.ResultScreenExtractedText(
    ocrText: String,
    onCopyText: (String) -> Unit,
    onShareText: (String) -> Unit,
) {
    Text("Extracted text", color = Brand.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(Space.sm))
    // Wrapping the text lets the user select and copy part of it, while the buttons below always
    // act on the whole string.
    SelectionContainer {
        ResultScreenOcrText(ocrText = ocrText)
    }
    Spacer(Modifier.height(Space.md))
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Both buttons take weight 1f, so they split the row width equally after the spacer
        // between them.
        OutlinedButton(
            onClick = { onCopyText(ocrText) }, modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
        ) {
            copyButtonLabel()
        }
        Spacer(Modifier.width(Space.md))
        OutlinedButton(
            onClick = { onShareText(ocrText) }, modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
        ) {
            shareButtonLabel()
        }
    }
}
