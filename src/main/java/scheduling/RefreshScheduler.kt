package scheduling

import android.content.Intent

/** Receives the result of an activity started for a result. */
fun interface RefreshScheduler {
    fun onResult(resultCode: Int, data: Intent?)
}
