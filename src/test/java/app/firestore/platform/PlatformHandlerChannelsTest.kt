package app.firestore.platform

import android.util.Size
import android.view.PointerIcon
import android.view.View
import app.tasks.Match
import callbacks.CallbackAdapter
import channels.MethodCall
import channels.MethodResult
import cursors.HandlerHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import parsing.ParseAccumulator
import platformviews.*
import processtext.TextProcessor
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class PlatformHandlerChannelsTest {
    private val replies = mutableListOf<Any?>()
    private val calls = mutableListOf<Any?>()
    private val result = object : MethodResult {
        override fun success(result: Any?) { replies += result }
        override fun error(details: Any?, code: String, message: String?) { replies += "$details $code $message" }
        override fun notImplemented() { replies += "notImplemented" }
    }

    private fun PlatformHandler.call(method: String, args: Any?): Any? {
        replies.clear()
        onMethodCall(MethodCall(method, args), result)
        return replies.singleOrNull() ?: if (replies.isEmpty()) "no reply" else replies
    }

    private var surface = false
    private val views = object : PlatformViewsHandler {
        override fun onTouch(touch: TouchEvent) { calls += touch }
        override fun setDirection(viewId: Int, direction: Int) { calls += "direction $viewId $direction" }
        override fun isSurfaceModeEnabled() = surface
        override fun createSurfaceView(request: CreationRequest) = unregistered(request)
        override fun createHybridView(request: CreationRequest) = unregistered(request)
        override fun createTextureView(request: CreationRequest) = unregistered(request)
        override fun synchronizeToNativeViewHierarchy(yes: Boolean) { calls += "sync $yes" }
        override fun offset(viewId: Int, top: Double, left: Double) { calls += "offset $viewId $top $left" }
        override fun dispose(viewId: Int) = if (viewId < 0) throw IllegalStateException("no view $viewId") else { calls += "dispose $viewId" }
        override fun clearFocus(viewId: Int) { calls += "clearFocus $viewId" }
        override fun resize(request: ResizeRequest, onComplete: CallbackAdapter) =
            onComplete.run(if (request.width > 0) Size(request.width.toInt(), request.height.toInt()) else null)

        private fun unregistered(request: CreationRequest): Nothing {
            calls += request
            throw IllegalStateException("Trying to create a platform view of unregistered type: " + request.viewType)
        }
    }

    @Test
    fun platformViewsCallsReachTheHandlerAndReply() {
        val channel = PlatformHandler(PlatformViewsChannel(views), 3)
        val touch = listOf(1, 2, 3, 0, 1, "props", "coords", 0, 0, 1.0, 2.0, 4, 0, 5, 0, 9)
        assertEquals(null, channel.call("touch", touch))
        assertEquals(TouchEvent(1, 2, 3, 0, 1, "props", "coords", 0, 0, 1f, 2f, 4, 0, 5, 0, 9L), calls.last())
        assertEquals(null, channel.call("setDirection", mapOf("id" to 1, "direction" to 0)))
        assertEquals(null, channel.call("offset", mapOf("id" to 1, "top" to 2.0, "left" to 3.0)))
        assertEquals(null, channel.call("dispose", mapOf("id" to 1)))
        assertEquals(null, channel.call("clearFocus", 1))
        assertEquals(null, channel.call("synchronizeToNativeViewHierarchy", true))
        assertEquals(listOf("direction 1 0", "offset 1 2.0 3.0", "dispose 1", "clearFocus 1", "sync true"), calls.drop(1))
        assertEquals(mapOf("width" to 3.0, "height" to 4.0), channel.call("resize", mapOf("id" to 1, "width" to 3.0, "height" to 4.0)))
        assertEquals("null error Failed to resize the platform view", channel.call("resize", mapOf("id" to 1, "width" to 0.0, "height" to 4.0)))
        assertEquals("notImplemented", channel.call("unknown", null))
        assertTrue((channel.call("dispose", mapOf("id" to -1)) as String).startsWith("null error java.lang.IllegalStateException: no view -1"))
        assertEquals("no reply", PlatformHandler(PlatformViewsChannel(null), 3).call("dispose", mapOf("id" to 1)))
    }

    @Test
    fun createRequestsTheModeTheArgumentsSelect() {
        val channel = PlatformHandler(PlatformViewsChannel(views), 3)
        val args = mapOf("id" to 7, "viewType" to "map", "direction" to 1, "width" to 10.0, "height" to 20.0, "top" to 1.0)
        surface = true
        val error = channel.call("create", args) as String
        assertTrue(error, error.contains("unregistered type: map"))
        surface = false
        channel.call("create", args + ("hybrid" to true))
        channel.call("create", args + mapOf("hybridFallback" to true, "params" to byteArrayOf(5)))
        channel.call("create", args)
        assertEquals(
            listOf(
                CreationRequest(7, "map", 0.0, 0.0, 0.0, 0.0, 1, 0, null), CreationRequest(7, "map", 0.0, 0.0, 0.0, 0.0, 1, 3, null),
                CreationRequest(7, "map", 1.0, 0.0, 10.0, 20.0, 1, 2, ByteBuffer.wrap(byteArrayOf(5))),
                CreationRequest(7, "map", 1.0, 0.0, 10.0, 20.0, 1, 1, null),
            ),
            calls,
        )
    }

    @Test
    fun mouseCursorShowsTheSystemIcon() {
        val view = View(RuntimeEnvironment.getApplication())
        val cursor = PlatformHandler(HandlerHolder(HandlerHolder(view = view)), 2)
        assertEquals(true, cursor.call("activateSystemCursor", hashMapOf("kind" to "click")))
        assertEquals(PointerIcon.TYPE_HAND, view.pointerIcon.type)
        cursor.call("activateSystemCursor", hashMapOf("kind" to "unknown"))
        assertEquals(PointerIcon.TYPE_ARROW, view.pointerIcon.type)
        val broken = PlatformHandler(HandlerHolder(HandlerHolder()), 2).call("activateSystemCursor", hashMapOf("kind" to "text"))
        assertTrue(broken as String, broken.startsWith("null error Error when setting cursors:"))
        assertEquals("no reply", PlatformHandler(HandlerHolder(), 2).call("activateSystemCursor", hashMapOf("kind" to "text")))
    }

    @Test
    fun processTextListsAndRunsActions() {
        val match = Match()
        val text = PlatformHandler(match, 4)
        assertEquals("no reply", text.call("ProcessText.queryTextActions", null))
        match.processor = object : TextProcessor {
            override fun queryTextActions() = hashMapOf("id1" to "Translate")
            override fun processTextAction(arg0: String?, arg1: String?, readOnly: Boolean, result: ReplyResult) =
                if (readOnly) throw IllegalStateException("read only") else result.success("$arg0 $arg1 done")
        }
        assertEquals(hashMapOf("id1" to "Translate"), text.call("ProcessText.queryTextActions", null))
        assertEquals("a b done", text.call("ProcessText.processTextAction", arrayListOf("a", "b", false)))
        assertEquals("null error read only", text.call("ProcessText.processTextAction", arrayListOf("a", "b", true)))
        assertEquals("notImplemented", text.call("ProcessText.other", null))
    }

    @Test
    fun sensitiveContentReadsAndSetsTheView() {
        val view = View(RuntimeEnvironment.getApplication())
        val sensitive = PlatformHandler(HandlerHolder(ParseAccumulator(view)), 5)
        assertEquals(true, sensitive.call("SensitiveContent.isSupported", null))
        assertEquals(null, sensitive.call("SensitiveContent.setContentSensitivity", 1))
        assertEquals(View.CONTENT_SENSITIVITY_SENSITIVE, view.contentSensitivity)
        assertEquals(1, sensitive.call("SensitiveContent.getContentSensitivity", null))
        assertEquals("null error contentSensitivityIndex 7 not known to the SensitiveContentChannel.", sensitive.call("SensitiveContent.setContentSensitivity", 7))
        assertEquals("notImplemented", sensitive.call("SensitiveContent.other", null))
    }
}
