/*
 * Shows one history entry on a card: the media image and owner avatar load through Picasso, and
 * the owner name and a video badge are set. Each button is wired to a caller-supplied callback.
 * bindView runs on every rebind of a recycled holder, so it resets the avatar and name first and
 * replaces every click listener to capture the current entry.
 */
package lab.yahami.igetter.adapter.history

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import lab.yahami.igetter.R
import lab.yahami.igetter.database.model.history.HistoryData

class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * These views are looked up once per holder; because the holder is reused for many rows, only
     * bindView changes per entry.
     */
    private val mBtnShare: ImageView = itemView.findViewById(R.id.image_action_share)
    private val mBtnClose: ImageView = itemView.findViewById(R.id.image_action_close)
    private val mBtnSearch: ImageView = itemView.findViewById(R.id.image_action_search)
    private val mImage: ImageView = itemView.findViewById(R.id.image_to_download)
    private val mBackPost: ImageView = itemView.findViewById(R.id.image_action_back_post)
    private val mUserName: TextView = itemView.findViewById(R.id.text_user_name)
    private val mUserIcon: ImageView = itemView.findViewById(R.id.icon_profile)
    private val mIsVideo: ImageView = itemView.findViewById(R.id.image_is_video)

    fun bindView(
        history: HistoryData,
        onClickedDelete: (position: Int, item: HistoryData) -> Unit = { _, _ -> },
        onClickedFetchUrl: (item: HistoryData) -> Unit = {},
        onClickedBackPost: (item: HistoryData) -> Unit = {},
        onClickedShareUrl: (item: HistoryData) -> Unit = {},
        onClickedOpenProfile: (item: HistoryData) -> Unit = {}
    ) {
        val instaMedia = history.getInstaMedia()

        // fit() waits until the view is measured and scales the image to that size; centerCrop
        // fills the view and crops the overflow.
        Picasso.with(mImage.context)
            .load(instaMedia.getImageUrl())
            .fit()
            .centerCrop()
            .into(mImage)

        // A row with no owner picture or name shows none, not the recycled holder's.
        Picasso.with(mUserIcon.context).cancelRequest(mUserIcon)
        mUserIcon.setImageResource(R.drawable.ic_igetter_orange)
        mUserName.text = ""
        // The avatar is requested only when both the owner and its profile picture URL are
        // non-null; otherwise the default icon set above stays. The placeholder shows while
        // loading, and a failed load shows the notification icon.
        instaMedia.getOwner()?.let {
            it.getProfilePicUrl()?.let {
                Picasso.with(mUserIcon.context)
                    .load(it)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_igetter_orange)
                    .error(R.drawable.ic_notification_igetter)
                    .into(mUserIcon)
            }
        }

        // Likewise, the name stays empty unless the owner and username are both non-null.
        instaMedia.getOwner()?.let {
            it.getUsername()?.let {
                mUserName.text = it
            }
        }

        // GONE rather than INVISIBLE, so the hidden badge takes no layout space.
        mIsVideo.visibility = if (instaMedia.isVideo()) View.VISIBLE else View.GONE

        // layoutPosition is read at tap time rather than bind time, so it reflects later layout
        // changes: a row bound at 3 reports 2 once row 1 has been removed and laid out.
        mBtnClose.setOnClickListener {
            onClickedDelete(this.layoutPosition, history)
        }

        mBtnSearch.setOnClickListener {
            onClickedFetchUrl(history)
        }

        mImage.setOnClickListener {
            onClickedFetchUrl(history)
        }

        mBackPost.setOnClickListener {
            onClickedBackPost(history)
        }

        mUserName.setOnClickListener {
            onClickedOpenProfile(history)
        }

        mUserIcon.setOnClickListener {
            onClickedOpenProfile(history)
        }

        mBtnShare.setOnClickListener {
            onClickedShareUrl(history)
        }
    }

    companion object {

        val TAG: String = HistoryViewHolder::class.java.simpleName!!
    }
}
