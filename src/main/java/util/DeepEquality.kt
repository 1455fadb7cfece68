package util

// Content equality and hashing for channel values: byte arrays compare by their bytes.
object DeepEquality {
    @JvmStatic
    fun deepEquals(a: Any?, b: Any?): Boolean = if (a is ByteArray && b is ByteArray) a.contentEquals(b) else a == b

    @JvmStatic
    fun deepHash(v: Any?): Int = if (v is ByteArray) v.contentHashCode() else v.hashCode()
}
