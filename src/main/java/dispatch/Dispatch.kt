package dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext
import frames.Frame

/** A coroutine dispatcher of this app, on kotlinx's own. */
abstract class Dispatcher : CoroutineDispatcher()

/** Hands a failure that no one awaits to the coroutine exception handlers of its context. */
object Reporter {
    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic
    fun handleException(e: Throwable, context: CoroutineContext) = handleCoroutineException(context, e)
}

/** A receiver of messages and frames handed on later. */
interface Channel {
    fun dispatchMessage(message: Message)

    fun dispatchFrame(frame: Frame)
}

class Message
