// Stand-in for the billing plugin's glue that hands a value to its Dart reply.
package completion

import listeners.Listener

object Tasks {
    @JvmStatic
    fun resume(value: Any?, listener: Listener) = listener.success(value)
}
