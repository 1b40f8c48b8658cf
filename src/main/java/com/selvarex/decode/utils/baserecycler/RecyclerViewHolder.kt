/*
 * A row holder that looks up each child view by id on first use and keeps it in a SparseArray, so
 * later binds skip itemView.findViewById. The cast to T is unchecked, so asking for the wrong view
 * type fails where the result is used.
 */
package com.selvarex.decode.utils.baserecycler

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mViews = SparseArray<View>()

    fun setText(id: Int, text: String?) {
        findViewById<TextView>(id).text = text
    }

    /**
     * The view of the row with that id (looked up once, then kept).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T {
        var view = mViews.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            mViews.put(id, view)
        }
        return view as T
    }
}
