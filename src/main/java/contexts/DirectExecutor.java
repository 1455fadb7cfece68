package contexts;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** The empty coroutine context, for work that runs outside any coroutine. */
public final class DirectExecutor {
    public static final CoroutineContext INSTANCE = EmptyCoroutineContext.INSTANCE;

    private DirectExecutor() {
    }
}
