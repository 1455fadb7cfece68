// Stand-in for Firestore's mutations: Overlay (d_2), Mutation (set, or delete when it has no fields) and PatchMutation (m_2).
package A2

import z2.h_2
import z2.k_2

/** The latest local change to one document, from batch [a]. */
class d_2(@JvmField val a: Int, @JvmField val b: Mutation)

open class Mutation(@JvmField val a: h_2, val fields: Map<String, Any?>?) {
    /** Applies this change to the local view of [doc]. */
    open fun apply(doc: k_2) {
        doc.data.clear()
        doc.state = if (fields == null) k_2.NO_DOCUMENT else k_2.FOUND
        fields?.let { doc.data.putAll(it) }
        doc.hasLocalMutations = true
    }
}

/** Changes only the named fields, and only of a document that exists. */
class m_2(key: h_2, fields: Map<String, Any?>) : Mutation(key, fields) {
    override fun apply(doc: k_2) {
        if (!doc.d()) return
        doc.data.putAll(fields!!)
        doc.hasLocalMutations = true
    }
}
