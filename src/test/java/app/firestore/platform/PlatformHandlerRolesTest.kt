package app.firestore.platform

import activityresult.ActivityOutcome
import android.app.Activity
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.os.ResultReceiver
import android.view.View
import android.widget.FrameLayout
import channels.MethodResult
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.common.internal.w_2
import com.google.android.gms.tasks.TaskCompletionSource
import coroutines.ContinuationBase
import coroutines.CopyState
import crypto.EngineSource
import engine.MessengerHost
import entries.JsonRecord
import flow.DataFlow
import flow.FlowSink
import fragments.FragmentHost
import fragments.FragmentRecord
import fragments.LaunchedRequest
import functions.TwoArgFunction
import futures.SettableResult
import http.HeaderBuilder
import intrinsics.SuspendState
import io.flutter.plugin.common.BinaryMessenger
import layout.RowLayoutManager
import layout.RowLayoutParams
import logging.LoggingClient
import logging.LoggingService
import messaging.MessageHub
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog
import rpc.RequestHeaders
import runtime.ChannelCore
import runtime.InUseAggregator
import store.DataHolder
import suspension.ResumeHandle
import transport.MethodDescriptor
import transport.TransportState
import transport.TransportStream
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class PlatformHandlerRolesTest {
    private val got = mutableListOf<Any?>()
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun billingProxyReportsTheResponseCodeAndFinishes() {
        val proxy = Robolectric.buildActivity(ProxyBillingActivityV2::class.java).create().get()
        proxy.G = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) { got.add(listOf(resultCode, resultData?.getString("DEBUG_MESSAGE"))) }
        }
        PlatformHandler(proxy, 0).onActivityResult(ActivityOutcome(Activity.RESULT_OK, Intent().putExtra("RESPONSE_CODE", 0).putExtra("DEBUG_MESSAGE", "m")))
        PlatformHandler(proxy, 0).onActivityResult(ActivityOutcome(Activity.RESULT_CANCELED, null))
        assertEquals(listOf(listOf(0, "m"), listOf(6, null)), got)
        assertTrue(proxy.isFinishing)
        assertEquals(
            listOf("Got null intent!", "Alternative billing only dialog finished with resultCode 0 and billing's responseCode: 6"),
            logged("ProxyBillingActivityV2"),
        )
    }

    @Test
    fun fragmentResultGoesToTheNewestRequest() {
        val store = MessageHub().apply { active["f1"] = FragmentRecord { request, result, _ -> got += "f1 $request $result" } }
        val host = FragmentHost(store).apply { launchedRequests.add(LaunchedRequest("f0", 1)); launchedRequests.add(LaunchedRequest("f1", 2)) }
        val handler = PlatformHandler(host, 11)
        repeat(3) { handler.onActivityResult(ActivityOutcome(Activity.RESULT_OK, null)) }
        assertEquals(listOf("f1 2 -1"), got)
        assertEquals(listOf("Activity result delivered for unknown Fragment f0", "No Activities were started for result for $handler"), logged("FragmentManager"))
    }

    @Test
    fun layoutBoundsIncludePaddingInsetsAndMargins() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication()).apply { setPadding(0, 5, 0, 16) }
        val child = View(parent.context)
        parent.addView(child)
        child.layoutParams = RowLayoutParams(10, 80).apply { topMargin = 8; bottomMargin = 8; decorInsets.set(0, 4, 0, 4) }
        child.layout(0, 20, 10, 100)
        val bounds = PlatformHandler(RowLayoutManager(parent, 500), 0)
        assertSame(child, bounds.getChildAt(0))
        assertEquals(listOf(5, 484, 8, 112), listOf(bounds.getParentStart(), bounds.getParentEnd(), bounds.getChildStart(child), bounds.getChildEnd(child)))
    }

    @Test
    fun headersDialKeysCountersAndJsonRecords() {
        val headers = HeaderBuilder().apply { namesAndValues.addAll(listOf("Host", "h", "Accept", "x", "Lone")) }
        assertEquals("Host: h\nAccept: x\n", PlatformHandler(headers).toString())
        assertTrue("0123456789#*".all { PlatformHandler.isDialKeyChar(it.code) })
        assertFalse("a+ /:".any { PlatformHandler.isDialKeyChar(it.code) })
        val counter = PlatformHandler(14)
        (1..4).map { Thread { repeat(1000) { counter.increment() } }.apply { start() } }.forEach { it.join() }
        assertEquals(4000L, (counter.target as AtomicLong).get())
        val records = PlatformHandler(JSONArray("""[{"a":1},1,{}]""")).target as List<*>
        assertEquals(listOf(1, 0), records.map { (it as JsonRecord).json.optInt("a") })
        assertEquals(emptyList<Any>(), PlatformHandler(null as JSONArray?).target)
    }

    @Test
    fun createEngineTakesTheFirstWorkingProvider() {
        val cipher = PlatformHandler(EngineSource { algorithm, provider -> Cipher.getInstance(algorithm, provider) }, 0).createEngine("AES/GCM/NoPadding")
        assertTrue((cipher as Cipher).provider.name in listOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"))
        val failing = PlatformHandler(EngineSource { _, provider -> throw NoSuchAlgorithmException(provider.name) }, 0)
        assertEquals("Conscrypt", assertThrows(GeneralSecurityException::class.java) { failing.createEngine("x") }.cause!!.message)
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    fun createEngineFailsWithoutProviders() {
        val none = assertThrows(GeneralSecurityException::class.java) { PlatformHandler(EngineSource { _, _ -> "engine" }, 0).createEngine("x") }
        assertEquals("No good Provider found.", none.message)
        assertNull(none.cause)
    }

    @Test
    fun signInStorageLoadsAndClears() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences(SignInStorage.FILE, 0)
        prefs.edit().putString("defaultGoogleSignInAccount", "u1").putString("googleSignInOptions:u1", "{bad json").commit()
        PlatformHandler.instance = null
        val handler = PlatformHandler.getInstance(app)
        assertSame(handler, PlatformHandler.getInstance(app))
        handler.clearPreferences()
        assertEquals(emptyMap<String, Any>(), prefs.all)
    }

    @Test
    fun futureKeepsTheFirstException() {
        val future = SettableResult<String>()
        PlatformHandler(future, 0).setException(IllegalStateException("first"))
        PlatformHandler(future, 0).setException(IllegalStateException("second"))
        assertEquals("first", assertThrows(ExecutionException::class.java) { future.get() }.cause!!.message)
    }

    @Test
    fun dataStoreFreezesUpdatesAndPassesCollectedValues() {
        val continuation = object : ContinuationBase, ResumeHandle {
            override val context = EmptyCoroutineContext
            override fun resumeWith(result: Result<Any?>) {}
        }
        var stored: Any? = CopyState(mutableMapOf("a" to 1), false)
        var suspended = false
        val delegate = object : DataHolder, DataFlow {
            override fun updateData(transform: TwoArgFunction, continuation: ContinuationBase) = transform(stored, continuation).also { stored = it }
            override fun getData() = this
            override fun collect(sink: FlowSink, continuation: ResumeHandle): Any? =
                if (suspended) SuspendState.COROUTINE_SUSPENDED else sink.emit(stored, continuation)
        }
        val store = PlatformHandler(delegate, 0)
        val edit = object : TwoArgFunction {
            override fun invoke(state: Any?, c: Any?) = CopyState(LinkedHashMap((state as CopyState).asMap()), false).apply { set("b", 2) }
        }
        val updated = store.updateData(edit, continuation) as CopyState
        assertEquals(mapOf("a" to 1, "b" to 2), updated.asMap())
        assertThrows(IllegalStateException::class.java) { updated["c"] = 3 }
        assertSame(delegate, store.getData())
        val sink = object : FlowSink {
            override fun emit(value: Any?, continuation: ResumeHandle): Any? = "emitted".also { got += value }
        }
        assertEquals(Unit, store.collect(sink, continuation))
        assertEquals(listOf(updated), got)
        suspended = true
        assertSame(SuspendState.COROUTINE_SUSPENDED, store.collect(sink, continuation))
    }

    @Test
    fun sqliteResultRelaysToTheMethodResult() {
        val result = object : MethodResult {
            override fun success(result: Any?) { got += result }
            override fun error(details: Any?, code: String, message: String?) { got += "$details $code $message" }
            override fun notImplemented() {}
        }
        PlatformHandler(result, 0).error("boom", hashMapOf("sql" to "x"))
        PlatformHandler(result, 0).success("ok")
        assertEquals(listOf("{sql=x} sqlite_error boom", "ok"), got)
    }

    @Test
    fun telemetryCallSendsTheDataAndCompletesTheTask() {
        val service = LoggingService(object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = got.add(listOf(code, data.dataSize() > 0, flags))
        })
        val task = TaskCompletionSource<Any?>()
        PlatformHandler(w_2(1, listOf("m")), 0).accept(LoggingClient(service), task)
        assertEquals(listOf(listOf(1, true, Binder.FLAG_ONEWAY)), got)
        assertTrue(task.task.isComplete)
    }

    @Test
    fun transportRolesTrackUseAndBuildThePath() {
        val aggregator = InUseAggregator { got += it }
        val channel = PlatformHandler(ChannelCore(aggregator, Any()), 0)
        channel.setEnabled(true)
        channel.setEnabled(true)
        channel.setEnabled(false)
        assertEquals(listOf(true, false), got)
        val headers = RequestHeaders()
        val stream = TransportStream(MethodDescriptor("svc/M"), TransportState())
        PlatformHandler(stream, 0).connectWithQuery(headers, byteArrayOf(1, 2, 3))
        assertEquals(listOf("/svc/M?AQID", true, headers), listOf(stream.state.path, stream.useGet, stream.state.headers))
        val plain = TransportStream(MethodDescriptor("svc/M"), TransportState())
        PlatformHandler(plain, 0).connectWithQuery(headers, null)
        assertEquals(listOf("/svc/M", false), listOf(plain.state.path, plain.useGet))
    }

    @Test
    fun systemChannelSendsJsonOnFlutterSystem() {
        val messenger = object : MessengerHost {
            override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
                got += channel + " " + String(message!!.array())
            }
            override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {}
        }
        (PlatformHandler(messenger).target as MessageHub).channel!!.send(mapOf("type" to "memoryPressure"), null)
        assertEquals(listOf("""flutter/system {"type":"memoryPressure"}"""), got)
    }
}
