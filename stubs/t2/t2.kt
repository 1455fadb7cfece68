// Stand-in for Firestore's public API: DocumentReference (m_2), DocumentSnapshot (o_2), Query (W_2),
// QuerySnapshot (Y_2), Transaction (d0_2), FirebaseFirestoreException (F_2) and its Code (E_2).
package t2

import com.google.firebase.firestore.FirebaseFirestore
import z2.h_2
import z2.k_2

class m_2(@JvmField val a_3: h_2, @JvmField val b: FirebaseFirestore)

class o_2(
    firestore: FirebaseFirestore,
    val key: h_2,
    val doc: k_2?,
    val isFromCache: Boolean,
    val hasPendingWrites: Boolean,
)

/** [a_3] is the core query, passed through. */
class W_2(@JvmField val a_3: Any?, @JvmField val b: FirebaseFirestore)

class Y_2(val query: W_2, val snapshot: w2.H_2?, firestore: FirebaseFirestore)

class d0_2(@JvmField val b: FirebaseFirestore)

/**
 * Firestore's Code has many values besides ABORTED.
 */
enum class E_2 { ABORTED }

class F_2(message: String, val code: E_2) : Exception(message)
