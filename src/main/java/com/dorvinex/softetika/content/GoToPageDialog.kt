/*
 * Shows a one-field dialog that asks for a page number and returns the parsed number through the
 * fragment result API. onCreateDialog inflates the binding and builds an alert around it.
 * onCreateView hands back that same root, and onViewCreated rebinds it and clears the error once
 * the user types. onResume replaces the OK button's handler so that bad input shows an error
 * instead of closing the dialog. A valid Int is posted under TAG, and then the dialog dismisses.
 */
package com.dorvinex.softetika.content

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dorvinex.softetika.R
import com.dorvinex.softetika.databinding.DialogGotopageBinding
import com.dorvinex.softetika.utils.afterTextChanged

class GoToPageDialog : DialogFragment() {

    private var _binding: DialogGotopageBinding? = null
    /**
     * Throws if used before onCreateDialog sets _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            _binding = DialogGotopageBinding.inflate(it.layoutInflater)

            val builder = MaterialAlertDialogBuilder(
                it,
                R.style.ThemeOverlay_App_MaterialAlertDialog_MinWidth
            )

            builder.setView(binding.root)
            // The null listener only adds the button; its real handling is installed in onResume.
            builder.setPositiveButton(R.string.action_ok, null)
            builder.setNegativeButton(R.string.action_cancel, null)

            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Relies on onCreateDialog having already inflated _binding; if it hasn't, this getter
        // throws.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = DialogGotopageBinding.bind(view)

        binding.run {
            pageEditText.afterTextChanged {
                // Blank edits keep the error showing; it is cleared only once non-blank text
                // appears.
                if (pageInputLayout.isErrorEnabled && it.isNotBlank()) {
                    pageInputLayout.isErrorEnabled = false
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The cast holds because onCreateDialog returns the builder's AlertDialog.
        with(dialog as AlertDialog) {
            // Replaces the default handler so the dialog stays open on invalid input
            getButton(Dialog.BUTTON_POSITIVE).setOnClickListener {
                val text = binding.pageEditText.text
                // Null for a number too long for an Int.
                val page = text?.toString()?.toIntOrNull()
                // Blank text such as "  " gives the required error; "12a" or "99999999999" gives
                // the invalid-page error; "-3" parses and is accepted.
                if (text.isNullOrBlank()) {
                    binding.pageInputLayout.error = getString(R.string.error_required)
                } else if (page == null) {
                    binding.pageInputLayout.error = getString(R.string.error_invalid_page)
                } else {
                    // The result is keyed by TAG and read under ContentFragment.PAGE_ID by
                    // whoever listens for it.
                    setFragmentResult(TAG, bundleOf(ContentFragment.PAGE_ID to page))
                    // The label picks the fragment's dismiss rather than the dismiss of the
                    // AlertDialog receiver from with.
                    this@GoToPageDialog.dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the view hierarchy go once the view is destroyed.
        _binding = null
    }

    companion object {
        const val TAG = "GoToPageDialog"
    }
}
