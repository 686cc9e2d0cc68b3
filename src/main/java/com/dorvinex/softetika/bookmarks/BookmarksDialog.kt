/*
 * Shows the bookmark list in a dialog and reports the user's choice as fragment results under TAG.
 * Bookmarks arrive as JSON in the arguments. onCreateDialog parses them and hands the list to the
 * host activity through BookmarksDialogListener, and the list is saved as JSON again when state is
 * saved. onCreateDialog must run before onCreateView, because it creates both the binding and the
 * list the adapter wraps. Picking a bookmark posts its page under PAGE_ID. Clearing the list, or
 * swiping away its last item, posts CLEAR and dismisses the dialog.
 */
package com.dorvinex.softetika.bookmarks

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvinex.softetika.R
import com.dorvinex.softetika.content.ContentFragment
import com.dorvinex.softetika.databinding.DialogBookmarksBinding
import com.dorvinex.softetika.utils.SwipeToDeleteCallback
import com.dorvinex.softetika.utils.toast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class BookmarksDialog : Hilt_BookmarksDialog() {

    internal lateinit var adapter: BookmarksAdapter
    private var _binding: DialogBookmarksBinding? = null
    private val binding get() = _binding!!
    private lateinit var bookmarks: MutableList<Bookmark>

    @Inject
    lateinit var gson: Gson
    private var listener: BookmarksDialogListener? = null

    /**
     * Fails at once if the host does not implement the listener, because onCreateDialog calls it
     * without a null check.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is BookmarksDialogListener) {
            throw RuntimeException("$context must implement BookmarksDialogListener")
        }
        listener = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        checkNotNull(activity) { "Activity cannot be null" }
        _binding = DialogBookmarksBinding.inflate(requireActivity().layoutInflater)

        val builder =
            MaterialAlertDialogBuilder(
                requireActivity(),
                R.style.ThemeOverlay_App_MaterialAlertDialog_MinWidth
            )
        builder.setView(binding.root)
        val dialog = builder.create()
        // Saved state is read before the arguments, so a recreated dialog shows the list as it was
        // after swipes, not the list it started with.
        val args = savedInstanceState ?: arguments
        args?.let {
            bookmarks = gson.fromJson(it.getString(ARG_BOOKMARKS), object : TypeToken<MutableList<Bookmark>>(){}.type)
        }
        // The host gets the same list instance the adapter later edits, so removals also show in
        // the host's reference.
        listener!!.onBookmarksDialogLoaded(bookmarks)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // A row click sends the page under ContentFragment.PAGE_ID to whoever listens for TAG,
        // then closes the dialog.
        adapter = BookmarksAdapter(bookmarks) { pageId ->
            setFragmentResult(TAG, bundleOf(ContentFragment.PAGE_ID to pageId))
            dismiss()
        }
        binding.recycler.layoutManager = LinearLayoutManager(context)
        binding.recycler.adapter = adapter
        binding.recycler.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        val callback: ItemTouchHelper.SimpleCallback = object : SwipeToDeleteCallback(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Removing through the adapter also shortens bookmarks, which is the list that is
                // saved and shared with the host. Swiping off the last item counts as a full
                // clear.
                adapter.removeAt(viewHolder.bindingAdapterPosition)
                if(adapter.itemCount == 0) onBookmarksCleared()
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(binding.recycler)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.apply {
            setTitle(R.string.title_bookmarks)
            setNavigationOnClickListener { dismiss() }
            inflateMenu(R.menu.dialog_bookmarks_menu)

            setOnMenuItemClickListener {
                when (it.itemId) {
                    // The shared list is emptied before the clear is reported, so the host's list
                    // is empty too.
                    R.id.action_clear -> {
                        adapter.clear()
                        onBookmarksCleared()
                    }
                }
                true
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Makes the dialog window wrap the list in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current list, which may be shorter after swipes, so that onCreateDialog can
        // restore it.
        outState.putString(ARG_BOOKMARKS, gson.toJson(bookmarks))
    }

    /**
     * Shows a toast, posts CLEAR as true under TAG, then dismisses. Both the menu clear and the
     * last swipe end here.
     */
    internal fun onBookmarksCleared() {
        toast(requireContext(), getString(R.string.text_bookmarks_cleared))
        setFragmentResult(TAG, bundleOf(CLEAR to true))
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept. binding must not be read after this
        // point.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface BookmarksDialogListener {
        fun onBookmarksDialogLoaded(bookmarks: MutableList<Bookmark>)
    }

    companion object {
        const val TAG = "BookmarksDialog"
        const val CLEAR = "clear"
        private const val ARG_BOOKMARKS = "bookmarks"

        /**
         * bookmarks must already be a JSON list of Bookmark objects, the form onCreateDialog
         * parses.
         */
        fun newInstance(
            bookmarks: String
        ): BookmarksDialog {
            return BookmarksDialog().apply {
                arguments = bundleOf(
                    ARG_BOOKMARKS to bookmarks
                )
            }
        }
    }
}
