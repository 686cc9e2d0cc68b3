/*
 * Feeds a RecyclerView with Download rows. Each row shows the item's title and passes that item to
 * clickListener when tapped. The list given to the constructor is held and changed in place.
 * removeAt drops an entry and notifies only that one position. A row gets a tooltip with the full
 * title when the text is wider than its view.
 */
package com.dorvinex.softetika.books

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.TooltipCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.softetika.R
import com.dorvinex.softetika.databinding.BookmarksItemBinding

class DownloadsAdapter(
    private val values: MutableList<Download>,
    val clickListener: (Download) -> Unit
) : RecyclerView.Adapter<DownloadsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.downloads_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      // The position indexes values directly, so values must match what the RecyclerView was last
      // notified of.
      holder.bind(values[position])
    }

    override fun getItemCount(): Int = values.size

    /**
     * A position outside the list makes removeAt throw IndexOutOfBoundsException before any
     * notification is sent.
     */
    fun removeAt(position: Int) {
        values.removeAt(position)
        notifyItemRemoved(position)
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val binding = BookmarksItemBinding.bind(view)

        fun bind(item: Download) {
            view.setOnClickListener { clickListener(item) }
            binding.textView.text = item.title
            // A recycled row drops the tooltip of the title it showed before.
            TooltipCompat.setTooltipText(view, null)
            // Show the full title as a tooltip when it does not fit
            if (ViewCompat.isLaidOut(binding.textView) && !binding.textView.isLayoutRequested) {
                // For example, a title that measures 260 px with the view's paint, shown in a 200
                // px wide view, gets a tooltip.
                if (binding.textView.measuredWidth < binding.textView.paint.measureText(item.title)) {
                    TooltipCompat.setTooltipText(view, item.title)
                }
            } else {
                binding.textView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // The listener removes itself on its first call, so the check runs once
                        // per bind.
                        v.removeOnLayoutChangeListener(this)
                        if (binding.textView.measuredWidth < binding.textView.paint.measureText(item.title)) {
                            TooltipCompat.setTooltipText(view, item.title)
                        }
                    }
                })
            }
        }
    }
}
