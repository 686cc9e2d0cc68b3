/*
 * Hosts a book list and a reader in one frame, fetching a book's file into app storage before
 * reading when it is not there yet. onCreate adds BooksFragment; a list click either opens a store
 * page or swaps in a ContentFragment, which calls back onContentFragmentLoaded. That callback
 * either calls loadPDF at once or starts the download coroutine, which calls loadPDF when it
 * succeeds. contentFragment and downloadJob are shared between these callbacks and onBackPressed.
 * The progress bar's visibility also decides which of the two ad views is shown.
 */
package com.dorvinex.softetika

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.google.gson.Gson
import com.dorvinex.softetika.ads.AdsManager
import com.dorvinex.softetika.bookmarks.Bookmark
import com.dorvinex.softetika.bookmarks.BookmarksDialog
import com.dorvinex.softetika.bookmarks.BookmarksManager
import com.dorvinex.softetika.books.BookItem
import com.dorvinex.softetika.books.BooksFragment
import com.dorvinex.softetika.content.ContentFragment
import com.dorvinex.softetika.databinding.ActivityMainBinding
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import ru.gildor.coroutines.okhttp.await

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), BooksFragment.BooksFragmentListener,
    BookmarksDialog.BookmarksDialogListener, ContentFragment.ContentFragmentListener, CoroutineScope {

    @Inject lateinit var adsManager: AdsManager
    @Inject lateinit var bookmarksManager: BookmarksManager
    @Inject lateinit var gson: Gson
    @Inject lateinit var mainRepository: MainRepository

    lateinit var binding: ActivityMainBinding
    lateinit var client: OkHttpClient

    /**
     * Non-null only while a reader is on screen, which is how onBackPressed tells the reader apart
     * from the list.
     */
    private var contentFragment: ContentFragment? = null
    /**
     * Kept so that onBackPressed can cancel a running download and wait for it to finish.
     */
    private var downloadJob: Job? = null
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others. The Main
     * dispatcher lets the coroutines touch views directly. onDestroy cancels this job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    /**
     * Stays null until onCreateOptionsMenu runs, so prepareAdsMenuItem must tolerate a missing
     * menu when the ads observer fires early.
     */
    private var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        checkVersion()
        toggleProgressElements(false)
        // Only on a fresh start, because on recreation the fragment manager restores the fragments
        // itself.
        if (savedInstanceState == null) { supportFragmentManager.beginTransaction().add(
            R.id.contentFrame, BooksFragment(), BooksFragment.TAG).commit()
        }
        binding.adView.loadAd(adsManager.adRequest)
        binding.adView2.loadAd(adsManager.adRequest)
        // Each change to the ads flag recomputes both the remove-ads menu item and the ad views.
        adsManager.isAdsEnabled.observe(this) {
            prepareAdsMenuItem()
            toggleAdsElements()
        }
    }

    /**
     * On API 28 and later the long version code is cut down to an Int. Older releases use the
     * deprecated int field. The return value of getAndUpdateVersionCode is discarded.
     */
    private fun checkVersion() = mainRepository.getAndUpdateVersionCode(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
        } else {
            packageManager.getPackageInfo(packageName, 0).versionCode
        })

    // BooksFragmentListener

    override fun onListItemClick(bookItem: BookItem) {
        // For browse items the uri holds a package id. The market: scheme is tried first, and the
        // web store URL is used if no activity handles it.
        if (bookItem.browse) {
            val uri = bookItem.uri
            try { startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$uri")))
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$uri")))
            }
        } else {
            // The item reaches the fragment as JSON. addToBackStack makes Back return to the list.
            val serializedBookItem = gson.toJson(bookItem)
            contentFragment = ContentFragment.newInstance(serializedBookItem).also {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.contentFrame, it, ContentFragment.TAG)
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    // ContentFragmentListener implementation

    override fun onContentFragmentLoaded(
        contentFragment: ContentFragment,
        bookItem: BookItem
    ) {
        this.contentFragment = contentFragment
        // The book record from bookmarksManager.addBook is keyed by file name and handed to the
        // fragment.
        contentFragment.setBook(bookmarksManager.addBook(bookItem.fileName))

        supportActionBar?.run {
            title = bookItem.title
            setDisplayHomeAsUpEnabled(true)
        }

        /*
        A downloaded file that was deleted on error is considered the same as
        a non-existent file case.
        */
        if (File(filesDir, bookItem.fileName).exists()) {
            contentFragment.loadPDF()
        } else {
            // The Job is stored so that Back can cancel it.
            downloadJob = download(bookItem.uri, bookItem.fileName)
        }
    }

    // BookmarksDialogListener implementation

    override fun onBookmarksDialogLoaded(bookmarks: MutableList<Bookmark>) {
        contentFragment?.setBookmarks(bookmarks)
    }

    /**
     * The ads are refreshed here because toggleAdsElements reads the progress bar visibility set
     * just above.
     */
    private fun toggleProgressElements(visible: Boolean) {
        binding.textView.visibility = if (visible) View.VISIBLE else View.GONE
        binding.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
        toggleAdsElements()
    }

    private fun toggleAdsElements() {
        val adsEnabled = adsManager.getAdsEnabled()
        // A visible progress bar is the only sign that a download is running.
        val downloadInProgress = binding.progressBar.visibility == View.VISIBLE
        // In the full build, adView follows the ads flag alone and adView2 appears as well during
        // a download. Otherwise, during a download adView is hidden and adView2 shows in its
        // place.
        if (BuildConfig.FULL_PRODUCT) {
            binding.adView.visibility = if (adsEnabled)
                View.VISIBLE else View.GONE
            binding.adView2.visibility = if (adsEnabled && downloadInProgress)
                View.VISIBLE else View.GONE
        } else {
            binding.adView.visibility = if (adsEnabled && !downloadInProgress)
                View.VISIBLE else View.GONE
            binding.adView2.visibility = if (adsEnabled && downloadInProgress)
                View.VISIBLE else View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        this.menu = menu
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        prepareAdsMenuItem()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun prepareAdsMenuItem() {
        val removeAdsItem = menu?.findItem(R.id.action_remove_ads)
        // The remove-ads action shows only while ads are enabled.
        removeAdsItem?.isVisible = adsManager.getAdsEnabled()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_remove_ads -> adsManager.showRewardDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // This runs in a coroutine because cancelAndJoin suspends. super.onBackPressed runs only
        // after the download coroutine has finished, including its catch block deleting the
        // partial file.
        launch {
            if (contentFragment == null) {
                super.onBackPressed()
                return@launch
            }
            if (downloadJob?.isActive == true) downloadJob?.cancelAndJoin() else
                contentFragment?.saveCurrentPage()
            toggleProgressElements(false)
            supportActionBar?.run {
                setTitle(R.string.app_name)
                setDisplayHomeAsUpEnabled(false)
            }
            contentFragment = null
            super.onBackPressed()
        }
    }

    override fun onStop() {
        // The page and bookmarks are saved before the activity stops.
        contentFragment?.saveCurrentPage()
        bookmarksManager.save()
        super.onStop()
    }

    override fun onDestroy() {
        // Cancelling the parent job also cancels any running download.
        coroutineContext[Job]!!.cancel()
        super.onDestroy()
    }

    /**
     * The download runs on Main and moves the network and file work to IO. It reports through the
     * text view and the progress bar and ends by calling loadPDF on the current fragment.
     */
    private fun download(uri: String, fileName: String): Job = launch {
        binding.textView.text = getString(R.string.text_connecting)
        binding.progressBar.isIndeterminate = true
        toggleProgressElements(true)

        // The client is built once on the first download and reused after that.
        if (!::client.isInitialized) {
            client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }
        val request = Request.Builder()
            .url(uri)
            .build()
        var response: Response? = null
        try {
            response = withContext(Dispatchers.IO) {
                client.newCall(request).await()
            }
            // A response outside the 2xx range throws, so the catch block deletes the target file
            // and shows the error text.
            if (!response.isSuccessful) throw Exception("${response.code}: ${response.message}")
            val body = response.body
            val contentLength = body.contentLength()
            // With an unknown length (-1) the bar stays indeterminate and the text shows the
            // megabytes read so far.
            if (contentLength == -1L) {
                binding.textView.text = getString(R.string.text_downloading_indeterminate,
                    bytesToMBytes(0))
            } else {
                // Content length is known, so progress can be shown
                binding.progressBar.isIndeterminate = false
            }
            // The body is copied in 4096-byte chunks, switching to Main after each chunk to update
            // the UI.
            withContext(Dispatchers.IO) { body.byteStream().use { inputStream ->
                openFileOutput(fileName, Context.MODE_PRIVATE).use {
                    var bytesRead = 0L
                    var count: Int
                    val data = ByteArray(4096)
                    while (inputStream.read(data).also { count = it }  != -1) {
                        it.write(data, 0, count)
                        bytesRead += count
                        // For example, 500,000 bytes read of 2,000,000 gives 25. With an unknown
                        // length the division by -1 makes the value negative, and it is not shown
                        // in that case.
                        val progress = ((bytesRead.toFloat() / contentLength) * 100).roundToInt()
                        withContext(Dispatchers.Main) {
                            if (contentLength == -1L) {
                                binding.textView.text = getString(
                                    R.string.text_downloading_indeterminate, bytesToMBytes(bytesRead))
                            } else {
                                binding.progressBar.progress = progress
                                binding.textView.text = getString(R.string.text_downloading,
                                    progress, bytesToMBytes(bytesRead), bytesToMBytes(contentLength))
                            }
                        }
                    }
                }
            } }
            // The progress UI is hidden before the fragment is asked to load the file.
            toggleProgressElements(false)
            contentFragment?.loadPDF()
        } catch (e: Exception) {
            // Any failure, cancellation included, removes the partial file, so opening the book
            // again starts a fresh download.
            deleteFile(fileName)
            if (e !is CancellationException) {
                // The error text is shown only for real failures. A cancellation already came from
                // Back, which resets the UI itself.
                if (binding.progressBar.isIndeterminate) binding.progressBar.isIndeterminate = false
                binding.progressBar.progress = 0
                binding.textView.text = getString(R.string.error_download_file)
            }
        } finally {
            // The response is closed on every path, even when the body was never read.
            response?.close()
        }
    }

    /**
     * Both divisions are by 1024, so 1,572,864 bytes gives 1.5.
     */
    fun bytesToMBytes(bytes: Long) = bytes / 1024f / 1024f

}
