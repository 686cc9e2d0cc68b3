/*
 * Shows one book's PDF in a PDF view and adds menu actions for bookmarks, contents, go-to-page and
 * fullscreen. The BookItem arrives as Gson JSON in the arguments or saved state. The host, which
 * must implement ContentFragmentListener, is told when the view exists. setBook must run before
 * loadPDF, saveCurrentPage or any bookmark action, since they all read the lateinit book. The
 * bookmarks, contents and go-to-page dialogs report back through fragment results keyed by their
 * TAG, carrying the target page under PAGE_ID. Fullscreen state changes only through the system UI
 * visibility listener that loadPDF installs.
 */
package com.dorvinex.softetika.content

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import com.google.gson.Gson
import com.dorvinex.softetika.BuildConfig
import com.dorvinex.softetika.R
import com.dorvinex.softetika.ads.AdsManager
import com.dorvinex.softetika.billing.BillingManager
import com.dorvinex.softetika.bookmarks.Book
import com.dorvinex.softetika.bookmarks.Bookmark
import com.dorvinex.softetika.bookmarks.BookmarksDialog
import com.dorvinex.softetika.books.BookItem
import com.dorvinex.softetika.contents.ContentsDialog
import com.dorvinex.softetika.contents.ContentsItem
import com.dorvinex.softetika.databinding.FragmentContentBinding
import com.dorvinex.softetika.utils.toast
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject

@AndroidEntryPoint
class ContentFragment : Hilt_ContentFragment() {

    companion object {
        private const val ARG_BOOK_ITEM = "book_item"
        /**
         * Bundle key that every dialog result listener below reads to pick the page to jump to.
         */
        const val PAGE_ID = "page_id"
        const val TAG = "ContentFragment"

        /**
         * Takes the BookItem already serialized to JSON, which onCreate decodes again with Gson.
         */
        fun newInstance(bookItem: String): ContentFragment {
            return ContentFragment().apply {
                arguments = bundleOf(ARG_BOOK_ITEM to bookItem)
            }
        }
    }

    private var _binding: FragmentContentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var adsManager: AdsManager

    private lateinit var book: Book

    @Inject
    lateinit var billingManager: BillingManager
    private lateinit var bookItem: BookItem
    private var contents: List<ContentsItem>? = null

    @Inject
    lateinit var gson: Gson
    /**
     * Mirrors the window's system UI state and decides the title and icon of the fullscreen item.
     */
    private var isFullScreenEnabled = false
    private var listener: ContentFragmentListener? = null
    private var menu: Menu? = null
    /**
     * Becomes true only in loadPDF, and gates the menu items in onPrepareOptionsMenu and page
     * saving in saveCurrentPage.
     */
    private var pdfLoaded = false

