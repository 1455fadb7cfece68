package prefs

import coroutines.CopyState
import functions.TwoArgFunction

/** Runs the caller's transform on the current data and freezes the preferences it returns. */
class UpdateTransform(private val transform: TwoArgFunction, @Suppress("UNUSED_PARAMETER") continuation: Any?) : TwoArgFunction {
    override fun invoke(value: Any?, continuation: Any?): Any? {
        val result = transform(value, continuation)
        (result as? CopyState)?.freeze()
        return result
    }
}
