// Stand-in for Firebase Auth's user and phone-verification callbacks.
package account

import core.Failure

class User(@JvmField val uid: String, @JvmField val idToken: String?)

abstract class VerificationCallbacks {
    abstract fun onVerificationFailed(failure: Failure)
}
