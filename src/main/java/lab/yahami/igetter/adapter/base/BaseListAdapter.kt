package lab.yahami.igetter.adapter.base

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a copy of the submitted list: pages change their list in place and submit the same
 * list again, so every submit redraws. Null means empty.
 */
abstract class BaseListAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private val items = mutableListOf<Any>()

    fun submitList(list: List<Any>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Any = items[position]

    override fun getItemCount(): Int = items.size
}
