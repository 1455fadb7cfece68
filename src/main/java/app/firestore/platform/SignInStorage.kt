package app.firestore.platform

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.ReentrantLock

/** The process-wide store of the signed-in account's data, one private preferences file. */
class SignInStorage private constructor(private val context: Context) {
    @JvmField
    val lock = ReentrantLock()

    @JvmField
    var preferences: SharedPreferences? = null

    /** Opens the preferences file on first use. */
    fun initialize() {
        lock.lock()
        try {
            if (preferences == null) preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        } finally {
            lock.unlock()
        }
    }

    fun getValue(key: String): String? {
        lock.lock()
        try {
            return preferences!!.getString(key, null)
        } finally {
            lock.unlock()
        }
    }

    companion object {
        const val FILE = "com.google.android.gms.signin"

        private var instance: SignInStorage? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context) = instance ?: SignInStorage(context.applicationContext).also { instance = it }

        @JvmStatic
        fun prefixedKey(prefix: String, id: String) = "$prefix:$id"
    }
}
