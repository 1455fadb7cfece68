package encoding

/** Encodes bytes as text. */
class BaseEncoder private constructor(private val encoder: java.util.Base64.Encoder) {
    fun encode(bytes: ByteArray): String = encoder.encodeToString(bytes)

    companion object {
        @JvmField
        val BASE64 = BaseEncoder(java.util.Base64.getEncoder())
    }
}
