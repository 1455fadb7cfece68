// Stand-in for Firebase Storage's token helpers: the tokens the auth and App Check stand-ins hold now, or null.
package tokens

import com.google.firebase.auth.FirebaseAuth

object TokenUtil {
    @JvmStatic
    fun getAuthToken(provider: h2.a_2?): String? {
        val auth = provider as? FirebaseAuth ?: return null
        val user = auth.f ?: return null
        val task = auth.i(user, false)
        // Gives null for a pending task, where Storage waits for it.
        return if (task.isSuccessful) task.result else null
    }

    @JvmStatic
    fun getAppCheckToken(provider: b2.b_2?): String? = (provider as? Z1.e)?.token
}
