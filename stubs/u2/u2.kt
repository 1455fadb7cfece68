// Stand-in for Firestore's App Check (b_2) and auth (e) credentials providers.
package u2

class b_2 {
    var q: b2.b_2? = null
    var token: String? = null
    val s = Z1.AppCheckListener { token = it }
}

class e {
    var q: h2.a_2? = null
    /** Told the signed-in uid, or null when signed out, on each token change. */
    var changeListener: ((String?) -> Unit)? = null
    val f = Runnable { u0() }

    fun u0() {
        changeListener?.invoke(q?.getUid())
    }
}
