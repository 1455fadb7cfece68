package fileselector

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.firestore.platform.PlatformHandler
import bindings.EngineActivityBinding
import host.HostActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class FileSelectorTest {
    /** Serves files of the app's files dir; "as" overrides the display name. */
    class Files : ContentProvider() {
        private fun file(uri: Uri) = File(context!!.filesDir, uri.lastPathSegment!!)
        override fun onCreate() = true
        override fun getType(uri: Uri) = "text/plain"
        override fun openFile(uri: Uri, mode: String) = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name", "_size")).apply { addRow(arrayOf(uri.getQueryParameter("as") ?: uri.lastPathSegment, file(uri).length())) }
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val messenger = object : BinaryMessenger {
        override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {}
        override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) { handlers[channel] = handler!! }
    }
    @Suppress("UNCHECKED_CAST")
    private val codec = FileSelectorApiSetup.codec as MessageCodec<Any?>
    private var reply: Any? = "no reply"
    private val noTypes = FileTypes(listOf(), listOf())

    init {
        Robolectric.setupContentProvider(Files::class.java, "files")
        File(RuntimeEnvironment.getApplication().filesDir, "a.txt").writeText("abc")
        File(RuntimeEnvironment.getApplication().filesDir, "b.txt").writeText("de")
        activity.binding = EngineActivityBinding(activity)
        FileSelectorApiSetup.setUp(messenger, PlatformHandler(activity.binding, 0))
    }

    /** Sends the call as Dart would; returns the started intent after checking its request code. */
    private fun send(operation: String, requestCode: Int, directory: String? = null, types: FileTypes = noTypes): Intent {
        handlers["dev.flutter.pigeon.file_selector_android.FileSelectorApi.$operation"]!!
            .onMessage(codec.encodeMessage(listOf(directory, types))) { reply = codec.decodeMessage(it) }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(requestCode, started.requestCode)
        return started.intent
    }

    private fun pick(request: Intent, resultCode: Int, result: Intent?): List<*> {
        shadowOf(activity).receiveResult(request, resultCode, result)
        return reply as List<*>
    }

    private fun content(name: String) = Intent().setData(Uri.parse("content://files/$name"))

    private fun checkFile(file: Any?, name: String, text: String) {
        file as FileResponse
        assertEquals(listOf(name, "text/plain", text.length.toLong()), listOf(file.name, file.mimeType, file.size))
        assertArrayEquals(text.toByteArray(), file.bytes)
        assertEquals(text, File(file.path!!).readText())
        assertTrue(file.path!!.startsWith(RuntimeEnvironment.getApplication().cacheDir.path))
    }

    @Test
    fun openFileSendsTheIntentAndRepliesWithTheCopiedFile() {
        val request = send("openFile", 221, "content://files/dir", FileTypes(listOf(), listOf("txt")))
        assertEquals(listOf(Intent.ACTION_OPEN_DOCUMENT, "text/plain", setOf(Intent.CATEGORY_OPENABLE)), listOf(request.action, request.type, request.categories))
        assertEquals(Uri.parse("content://files/dir"), request.getParcelableExtra("android.provider.extra.INITIAL_URI", Uri::class.java))
        checkFile(pick(request, Activity.RESULT_OK, content("a.txt")).single(), "a.txt", "abc")
        assertEquals(listOf(null), pick(send("openFile", 221), Activity.RESULT_CANCELED, null))
    }

    @Test
    fun openFilesRepliesWithEveryPickedFile() {
        val request = send("openFiles", 222, types = FileTypes(listOf("image/png"), listOf("txt")))
        assertEquals("*/*", request.type)
        assertEquals(setOf("image/png", "text/plain"), request.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toSet())
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val picked = Intent().apply {
            clipData = ClipData.newRawUri(null, Uri.parse("content://files/a.txt")).apply { addItem(ClipData.Item(Uri.parse("content://files/b.txt"))) }
        }
        val files = pick(request, Activity.RESULT_OK, picked).single() as List<*>
        checkFile(files[0], "a.txt", "abc")
        checkFile(files[1], "b.txt", "de")
        checkFile((pick(send("openFiles", 222), Activity.RESULT_OK, content("b.txt")).single() as List<*>).single(), "b.txt", "de")
        assertEquals(listOf(emptyList<Any>()), pick(send("openFiles", 222), Activity.RESULT_CANCELED, null))
    }

    @Test
    fun getDirectoryPathRepliesWithTheTree() {
        val request = send("getDirectoryPath", 223)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.action)
        assertEquals(listOf("content://tree/x"), pick(request, Activity.RESULT_OK, Intent().setData(Uri.parse("content://tree/x"))))
        assertEquals(listOf(null), pick(send("getDirectoryPath", 223), Activity.RESULT_CANCELED, null))
    }

    @Test
    fun failuresReplyAsErrors() {
        for (name in listOf("none.txt", "a.txt?as=../../x")) {
            val error = pick(send("openFile", 221), Activity.RESULT_OK, content(name))
            assertEquals(listOf("Exception", "java.lang.Exception: Failed to read file: content://files/$name"), error.take(2))
        }
        val unnamed = pick(send("openFile", 221), Activity.RESULT_OK, content("a.txt?as=")).single() as FileResponse
        assertEquals(FileSelectorNativeException(FileSelectorExceptionCode.ILLEGAL_ARGUMENT_EXCEPTION, "No name found for file."), unnamed.fileSelectorNativeException)
        assertEquals("FILE_SELECTOR_EXCEPTION", unnamed.path)
        FileSelectorHandler(PlatformHandler(null, 0), 2).onMessage(listOf(null)) { reply = it }
        assertEquals(listOf("Exception", "java.lang.Exception: No activity is available."), (reply as List<*>).take(2))
    }
}
