package futures

import resolvable.ResolvableFuture

/** A future whose outcome its owner sets. */
class SettableResult<V> : ResolvableFuture<V>()
