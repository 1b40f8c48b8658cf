/*
 * Base adapter. A subclass supplies the row layout for each view type and fills a
 * RecyclerViewHolder with one item. The adapter counts and indexes the list it was given and
 * reports row taps to a single listener.
 */
package com.selvarex.decode.utils.baserecycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter over a list the caller keeps: change the list, then notify.
 */
abstract class RecyclerAdapter<T>(private val list: List<T>) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    private var onItemClickListener: ((View?, Int) -> Unit)? = null

    abstract fun bindData(holder: RecyclerViewHolder, item: T, position: Int)

    abstract fun getLayoutIdType(viewType: Int): Int

    /**
     * Called with the tapped row's view and position.
     */
    fun setOnItemClickListener(listener: (View?, Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(getLayoutIdType(viewType), parent, false)
        val holder = RecyclerViewHolder(itemView)
        // The listener and the position are both read at tap time. A listener set after the rows
        // were made still applies, and the index is still right after rows have moved.
        itemView.setOnClickListener { v ->
            val position = holder.adapterPosition
            // A row that is being removed, or that has adapter changes not yet laid out, has
            // NO_POSITION, and its taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener?.invoke(v, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        bindData(holder, list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
