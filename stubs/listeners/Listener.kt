// Stand-in for the billing plugin's reply to Dart.
package listeners

fun interface Listener {
    fun success(value: Any?)
}
