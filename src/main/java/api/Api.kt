package api

import com.google.firebase.firestore.FirebaseFirestore
import com.google.protobuf.k_2
import model.DocumentFieldPath

/** A FieldValue: a write instruction that stands in for a field's value. */
abstract class FieldValueSentinel {
    abstract fun getMethodName(): String
}

object DeleteSentinel : FieldValueSentinel() {
    override fun getMethodName() = "FieldValue.delete"
}

object ServerTimestampSentinel : FieldValueSentinel() {
    override fun getMethodName() = "FieldValue.serverTimestamp"
}

class ArrayUnionSentinel(@JvmField val elements: List<Any?>) : FieldValueSentinel() {
    override fun getMethodName() = "FieldValue.arrayUnion"
}

class ArrayRemoveSentinel(@JvmField val elements: List<Any?>) : FieldValueSentinel() {
    override fun getMethodName() = "FieldValue.arrayRemove"
}

class IncrementSentinel(@JvmField val operand: Number) : FieldValueSentinel() {
    override fun getMethodName() = "FieldValue.increment"
}

class BlobValue(@JvmField val bytes: k_2)

/** A document reference; path is like "users/u1". */
class DocumentRef(@JvmField val firestore: FirebaseFirestore?, val path: String)

class GeoLocation(@JvmField val latitude: Double, @JvmField val longitude: Double)

class VectorValue(@JvmField val values: DoubleArray)

/** The kind-1 channel's target. */
class ChannelTarget

class FieldPathRef(@JvmField val internalPath: DocumentFieldPath) {
    companion object {
        private val RESERVED = Regex("[~*/\\[\\]]")

        /** "a.b" addresses b inside a; empty segments and the characters ~*&#47;[] are rejected. */
        @JvmStatic
        fun fromDotSeparatedPath(path: String): FieldPathRef {
            require(!RESERVED.containsMatchIn(path)) { "Use FieldPath.of() for field names containing '~*/[]'." }
            val segments = path.split('.')
            require(segments.none { it.isEmpty() }) {
                "Invalid field path ($path). Paths must not be empty, begin with '.', end with '.', or contain '..'"
            }
            return FieldPathRef(DocumentFieldPath(segments))
        }
    }
}
