/*
 * Tests of the book list and the downloads dialog. A book whose file name exists in filesDir
 * counts as downloaded. Downloaded books are listed first with an icon, and they are the only ones
 * in the downloads dialog. Tests write list.json through writeList, create small files to mark
 * downloads, launch, and then inspect the list adapter's items and row views. Store links,
 * clearing with confirmation, swipe deletion and the stored version code are covered as well.
 */
package com.dorvinex.softetika

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.softetika.books.BookItem
import com.dorvinex.softetika.books.DownloadsDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class BooksTest : AppTest() {

    /**
     * Titles in adapter order, used to check how the list is sorted.
     */
    private fun titles() = (0 until listView.adapter.count).map { (listView.adapter.getItem(it) as BookItem).title }

    /**
     * An overload of AppTest.row for the book list that builds a fresh row view from the adapter.
     */
    private fun row(position: Int) = listView.adapter.getView(position, null, listView)

    /**
     * A file with the book's name is all it takes to count as downloaded; the content is never
     * checked here.
     */
    private fun download(vararg fileNames: String) = fileNames.forEach { File(app.filesDir, it).writeText("pdf") }

    @Test
    fun `first run copies the list from assets and shows it`() {
        launch()
        // With no list.json written, the first launch uses the bundled asset, which holds three
        // books.
        waitUntil("list") { listView.adapter.count == 3 }
        val asset = app.assets.open("list.json").bufferedReader().use { it.readText() }
        // The copy's text must match the asset's text exactly.
        assertEquals(asset, File(app.filesDir, "list.json").readText())
        assertEquals(app.getString(R.string.text_books_item_prefix, titles()[2]),
            row(2).findViewById<TextView>(R.id.textView).text.toString())
    }

    @Test
    fun `downloaded books come first, each group in list order, and the version code is stored`() {
        // Of four books, c and a are downloaded. The expected order is А, В (downloaded, in list
        // order), then Б, Г.
        writeList("А" to "a.pdf", "Б" to "b.pdf", "В" to "c.pdf", "Г" to "d.pdf")
        download("c.pdf", "a.pdf")
        val prefs = app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // A stale stored version code; after launch it must read 27.
        prefs.edit().putInt(PREFS_KEY_VERSION, 26).commit()
        launch()
        waitUntil("list") { listView.adapter.count == 4 }
        assertEquals(listOf("А", "В", "Б", "Г"), titles())
        // Only the two downloaded rows show the icon.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            (0..3).map { row(it).findViewById<ImageView>(R.id.imageView).visibility })
        assertEquals("Б", row(2).findViewById<TextView>(R.id.textView).text.toString())
        assertEquals(27, prefs.getInt(PREFS_KEY_VERSION, 0))
    }

    @Test
    fun `a store link opens the store app, or its web page when nothing handles market links`() {
        // browse set to true with a package name as uri makes the entry a store link rather than a
        // file.
        File(app.filesDir, "list.json").writeText("""[{"title":"Два","uri":"org.example.two","browse":true}]""")
        launch()
        waitUntil("list") { listView.adapter.count == 1 }
        tapBook(0)
        // By default Robolectric does not check for a handler, so the market intent is started as
        // it is.
        assertEquals("market://details?id=org.example.two", shadowOf(activity).nextStartedActivity.dataString)

        val page = "https://play.google.com/store/apps/details?id=org.example.two"
        // With activity checking on, starting an intent that nothing resolves throws. Only the web
        // page has a resolver, so the app falls back to it.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        tapBook(0)
        assertEquals(page, shadowOf(activity).nextStartedActivity.dataString)
    }

    private fun openDownloads(): RecyclerView {
        // The downloads item becomes visible only after the list has loaded, hence the wait.
        waitUntil("downloads item") { item(R.id.action_downloads).isVisible }
        click(R.id.action_downloads)
        // DownloadsDialog is a child fragment of BooksFragment, not of the activity.
        val dialog = listFragment().childFragmentManager.findFragmentByTag("DownloadsDialog") as DownloadsDialog
        return dialog.requireDialog().findViewById(R.id.recycler)
    }

    @Test
    fun `downloads dialog lists the downloads, a swipe deletes one and a tap opens one`() {
        writeList("А" to "a.pdf", "Б" to "b.pdf", "В" to "c.pdf")
        download("a.pdf", "b.pdf")
        launch()
        val recycler = openDownloads()
        // Only the two downloaded books are listed.
        assertEquals(2, recycler.adapter!!.itemCount)

        // Deleting a.pdf moves А out of the downloaded group, so the list becomes Б, А, В.
        swipe(recycler, 0)
        waitUntil("list refresh") { titles() == listOf("Б", "А", "В") }
        assertFalse(File(app.filesDir, "a.pdf").exists())

        // Row 0 is now b.pdf. Tapping it opens that book, which shows as the title Б in the action
        // bar.
        row(recycler, 0).performClick()
        waitUntil("book") { activity.supportActionBar!!.title == "Б" }
    }

    @Test
    fun `clear asks first and deletes every download, and swiping the last one counts as clear`() {
        writeList("А" to "a.pdf", "Б" to "b.pdf")
        download("a.pdf", "b.pdf")
        launch()
        openDownloads()
        // The clear action is run through the dialog toolbar's menu.
        listFragment().childFragmentManager.findFragmentByTag("DownloadsDialog")!!.requireView()
            .findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_clear, 0)
        // Clear asks first: no file is deleted until the positive button is pressed.
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(File(app.filesDir, "a.pdf").exists())
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Every .pdf is removed while list.json remains, so clear deletes downloads only.
        waitUntil("cleared") { app.filesDir.list()!!.none { it.endsWith(".pdf") } }
        assertEquals(app.getString(R.string.text_downloads_cleared), ShadowToast.getTextOfLatestToast())
        assertTrue(File(app.filesDir, "list.json").exists())

        download("b.pdf")
        // The old activity is destroyed before relaunching, so only one MainActivity is alive.
        controller.pause().stop().destroy()
        launch()
        // With a single download left, swiping it away shows the same cleared toast as the clear
        // action.
        swipe(openDownloads(), 0)
        waitUntil("cleared") { !File(app.filesDir, "b.pdf").exists() }
        assertEquals(app.getString(R.string.text_downloads_cleared), ShadowToast.getTextOfLatestToast())
    }
}
