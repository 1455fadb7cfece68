// Stand-in for the executor androidx.window delivers layout callbacks on.
package b0

import java.util.concurrent.Executor

fun interface CallbackExecutor : Executor
