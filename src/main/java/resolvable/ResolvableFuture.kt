package resolvable

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/** A future completed from outside: the first value set wins, and complete wakes the waiters. */
abstract class ResolvableFuture<V> : Future<V> {
    private val value = AtomicReference<Any?>()
    private val done = CountDownLatch(1)

    override fun isDone() = done.count == 0L

    override fun isCancelled() = false

    override fun cancel(mayInterruptIfRunning: Boolean) = false

    override fun get(): V {
        done.await()
        return outcome()
    }

    override fun get(timeout: Long, unit: TimeUnit): V {
        if (!done.await(timeout, unit)) throw TimeoutException()
        return outcome()
    }

    @Suppress("UNCHECKED_CAST")
    private fun outcome(): V = value.get().let { if (it is FailureValue) throw ExecutionException(it.exception) else it as V }

    class Helper {
        fun casValue(future: ResolvableFuture<*>, expect: Any?, update: Any?) = future.value.compareAndSet(expect, update)
    }

    companion object {
        @JvmField
        val HELPER = Helper()

        @JvmStatic
        fun complete(future: ResolvableFuture<*>) = future.done.countDown()
    }
}

/** The stored outcome of a failed future. */
class FailureValue(@JvmField val exception: Throwable)
