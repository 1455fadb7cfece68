// Stand-in for androidx.window's WindowBackend: registers layout consumers per context.
package o0

import android.content.Context
import java.util.concurrent.Executor
import n0.WindowLayoutConsumer

interface LayoutCallbackRegistry {
    fun attach(context: Context, executor: Executor, callback: WindowLayoutConsumer)

    fun detach(callback: WindowLayoutConsumer)
}
