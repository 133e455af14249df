/*
 * Adapter for saved-download rows. Each position's item is cast to HistoryData and bound to a new
 * or recycled StorageViewHolder, together with four click callbacks given at construction.
 */
package lab.yahami.igetter.adapter.storage

import android.view.View
import android.view.ViewGroup

import lab.yahami.igetter.adapter.base.BaseListAdapter
import lab.yahami.igetter.database.model.history.HistoryData

/**
 * Every callback defaults to a no-op, so a caller may pass only the actions it handles.
 */
class StorageListAdapter(
        private val onClickedOpenImage: (HistoryData) -> Unit = { _ -> },
        private val onClickedOpenVideo: (HistoryData) -> Unit = { _ -> },
        private val onClickedOpenProfile: (HistoryData) -> Unit = { _ -> },
        private val onClickedDropDown: (HistoryData, View) -> Unit = { _, _ -> }
) : BaseListAdapter<StorageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StorageViewHolder {
        return StorageViewHolder.createView(parent)
    }

    // The cast throws if the item at this position is not HistoryData.
    override fun onBindViewHolder(holder: StorageViewHolder, position: Int) {
        (getItem(position) as HistoryData).apply {
            holder.bindView(
                    this,
                    onClickedOpenImage,
                    onClickedOpenVideo,
                    onClickedOpenProfile,
                    onClickedDropDown
            )
        }

    }
}
