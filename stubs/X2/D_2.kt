// Stand-in for datatransport's Logging: tag prefixing and guarded debug/error logs.
package X2

import android.util.Log

object D_2 {
    /** Android tags may hold at most 23 characters. */
    fun S(tag: String): String = ("TRuntime." + tag).take(23)

    fun J(e: Throwable, tag: String, msg: String) {
        val t = S(tag)
        if (Log.isLoggable(t, Log.ERROR)) Log.e(t, msg, e)
    }

    fun o(value: Any?, tag: String, fmt: String) {
        val t = S(tag)
        if (Log.isLoggable(t, Log.DEBUG)) Log.d(t, String.format(fmt, value))
    }
}
