// Stand-in for android-pdf-viewer's PDFView: this is not a renderer; it draws a plain white page
// and only keeps track of the current page. See README.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import java.io.File

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var loaded = false
    private var page = 0

    /** The page set by defaultPage and then jumpTo; 0 until a load of an existing file. */
    val currentPage: Int
        get() = if (loaded) page else 0

    init {
        setBackgroundColor(Color.WHITE)
    }

    fun fromFile(file: File): Configurator = Configurator(file)

    /** Ignored until a load of an existing file. */
    fun jumpTo(page: Int) {
        if (loaded)
            this.page = page
    }

    inner class Configurator internal constructor(private val file: File) {
        private var defaultPage = 0

        fun defaultPage(page: Int): Configurator = apply { defaultPage = page }

        fun load() {
            loaded = file.exists()
            page = if (loaded) defaultPage else 0
        }
    }
}
