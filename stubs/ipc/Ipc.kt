// Stand-in for Play services' messenger IPC client (owner, connection, request, send task) and androidx's font callback.
package ipc

import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.os.RemoteException
import android.util.SparseArray
import app.tasks.SerialTask
import com.google.android.gms.tasks.TaskCompletionSource
import errors.ApiException
import service.ServiceProxy
import java.util.ArrayDeque
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

abstract class FontCallback {
    abstract fun onTypefaceReady(typeface: Typeface)
}

class IpcHost(@JvmField val executor: ScheduledExecutorService)

class IpcRequest(@JvmField val id: Int, @JvmField val what: Int) {
    @JvmField val result = TaskCompletionSource<Bundle>()

    fun fail(e: ApiException) = result.setException(e)
}

/** The connection: queued requests wait for it, sent ones stay pending until answered or timed out. */
class IpcClient(@JvmField val owner: IpcHost) {
    // 0 new, 1 connecting, 2 connected, 3 unbinding, 4 dead.
    @JvmField var state = 0
    @JvmField var proxy: ServiceProxy? = null
    @JvmField val queued = ArrayDeque<IpcRequest>()
    @JvmField val pending = SparseArray<IpcRequest>()

    @Synchronized
    fun failConnection(message: String?) {
        state = 4
        val e = ApiException(message, null)
        queued.forEach { it.fail(e) }
        queued.clear()
        for (i in 0 until pending.size()) pending.valueAt(i).fail(e)
        pending.clear()
    }

    @Synchronized
    fun releaseIfIdle() {
        if (state == 2 && queued.isEmpty() && pending.size() == 0) state = 3
    }
}

/** Kind 0 sends the queued requests while connected; each one times out after 30 s. */
class IpcTask(private val client: IpcClient, kind: Int) : Runnable {
    override fun run() {
        while (true) {
            val request: IpcRequest
            synchronized(client) {
                if (client.state != 2) return
                request = client.queued.poll() ?: return client.releaseIfIdle()
                client.pending.put(request.id, request)
                client.owner.executor.schedule(SerialTask(6, client, request), 30, TimeUnit.SECONDS)
            }
            val message = Message.obtain()
            message.what = request.what
            message.arg1 = request.id
            try {
                client.proxy!!.send(message)
            } catch (e: RemoteException) {
                client.failConnection(e.message)
            }
        }
    }
}
