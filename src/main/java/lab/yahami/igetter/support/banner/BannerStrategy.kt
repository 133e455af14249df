/*
 * Banner provider contract: init into a holder layout, load, then follow the host's pause, resume
 * and destroy.
 */
package lab.yahami.igetter.support.banner

import android.content.Context
import android.widget.LinearLayout

interface BannerStrategy {

    fun initBanner(context: Context, holderLayout: LinearLayout)
    fun loadBanner(holderLayout: LinearLayout)
    fun onPause()
    fun onResume()
    fun onDestroy()

}
