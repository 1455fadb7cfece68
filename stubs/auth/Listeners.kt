// Stand-in for Firebase Auth's two state listeners.
package auth

import com.google.firebase.auth.FirebaseAuth

fun interface AuthListener {
    fun onAuthChanged(auth: FirebaseAuth)
}

fun interface StateListener {
    fun onStateChanged(auth: FirebaseAuth)
}
