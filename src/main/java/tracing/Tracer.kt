package tracing

/** Task tracing; nothing records the spans here. */
object Tracer {
    @JvmField
    val CLOSEABLE = Any()

    @JvmStatic
    fun startTask() {}
}
