/*
 * Runs a two-screen document scanning flow in Compose: the capture screen starts Google's ML Kit
 * document scanner, and the scanner's activity result becomes a Done state holding page image URIs
 * and an optional PDF URI. The result screen previews each page, saves or shares the PDF through
 * MediaStore or a FileProvider copy, and runs on-device text recognition over the page images.
 * State lives in remembered Compose values inside App (screen state, OCR text, OCR-running flag,
 * ad removal, export count), and the top-level helpers receive those MutableState holders and
 * write to them. Ads are initialised and preloaded in onCreate before any content is set, and
 * onExportDone counts exports to pace interstitials.
 */
package com.lordavan.docscanner

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider

import com.lordavan.docscanner.ads.AdBanner
import com.lordavan.docscanner.ads.InterstitialController
import com.lordavan.docscanner.ads.RewardedController
import com.google.android.gms.ads.MobileAds
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

/**
 * Holds the Compose screens plus the file, clipboard and share operations that need the activity's
 * Context and contentResolver.
 */
class MainActivity : ComponentActivity() {
    /**
     * Idle shows the capture screen; Done carries a scan result. pdfUri is null when the scanner
     * returned no PDF, and pdfPages then falls back to the number of page images.
     */
    sealed interface UiState {
        data object Idle : UiState
        data class Done(val pages: List<Uri>, val pdfUri: Uri?, val pdfPages: Int) : UiState
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Mobile Ads SDK is initialised before the interstitial and rewarded controllers
        // preload, so ads can be loading before the result screen is reached; the empty callback
        // ignores the initialisation status.
        MobileAds.initialize(this) {}
        InterstitialController.preload(this)
        RewardedController.preload(this)
        setContent { AppTheme { OnCreateContent() } }
    }

