/*
 * Row holder that shows a banner ad. When built, it makes its container visible and passes the
 * container to a banner strategy to set up and load.
 */
package lab.yahami.igetter.adapter.post_viewholder.ads

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import lab.yahami.igetter.R
import lab.yahami.igetter.support.banner.BannerStrategy
import lab.yahami.igetter.support.banner.MopubBannerStrategyImpl
import lab.yahami.igetter.utils.ViewUtils

class MopubBannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        private val TAG = MopubBannerViewHolder::class.java.simpleName
    }

    private var mContainer: LinearLayout? = null

    init {
        mContainer = view.findViewById(R.id.container)

        ViewUtils.setLayoutVisibility(TAG, true, mContainer)
        // initBanner is called before loadBanner. If the layout has no container view, the
        // strategy is never created.
        mContainer?.let {

            val loadBannerLib: BannerStrategy = MopubBannerStrategyImpl()
            loadBannerLib.initBanner(view.context, it)
            loadBannerLib.loadBanner(it)
        }

    }

}
