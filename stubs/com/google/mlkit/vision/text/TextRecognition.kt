/*
 * Stand-in for ML Kit text recognition, whose recognizer is native Android code that can't load on
 * the JVM: process hands the image to Debian's tesseract-ocr (English) on the client's own threads
 * and completes its Task with the recognised text, or fails it.
 */
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions) = TextRecognizer()
}

class Text(val text: String)

class TextRecognizer internal constructor() : Closeable {
    private val worker = Executors.newCachedThreadPool()

    fun process(image: InputImage): Task<Text> = Tasks.call(worker) {
        val file = File.createTempFile("page", ".img")
        try {
            file.writeBytes(image.bytes)
            val tesseract = ProcessBuilder("tesseract", file.path, "stdout", "-l", "eng")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val out = tesseract.inputStream.bufferedReader().readText()
            if (tesseract.waitFor() != 0) throw IOException("tesseract exited with ${tesseract.exitValue()}")
            Text(out)
        } finally {
            file.delete()
        }
    }

    /** Lets the client's threads go; the client takes no more images. */
    override fun close() = worker.shutdown()
}