    @Composable
    fun App() {
        val ctx = this
        // All state here is held with remember, so it survives recomposition but not activity
        // recreation such as a rotation.
        var state by remember { mutableStateOf<UiState>(UiState.Idle) }
        val ocrText = remember { mutableStateOf<String?>(null) }
        val ocrRunning = remember { mutableStateOf(false) }
        val adsRemoved = remember { mutableStateOf(false) }
        // Feeds onExportDone, which paces interstitials by this count.
        val exportCount = remember { mutableStateOf(0) }
        val scope = rememberCoroutineScope()

        // Any result code other than RESULT_OK leaves the current screen untouched. On success,
        // stale OCR text is cleared and the state is replaced rather than merged, so "Scan more"
        // swaps in the new result instead of appending pages. Example: three JPEG pages and no PDF
        // give Done(pages, null, 3); neither pages nor PDF gives Idle.
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val scan = GmsDocumentScanningResult.fromActivityResultIntent(result.data)
                val pages = scan?.pages?.map { it.imageUri } ?: emptyList()
                val pdf = scan?.pdf
                ocrText.value = null
                state = if (pages.isNotEmpty() || pdf != null)
                    UiState.Done(pages, pdf?.uri, pdf?.pageCount ?: pages.size)
                else UiState.Idle
            }
        }

        Scaffold(containerColor = Palette.Canvas) { pad ->
            Box(Modifier.padding(pad).fillMaxSize()) {
                // The when is exhaustive over the sealed UiState, and each Done callback captures
                // s, so actions act on the scan currently on screen.
                when (val s = state) {
                    is UiState.Idle -> IdleScreen { startScan(ctx, launcher, ctx) }
                    is UiState.Done -> ResultScreen(
                        pages = s.pages, pdfUri = s.pdfUri, pdfPages = s.pdfPages,
                        ocrText = ocrText.value, ocrRunning = ocrRunning.value, adsRemoved = adsRemoved.value,
                        onOcr = { runOcr(scope, ocrRunning, ctx, ocrText, s.pages) },
                        onSavePdf = SavePdfAction(s, ctx, exportCount, adsRemoved),
                        onSharePdf = SharePdfAction(s, ctx, exportCount, adsRemoved),
                        onCopyText = { copyText(it) },
                        onShareText = { shareText(it) },
                        onNewScan = { state = UiState.Idle; ocrText.value = null },
                        onScanMore = { startScan(ctx, launcher, ctx) },
                        onRemoveAds = ShowRewardedAction(ctx, adsRemoved),
                    )
                }
            }
        }
    }

    @Composable
    fun IdleScreen(onScan: () -> Unit) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            GradientHero(
                title = Brand.tagline,
                subtitle = "AI finds the page edges, straightens, and cleans it up. Export a sharp PDF — no watermark, no subscription.",
                badges = listOf("No watermark", "No subscription"),
            )

            Column(Modifier.padding(Space.xl), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    StepDots(current = 0, total = 2)
                    Spacer(Modifier.width(Space.md))
                    Text("Step 1 · Capture", color = Palette.TextMuted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
                Spacer(Modifier.height(Space.lg))

                PrimaryButton("Scan a document", icon = Icons.Filled.DocumentScanner, onClick = onScan)
                Spacer(Modifier.height(Space.xxl))

                SoftCard {
                    StatPill("🔒", "Secure", "Runs on device")
                    StatPill("📱", "Free", "Unlimited PDFs")
                    StatPill("🌐", "50+", "Languages")
                }
                Spacer(Modifier.height(Space.md))
                Text(
                    "First scan downloads Google's scanner module (a few MB), so the app stays small.",
                    color = Palette.TextFaint, fontSize = 11.5.sp, lineHeight = 16.sp,
                )
                Spacer(Modifier.height(Space.xl))
            }
        }
    }

    /**
     * Renders only its arguments and reports taps through callbacks; every state change happens in
     * the caller.
     */
    @Composable
    fun ResultScreen(
        pages: List<Uri>, pdfUri: Uri?, pdfPages: Int,
        ocrText: String?, ocrRunning: Boolean, adsRemoved: Boolean,
        onOcr: () -> Unit,
        onSavePdf: () -> Unit, onSharePdf: () -> Unit,
        onCopyText: (String) -> Unit, onShareText: (String) -> Unit,
        onNewScan: () -> Unit, onScanMore: () -> Unit, onRemoveAds: () -> Unit,
    ) {
        Column(
            Modifier.fillMaxSize().padding(Space.xl).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StepDots(current = 1, total = 2)
                Spacer(Modifier.width(Space.md))
                Text("Step 2 · Your scan", color = Palette.TextMuted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(Modifier.height(Space.lg))

            SoftCard {
                Column(Modifier.fillMaxWidth()) {
                    // Counts page images, not pdfPages: one page reads "1 page", two read "2
                    // pages".
                    Text("${pages.size} ${if (pages.size == 1) "page" else "pages"} · PDF ready",
                        style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = Palette.Text)
                    Spacer(Modifier.height(2.dp))
                    Text("Crisp, shareable PDF created", color = Palette.TextMuted, fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(Space.lg))

            // All pages preview
            pages.forEachIndexed { i, uri ->
                Text("Page ${i + 1}", Modifier.padding(bottom = 6.dp), color = Palette.TextMuted,
                    fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Palette.Surface)
                        .border(1.dp, Palette.Hairline, RoundedCornerShape(16.dp)).padding(Space.sm),
                    contentAlignment = Alignment.TopStart,
                ) { PagePreview(uri) }
                Spacer(Modifier.height(Space.lg))
            }

            // Actions
            PrimaryButton("Save PDF", onClick = onSavePdf)
            Spacer(Modifier.height(Space.md))
            SecondaryButton("Share PDF", icon = Icons.Filled.Share, onClick = onSharePdf)
            Spacer(Modifier.height(Space.md))
            // While ocrRunning is true the label changes and the button shows its loading
            // indicator.
            PrimaryButton(if (ocrRunning) "Reading text…" else "Extract text (OCR)", icon = Icons.Filled.TextFields,
                enabled = true, loading = ocrRunning, onClick = onOcr)

            // The card appears once ocrText is non-null; starting a new scan or receiving a new
            // scan result sets it back to null and hides it.
            if (ocrText != null) {
                Spacer(Modifier.height(Space.lg))
                SoftCard {
                    Text("${ocrText.length} characters extracted (on-device)", style = MaterialTheme.typography.labelMedium, color = Palette.TextMuted)
                    Spacer(Modifier.height(2.dp))
                    ResultScreenExtractedText(ocrText, onCopyText, onShareText)
                    Spacer(Modifier.height(Space.sm))
                    Text("Editable Word/Excel exports come in a later version.", color = Palette.TextFaint, fontSize = 11.sp)
                }
            }

            Spacer(Modifier.height(Space.lg))
            Row(verticalAlignment = Alignment.Top) {
                val shape = RoundedCornerShape(12.dp)
                OutlinedButton(onClick = onScanMore, modifier = Modifier.weight(1f), shape = shape) {
                    Text("Scan more")
                }
                Spacer(Modifier.width(Space.md))
                TextButton(onClick = onNewScan, modifier = Modifier.weight(1f)) { Text("Scan a new document") }
            }

            // Once adsRemoved is true, the banner and the remove-ads button disappear for the rest
            // of this state's lifetime.
            if (!adsRemoved) {
                Spacer(Modifier.height(Space.lg))
                AdBanner()
                Spacer(Modifier.height(Space.xs))
                TextButton(onClick = onRemoveAds) { Text("Remove ads", color = Palette.TextFaint, fontSize = 12.sp) }
            }
            Spacer(Modifier.height(Space.xl))
        }
    }

    @Composable
    fun PagePreview(uri: Uri) {
        val ctx = this
        // produceState restarts whenever uri changes, and decoding runs on the IO dispatcher so
        // the main thread never blocks on file reads; a fixed 220dp spinner box holds the space
        // while the bitmap is null.
        val bmp by produceState<Bitmap?>(initialValue = null, uri) {
            value = withContext(Dispatchers.IO) { loadPreviewBitmap(ctx, uri) }
        }
        val b = bmp
        // heightIn caps tall pages at 420dp, and Fit scaling keeps the page's aspect ratio inside
        // that box.
        if (b != null) Image(b.asImageBitmap(), "Scanned page", Modifier.fillMaxWidth().heightIn(max = 420.dp), contentScale = ContentScale.Fit)
        else Box(Modifier.fillMaxWidth().height(220.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Brand.accent, strokeWidth = 3.dp)
        }
    }

    /**
     * Exports the scanner's PDF into public storage where possible, otherwise hands it to the
     * share sheet; any exception becomes a toast.
     */
    internal fun savePdf(pdfUri: Uri) {
        try {
            // A millisecond timestamp keeps repeated saves from colliding on file name.
            val name = "scan_${System.currentTimeMillis()}.pdf"
            // On API 29 and up the file goes into the shared Downloads collection under DocScanner
            // via MediaStore, which needs no storage permission for the app's own entries; older
            // versions, and a null insert result, fall back to sharing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val cv = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/DocScanner")
                }
                val item = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv)
                if (item != null) {
                    // The output stream wraps the input stream, so the input is closed first and
                    // the Downloads entry is flushed and closed only after the copy ends.
                    contentResolver.openOutputStream(item)?.use { out ->
                        contentResolver.openInputStream(pdfUri)?.use { it.copyTo(out) }
                    }
                    toast("Saved to Downloads → DocScanner")
                } else sharePdf(pdfUri)
            } else {
                sharePdf(pdfUri)
            }
        } catch (e: Exception) { toast("Save failed: ${e.message}") }
    }

    /**
     * Copies the PDF into the app cache under shared/ and offers that copy through FileProvider,
     * so the receiving app gets a content URI from this app with a temporary read grant.
     */
    internal fun sharePdf(pdfUri: Uri) {
        try {
            val dir = File(cacheDir, "shared").apply { mkdirs() }
            val out = File(dir, "scan_${System.currentTimeMillis()}.pdf")
            contentResolver.openInputStream(pdfUri)?.use { input -> out.outputStream().use { input.copyTo(it) } }
            // getUriForFile throws IllegalArgumentException when no provider path covers the file
            // under this authority; the catch turns that into a toast.
            val uri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", out)
            val i = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"; putExtra(Intent.EXTRA_STREAM, uri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(i, "Share PDF"))
        } catch (e: Exception) { toast("Share failed: ${e.message}") }
    }

    internal fun copyText(s: String) {
        // Puts the text on the clipboard as plain text under the label "Scanned text", then
        // confirms with a toast.
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("Scanned text", s))
        toast("Text copied")
    }
    internal fun shareText(s: String) {
        // Opens a chooser for plain text; unlike sharePdf it has no try/catch around
        // startActivity.
        val i = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, s) }
        startActivity(Intent.createChooser(i, "Share text"))
    }
    /**
     * Long-duration toast, used for every status and error message in this activity.
     */
    internal fun toast(m: String) = Toast.makeText(this, m, Toast.LENGTH_LONG).show()
}

