package util

// Content equality and hashing for channel values: byte arrays, lists and maps compare by their elements.
object DeepEquality {
    @JvmStatic
    fun deepEquals(a: Any?, b: Any?): Boolean {
        if (a === b) return true
        if (a == null || b == null) return false
        return when {
            a is ByteArray && b is ByteArray -> a.contentEquals(b)
            a is List<*> && b is List<*> -> a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
            a is Map<*, *> && b is Map<*, *> ->
                a.size == b.size && a.all { (k, v) -> b.containsKey(k) && deepEquals(v, b[k]) }
            else -> a == b
        }
    }

    @JvmStatic
    fun deepHash(v: Any?): Int = when (v) {
        null -> 0
        is ByteArray -> v.contentHashCode()
        is List<*> -> v.fold(1) { h, e -> 31 * h + deepHash(e) }
        is Map<*, *> -> v.entries.sumOf { (k, e) -> (deepHash(k) * 31) xor deepHash(e) }
        else -> v.hashCode()
    }
}
