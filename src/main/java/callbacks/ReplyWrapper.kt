package callbacks

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel

/**
 * The pigeon reply of one channel call: a value goes back as [value], a failure as
 * [class name, text, cause and stack trace]. kind only tags the value type (13 a file list,
 * 14 a directory, 15 one file).
 */
class ReplyWrapper<T>(private val reply: BasicMessageChannel.Reply<Any?>, val kind: Int) {
    fun success(value: T) = reply.reply(listOf(value))

    fun error(t: Throwable) = reply.reply(
        listOf(t.javaClass.simpleName, t.toString(), "Cause: " + t.cause + ", Stacktrace: " + Log.getStackTraceString(t)),
    )
}
