package callbacks

import android.util.Size
import platformviews.ReplyResult

/** Completes a platform-view resize: the new buffer size in the reply, or an error without one. */
class CallbackAdapter(private val result: ReplyResult?) {
    fun run(bufferSize: Size?) {
        if (bufferSize == null) {
            result!!.error(null, "error", "Failed to resize the platform view")
        } else {
            result!!.success(mapOf("width" to bufferSize.width.toDouble(), "height" to bufferSize.height.toDouble()))
        }
    }
}