/**
 * Builds scanner options and asks Google Play services for the scanner's IntentSender, which is
 * then launched through the launcher registered in App.
 */
fun startScan(
    activity: MainActivity,
    scannerLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    owner: MainActivity
) {
    val options = GmsDocumentScannerOptions.Builder()
        .setGalleryImportAllowed(true)
        .setPageLimit(15)
        .setResultFormats(
            GmsDocumentScannerOptions.RESULT_FORMAT_JPEG,
            GmsDocumentScannerOptions.RESULT_FORMAT_PDF,
        )
        .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
        .build()
    val scanner = GmsDocumentScanning.getClient(options)
    // getStartScanIntent is asynchronous: the IntentSender arrives in the success listener, and
    // the result comes back in App's launcher callback. On failure a toast shows the exception
    // message, or a Play services hint when the message is null.
    scanner.getStartScanIntent(activity)
        .addOnSuccessListener { scannerLauncher.launch(IntentSenderRequest.Builder(it).build()) }
        .addOnFailureListener {
            owner.toast("Couldn't start scanner: ${it.message ?: "make sure Google Play services is available"}")
        }
}

/**
 * Marks OCR as running, extracts text from every page in a coroutine, then publishes the text and
 * clears the flag.
 */
fun runOcr(
    scope: CoroutineScope,
    ocrRunning: MutableState<Boolean>,
    activity: MainActivity,
    ocrText: MutableState<String?>,
    pages: List<Uri>
) {
    // Set before launching so the button shows its loading state on the frame after the tap.
    ocrRunning.value = true
    scope.launch {
        // Recognition runs on the Default dispatcher; the state writes below happen back on the
        // scope's own context.
        val text = withContext(Dispatchers.Default) { extractText(activity, pages) }
        // An empty or blank result, for example no pages or every page failing, becomes a fallback
        // message so the text card still appears.
        ocrText.value = text.ifBlank { "No readable text found." }
        ocrRunning.value = false
    }
}

