/*
 * Row holder for a banner ad. On creation it makes its container visible, then initialises a
 * banner strategy and loads a banner into that container.
 */
package lab.yahami.igetter.adapter.post_viewholder.ads

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import lab.yahami.igetter.R
import lab.yahami.igetter.support.banner.BannerStrategy
import lab.yahami.igetter.support.banner.DisplayIoBannerStrategyImpl
import lab.yahami.igetter.utils.ViewUtils

class DisplayioBannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        private val TAG = DisplayioBannerViewHolder::class.java.simpleName
    }


    private var mContainer: LinearLayout? = null

    /**
     * Runs once per holder, not per bind, so a recycled row keeps the banner it loaded first. If
     * the layout has no container, nothing is loaded.
     */
    init {
        mContainer = view.findViewById(R.id.container)

        ViewUtils.setLayoutVisibility(TAG, true, mContainer)
        mContainer?.let {

            val loadBannerLib: BannerStrategy = DisplayIoBannerStrategyImpl()
            loadBannerLib.initBanner(view.context, it)
            loadBannerLib.loadBanner(it)
        }

    }

}
