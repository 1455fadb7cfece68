// Stand-in for protobuf-lite: the message builder (A_2), Timestamp (A0_2) with its builder (z0_2), and ByteString (k_2).
package com.google.protobuf

/** b is the message under construction; a builder is not reused after b(), so d() has nothing to copy. */
abstract class A_2 protected constructor(@JvmField var b: Any?) {
    fun d() {}

    fun b(): Any? = b
}

data class A0_2(var seconds: Long = 0, var nanos: Int = 0) {
    companion object {
        @JvmStatic
        fun y() = z0_2()

        @JvmStatic
        fun u(timestamp: A0_2, nanos: Int) {
            timestamp.nanos = nanos
        }
    }
}

class z0_2 : A_2(A0_2()) {
    fun f(seconds: Long) {
        d()
        (b as A0_2).seconds = seconds
    }
}

/** Immutable bytes, compared by content. */
class k_2(bytes: ByteArray) {
    private val bytes = bytes.copyOf()

    override fun equals(other: Any?) = other is k_2 && bytes.contentEquals(other.bytes)

    override fun hashCode() = bytes.contentHashCode()
}
