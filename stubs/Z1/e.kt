// Stand-in for FirebaseAppCheck: holds the current token and tells its listeners of each new one.
package Z1

fun interface AppCheckListener {
    fun onAppCheckTokenChanged(token: String)
}

class e : b2.b_2 {
    private val listeners = mutableListOf<AppCheckListener>()
    var token: String? = null
        private set

    /** Adds the listener; a token already held is handed to it at once. */
    fun a(listener: AppCheckListener) {
        listeners.add(listener)
        token?.let { listener.onAppCheckTokenChanged(it) }
    }

    fun setToken(newToken: String) {
        token = newToken
        listeners.forEach { it.onAppCheckTokenChanged(newToken) }
    }
}
