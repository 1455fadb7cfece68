package channels

import io.flutter.plugin.common.MessageCodec
import org.json.JSONObject
import org.json.JSONTokener
import java.nio.ByteBuffer

/** One method call: its name and decoded arguments. */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

/** The reply to a method call. */
interface MethodResult : platformviews.ReplyResult

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

/** Messages as JSON text. */
object JsonMessageCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? = message?.let {
        val json = JSONObject.wrap(it)
        ByteBuffer.wrap((if (json is String) JSONObject.quote(json) else json.toString()).toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? = message?.let {
        val bytes = ByteArray(it.remaining()).also { b -> it.get(b) }
        JSONTokener(String(bytes)).nextValue()
    }
}
