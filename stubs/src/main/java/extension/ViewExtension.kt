// Stand-in for the UpdateAppUtils library (package extension): the View visibility helper.
package extension

import android.view.View

/**
 * visible 为 true 时显示，否则 GONE
 */
fun View.visibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
