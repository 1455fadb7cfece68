package activityresult

import android.content.Intent

/** An activity's result: its code and data. */
class ActivityOutcome(@JvmField val resultCode: Int, @JvmField val data: Intent?)

interface OutcomeCallback {
    fun onActivityResult(result: Any?)
}
