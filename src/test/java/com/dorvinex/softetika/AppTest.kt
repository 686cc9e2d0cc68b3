/*
 * The base class for the Robolectric tests. It starts the real App and MainActivity and runs a
 * MockWebServer that answers by path from the replies map. It also offers helpers to write the
 * book list, serve byte bodies, advance the main looper, wait for conditions, and work menus,
 * lists and swipes. pickPort chooses the port once per class and stores the base URL in a system
 * property before any App is built, and startServer binds that same port for every test.
 * stopServer shuts the server down and resets PlayStoreStandIn and AdsStandIn so no test leaks
 * state into the next.
 */
package com.dorvinex.softetika

import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.PlayStoreStandIn
import com.dorvinex.softetika.books.BooksFragment
import com.google.android.gms.ads.AdsStandIn
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as Android does (App from the manifest, then MainActivity) with a local server
 * for the books and the purchase check.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * A getter, so each access returns the application Robolectric created for the current test.
     */
    val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * JUnit builds a new test instance per test, so each test gets its own server, started in
     * startServer and shut down in stopServer.
     */
    val server = MockWebServer()
    /** Replies by request path; a path with no reply gets 404. */
    val replies = mutableMapOf<String, MockResponse>()
    /**
     * Set by launch(). Reading activity before launch throws UninitializedPropertyAccessException.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    companion object {
        /** Points the purchase server at a free local port before the class's first App starts. */
        @JvmStatic
        @BeforeClass
        fun pickPort() {
            // Port 0 lets the OS pick a free port. The socket is closed straight away so the
            // server can bind that port later.
            val port = ServerSocket(0).use { it.localPort }
            // Retrofit base URLs must end in a slash. Requests then arrive under /app/api/, as
            // with BillingTest's /app/api/v1/purchases.
            System.setProperty(Webservice.BASE_URL_PROPERTY, "http://127.0.0.1:$port/app/api/")
        }
    }

    @Before
    fun startServer() {
        // Matching uses the encoded path only, so query parameters never affect which reply is
        // chosen. Changing replies mid-test takes effect at the next request.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                replies[request.requestUrl!!.encodedPath] ?: MockResponse().setResponseCode(404)
        }
        // The port chosen in pickPort is read back from the property, so the server listens where
        // the app will connect.
        server.start(System.getProperty(Webservice.BASE_URL_PROPERTY)!!.toHttpUrl().port)
    }

    @After
    fun stopServer() {
        server.shutdown()
        PlayStoreStandIn.reset()
        AdsStandIn.loadError = null
    }

    /**
     * Every book file is served under /books/, and that path is also the key tests use in replies.
     */
    fun url(fileName: String) = server.url("/books/$fileName").toString()

    /** Writes the book list the app reads first: (title, file name) pairs served here. */
    fun writeList(vararg books: Pair<String, String>, contents: String = "null") {
        val items = books.joinToString(",") { (title, fileName) ->
            """{"title":"$title","uri":"${url(fileName)}","browse":false,"contents":$contents}"""
        }
        // Written into filesDir before launch, where the app reads list.json.
        File(app.filesDir, "list.json").writeText("[$items]")
    }

    /**
     * A body of size bytes all equal to 'p', 10000 by default. Only its length matters to the
     * download checks.
     */
    fun pdf(size: Int = 10000) = MockResponse().setBody(okio.Buffer().write(ByteArray(size) { 'p'.code.toByte() }))

    fun launch(): MainActivity {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return activity
    }

    /**
     * Advances the main looper's clock by millis (20 by default) and runs every task due by then,
     * delayed posts included.
     */
    fun idle(millis: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Polls up to 500 times. Each round idles 20 ms of looper time, then sleeps 10 ms of real time
     * so background threads can post back, giving roughly 5 s before it fails.
     */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Reads MainActivity's private menu field by reflection. If the menu has not been created yet,
     * the field is null and the cast throws.
     */
    val menu: Menu get() = MainActivity::class.java.getDeclaredField("menu").let {
        it.isAccessible = true
        it.get(activity) as Menu
    }

    fun item(id: Int): MenuItem = menu.findItem(id)

    fun click(id: Int) {
        // Robolectric delivers the click to the activity's onOptionsItemSelected; idling
        // afterwards lets any work posted by the click run.
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    /**
     * Found by the tag "BooksFragment"; the cast throws if that fragment is not added.
     */
    fun listFragment() = activity.supportFragmentManager.findFragmentByTag("BooksFragment") as BooksFragment

    val listView: ListView get() = listFragment().requireView() as ListView

    /** Row [position] of a dialog's list, laid out as the window would. */
    fun row(recycler: RecyclerView, position: Int): View {
        // Measures and lays out at exactly 1000 x 2000 px so the recycler binds its rows. A row
        // below that height has no holder, and the !! fails.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1000, 2000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Swipes row [position] away, as ItemTouchHelper reports a finished swipe. */
    fun swipe(recycler: RecyclerView, position: Int) {
        val holder = recycler.getChildViewHolder(row(recycler, position))
        // ItemTouchHelper attaches itself to the RecyclerView as an item decoration, which is how
        // it is found here; single() requires exactly one.
        val helper = (0 until recycler.itemDecorationCount).map { recycler.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        // The callback sits in the private mCallback field. Calling its onSwiped directly reports
        // a finished swipe without simulating a drag.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(holder, ItemTouchHelper.LEFT)
        idle()
    }

    /** Taps row [position] of the book list. */
    fun tapBook(position: Int) {
        // A freshly built row is clicked directly rather than through ListView.performItemClick,
        // so the row's own click listener handles the tap.
        listView.adapter.getView(position, null, listView).performClick()
        idle()
    }

    /**
     * In Kotlin, infix and binds tighter than !=, so this tests whether the DISPLAY_HOME_AS_UP bit
     * is set, meaning the up arrow shows.
     */
    val homeAsUp get() = activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0
}
