package lab.yahami.igetter.utils.extention

import android.app.Activity
import android.content.Context

/**
 * Runs block only while this activity is not finishing, so no dialog is shown on a closing
 * window.
 */
fun Activity.isActivityNotFinished(block: () -> Unit) {
    if (!isFinishing) {
        block()
    }
}

/**
 * Runs block with this context's activity, when the context is an activity that is not finishing.
 */
fun Context?.isActivityNotFinished(block: (Activity) -> Unit) {
    val activity = this as? Activity ?: return
    if (!activity.isFinishing) {
        block(activity)
    }
}
