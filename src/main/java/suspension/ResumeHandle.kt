package suspension

import kotlin.coroutines.Continuation

/** The continuation a suspending collect resumes. */
interface ResumeHandle : Continuation<Any?>
