package intrinsics

class SuspendState private constructor() {
    companion object {
        /** Kotlin's marker of a call that suspended. */
        @JvmField
        val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
    }
}
