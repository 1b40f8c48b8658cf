/*
 * Sets a RecyclerView's layout manager: either a vertical list that is not reversed, or a grid
 * with spanCount columns. Both do nothing when the view is null.
 */
package com.selvarex.decode.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyUtils {

    /**
     * A vertical list.
     */
    fun setRyLayoutManagerVer(recyclerView: RecyclerView?, context: Context) {
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * A grid of spanCount columns.
     */
    fun setRyLaSpanCount(recyclerView: RecyclerView?, context: Context, spanCount: Int) {
        recyclerView?.layoutManager = GridLayoutManager(context, spanCount)
    }
}
