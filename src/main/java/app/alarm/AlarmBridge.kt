package app.alarm

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

/** Bridge to the "medpls/alarm_actions" channel, over the cached messenger
 *  when one is set, else over a background Flutter engine. */
class AlarmBridge(val context: Context) {
    var activeCount = 0
    val mainHandler = Handler(Looper.getMainLooper())
    var backgroundEngine: FlutterEngine? = null
    var channel: MethodChannel? = null
    var ready = false

    // Blocks starting the engine and flushing the queue until the next stop, or until Dart refuses to close.
    var paused = false

    var dispatching = false
    val pendingRunnables = ArrayList<() -> Unit>()
    val pendingCallbacks = ArrayList<(Boolean) -> Unit>()

    /** Queues a call of [methodName] on the main thread; [callback] gets the
     *  result map, or null when the call fails. */
    fun postOnMain(methodName: String, arguments: Map<*, *>, callback: (Map<*, *>?) -> Unit) {
        // All queue and engine state is touched on the main thread only, so these fields need no
        // locking.
        mainHandler.post {
            val settled = Ref.BooleanRef()
            lateinit var action: DeferredAction
            // The timeout shares [settled] with the deferred call, so whichever finishes first
            // wins and the other does nothing.
            val timeoutRunnable = object : Runnable {
                override fun run() {
                    complete(settled, this@AlarmBridge, this, callback, null)
                    // A timed-out call waits for nothing more: it leaves the queue, and a bridge no one uses stops.
                    pendingRunnables.remove(action)
                    stopIfUnused()
                }
            }
            action = DeferredAction(settled, this, methodName, arguments, timeoutRunnable, callback)
            pendingRunnables.add(action)
            mainHandler.postDelayed(timeoutRunnable, TIMEOUT_MS)
            // Starting first lets a cached messenger mark the bridge ready before the flush;
            // otherwise the call waits for "isolateReady".
            start()
            flushQueued()
        }
    }

    fun start() {
        if (paused) return
        val cachedEngine = cachedFlutterEngine
        if (cachedEngine != null) {
            // A background engine already running keeps its channel; the cached messenger is used
            // only from the next start.
            if (backgroundEngine != null) return
            channel = MethodChannel(cachedEngine, CHANNEL)
            // Readiness follows [warm] here, since no "isolateReady" arrives over a cached engine.
            ready = warm
            return
        }
        if (channel != null) return
        try {
            val loader = FlutterInjector.instance().flutterLoader()
            loader.startInitialization(context.applicationContext)
            loader.ensureInitializationComplete(context.applicationContext, null)
            val engine = FlutterEngine(context.applicationContext, null)
            val executor = engine.dartExecutor
            backgroundEngine = engine
            channel = MethodChannel(executor.binaryMessenger, CHANNEL).apply {
                // Queued calls flush only once the Dart isolate reports "isolateReady".
                setMethodCallHandler { call, result ->
                    if (call.method == "isolateReady") {
                        ready = true
                        result.success(null)
                        flushQueued()
                    } else {
                        result.notImplemented()
                    }
                }
            }
            executor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint(
                    loader.findAppBundlePath(),
                    "package:medpls/features/care/care_alarm_background.dart",
                    "careAlarmBackgroundMain",
                ),
                null,
            )
        } catch (e: Exception) {
            // Engine creation failed: queued calls complete without a result.
            backgroundEngine?.destroy()
            backgroundEngine = null
            channel = null
            // Marking ready with no channel makes the flush complete every queued call with null
            // instead of leaving it queued.
            ready = true
            flushQueued()
            // A pause set during the failure is cleared straight away by stopping.
            if (paused) stop()
        }
    }

    /** Drops one use; the last one stops the bridge once nothing is queued. */
    fun release() {
        activeCount = maxOf(0, activeCount - 1)
        stopIfUnused()
    }

    private fun stopIfUnused() {
        if (activeCount == 0 && pendingRunnables.isEmpty()) stop()
    }

    /** Asks Dart to close the channel; [callback] gets true once stopped, false if Dart refuses. */
    fun requestClose(callback: (Boolean) -> Unit) {
        pendingCallbacks.add(callback)
        if (dispatching) return
        val ch = channel ?: return stop()
        paused = true
        dispatching = true
        ch.invokeMethod("close", null, alarms.ResultCallback(this, 1))
    }

    fun stop() {
        backgroundEngine?.destroy()
        backgroundEngine = null
        channel = null
        // Clearing ready holds new calls in the queue until a restarted engine reports ready
        // again.
        ready = false
        paused = false
        dispatching = false
        // Pending stop callbacks always release their awaiter.
        pendingCallbacks.toList().also { pendingCallbacks.clear() }.forEach { it.invoke(true) }
        // With a cached engine available the bridge restarts at once, so queued calls run over it.
        if (cachedFlutterEngine != null) {
            start()
            flushQueued()
        } else if (activeCount > 0 && pendingRunnables.isNotEmpty()) {
            start()
            flushQueued()
        } else if (activeCount <= 0 && instance === this) {
            instance = null
        }
    }

    fun flushQueued() {
        if (!ready || paused) return
        // The queue is copied and cleared first, so actions queued while flushing wait for the
        // next flush.
        pendingRunnables.toList().also { pendingRunnables.clear() }.forEach { it.invoke() }
    }

    companion object {
        const val CHANNEL = "medpls/alarm_actions"
        const val TIMEOUT_MS = 20_000L

        var instance: AlarmBridge? = null
        var cachedFlutterEngine: BinaryMessenger? = null
        var warm = false

        /** The shared bridge, with one more use. */
        fun acquire(context: Context): AlarmBridge =
            (instance ?: AlarmBridge(context.applicationContext).also { instance = it }).also { it.activeCount++ }

        /**
         * Pending callbacks get false and are each called only once, since the list is cleared
         * before they run.
         */
        fun failPending(bridge: AlarmBridge) {
            bridge.dispatching = false
            // Dart refused the close: the bridge goes on over the channel it has, so the calls queued meanwhile go on.
            bridge.paused = false
            bridge.flushQueued()
            (bridge.pendingCallbacks.toList().also { bridge.pendingCallbacks.clear() })
                .forEach { it.invoke(false) }
        }

        fun complete(
            settled: Ref.BooleanRef,
            bridge: AlarmBridge,
            timeoutRunnable: Runnable,
            resultCallback: (Map<*, *>?) -> Unit,
            result: Map<*, *>?,
        ) {
            if (settled.element) return
            settled.element = true
            bridge.mainHandler.removeCallbacks(timeoutRunnable)
            resultCallback.invoke(result)
        }
    }
}
