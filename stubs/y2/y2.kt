// Stand-in for Firestore's local store, in memory: IndexBackfiller (d_2), LocalStore (l_2), IndexManager,
// LocalDocumentsView, RemoteDocumentCache (A_2), DocumentOverlayCache (b_2), LocalDocumentsResult (f_2).
package y2

import A2.d_2 as Overlay
import java.util.TreeMap
import z2.b_2 as IndexOffset
import z2.h_2
import z2.k_2

/** Hands the backfiller a part of the local store, as Firestore's suppliers do. */
class StoreSupplier(@JvmField val target: Any)

class d_2(@JvmField val c: StoreSupplier, @JvmField val d: StoreSupplier, @JvmField val e: Int) {
    constructor(store: l_2, maxDocumentsPerRun: Int) : this(StoreSupplier(store), StoreSupplier(store), maxDocumentsPerRun)
}

class l_2(@JvmField val b: IndexManager, @JvmField val f: LocalDocumentsView)

/** Collection groups with an index, each with its backfill offset, served least recently updated first. */
class IndexManager {
    private var sequence = 0L
    private val sequences = HashMap<String, Long>()
    private val offsets = HashMap<String, IndexOffset>()
    /** Written index entries: document key to the data it was indexed with. */
    val entries = TreeMap<h_2, Map<String, Any?>>()

    fun addIndex(group: String) {
        sequences.putIfAbsent(group, sequence++)
    }

    fun B(): String? = sequences.minByOrNull { it.value }?.key

    fun f(group: String): IndexOffset = offsets[group] ?: IndexOffset.NONE

    fun w(documents: f_2.Documents) {
        for ((key, doc) in documents) {
            if (doc.d()) entries[key] = HashMap(doc.data) else entries.remove(key)
        }
    }

    fun u(group: String, offset: IndexOffset) {
        offsets[group] = offset
        sequences[group] = sequence++
    }
}

/**
 * Its a ignores recalculate, while Firestore's LocalDocumentsView recomputes and saves the
 * overlays of those keys.
 */
class LocalDocumentsView(@JvmField val a: A_2, @JvmField val c: b_2) {
    /** Adds to [overlays] the stored overlay of each key in [keys] that has none yet. */
    fun h(overlays: Map<h_2, Overlay>, keys: Set<h_2>) {
        val missing = keys.filterNot { overlays.containsKey(it) }
        (overlays as MutableMap<h_2, Overlay>).putAll(c.byKeys(missing))
    }

    /** Applies each document's overlay to it. */
    fun a(docs: MutableMap<h_2, k_2>, overlays: Map<h_2, Overlay>, recalculate: Set<h_2>): Map<h_2, k_2> =
        docs.onEach { (key, doc) -> overlays[key]?.b?.apply(doc) }
}

class A_2 {
    private val docs = HashMap<h_2, k_2>()

    fun add(doc: k_2) {
        docs[doc.a] = doc.copy()
    }

    /** Up to [limit] copies of the group's documents read after [offset], by read time then key. */
    fun u(group: String, offset: IndexOffset, limit: Int): MutableMap<h_2, k_2> =
        docs.values.filter { it.a.collectionGroup == group && IndexOffset.b(it).copy(c = offset.c).a(offset) > 0 }
            .sortedWith(compareBy<k_2> { it.readTime }.thenBy { it.a })
            .take(limit)
            .associateTo(LinkedHashMap()) { it.a to it.copy() }

    fun v(key: h_2): k_2 = docs[key]?.copy() ?: k_2.g(key)
}

class b_2 {
    private val overlays = HashMap<h_2, Overlay>()

    fun add(overlay: Overlay) {
        overlays[overlay.b.a] = overlay
    }

    fun byKeys(keys: Collection<h_2>): Map<h_2, Overlay> = keys.mapNotNull { overlays[it] }.associateBy { it.b.a }

    /** The group's overlays after [sinceBatchId], whole batches in order until at least [count] are read. */
    fun s(sinceBatchId: Int, count: Int, group: String): MutableMap<h_2, Overlay> {
        val result = HashMap<h_2, Overlay>()
        val batches = overlays.values.filter { it.a > sinceBatchId && it.b.a.collectionGroup == group }.groupBy { it.a }.toSortedMap()
        for (batch in batches.values) {
            if (result.size >= count) break
            batch.forEach { result[it.b.a] = it }
        }
        return result
    }
}

class f_2(@JvmField val a: Int, @JvmField val b: Documents) {
    /** Documents sorted by key. */
    class Documents(private val map: TreeMap<h_2, k_2>) : Iterable<Map.Entry<h_2, k_2>> {
        fun size() = map.size

        override fun iterator() = map.entries.iterator()
    }

    companion object {
        @JvmStatic
        fun a(batchId: Int, docs: Map<h_2, k_2>) = f_2(batchId, Documents(TreeMap(docs)))
    }
}
