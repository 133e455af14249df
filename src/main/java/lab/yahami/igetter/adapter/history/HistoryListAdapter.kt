/*
 * Supplies RecyclerView rows for history entries: each row inflates the cardview_history layout
 * into a HistoryViewHolder. Binding hands the row's HistoryData and the five click callbacks to
 * HistoryViewHolder.bindView.
 */
package lab.yahami.igetter.adapter.history

import android.view.LayoutInflater
import android.view.ViewGroup

import lab.yahami.igetter.R
import lab.yahami.igetter.adapter.base.BaseListAdapter
import lab.yahami.igetter.database.model.history.HistoryData

/**
 * Callbacks default to no-ops, so a caller may pass only the actions it handles; the other buttons
 * then do nothing when tapped.
 */
class HistoryListAdapter(
    private val onClickedDelete: (position: Int, item: HistoryData) -> Unit = { _, _ -> },
    private val onClickedFetchUrl: (item: HistoryData) -> Unit = {},
    private val onClickedBackPost: (item: HistoryData) -> Unit = {},
    private val onClickedShareUrl: (item: HistoryData) -> Unit = {},
    private val onClickedOpenProfile: (item: HistoryData) -> Unit = {}
) : BaseListAdapter<HistoryViewHolder>() {
    // attachToRoot is false because RecyclerView adds the row view to itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return HistoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cardview_history, parent, false)
        )
    }

    // The `as` cast throws if the item at this position is not a HistoryData.
    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bindView(
            history = getItem(position) as HistoryData,
            onClickedDelete = onClickedDelete,
            onClickedFetchUrl = onClickedFetchUrl,
            onClickedBackPost = onClickedBackPost,
            onClickedShareUrl = onClickedShareUrl,
            onClickedOpenProfile = onClickedOpenProfile
        )
    }
}
