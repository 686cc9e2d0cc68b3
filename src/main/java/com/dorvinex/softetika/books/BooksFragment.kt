/*
 * Shows the list of books in a list view and marks which ones already have a PDF in internal
 * storage. When the view is created, prepareList copies a bundled JSON list from assets into
 * filesDir if it is absent. It then parses that file once with Gson into mList and gives each
 * non-browse item a fileName taken from the last segment of its URI. Each call rescans filesDir
 * for PDFs, sets every item's downloaded flag and refills the adapter with downloaded items first.
 * The downloads menu item appears only when PDFs exist, and choosing it opens DownloadsDialog.
 * That dialog's delete callbacks remove files and run prepareList again. Taps on books and
 * downloads go to the host context, which must implement BooksFragmentListener.
 */
package com.dorvinex.softetika.books

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvinex.softetika.R
import com.dorvinex.softetika.databinding.FragmentBooksBinding
import com.dorvinex.softetika.utils.toast
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class BooksFragment : Hilt_BooksFragment(), DownloadsDialog.DownloadsDialogListener, CoroutineScope {
    companion object {
        const val TAG = "BooksFragment"
        /**
         * The same name is used for the asset and for the copy in filesDir, so the copied file is
         * found under the asset's name.
         */
        const val listFileName = "list.json"
    }

    private var _binding: FragmentBooksBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private lateinit var adapter: BooksAdapter
    private var listener: BooksFragmentListener? = null
    @Inject lateinit var gson: Gson
    /**
     * Null means the list has not been parsed yet; once set it is reused, and later passes only
     * recompute the downloaded flags.
     */
    private var mList: List<BookItem>? = null
    /**
     * PDF names from the last scan of filesDir; while it is null, prepareOptionsMenu leaves the
     * menu alone.
     */
    private var files: Array<String>? = null
    private var menu: Menu? = null

    /**
     * With a SupervisorJob, a failed coroutine does not cancel its siblings or the scope itself.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        listener = context as? BooksFragmentListener
            ?: throw RuntimeException("$context must implement BooksFragmentListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The listener from onAttach must already be set here, or the non-null assertion throws.
        adapter = BooksAdapter(requireContext(), mutableListOf(), listener!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBooksBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.listView.adapter = adapter
        prepareList()
    }

    private fun prepareList() = launch {
        if (mList == null) {
            withContext(Dispatchers.IO) {
                val listFile = File(requireContext().filesDir, listFileName)
                // Copy the bundled book list into internal storage on first run
                if (!listFile.exists()) {
                    requireContext().openFileOutput(listFileName, Context.MODE_PRIVATE).use { stream ->
                        requireContext().assets.open(listFileName).use { input ->
                            input.copyTo(stream)
                        }
                    }
                }
                val json = listFile.inputStream().bufferedReader().use { it.readText() }
                mList = gson.fromJson(json, object : TypeToken<List<BookItem>>() {}.type)
                mList?.forEach {
                    // For example, a uri ending "/books/guide.pdf" gives "guide.pdf"; a uri with
                    // no slash is kept whole, because lastIndexOf returns -1.
                    if (!it.browse) it.fileName = it.uri.substring(it.uri.lastIndexOf('/') + 1)
                }
            }
        }

        // The match is case-sensitive, so a file named "a.PDF" does not count as downloaded.
        files = requireContext().filesDir.list { _, name -> name.matches(Regex("^.*\\.pdf$")) }
        mList?.forEach { book ->
            book.downloaded = files!!.contains(book.fileName)
        }

        // Downloaded books are listed first
        val downloaded = mList?.filter { it.downloaded } ?: emptyList()
        val notDownloaded = mList?.filter { !it.downloaded } ?: emptyList()
        // Each group keeps its original order from the JSON list.
        val list = downloaded.toMutableList().apply { addAll(notDownloaded) }
        adapter.clear()
        adapter.addAll(list)
        adapter.notifyDataSetChanged()

        // The menu may not exist yet, so the same check also runs from onPrepareOptionsMenu.
        prepareOptionsMenu()
    }

    override fun onDownloadClick(download: Download) {
        // Downloads are matched to books by file name; a download with no matching book is
        // ignored.
        val item = mList?.firstOrNull { it.fileName == download.fileName }
        if (item != null) listener!!.onListItemClick(item)
    }

    override fun onDownloadsCleared() {
        // Only the PDFs found by the last scan are deleted; prepareList then rescans and updates
        // the flags and the menu.
        files?.forEach { requireContext().deleteFile(it) }
        prepareList()
        requireContext().toast(getString(R.string.text_downloads_cleared))
    }

    override fun onDownloadDeleted(download: Download) {
        requireContext().deleteFile(download.fileName)
        prepareList()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        this.menu = menu
        prepareOptionsMenu()
        super.onPrepareOptionsMenu(menu)
    }

    private fun prepareOptionsMenu() {
        if (files != null) {
            val item = menu?.findItem(R.id.action_downloads)
            item?.isVisible = files!!.isNotEmpty()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_downloads -> {
                val list = mList?.mapNotNull {
                    if (it.downloaded) Download(it.title, it.fileName) else null
                }.orEmpty()
                // The downloaded items reach the dialog as a JSON string built with the same
                // injected Gson.
                DownloadsDialog.newInstance(gson.toJson(list))
                    .show(childFragmentManager, DownloadsDialog.TAG)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onDestroy() {
        // Cancels every coroutine started by prepareList.
        coroutineContext[Job]!!.cancel()
        super.onDestroy()
    }

    interface BooksFragmentListener {
        fun onListItemClick(bookItem: BookItem)
    }
}
