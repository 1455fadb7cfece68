// Stand-in for Firestore's model: DocumentKey (h_2), SnapshotVersion (n_2), MutableDocument (k_2), IndexOffset (b_2).
package z2

/** A document path such as "rooms/r1"; its collection group is the next-to-last segment. */
data class h_2(val path: String) : Comparable<h_2> {
    val collectionGroup: String get() = path.split('/').let { it[it.size - 2] }

    override fun compareTo(other: h_2) = path.compareTo(other.path)
}

data class n_2(val micros: Long) : Comparable<n_2> {
    override fun compareTo(other: n_2) = micros.compareTo(other.micros)

    companion object {
        @JvmField val b = n_2(0)
    }
}

/** A document that is found (with data), known missing, or not yet known (invalid). */
class k_2(
    @JvmField val a: h_2,
    @JvmField var c: n_2,
    var readTime: n_2,
    var state: Int,
    val data: MutableMap<String, Any?> = HashMap(),
) {
    var hasLocalMutations = false

    fun c() = hasLocalMutations

    fun d() = state == FOUND

    fun e() = state == NO_DOCUMENT

    /**
     * Leaves hasLocalMutations false, while Firestore's mutableCopy keeps the document's
     * local-mutation state.
     */
    fun copy() = k_2(a, c, readTime, state, HashMap(data))

    override fun toString() = "Document($a, $c, state=$state, $data)"

    companion object {
        const val INVALID = 0
        const val FOUND = 1
        const val NO_DOCUMENT = 2

        @JvmStatic
        fun g(key: h_2) = k_2(key, n_2.b, n_2.b, INVALID)
    }
}

/** Where a backfill stopped: read time, then key, then the largest batch id. */
data class b_2(@JvmField val a: n_2, @JvmField val b: h_2, @JvmField val c: Int) {
    fun a(other: b_2): Int {
        val byTime = a.compareTo(other.a)
        if (byTime != 0) return byTime
        val byKey = b.compareTo(other.b)
        return if (byKey != 0) byKey else c.compareTo(other.c)
    }

    companion object {
        @JvmField val NONE = b_2(n_2.b, h_2(""), -1)

        @JvmStatic
        fun b(doc: k_2) = b_2(doc.readTime, doc.a, -1)
    }
}
