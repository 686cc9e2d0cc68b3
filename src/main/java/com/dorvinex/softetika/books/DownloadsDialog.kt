/*
 * Shows a dialog listing downloads, where the user can open one, swipe one away, or clear them
 * all, and reports each action to the parent fragment. The list arrives as a JSON string in the
 * arguments and is parsed with the injected Gson in onCreateDialog. It is written back to the
 * saved state in onSaveInstanceState. onCreateView relies on onCreateDialog having run first,
 * because that is where the binding and the list are created. The binding lives until
 * onDestroyView, and the listener lives from onAttach to onDetach.
 */
package com.dorvinex.softetika.books

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvinex.softetika.R
import com.dorvinex.softetika.databinding.DialogDownloadsBinding
import com.dorvinex.softetika.utils.SwipeToDeleteCallback
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DownloadsDialog : Hilt_DownloadsDialog() {
    interface DownloadsDialogListener {
        fun onDownloadClick(download: Download)
        fun onDownloadDeleted(download: Download)
        fun onDownloadsCleared()
    }

    private var _binding: DialogDownloadsBinding? = null
    private val binding get() = _binding!!
    private lateinit var downloads: MutableList<Download>
    private lateinit var adapter: DownloadsAdapter

    @Inject
    lateinit var gson: Gson

    private var listener: DownloadsDialogListener? = null
    /**
     * The host must be a parent fragment that implements the listener interface; a failed cast
     * becomes a RuntimeException naming the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = parentFragment as DownloadsDialogListener
        } catch (e: ClassCastException) {
            throw RuntimeException("$context must implement DownloadsDialogListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = activity?.let {
            _binding = DialogDownloadsBinding.inflate(it.layoutInflater)
            // After the dialog is built, saved state is preferred over arguments, so a recreated
            // dialog shows the list as it was after swipe deletions rather than the original list.
            val alertDialog = MaterialAlertDialogBuilder(it).apply {
                setView(binding.root)
            }.create()

            (savedInstanceState ?: arguments)?.let { bundle ->
                downloads =
                    gson.fromJson(bundle.getString(ARG_DOWNLOADS), object : TypeToken<List<Download>>() {}.type)
            }
            alertDialog
        }
        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Tapping a row reports that download and then closes the dialog.
        adapter = DownloadsAdapter(downloads) {
            listener!!.onDownloadClick(it)
            dismiss()
        }

        binding.recycler.let { rv ->
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = adapter
            rv.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        }

        ItemTouchHelper(object : SwipeToDeleteCallback(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position is taken relative to this adapter, and it indexes both the list and
                // the adapter.
                val adapterPosition = viewHolder.bindingAdapterPosition
                // The download is read before the row is removed, so it can still be reported
                // afterwards.
                val download = downloads[adapterPosition]
                adapter.removeAt(adapterPosition)
                // Removing the last entry counts as clearing all downloads
                if (adapter.itemCount == 0) {
                    // In this case onDownloadDeleted is not called for the final item; the
                    // listener receives only the clear event.
                    listener!!.onDownloadsCleared()
                    dismiss()
                } else {
                    listener!!.onDownloadDeleted(download)
                }
            }
        }).attachToRecyclerView(binding.recycler)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.apply {
            setTitle(R.string.title_downloads)
            setNavigationOnClickListener { dismiss() }
            inflateMenu(R.menu.dialog_downloads_menu)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_clear -> {
                        // Clearing asks for confirmation first; cancelling leaves the list and the
                        // dialog unchanged.
                        MaterialAlertDialogBuilder(requireContext())
                            .setMessage(R.string.prompt_delete_files)
                            .setCancelable(true)
                            .setPositiveButton(R.string.action_yes) { _, _ ->
                                listener!!.onDownloadsCleared()
                                dismiss()
                            }
                            .setNegativeButton(R.string.action_cancel, null)
                            .create()
                            .show()
                    }
                }
                // Every menu click is reported as handled, including ids other than action_clear.
                true
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The list is stored under the same key as the arguments, so onCreateDialog can parse
        // either source in the same way.
        outState.putString(ARG_DOWNLOADS, gson.toJson(downloads))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is gone, so the binding is released; the binding getter throws if it is used
        // after this point.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        private const val ARG_DOWNLOADS = "downloads"
        const val TAG = "DownloadsDialog"
        /**
         * The string is expected to be a JSON array of Download objects.
         */
        fun newInstance(downloads: String) = DownloadsDialog().apply {
            arguments = bundleOf(ARG_DOWNLOADS to downloads)
        }
    }
}
