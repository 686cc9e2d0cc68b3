/*
 * Shows a mutable list of bookmarks in a RecyclerView, with each row displaying a title and
 * passing that bookmark's page to the click callback. clear and removeAt edit the list that was
 * passed in, so whoever owns that list sees the deletions.
 */
package com.dorvinex.softetika.bookmarks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.softetika.R
import com.dorvinex.softetika.databinding.BookmarksItemBinding

class BookmarksAdapter(
    private val values: MutableList<Bookmark>,
    val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<BookmarksAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.bookmarks_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(values[position])
    }

    override fun getItemCount(): Int = values.size

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val binding = BookmarksItemBinding.bind(view)

        fun bind(item: Bookmark) {
            // The listener is set again on every bind, so a recycled row reports the page of the
            // bookmark it shows now.
            view.setOnClickListener { clickListener(item.page) }
            binding.textView.text = item.title
        }
    }

    fun clear() {
        values.clear()
        notifyDataSetChanged()
    }

    /**
     * position must be a valid index, or the list's removeAt throws before any notification.
     */
    fun removeAt(position: Int) {
        values.removeAt(position)
        notifyItemRemoved(position)
    }
}
