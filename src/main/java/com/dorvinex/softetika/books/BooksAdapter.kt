/*
 * Turns a list of BookItem into rows for a list view, reusing row views and passing row taps to
 * the fragment listener. Each row keeps its ViewHolder in the view's tag, so the binding is set up
 * only once per inflated row.
 */
package com.dorvinex.softetika.books

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.dorvinex.softetika.R
import com.dorvinex.softetika.databinding.BooksItemBinding

class BooksAdapter(
    mContext: Context, private val values: List<BookItem>,
    private val listener: BooksFragment.BooksFragmentListener
) : ArrayAdapter<BookItem>(mContext, 0, values)
{
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view: View? = convertView
        // With no recycled row, a new one is inflated and its holder is stored in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.books_item, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        }
        else
        {
            holder = view.tag as ViewHolder
        }
        holder.bind(values[position])
        return view!!
    }

    private inner class ViewHolder(private val view: View) {
        private val binding = BooksItemBinding.bind(view)

        fun bind(item: BookItem) {
            view.setOnClickListener { listener.onListItemClick(item) }
            // Browse entries show their title inside a prefixed string resource; other entries
            // show the bare title.
            binding.textView.text = if (item.browse)
                context.getString(R.string.text_books_item_prefix, item.title)
                else item.title
            binding.imageView.visibility = if (item.downloaded) View.VISIBLE else View.GONE
        }
    }
}
