/*
 * Shows the contents entries, decoded from a JSON string, in a full-screen list and posts the
 * chosen page as a fragment result under TAG. newInstance puts the JSON in the arguments, and
 * onCreate parses it with the injected Gson, preferring saved state. onSaveInstanceState writes
 * the list back out under the same key, so it survives recreation. Picking a row sends its page
 * under ContentFragment.PAGE_ID and dismisses the dialog.
 */
package com.dorvinex.softetika.contents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvinex.softetika.R
import com.dorvinex.softetika.content.ContentFragment
import com.dorvinex.softetika.databinding.DialogContentsBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ContentsDialog : Hilt_ContentsDialog() {

    private var _binding: DialogContentsBinding? = null
    private val binding get() = _binding!!

    @Inject
    lateinit var gson: Gson
    /**
     * Must be set in onCreate before onViewCreated reads it; if neither bundle exists it stays
     * unset and that read throws.
     */
    private lateinit var contents: List<ContentsItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)

        // Saved state wins over arguments, so after recreation the list comes from what
        // onSaveInstanceState wrote.
        val source = savedInstanceState ?: arguments
        source?.run {
            // The anonymous TypeToken keeps the generic element type, so Gson builds ContentsItem
            // objects.
            contents = gson.fromJson(
                getString(ARG_CONTENTS),
                object : TypeToken<List<ContentsItem>>() {}.type
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DialogContentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding.toolbar) {
            setNavigationOnClickListener { dismiss() }
            setTitle(R.string.title_contents)
        }

        // The adapter's callback receives the tapped item's page.
        binding.listView.adapter = ContentsAdapter(requireContext(), contents) {
            setFragmentResult(TAG, bundleOf(ContentFragment.PAGE_ID to it))
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key as the arguments, so onCreate reads either bundle the same way.
        outState.putString(ARG_CONTENTS, gson.toJson(contents))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        const val TAG = "ContentsDialog"
        private const val ARG_CONTENTS = "contents"

        fun newInstance(contents: String) = ContentsDialog().apply {
            arguments = bundleOf(ARG_CONTENTS to contents)
        }
    }
}
