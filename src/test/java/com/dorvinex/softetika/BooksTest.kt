package com.dorvinex.softetika

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvinex.softetika.books.BookItem
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

class BooksTest : AppTest() {

    private fun rows() = (0 until listView.adapter.count).map { listView.adapter.getItem(it) as BookItem }

    @Test
    fun `first run copies the list from assets and shows it`() {
        launch()
        waitUntil("list") { listView.adapter.count > 0 }
        val asset = app.assets.open("list.json").bufferedReader().use { it.readText() }
        assertEquals(asset, File(app.filesDir, "list.json").readText())
        val row = listView.adapter.getView(2, null, listView)
        assertEquals(app.getString(R.string.text_books_item_prefix, rows()[2].title),
            row.findViewById<TextView>(R.id.textView).text.toString())
    }
}