// Called after a PDF export (save/share); shows an interstitial on every second export unless ads are removed.
fun onExportDone(owner: MainActivity, exportCount: MutableState<Int>, adsRemoved: MutableState<Boolean>) {
    exportCount.value += 1
    // Example: exports one to four bring the count to 1, 2, 3, 4, and showIfReady is called at 2
    // and 4. The count keeps rising while ads are removed, so the even/odd pattern carries on
    // unchanged.
    if (!adsRemoved.value && exportCount.value % 2 == 0) InterstitialController.showIfReady(owner)
}

/**
 * Each setter writes the value straight into its holder, which recomposes anything reading that
 * state.
 */
fun setState(state: MutableState<MainActivity.UiState>, value: MainActivity.UiState) { state.value = value }
fun setOcrText(ocrText: MutableState<String?>, value: String?) { ocrText.value = value }
fun setAdsRemoved(adsRemoved: MutableState<Boolean>, value: Boolean) { adsRemoved.value = value }

/** OCR over all pages with ML Kit text recognition; pages that fail are skipped. */
suspend fun extractText(ctx: Context, pages: List<Uri>): String {
    // One recognizer serves the whole call and is closed in finally, so it is released even when a
    // page throws or the coroutine is cancelled.
    val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    val sb = StringBuilder()
    try {
        pages.forEachIndexed { i, uri ->
            try {
                val image = InputImage.fromFilePath(ctx, uri)
                val result = recognizer.process(image).await()
                // The header is written only after a page succeeds and only for multi-page scans,
                // keeping original numbering. Example: if page 2 of 3 fails, the output holds "—
                // Page 1 —" and "— Page 3 —" sections.
                if (pages.size > 1) sb.append("— Page ${i + 1} —\n")
                sb.append(result.text.trim()).append("\n\n")
            } catch (e: CancellationException) { throw e } catch (_: Exception) { }
        }
    } finally { recognizer.close() }
    // Trimming drops the blank lines appended after the last page.
    return sb.toString().trim()
}

// ---------------------------------------------------------------------------
// Helpers
// ---------------------------------------------------------------------------
/** Decodes the image, halving its size until the longer side fits reqPx; null on failure. */
fun decodeSampled(ctx: Context, uri: Uri, reqPx: Int): Bitmap? {
    // The first pass decodes only the image dimensions into bounds, allocating no pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    try { ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) } } catch (e: Exception) { return null }
    var sample = 1
    // Example: a 4000x3000 image with reqPx 1000 doubles sample from 1 to 2 to 4, since 4000/4 =
    // 1000 is not greater than 1000, giving roughly 1000x750. If the bounds pass fails, both
    // dimensions stay -1 and sample stays 1.
    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > reqPx) sample *= 2
    val opts = BitmapFactory.Options().apply { inSampleSize = sample }
    // A second stream is opened because the first was consumed and closed; the result is null if
    // opening or decoding throws or the stream cannot be opened.
    return try { ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) } } catch (e: Exception) { null }
}
