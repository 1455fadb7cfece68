// Stand-in for appcompat's overflow-menu presenter and popup, and the text helper that waits for an async font.
package widget

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import app.tasks.SerialTask

class Transition {
    @JvmField var anchorView: View? = null
    private var showing = false

    fun isShowing() = showing

    /**
     * Only records showing, ignoring the arguments; no popup is drawn.
     */
    fun show(xOffset: Int, yOffset: Int, useOffsets: Boolean, showTitle: Boolean) {
        showing = true
    }
}

class Controller(@JvmField val anchor: View?) {
    @JvmField var pendingShow: Runnable? = null
    @JvmField var shownTransition: Transition? = null

    // Shows the popup once the anchor has been laid out.
    fun showOverflowMenu(popup: Transition) {
        val show = SerialTask(15, popup, this)
        pendingShow = show
        anchor?.post(show)
    }
}

class TypefaceTarget(@JvmField val view: TextView) {
    @JvmField var asyncFontPending = false
    @JvmField var typeface: Typeface? = null
}
