/*
 * Tests of opening and reading a book in ContentFragment. They cover download progress and
 * failure, cancelling with back, restoring the page, bookmarks and their dialog, bookmarks.json on
 * start and stop, the contents dialog, go-to-page checks and fullscreen. Each book is opened from
 * a one-book list of Физика stored as phys.pdf. Opening pushes ContentFragment onto the back stack
 * above BooksFragment, and back pops it. The visible bookmark menu item marks a loaded PDF, and
 * PDFView's current page, the menu items and the progress views are the state under test.
 */
package com.dorvinex.softetika

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.softetika.bookmarks.Book
import com.dorvinex.softetika.content.ContentFragment
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class ReadingTest : AppTest() {

    private val file get() = File(app.filesDir, "phys.pdf")
    /**
     * A nullable cast, because the fragment is absent until a book is tapped and after it is
     * closed.
     */
    private val content get() = activity.supportFragmentManager.findFragmentByTag("ContentFragment") as ContentFragment?
    private val pdfView get() = content!!.requireView().findViewById<PDFView>(R.id.pdfView)
    /**
     * True only while BooksFragment is added and visible; false while a book covers it.
     */
    private val listShown get() = activity.supportFragmentManager.findFragmentByTag("BooksFragment")?.isVisible == true
    /**
     * The bookmark item shows once a PDF has loaded, so it serves as the loaded signal.
     */
    private val loaded get() = item(R.id.action_bookmark).isVisible
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Null once the dialog has been dismissed and removed.
     */
    private fun dialog(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Writes a one-book list, serves [reply] for it, launches and taps the book. */
    private fun tapPhysics(reply: MockResponse? = pdf(), contents: String = "null") {
        writeList("Физика" to "phys.pdf", contents = contents)
        // With reply set to null, no reply is registered, so the server answers 404.
        reply?.let { replies["/books/phys.pdf"] = it }
        launch()
        waitUntil("list") { listView.adapter.count > 0 }
        tapBook(0)
    }

    private fun openBook(contents: String = "null") {
        tapPhysics(contents = contents)
        waitUntil("pdf") { loaded }
    }

    private fun back() {
        activity.onBackPressed()
        waitUntil("list") { listShown }
    }

    /**
     * Each page is jumped to before the bookmark item is tapped, so every bookmark records that
     * page.
     */
    private fun bookmark(vararg pages: Int) = pages.forEach { pdfView.jumpTo(it); click(R.id.action_bookmark) }

    private fun openBookmarks(): RecyclerView {
        click(R.id.action_bookmarks)
        // The dialog is shown synchronously by click's idle, so its view is already there.
        return dialog("BookmarksDialog")!!.requireView().findViewById(R.id.recycler)
    }

    @Test
    fun `tapping a new book downloads it and opens it`() {
        // Delaying the headers by 300 ms keeps the download in its connecting state long enough to
        // check it.
        tapPhysics(pdf().setHeadersDelay(300, TimeUnit.MILLISECONDS))
        assertTrue(content!!.isVisible)
        assertFalse(listShown)
        // Opening the book adds exactly one back stack entry, which back later pops.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        assertEquals("Физика", activity.supportActionBar!!.title)
        assertTrue(homeAsUp)
        // Before the headers arrive, the text shows text_connecting.
        assertEquals(str(R.string.text_connecting), activity.binding.textView.text.toString())
        assertTrue(activity.binding.progressBar.isShown)
        waitUntil("pdf") { loaded }
        // bytesToMBytes gives the same value for the bytes read and the total, at 100 %.
        val mb = activity.bytesToMBytes(10000)
        assertEquals(str(R.string.text_downloading, 100, mb, mb), activity.binding.textView.text.toString())
        // The whole 10000-byte body is on disk.
        assertEquals(10000L, file.length())
        // A first opening starts at page 0.
        assertEquals(0, pdfView.currentPage)
        assertTrue(item(R.id.action_gotopage).isVisible && item(R.id.action_fullscreen).isVisible)
        // With no contents and no bookmarks, those two items stay hidden.
        assertFalse(item(R.id.action_contents).isVisible || item(R.id.action_bookmarks).isVisible)
    }

    @Test
    fun `a download of unknown length shows the megabytes read`() {
        // A chunked body has no Content-Length, so the bar becomes indeterminate and the text
        // shows only the megabytes read, here from 300,000 bytes.
        tapPhysics(MockResponse().setChunkedBody("p".repeat(300_000), 4096))
        waitUntil("pdf") { loaded }
        assertTrue(activity.binding.progressBar.isIndeterminate)
        assertEquals(str(R.string.text_downloading_indeterminate, activity.bytesToMBytes(300_000)),
            activity.binding.textView.text.toString())
    }

    @Test
    fun `a failed download deletes the file and shows the error`() {
        // phys.pdf has no reply, and the resulting 404 must count as a failed download.
        tapPhysics(reply = null)
        waitUntil("error") { activity.binding.textView.text.toString() == str(R.string.error_download_file) }
        // A failed download leaves no partial file behind.
        assertFalse(file.exists())
        // After a failure the progress is back to 0 and the bar is determinate again.
        assertEquals(0, activity.binding.progressBar.progress)
        assertFalse(activity.binding.progressBar.isIndeterminate)
    }

    @Test
    fun `back while downloading cancels and deletes the file`() {
        // Throttling to 2048 bytes every 50 ms makes the 100,000-byte body take about 2.4 s, which
        // leaves time to press back mid-download.
        tapPhysics(pdf(100_000).throttleBody(2048, 50, TimeUnit.MILLISECONDS))
        // Waits until the file exists and some progress shows, so back interrupts an active
        // download.
        waitUntil("downloading") { file.exists() && activity.binding.progressBar.progress > 0 }
        back()
        assertFalse(file.exists())
        // Cancelling also hides the progress bar.
        assertFalse(activity.binding.progressBar.isShown)
        // Back restores the app name as the title and removes the up arrow.
        assertEquals(str(R.string.app_name), activity.supportActionBar!!.title)
        assertFalse(homeAsUp)
    }

    @Test
    fun `back while reading saves the page`() {
        openBook()
        // The page is changed right before back so the test can tell whether the page was saved.
        pdfView.jumpTo(7)
        back()
        assertEquals(str(R.string.app_name), activity.supportActionBar!!.title)
        assertFalse(homeAsUp)
        // The book is already downloaded, so this reopening reads the saved page rather than
        // downloading again.
        tapBook(0)
        waitUntil("pdf") { loaded }
        // The page saved on back is restored.
        assertEquals(7, pdfView.currentPage)
    }

    @Test
    fun `a downloaded book opens with no request`() {
        writeList("Физика" to "phys.pdf")
        // An existing phys.pdf counts as downloaded.
        file.writeText("pdf")
        launch()
        waitUntil("list") { listView.adapter.count > 0 }
        tapBook(0)
        waitUntil("pdf") { loaded }
        assertEquals(0, pdfView.currentPage)
        // No request is sent and no progress shows for a book already on disk.
        assertEquals(0, server.requestCount)
        assertFalse(activity.binding.progressBar.isShown)
    }

    @Test
    fun `bookmark adds the page and shows the bookmarks item`() {
        openBook()
        // The toast names the bookmark with text_bookmark_prefix and the page, here 3.
        bookmark(3)
        assertEquals(str(R.string.text_bookmark_added, str(R.string.text_bookmark_prefix, 3)),
            ShadowToast.getTextOfLatestToast())
        // The first bookmark makes the bookmarks item visible.
        assertTrue(item(R.id.action_bookmarks).isVisible)
    }

    @Test
    fun `bookmarks dialog taps jump and swipes delete`() {
        openBook()
        bookmark(2, 5)
        // Both bookmarks are listed; row 1 is the one for page 5.
        var recycler = openBookmarks()
        assertEquals(2, recycler.adapter!!.itemCount)
        row(recycler, 1).performClick()
        idle()
        assertEquals(5, pdfView.currentPage)
        // Tapping a bookmark jumps to it and dismisses the dialog.
        assertNull(dialog("BookmarksDialog"))
        // Swiping row 0 (page 2) deletes it. The dialog is then closed and reopened to see the
        // shorter list.
        swipe(openBookmarks(), 0)
        dialog("BookmarksDialog")!!.dismiss()
        recycler = openBookmarks()
        // Only the page-5 bookmark remains.
        assertEquals(1, recycler.adapter!!.itemCount)
        assertEquals(str(R.string.text_bookmark_prefix, 5),
            row(recycler, 0).findViewById<TextView>(R.id.textView).text)
        // Swiping the last bookmark counts as clearing: a cleared toast, the dialog closed and the
        // menu item hidden.
        swipe(recycler, 0)
        assertEquals(str(R.string.text_bookmarks_cleared), ShadowToast.getTextOfLatestToast())
        assertNull(dialog("BookmarksDialog"))
        assertFalse(item(R.id.action_bookmarks).isVisible)
    }

    @Test
    fun `clear in the bookmarks dialog empties the list`() {
        openBook()
        bookmark(2, 5)
        openBookmarks()
        // Clear runs through the toolbar menu, and unlike the downloads dialog no confirmation is
        // asked for before the cleared toast.
        dialog("BookmarksDialog")!!.requireView().findViewById<Toolbar>(R.id.toolbar).menu
            .performIdentifierAction(R.id.action_clear, 0)
        idle()
        assertEquals(str(R.string.text_bookmarks_cleared), ShadowToast.getTextOfLatestToast())
        assertNull(dialog("BookmarksDialog"))
        // With no bookmarks left, the bookmarks item is hidden.
        assertFalse(item(R.id.action_bookmarks).isVisible)
    }

    @Test
    fun `bookmarks json is read on start and written on stop`() {
        // One saved book: phys.pdf at page 4, with a bookmark on page 2.
        File(app.filesDir, "bookmarks.json").writeText(
            """[{"fileName":"phys.pdf","page":4,"bookmarks":[{"title":"Страница 2","page":2}]}]""")
        // openBook's default contents is "null", so only the saved page and bookmarks shape the
        // view.
        openBook()
        // The saved page 4 is restored on opening.
        assertEquals(4, pdfView.currentPage)
        // The bookmark read from the file makes the item visible at once.
        assertTrue(item(R.id.action_bookmarks).isVisible)
        bookmark(6)
        // Stopping the activity writes bookmarks.json. The saved page is the current one, 6,
        // reached while adding the new bookmark.
        controller.pause().stop()
        // Read back with the activity's own Gson into Book records; single() requires exactly one
        // book in the file.
        val book = activity.gson.fromJson(File(app.filesDir, "bookmarks.json").readText(), Array<Book>::class.java).single()
        assertEquals(6, book.page)
        // Both bookmarks are kept: 2 from the file, then 6.
        assertEquals(listOf(2, 6), book.bookmarks.map { it.page })
    }

    @Test
    fun `a corrupt bookmarks json is deleted on start`() {
        // JSON that does not parse must not block startup; the file is deleted instead.
        val json = File(app.filesDir, "bookmarks.json").apply { writeText("{corrupt") }
        launch()
        assertFalse(json.exists())
    }

    @Test
    fun `contents dialog indents by level and jumps`() {
        // Levels 0 to 3. Levels 0 and 1 have no indent, and each level above 1 adds 16 dp, so
        // level 3 gives (3 - 1) * 16 = 32 dp.
        openBook("""[{"title":"I","page":1,"level":0},{"title":"1","page":2,"level":1},""" +
            """{"title":"1.1","page":3,"level":2},{"title":"1.1.1","page":9,"level":3}]""")
        assertTrue(item(R.id.action_contents).isVisible)
        click(R.id.action_contents)
        val listView = dialog("ContentsDialog")!!.requireView().findViewById<ListView>(R.id.listView)
        val rows = (0 until 4).map { listView.adapter.getView(it, null, listView) }
        // Margins are in pixels, so the expected dp values are scaled by density and rounded.
        val d = app.resources.displayMetrics.density
        assertEquals(listOf(0, 0, (16 * d).roundToInt(), (32 * d).roundToInt()), rows.map {
            (it.findViewById<TextView>(R.id.textView).layoutParams as LinearLayout.LayoutParams).leftMargin })
        // Tapping 1.1.1 jumps to its page 9 and dismisses the dialog.
        rows[3].performClick()
        idle()
        assertEquals(9, pdfView.currentPage)
        assertNull(dialog("ContentsDialog"))
    }

    @Test
    fun `go to page requires a number and jumps to it`() {
        openBook()
        click(R.id.action_gotopage)
        val alert = dialog("GoToPageDialog")!!.dialog as AlertDialog
        val layout = alert.findViewById<TextInputLayout>(R.id.pageInputLayout)!!
        // An empty field gives error_required, and the dialog stays open.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(str(R.string.error_required), layout.error)
        assertTrue(alert.isShowing)
        // A page number this large is rejected with error_invalid_page, and the dialog stays open.
        layout.editText!!.setText("99999999999")
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(str(R.string.error_invalid_page), layout.error)
        assertTrue(alert.isShowing)
        // Typing clears the error at once, before the button is pressed again.
        layout.editText!!.setText("12")
        assertNull(layout.error)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Page 12 is reached, and the dialog is gone.
        assertEquals(12, pdfView.currentPage)
        assertNull(dialog("GoToPageDialog"))
    }

    @Test
    fun `fullscreen hides and shows the bars`() {
        openBook()
        val decor = activity.window.decorView
        click(R.id.action_fullscreen)
        // Fullscreen sets the flag on the decor view. The change is then dispatched by hand so
        // that the app's listener reacts to it.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.systemUiVisibility)
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(str(R.string.action_fullscreen_exit), item(R.id.action_fullscreen).title)
        // A tap on the page asks to leave fullscreen.
        pdfView.performClick()
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.systemUiVisibility)
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE)
        // Idles 1000 ms of looper time before checking that the action bar is back.
        idle(1000)
        assertTrue(activity.supportActionBar!!.isShowing)
        assertEquals(str(R.string.action_fullscreen), item(R.id.action_fullscreen).title)
        // Switching to landscape while reading brings fullscreen back.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(app.resources.configuration)
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.systemUiVisibility)
        back()
        // Reads the decor view's private listener holder by reflection to check that closing the
        // book cleared its system-UI listener.
        val listeners = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(decor)
        assertNull("the closed book's listener", listeners.javaClass
            .getDeclaredField("mOnSystemUiVisibilityChangeListener").apply { isAccessible = true }.get(listeners))
    }
}
