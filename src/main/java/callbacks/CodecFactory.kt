package callbacks

import android.util.Base64
import channels.JsonMessageCodec
import fileselector.FileResponse
import fileselector.FileSelectorExceptionCode
import fileselector.FileSelectorNativeException
import fileselector.FileTypes
import io.flutter.plugin.common.MessageCodec
import org.json.JSONArray
import org.json.JSONObject
import java.nio.ByteBuffer

/** Builds a channel codec; kind 6 is the file-selector one. */
class CodecFactory(private val kind: Int) : () -> MessageCodec<Any?> {
    override fun invoke(): MessageCodec<Any?> = FileSelectorCodec
}

/**
 * JSON text, where the file-selector types and byte arrays travel as {"#": type, "v": fields}.
 */
private object FileSelectorCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? = JsonMessageCodec.encodeMessage(message?.let { JSONArray().put(wrap(it)) })

    override fun decodeMessage(message: ByteBuffer?): Any? = (JsonMessageCodec.decodeMessage(message) as JSONArray?)?.let { unwrap(it.get(0)) }

    private fun tagged(type: String, vararg fields: Any?) = JSONObject().put("#", type).put("v", wrap(fields.toList()))

    private fun wrap(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is FileTypes -> tagged("FileTypes", value.mimeTypes, value.extensions)
        is FileResponse -> with(value) { tagged("FileResponse", path, mimeType, name, size, bytes, fileSelectorNativeException) }
        is FileSelectorNativeException -> tagged("FileSelectorNativeException", value.fileSelectorExceptionCode, value.message)
        is FileSelectorExceptionCode -> tagged("FileSelectorExceptionCode", value.name)
        is ByteArray -> tagged("bytes", Base64.encodeToString(value, Base64.NO_WRAP))
        is List<*> -> JSONArray().apply { value.forEach { put(wrap(it)) } }
        is Map<*, *> -> JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), wrap(v)) } }
        else -> value
    }

    private fun unwrap(json: Any?): Any? = when (json) {
        JSONObject.NULL, null -> null
        is JSONArray -> List(json.length()) { unwrap(json.get(it)) }
        is JSONObject -> if (json.has("#")) fromTagged(json.getString("#"), unwrap(json.get("v")) as List<Any?>)
            else json.keys().asSequence().associateWith { unwrap(json.get(it)) }
        else -> json
    }

    @Suppress("UNCHECKED_CAST")
    private fun fromTagged(type: String, v: List<Any?>): Any? = when (type) {
        "FileTypes" -> FileTypes(v[0] as List<String>, v[1] as List<String>)
        "FileResponse" -> FileResponse(v[0] as String?, v[1] as String?, v[2] as String?, (v[3] as Number).toLong(),
            v[4] as ByteArray?, v[5] as FileSelectorNativeException?)
        "FileSelectorNativeException" -> FileSelectorNativeException(v[0] as FileSelectorExceptionCode?, v[1] as String)
        "FileSelectorExceptionCode" -> FileSelectorExceptionCode.valueOf(v[0] as String)
        else -> Base64.decode(v[0] as String, Base64.NO_WRAP)
    }
}
