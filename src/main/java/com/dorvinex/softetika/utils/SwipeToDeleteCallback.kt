/*
 * A base ItemTouchHelper callback for swipe-only lists. It passes zero drag directions and LEFT or
 * RIGHT as swipe directions, and it refuses every move, so subclasses only decide what a finished
 * swipe does.
 */
package com.dorvinex.softetika.utils

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a row left or right removes it; rows can't be moved. Subclasses implement onSwiped.
 */
abstract class SwipeToDeleteCallback(context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * Returning false reports the move as not done. With zero drag directions, a drag does not
     * start in the first place.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false
}
