package com.raltalio.app.ui.orders

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.OutputStream

/**
 * Robolectric's PdfDocument has no native peer: nativeCreateDocument gives 0, so startPage throws
 * "document is closed!" and nothing is written. This stand-in gives the document a handle and its
 * pages a canvas and writes a minimal PDF naming the pages finished.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocumentWriter {
    private var pages = 0

    @Implementation
    protected fun nativeCreateDocument(): Long = 1L

    @Implementation
    protected fun nativeFinishPage(document: Long) {
        pages++
    }

    @Implementation
    protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        out.write("%PDF-1.4\n% pages: $pages\n%%EOF\n".toByteArray())
    }

    @Implementation
    protected fun nativeClose(document: Long) {}

    companion object {
        @JvmStatic
        @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long =
            // A canvas handle Robolectric's canvas knows, so the page canvas can draw and be released.
            ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
    }
}
