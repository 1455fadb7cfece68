package intrinsics

object SuspendState {
    /** Kotlin's marker of a call that suspended. */
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
