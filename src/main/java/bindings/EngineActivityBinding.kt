package bindings

import android.app.Activity
import android.content.Intent
import fileselector.ResultListener
import plugins.ActivityBinding

/** The host activity plus the listeners waiting for its activity results. */
class EngineActivityBinding(@JvmField val activity: Activity) : ActivityBinding {
    private val listeners = LinkedHashSet<ResultListener>()

    fun addResultListener(listener: ResultListener) {
        listeners.add(listener)
    }

    fun removeResultListener(listener: ResultListener) {
        listeners.remove(listener)
    }

    /** Offers the result to each listener (over a copy, as they may remove themselves). */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        var handled = false
        for (listener in listeners.toList()) handled = listener.onActivityResult(requestCode, resultCode, data) || handled
        return handled
    }
}
