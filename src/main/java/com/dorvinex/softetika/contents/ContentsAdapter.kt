/*
 * Feeds ContentsItem rows to a ListView, indents each title by its level and reports a tapped
 * row's page through clickListener. getView inflates contents_item only when no recycled view is
 * given, keeps a ViewHolder in the view's tag and binds each row through it.
 */
package com.dorvinex.softetika.contents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import com.dorvinex.softetika.R
import com.dorvinex.softetika.databinding.ContentsItemBinding
import kotlin.math.roundToInt

class ContentsAdapter(
    mContext: Context,
    private val values: List<ContentsItem>,
    private val clickListener: (Int) -> Unit
) : ArrayAdapter<ContentsItem>(mContext, 0, values) {

    inner class ViewHolder(private val view: View) {
        private val binding = ContentsItemBinding.bind(view)

        fun bind(item: ContentsItem) {
            // The listener is replaced on every bind, so a recycled row reports its current item's
            // page.
            view.setOnClickListener {
                clickListener.invoke(item.page)
            }

            binding.textView.run {
                text = item.title

                // Left margin in dp, growing with the nesting level
                val indentation = (when (item.level) {
                    // At a density of 2.0, level 2 gives 16 × 2.0 = 32 px and level 3 or deeper
                    // gives 64 px.
                    0, 1 -> 0
                    2 -> 16
                    else -> 32
                } * context.resources.displayMetrics.density).roundToInt()

                val lp = layoutParams as LinearLayout.LayoutParams
                lp.leftMargin = indentation
                // Assigning the params back makes the view request a layout with the new margin.
                layoutParams = lp
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view already carries its ViewHolder in its tag.
        val v = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.contents_item, parent, false).also { view ->
                view.tag = ViewHolder(view)
            }

        return v.also {
            val holder = it.tag as ViewHolder
            holder.bind(values[position])
        }
    }
}
