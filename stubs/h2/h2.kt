// Stand-in for Firebase Auth's interop types: InternalAuthProvider (a_2), IdTokenRefresher (C_2).
package h2

import core.App

interface a_2 {
    fun getUid(): String?
}

/** Keeps a proactive token refresh scheduled while the auth object has listeners. */
class C_2(app: App) {
    private val refresher = refresh.TokenRefresher(app)
    var listenerCount = 0

    fun a(count: Int) {
        // ID tokens last an hour; the refresh runs five minutes before one expires.
        if (count > 0 && listenerCount == 0) refresher.schedule(55 * 60 * 1000L)
        else if (count == 0) refresher.cancel()
        listenerCount = count
    }
}
