package coroutines

import kotlin.coroutines.Continuation

/** The continuation a suspending data-store call resumes. */
interface ContinuationBase : Continuation<Any?>
