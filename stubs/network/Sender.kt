// Stand-in for Firebase Storage's network request: there is no storage server here, so nothing is sent.
package network

import android.content.Context
import android.util.Log

open class Sender {
    open fun send(context: Context, authToken: String?, appCheckToken: String?) {
        Log.w("NetworkRequest", "No storage server here; the request was not sent")
    }
}
