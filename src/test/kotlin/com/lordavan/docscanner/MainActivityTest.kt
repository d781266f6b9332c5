/*
 * Robolectric tests that drive MainActivity through the Compose rule and stand in for the document
 * scanner. Each scan first taps a button, checks that an ACTION_SCAN activity was started, then
 * answers the recorded IntentSender request with a result Intent carrying page Uris, an optional
 * PDF Uri and a page count. Pages are PNGs drawn with AWT into a temporary folder, so a test
 * controls exactly which words OCR should find. Assertions read back toasts, the next started
 * activity, content resolver inserts, the clipboard, dialogs and views in the window.
 * Result-screen buttons only exist after a successful scan, so every test scans before tapping
 * them.
 */
package com.lordavan.docscanner

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.content.FileProvider
import androidx.core.view.allViews
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.ads.AdView
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.mlkit.vision.documentscanner.GmsDocumentScanner
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.lordavan.docscanner.ads.RewardedController
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * Launches MainActivity before each test; rule.activity is the running instance.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Fresh folder for each test, holding page images and the fake PDF.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val activity get() = rule.activity
    /**
     * Not a valid PDF; only its bytes matter, compared after a copy or share.
     */
    private val pdfBytes = "%PDF-1.4 scan".toByteArray()

    /** FileProvider caches its roots statically, but Robolectric gives each test a new cache dir. */
    @Before fun forgetFileProviderRoots() =
        FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; (get(null) as MutableMap<*, *>).clear() }

    private fun file(bytes: ByteArray): Uri = Uri.fromFile(tmp.newFile().apply { writeBytes(bytes) })

    /** A white PNG with the words drawn on it in black. */
    private fun page(words: String = "", width: Int = 900): Uri {
        // Pages are 300 pixels tall; only the width varies, which is what the down-sampling test
        // needs.
        val img = BufferedImage(width, 300, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply {
            // The canvas is filled white first so the black text has contrast for OCR.
            color = java.awt.Color.WHITE; fillRect(0, 0, width, 300)
            // A 64-point font drawn with its baseline at 180 keeps the words inside the 300-pixel
            // height.
            color = java.awt.Color.BLACK; font = Font(Font.SANS_SERIF, Font.PLAIN, 64); drawString(words, 40, 180)
        }
        return file(ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
    }

    /**
     * Scrolls first because the button may lie below the visible area; waitForIdle lets
     * recomposition and any launched intents settle before the next assertion.
     */
    private fun click(text: String) {
        rule.onNodeWithText(text).performScrollTo().performClick()
        rule.waitForIdle()
    }

    /** Taps [button], then plays the scanner: answers the request it launched. */
    private fun scan(button: String, pages: List<Uri>, pdf: Uri? = null, resultCode: Int = Activity.RESULT_OK) {
        click(button)
        // nextStartedActivity removes the intent it returns, so each call to started sees only
        // activities launched since the previous call.
        assertEquals(GmsDocumentScanner.ACTION_SCAN, started().action)
        // The request code ties the answer to the launcher that started the scan.
        val request = shadowOf(activity).lastIntentSenderRequest
        val data = Intent().putParcelableArrayListExtra(GmsDocumentScanningResult.EXTRA_PAGES, ArrayList(pages))
            .putExtra(GmsDocumentScanningResult.EXTRA_PDF, pdf).putExtra(GmsDocumentScanningResult.EXTRA_PDF_PAGES, pages.size)
        // dispatchResult must run on the main thread, as a real activity result would.
        rule.runOnUiThread { activity.activityResultRegistry.dispatchResult(request.requestCode, resultCode, data) }
        rule.waitForIdle()
    }

    /**
     * True when at least one node matches; with substring set, any node containing the text
     * counts.
     */
    private fun shows(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    /**
     * Allows 60 seconds because recognition runs on background threads that waitForIdle does not
     * wait for.
     */
    private fun waitFor(text: String) = rule.waitUntil(60_000) { shows(text, substring = true) }
    private fun previews() = rule.onAllNodesWithContentDescription("Scanned page").fetchSemanticsNodes().size
    private fun started() = shadowOf(activity).nextStartedActivity
    /**
     * The banner is a classic View hosted inside Compose, so it is found in the window's views
     * rather than in the semantics tree.
     */
    private fun hasBanner() = activity.window.decorView.allViews.any { it is AdView }
    /**
     * Runs OCR and waits until the character count line appears.
     */
    private fun ocr() {
        click("Extract text (OCR)")
        waitFor("characters extracted (on-device)")
    }

    @Test fun startsOnIdleScreen() {
        rule.onNodeWithText("Scan a document").assertExists()
        rule.onNodeWithText("Scan anything to a crisp PDF in seconds").assertExists()
    }

    @Test fun updateGateStartsImmediateUpdateAndShowsContent() {
        // The fake reports an update that may be installed immediately, which is the case where
        // UpdateGate starts the flow.
        val fake = FakeAppUpdateManager(activity).apply { setUpdateAvailable(2, AppUpdateType.IMMEDIATE) }
        // Replaces the rule's content so UpdateGate uses the fake manager instead of one made from
        // the activity.
        rule.runOnUiThread { activity.setContent { AppTheme { activity.UpdateGate(fake) { activity.App() } } } }
        rule.waitForIdle()
        assertTrue(fake.isImmediateFlowVisible)
        rule.onNodeWithText("Scan a document").assertExists()
    }

    @Test fun scanOpensResultScreenWithAPreviewAPage() {
        scan("Scan a document", listOf(page("one"), page("two")), file(pdfBytes))
        rule.onNodeWithText("2 pages · PDF ready").assertExists()
        // Previews are decoded off the main thread, so their count is polled rather than checked
        // at once.
        rule.waitUntil(10_000) { previews() == 2 }
    }

    @Test fun pageThatCantBeDecodedKeepsItsSpinner() {
        // The first page holds text bytes, not an image, so only the second decodes; the first
        // keeps its indeterminate spinner.
        scan("Scan a document", listOf(file("not an image".toByteArray()), page()), file(pdfBytes))
        rule.waitUntil(10_000) { previews() == 1 }
        rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertCountEquals(1)
    }

    @Test fun largePagesAreSampledDown() {
        // A 2500-pixel-wide page with a 1200 limit comes back at 625, a quarter of its width; a
        // missing file gives null.
        assertEquals(625, decodeSampled(activity, page(width = 2500), 1200)!!.width)
        assertNull(decodeSampled(activity, Uri.fromFile(File(tmp.root, "missing.png")), 1200))
    }

    @Test fun savePdfCopiesIntoDownloads() {
        scan("Scan a document", listOf(page()), file(pdfBytes))
        val out = ByteArrayOutputStream()
        // Registers where writes to the first inserted Downloads row go, so the copied PDF bytes
        // can be read back.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), out)
        click("Save PDF")
        assertEquals("Saved to Downloads → DocScanner", ShadowToast.getTextOfLatestToast())
        assertEquals(String(pdfBytes), out.toString())
        // Exactly one row must be inserted, and it must place the file in the DocScanner folder
        // under Download.
        val row = shadowOf(activity.contentResolver).insertStatements.single().contentValues
        assertEquals("Download/DocScanner", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
    }

    @Test fun savePdfWithoutPdfToastsAndWithoutRowShares() {
        // No PDF Uri is passed here, so Save PDF has nothing to copy and only shows a toast.
        scan("Scan a document", listOf(page()))
        click("Save PDF")
        assertEquals("No PDF in result", ShadowToast.getTextOfLatestToast())
        scan("Scan more", listOf(page()), file(pdfBytes))
        // Replaces the media provider with one whose insert returns null, so Save PDF cannot
        // create a row and falls back to the share chooser.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
            override fun getType(uri: Uri) = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        click("Save PDF")
        assertEquals("Share PDF", started().getStringExtra(Intent.EXTRA_TITLE))
    }

    @Test fun sharePdfOffersACacheCopyThroughFileProvider() {
        scan("Scan a document", listOf(page()), file(pdfBytes))
        click("Share PDF")
        // The chooser wraps the send intent that carries the PDF.
        val chooser = started()
        assertEquals("Share PDF", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        // Without the read grant, the receiving app could not open the content Uri.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.lordavan.docscanner.fileprovider", uri.authority)
        // Reading through the FileProvider Uri must yield the same bytes the scan returned.
        assertEquals(String(pdfBytes), activity.contentResolver.openInputStream(uri)!!.reader().readText())
    }

    @Test fun emptyOrCancelledScanChangesNothing() {
        // An OK result with no pages leaves the idle screen in place.
        scan("Scan a document", emptyList())
        rule.onNodeWithText("Scan a document").assertExists()
        scan("Scan a document", listOf(page()), file(pdfBytes))
        // A cancelled result is ignored even though it carries two pages, so the one-page result
        // stays.
        scan("Scan more", listOf(page(), page()), file(pdfBytes), Activity.RESULT_CANCELED)
        rule.onNodeWithText("1 page · PDF ready").assertExists()
    }

    @Test fun scanANewDocumentGoesBackToIdleWithoutText() {
        scan("Scan a document", listOf(page()), file(pdfBytes))
        ocr()
        click("Scan a new document")
        scan("Scan a document", listOf(page()), file(pdfBytes))
        // After a new scan, no character count from the earlier OCR may remain.
        assertFalse(shows("characters extracted (on-device)", substring = true))
    }

    @Test fun scanMoreReplacesPagesAndClearsText() {
        scan("Scan a document", listOf(page()), file(pdfBytes))
        ocr()
        scan("Scan more", listOf(page(), page(), page()), file(pdfBytes))
        rule.onNodeWithText("3 pages · PDF ready").assertExists()
        assertFalse(shows("characters extracted (on-device)", substring = true))
    }

    @Test fun extractTextReadsEachPage() {
        scan("Scan a document", listOf(page("HELLO"), page("WORLD")), file(pdfBytes))
        click("Extract text (OCR)")
        // The progress text appears while recognition runs and before any result.
        rule.onNodeWithText("Reading text…").assertExists()
        waitFor("characters extracted (on-device)")
        // All pages come back as one text node; each page gets a heading and pages are joined by a
        // blank line.
        val text = rule.onNodeWithText("— Page 1 —", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].single().text
        assertEquals("— Page 1 —\nHELLO\n\n— Page 2 —\nWORLD", text)
        rule.onNodeWithText("${text.length} characters extracted (on-device)").assertExists()
        // The OCR button is back once extraction ends, so OCR can be run again.
        rule.onNodeWithText("Extract text (OCR)").assertExists()
    }

    @Test fun extractTextSkipsUnreadablePagesAndReportsNoText() {
        // The first page's file does not exist, so it is skipped, yet the second page keeps its
        // number 2.
        scan("Scan a document", listOf(Uri.fromFile(File(tmp.root, "gone.png")), page("HELLO")), file(pdfBytes))
        ocr()
        rule.onNodeWithText("— Page 2 —\nHELLO").assertExists()
        assertFalse(shows("— Page 1 —", substring = true))
        // A blank page has no words, so the result is the no-text message instead of a heading.
        scan("Scan more", listOf(page()), file(pdfBytes))
        ocr()
        rule.onNodeWithText("No readable text found.").assertExists()
    }

    @Test fun extractTextStopsWhenCancelled() = runBlocking {
        var text: String? = null
        // UNDISPATCHED runs extractText up to its first suspension, and cancelAndJoin then cancels
        // it, so text stays null only if cancellation stops it before it returns.
        launch(start = CoroutineStart.UNDISPATCHED) { text = extractText(activity, listOf(page("HELLO"), page("WORLD"))) }.cancelAndJoin()
        assertNull(text)
    }

    @Test fun copyTextPutsTheWholeTextOnTheClipboard() {
        scan("Scan a document", listOf(page()), file(pdfBytes))
        ocr()
        click("Copy")
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("Scanned text", clip.description.label)
        // The copied text is the no-text message, since the blank page yields no words.
        assertEquals("No readable text found.", clip.getItemAt(0).text)
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast())
    }

    @Test fun shareTextOpensAChooser() {
        scan("Scan a document", listOf(page()), file(pdfBytes))
        ocr()
        click("Share text")
        val chooser = started()
        assertEquals("Share text", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("No readable text found.", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun removeAdsHidesBannerAndButton() {
        scan("Scan a document", listOf(page()), file(pdfBytes))
        // The banner shows on the result screen until ads are removed.
        assertTrue(hasBanner())
        click("Remove ads")
        assertEquals("Ads removed for this session", ShadowToast.getTextOfLatestToast())
        assertFalse(shows("Remove ads"))
        assertFalse(hasBanner())
    }

    @Test fun removeAdsWithNoAdLoadedSaysSo() {
        scan("Scan a document", listOf(page()), file(pdfBytes))
        // Clearing the loaded rewarded ad makes the Remove ads tap take its not-ready path.
        RewardedController.ad = null
        click("Remove ads")
        assertEquals("Ad not ready yet — try again in a moment", ShadowToast.getTextOfLatestToast())
        // The button stays, so the user can try again later.
        assertTrue(shows("Remove ads"))
    }

    @Test fun interstitialAfterEverySecondExportUntilAdsRemoved() {
        scan("Scan a document", listOf(page()), file(pdfBytes))
        click("Share PDF")
        // The first export shows no interstitial; the second one does.
        assertNull(ShadowDialog.getLatestDialog())
        click("Share PDF")
        ShadowDialog.getLatestDialog().apply { assertTrue(isShowing) }.dismiss()
        click("Remove ads")
        // Remove ads shows the rewarded ad as a dialog; it is kept for the same-instance check
        // below.
        val reward = ShadowDialog.getLatestDialog().apply { dismiss() }
        click("Share PDF")
        click("Share PDF")
        // No dialog newer than the rewarded one appears, so two more exports after removal bring
        // no interstitial.
        assertSame(reward, ShadowDialog.getLatestDialog())
    }
}
