package app.firestore.platform

import android.util.Size
import android.view.PointerIcon
import android.view.View
import app.tasks.Match
import callbacks.CallbackAdapter
import channels.MethodCall
import channels.MethodResult
import cursors.HandlerHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import parsing.ParseAccumulator
import platformviews.*
import processtext.TextProcessor
import java.nio.ByteBuffer

/** Records replies: a value, "details code message" or "notImplemented". */
class Replies : MethodResult {
    val got = mutableListOf<Any?>()
    override fun success(result: Any?) { got += result }
    override fun error(details: Any?, code: String, message: String?) { got += "$details $code $message" }
    override fun notImplemented() { got += "notImplemented" }
}

@RunWith(RobolectricTestRunner::class)
class PlatformHandlerChannelsTest {
    private val view = View(RuntimeEnvironment.getApplication())
    private val calls = mutableListOf<Any?>()
    private var surface = false

    /** The call's one reply, or "no reply". */
    private fun PlatformHandler.call(method: String, args: Any? = null): Any? =
        Replies().also { onMethodCall(MethodCall(method, args), it) }.got.let { if (it.isEmpty()) "no reply" else it.single() }

    private val views = object : PlatformViewsHandler {
        override fun onTouch(touch: TouchEvent) { calls += touch }
        override fun setDirection(id: Int, direction: Int) { calls += "direction $id $direction" }
        override fun isSurfaceModeEnabled() = surface
        override fun createSurfaceView(request: CreationRequest) = create(request)
        override fun createHybridView(request: CreationRequest) = create(request)
        override fun createTextureView(request: CreationRequest) = create(request)
        override fun synchronizeToNativeViewHierarchy(yes: Boolean) { calls += "sync $yes" }
        override fun offset(id: Int, top: Double, left: Double) { calls += "offset $id $top $left" }
        override fun dispose(id: Int) { calls += "dispose $id" }
        override fun clearFocus(id: Int) { calls += "clearFocus $id" }
        override fun resize(request: ResizeRequest, onComplete: CallbackAdapter) =
            onComplete.run(if (request.width > 0) Size(request.width.toInt(), request.height.toInt()) else null)

        /** Fails as the engine does for a view type nobody registered. */
        private fun create(request: CreationRequest): Nothing = throw IllegalStateException("unregistered type").also { calls += request }
    }

    private val channel = PlatformHandler(PlatformViewsChannel(views), 3)

    @Test
    fun platformViewsCallsReachTheHandlerAndReply() {
        val replies = listOf(
            channel.call("touch", listOf(1, 2, 3, 0, 1, "p", "c", 0, 0, 1.0, 2.0, 4, 0, 5, 0, 9)),
            channel.call("setDirection", mapOf("id" to 1, "direction" to 0)),
            channel.call("offset", mapOf("id" to 1, "top" to 2.0, "left" to 3.0)),
            channel.call("dispose", mapOf("id" to 1)),
            channel.call("clearFocus", 1),
            channel.call("synchronizeToNativeViewHierarchy", true),
            channel.call("resize", mapOf("id" to 1, "width" to 3.0, "height" to 4.0)),
            channel.call("resize", mapOf("id" to 1, "width" to 0.0, "height" to 4.0)),
            channel.call("unknown"),
            PlatformHandler(PlatformViewsChannel(null), 3).call("clearFocus", 1),
        )
        val resized = mapOf("width" to 3.0, "height" to 4.0)
        assertEquals(List(6) { null } + listOf(resized, "null error Failed to resize the platform view", "notImplemented", "no reply"), replies)
        val touch = TouchEvent(1, 2, 3, 0, 1, "p", "c", 0, 0, 1f, 2f, 4, 0, 5, 0, 9L)
        assertEquals(listOf(touch, "direction 1 0", "offset 1 2.0 3.0", "dispose 1", "clearFocus 1", "sync true"), calls)
    }

    @Test
    fun createRequestsTheModeTheArgumentsSelectAndRepliesTheError() {
        val args = mapOf("id" to 7, "viewType" to "map", "direction" to 1, "width" to 10.0, "height" to 20.0, "top" to 1.0)
        surface = true
        val error = channel.call("create", args) as String
        assertTrue(error, error.startsWith("null error java.lang.IllegalStateException: unregistered type"))
        surface = false
        channel.call("create", args + ("hybrid" to true))
        channel.call("create", args + mapOf("hybridFallback" to true, "params" to byteArrayOf(5)))
        val texture = CreationRequest(7, "map", 1.0, 0.0, 10.0, 20.0, 1, 2, ByteBuffer.wrap(byteArrayOf(5)))
        assertEquals(listOf(CreationRequest(7, "map", 0.0, 0.0, 0.0, 0.0, 1, 0, null), CreationRequest(7, "map", 0.0, 0.0, 0.0, 0.0, 1, 3, null), texture), calls)
    }

    @Test
    fun mouseCursorShowsTheSystemIcon() {
        val args = hashMapOf("kind" to "click")
        assertEquals(true, PlatformHandler(HandlerHolder(HandlerHolder(view = view)), 2).call("activateSystemCursor", args))
        assertEquals(PointerIcon.TYPE_HAND, view.pointerIcon.type)
        val broken = PlatformHandler(HandlerHolder(HandlerHolder()), 2).call("activateSystemCursor", args) as String
        assertTrue(broken, broken.startsWith("null error Error when setting cursors:"))
        assertEquals("no reply", PlatformHandler(HandlerHolder(), 2).call("activateSystemCursor", args))
    }

    @Test
    fun processTextListsAndRunsActions() {
        val match = Match()
        val text = PlatformHandler(match, 4)
        assertEquals("no reply", text.call("ProcessText.queryTextActions"))
        match.processor = object : TextProcessor {
            override fun queryTextActions() = hashMapOf("id" to "Translate")
            override fun processTextAction(a: String?, b: String?, readOnly: Boolean, result: ReplyResult) =
                if (readOnly) throw IllegalStateException("read only") else result.success("$a $b")
        }
        val replies = listOf(
            text.call("ProcessText.queryTextActions"), text.call("ProcessText.processTextAction", arrayListOf("a", "b", false)),
            text.call("ProcessText.processTextAction", arrayListOf("a", "b", true)), text.call("ProcessText.other"),
        )
        assertEquals(listOf(hashMapOf("id" to "Translate"), "a b", "null error read only", "notImplemented"), replies)
    }

    @Test
    fun sensitiveContentReadsAndSetsTheView() {
        val channel = PlatformHandler(HandlerHolder(ParseAccumulator(view)), 5)
        fun call(method: String, arg: Int? = null) = channel.call("SensitiveContent.$method", arg)
        val replies = listOf(call("isSupported"), call("setContentSensitivity", 1), call("setContentSensitivity", 7), call("getContentSensitivity"), call("other"))
        val unknown = "null error contentSensitivityIndex 7 not known to the SensitiveContentChannel."
        assertEquals(listOf(true, null, unknown, 1, "notImplemented"), replies)
        assertEquals(View.CONTENT_SENSITIVITY_SENSITIVE, view.contentSensitivity)
    }
}