    /**
     * The app bar is shown exactly when fullscreen is off, and the menu item is relabelled to
     * match.
     */
    private fun setFullScreenEnabled(value: Boolean) {
        isFullScreenEnabled = value
        toggleAppBarVisibility(!value)
        prepareFullscreenMenuItem()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ContentFragmentListener) {
            listener = context
        } else {
            // Failing at attach time guarantees the listener!! in onViewCreated never sees null.
            throw RuntimeException("$context must implement ContentFragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Saved state is checked first; onSaveInstanceState writes the same key, so a restored
        // fragment decodes it the same way as a new one.
        val args = savedInstanceState ?: arguments
        args?.apply {
            gson.fromJson(getString(ARG_BOOK_ITEM), BookItem::class.java).run {
                bookItem = this
                this@ContentFragment.contents = this.contents
            }
        }

        // A bookmarks result either jumps to a page or, when CLEAR is present, rechecks whether
        // the bookmarks item should stay visible.
        setFragmentResultListener(BookmarksDialog.TAG) { _: String, bundle: Bundle ->
            if (bundle.containsKey(PAGE_ID)) {
                binding.pdfView.jumpTo(bundle.getInt(PAGE_ID))
            } else if (bundle.containsKey(BookmarksDialog.CLEAR)) {
                prepareBookmarksMenuItem()
            }
        }

        setFragmentResultListener(ContentsDialog.TAG) { _: String, bundle: Bundle ->
            if (bundle.containsKey(PAGE_ID)) {
                binding.pdfView.jumpTo(bundle.getInt(PAGE_ID))
            }
        }

        setFragmentResultListener(GoToPageDialog.TAG) { _: String, bundle: Bundle ->
            if (bundle.containsKey(PAGE_ID)) {
                binding.pdfView.jumpTo(bundle.getInt(PAGE_ID))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentContentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hands the decoded BookItem to the host once the binding, which loadPDF needs, exists.
        listener!!.onContentFragmentLoaded(this, bookItem)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        this.menu = menu
        // Before loadPDF runs, the items keep the visibility from the menu resource. Afterwards
        // each menu rebuild shows them again.
        if (pdfLoaded) {
            showMenuItems()
        }
        super.onPrepareOptionsMenu(menu)
    }

    private fun showMenuItems() {
        this.menu?.let { menu ->
            menu.findItem(R.id.action_gotopage)?.isVisible = true
            menu.findItem(R.id.action_bookmark)?.isVisible = true

            prepareBookmarksMenuItem()

            // The contents action appears only when the BookItem carries at least one
            // ContentsItem.
            if (!contents.isNullOrEmpty()) {
                menu.findItem(R.id.action_contents)?.isVisible = true
            }

            menu.findItem(R.id.action_fullscreen)?.isVisible = true

            prepareFullscreenMenuItem()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Landscape hides the status bar and portrait shows it. Once loadPDF's listener is set,
        // this also flips the fullscreen state.
        toggleStatusBarVisibility(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)
    }

    private fun toggleStatusBarVisibility(show: Boolean) {
        activity?.window?.decorView?.let {
            // Assigning the whole flag word replaces any earlier flags, and SYSTEM_UI_FLAG_VISIBLE
            // (0) clears them all.
            it.systemUiVisibility = if (show) {
                View.SYSTEM_UI_FLAG_VISIBLE
            } else {
                View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }
    }

    private fun toggleAppBarVisibility(show: Boolean) {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            if (show) show() else hide()
        }
    }

    private fun prepareFullscreenMenuItem() {
        this.menu?.findItem(R.id.action_fullscreen)?.let { menuItem ->
            if (isFullScreenEnabled) {
                menuItem.title = getString(R.string.action_fullscreen_exit)
                menuItem.icon = AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.ic_fullscreen_exit_24
                )
            } else {
                menuItem.title = getString(R.string.action_fullscreen)
                menuItem.icon = AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.ic_fullscreen_24
                )
            }
        }
    }

    private fun prepareBookmarksMenuItem() {
        // An empty bookmark list hides the bookmarks action.
        menu?.findItem(R.id.action_bookmarks)?.isVisible = book.bookmarks.isNotEmpty()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                requireActivity().onBackPressed()
            }
            R.id.action_bookmark -> {
                val currentPage = binding.pdfView.currentPage
                // The title is the prefix string formatted with the current page, so page 12 gives
                // the prefix text with 12 filled in.
                val bookmark = Bookmark(
                    getString(R.string.text_bookmark_prefix, currentPage), currentPage
                )
                // Mutates the Book's own list, so any other holder of the same Book object sees
                // the new bookmark.
                book.bookmarks.add(bookmark)
                requireContext().toast(getString(R.string.text_bookmark_added, bookmark.title))

                prepareBookmarksMenuItem()
            }
            R.id.action_bookmarks -> {
                // The current bookmark list is passed to the dialog as a JSON string.
                BookmarksDialog
                    .newInstance(gson.toJson(book.bookmarks))
                    .show(requireActivity().supportFragmentManager, BookmarksDialog.TAG)
            }
            R.id.action_contents -> {
                ContentsDialog
                    .newInstance(gson.toJson(contents))
                    .show(requireActivity().supportFragmentManager, ContentsDialog.TAG)
            }
            R.id.action_fullscreen -> {
                // When not fullscreen, show is false, so the flag becomes FULLSCREEN. The listener
                // then sees a non-visible value and calls setFullScreenEnabled(true). When
                // fullscreen, the reverse happens.
                toggleStatusBarVisibility(isFullScreenEnabled)
            }
            R.id.action_gotopage -> {
                GoToPageDialog().show(requireActivity().supportFragmentManager, GoToPageDialog.TAG)
            }
        }

        // Handled items are still passed to super, and its result is returned.
        return super.onOptionsItemSelected(item)
    }

    fun loadPDF() {
        // The PDF is read from the app's internal files directory and opens at the saved
        // book.page.
        val file = File(requireContext().filesDir, book.fileName)
        binding.pdfView.fromFile(file)
            .defaultPage(book.page)
            .load()

        showMenuItems()

        pdfLoaded = true

        // Observed with the fragment as lifecycle owner. While isBillingFlow is true, system UI
        // changes no longer update the fullscreen state.
        billingManager.isBillingFlow.observe(this) {
            activity?.window?.decorView?.let { decorView ->
                if (!it) {
                    // Any system UI flag set means the fullscreen mode is active
                    decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                        setFullScreenEnabled(visibility != View.SYSTEM_UI_FLAG_VISIBLE)
                    }
                } else {
                    decorView.setOnSystemUiVisibilityChangeListener(null)
                }
            }
        }
        // Tapping the page toggles fullscreen the same way the menu action does.
        binding.pdfView.setOnClickListener {
            toggleStatusBarVisibility(isFullScreenEnabled)
        }

        // The interstitial is requested only in FULL_PRODUCT builds, after each PDF load.
        if (BuildConfig.FULL_PRODUCT) {
            adsManager.showInterstitialAd()
        }
    }

    fun setBook(book: Book) {
        this.book = book
    }

    fun setBookmarks(bookmarks: MutableList<Bookmark>) {
        // Replaces the whole list on the current book, so setBook must already have run.
        book.bookmarks = bookmarks
    }

    fun saveCurrentPage() {
        // Before a load the view has no meaningful page, so book.page keeps its earlier value.
        if (pdfLoaded) {
            book.page = binding.pdfView.currentPage
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only the BookItem is kept. The book and bookmarks must be supplied again after
        // recreation.
        outState.putString(ARG_BOOK_ITEM, gson.toJson(bookItem))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The window outlives this view: the listener that loadPDF set goes with it.
        activity?.window?.decorView?.setOnSystemUiVisibilityChangeListener(null)
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The host activity implements this and receives the fragment and its BookItem from
     * onViewCreated.
     */
    interface ContentFragmentListener {
        fun onContentFragmentLoaded(contentFragment: ContentFragment, bookItem: BookItem)
    }
}
