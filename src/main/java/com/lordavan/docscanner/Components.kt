/*
 * Reusable Jetpack Compose pieces for the scanner's screens: a light Material theme, a gradient
 * header with badge chips, step dots, full-width primary and secondary buttons, a bordered card, a
 * one-line stat row and plain texts for OCR output and button labels. Each piece reads its colours
 * from Brand and Palette and its spacing from Space, so screens built from them share one look.
 * AppTheme sets the colour scheme that Button and OutlinedButton draw with, so those buttons take
 * the brand accent only inside it.
 */
package com.lordavan.docscanner

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Light Material theme from the brand tokens. */
@Composable
internal fun AppTheme(content: @Composable () -> Unit) = MaterialTheme(
    colorScheme = lightColorScheme(primary = Brand.accent, onPrimary = Color.White, surface = Palette.Surface, onSurface = Palette.Text),
    content = content,
)

/** Full-width header on the dark brand gradient: title, subtitle and a chip a badge. */
@Composable
internal fun GradientHero(title: String, subtitle: String, badges: List<String>) {
    // Background comes before padding, so the gradient also fills the padded area around the text.
    Column(Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(Brand.ink, Brand.inkSoft))).padding(Space.xl)) {
        Text(title, color = Color.White, fontSize = 26.sp, lineHeight = 32.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(Space.sm))
        // The subtitle uses the soft accent rather than white, which sets it apart from the title
        // on the dark gradient.
        Text(subtitle, color = Brand.accentSoft, fontSize = 14.sp, lineHeight = 20.sp)
        Spacer(Modifier.height(Space.lg))
        // Badges sit in one Row with no wrapping, so a long list runs off the right edge instead
        // of breaking onto a second line.
        Row {
            badges.forEach {
                // Modifier order matters here: the outer end padding spaces chips apart outside
                // the pill, the 50 percent corner makes the ends fully round, and the inner
                // padding sits inside the accent fill.
                Text(it, Modifier.padding(end = Space.sm).clip(RoundedCornerShape(50)).background(Brand.accent)
                    .padding(horizontal = Space.md, vertical = Space.xs), color = Color.White, fontSize = 12.sp)
            }
        }
    }
}

/** A dot a step; the current one in the brand colour. */
@Composable
internal fun StepDots(current: Int, total: Int) {
    Row {
        // Dots are indexed from 0, so current = 1 with total = 3 lights the middle dot; a current
        // outside 0 until total lights none, and total = 0 draws nothing.
        repeat(total) { i ->
            Spacer(Modifier.padding(end = Space.xs).size(8.dp).clip(CircleShape)
                .background(if (i == current) Brand.accent else Palette.TextFaint))
        }
    }
}

/** Filled full-width button; while loading, a small spinner takes the icon's place. */
@Composable
internal fun PrimaryButton(
    text: String, icon: ImageVector? = null, enabled: Boolean = true, loading: Boolean = false, onClick: () -> Unit,
) {
    // Fixed 52 dp height and 14 dp corners match SecondaryButton, so the two stack evenly.
    Button(onClick, Modifier.fillMaxWidth().height(52.dp), enabled = enabled, shape = RoundedCornerShape(14.dp)) {
        // The spinner wins over the icon: with loading true and an icon given, only the spinner
        // shows; loading does not disable the button, which still follows enabled alone.
        if (loading) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        else if (icon != null) Icon(icon, null, Modifier.size(18.dp))
        // The gap is added only when a spinner or icon precedes the text; a text-only button keeps
        // its label centred with no stray space.
        if (loading || icon != null) Spacer(Modifier.width(Space.sm))
        Text(text, fontWeight = FontWeight.SemiBold)
    }
}

/** Outlined full-width button with its icon. */
@Composable
internal fun SecondaryButton(text: String, icon: ImageVector, onClick: () -> Unit) {
    OutlinedButton(onClick, Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(14.dp)) {
        // Content description is null because the text beside it already names the action.
        Icon(icon, null, Modifier.size(18.dp))
        Spacer(Modifier.width(Space.sm))
        Text(text, fontWeight = FontWeight.SemiBold)
    }
}

/** Rounded card on the surface colour with a hairline border; children stack in a column. */
@Composable
internal fun SoftCard(content: @Composable ColumnScope.() -> Unit) {
    // One shape is shared by clip and border so the hairline follows the same rounded corners the
    // background is clipped to.
    val shape = RoundedCornerShape(16.dp)
    // Inner padding comes after the border, so children sit Space.lg inside the hairline.
    Column(
        Modifier.fillMaxWidth().clip(shape).background(Palette.Surface).border(1.dp, Palette.Hairline, shape).padding(Space.lg),
        content = content,
    )
}

/**
 * One row of emoji, bold title and muted subtitle, centred vertically so the larger emoji lines up
 * with the smaller texts.
 */
@Composable
internal fun StatPill(emoji: String, title: String, subtitle: String) {
    Row(Modifier.padding(vertical = Space.xs), verticalAlignment = Alignment.CenterVertically) {
        Text(emoji, fontSize = 18.sp)
        Spacer(Modifier.width(Space.md))
        Text(title, color = Palette.Text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(Space.sm))
        Text(subtitle, color = Palette.TextMuted, fontSize = 13.sp)
    }
}

/**
 * Shows the extracted text as one Text node, so the whole text, page headings included, is a
 * single node on screen.
 */
@Composable
internal fun ResultScreenOcrText(ocrText: String) =
    Text(ocrText, fontSize = 13.sp, lineHeight = 19.sp, color = Palette.Text)

/**
 * The label text is what UI lookups by "Copy" find.
 */
@Composable
internal fun copyButtonLabel() = Text("Copy")

/**
 * The label text is what UI lookups by "Share text" find.
 */
@Composable
internal fun shareButtonLabel() = Text("Share text")
