// Stand-in for Firestore's core: Transaction (E_2, its read versions) and ViewSnapshot (H_2).
package w2

import java.util.HashMap
import z2.h_2
import z2.n_2

class E_2 {
    @JvmField val b = HashMap<h_2, n_2>()
}

/** Passed through into a query snapshot. */
class H_2
