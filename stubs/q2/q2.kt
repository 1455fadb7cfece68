// Stand-in for Firebase's JSON data encoder: builder config (d_2), built encoder, and encoder context (e).
package q2

import android.util.JsonWriter
import java.io.Writer

/** Writes the fields of an object through [e.add]. */
fun interface ObjectEncoder {
    fun encode(value: Any, context: e)
}

/** Writes a single value through [e.f]. */
fun interface ValueEncoder {
    fun encode(value: Any, context: e)
}

class d_2(
    @JvmField val a: Map<Class<*>, ObjectEncoder>,
    @JvmField val b: Map<Class<*>, ValueEncoder>,
    @JvmField val c: ObjectEncoder?,
    @JvmField val d: Boolean,
)

class JsonDataEncoder(@JvmField val b: d_2)

class e(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, ObjectEncoder>,
    private val valueEncoders: Map<Class<*>, ValueEncoder>,
    private val fallback: ObjectEncoder?,
    private val ignoreNulls: Boolean,
) {
    @JvmField val b = JsonWriter(writer)

    /** Writes one value: JSON types natively, anything else through its registered encoder. */
    fun f(value: Any?): e {
        // Map keys are written through toString here, while Firebase's JSON encoder throws for any
        // key that is not a String.
        when (value) {
            null -> b.nullValue()
            is Boolean -> b.value(value)
            is Number -> b.value(value)
            is String -> b.value(value)
            is Collection<*> -> { b.beginArray(); value.forEach { f(it) }; b.endArray() }
            is Array<*> -> f(value.asList())
            is Map<*, *> -> { b.beginObject(); value.forEach { (k, v) -> add(k.toString(), v) }; b.endObject() }
            else -> {
                val objectEncoder = objectEncoders[value.javaClass]
                val valueEncoder = valueEncoders[value.javaClass]
                when {
                    objectEncoder != null -> writeObject(value, objectEncoder)
                    valueEncoder != null -> valueEncoder.encode(value, this)
                    fallback != null -> writeObject(value, fallback)
                    else -> throw o2.b_2("Couldn't find encoder for type " + value.javaClass.canonicalName)
                }
            }
        }
        return this
    }

    /** Writes one named field of the current object; nulls are left out when so configured. */
    fun add(name: String, value: Any?): e {
        if (value == null && ignoreNulls) return this
        b.name(name)
        return f(value)
    }

    /** Nested objects are closed as they are written, so only the buffer is left to flush. */
    fun h() {
        b.flush()
    }

    private fun writeObject(value: Any, encoder: ObjectEncoder) {
        b.beginObject()
        encoder.encode(value, this)
        b.endObject()
    }
}
