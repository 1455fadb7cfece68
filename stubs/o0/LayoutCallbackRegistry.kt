// Stand-in for androidx.window's WindowBackend: registers layout consumers per context.
package o0

import android.content.Context
import b0.CallbackExecutor
import n0.WindowLayoutConsumer

interface LayoutCallbackRegistry {
    fun attach(context: Context, executor: CallbackExecutor, callback: WindowLayoutConsumer)

    fun detach(callback: WindowLayoutConsumer)
}
