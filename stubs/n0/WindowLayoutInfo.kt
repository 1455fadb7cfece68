// Stand-in for androidx.window's WindowLayoutInfo and its Consumer: the display features of a window.
package n0

data class WindowLayoutInfo(val displayFeatures: List<*>)

fun interface WindowLayoutConsumer {
    fun accept(info: WindowLayoutInfo)
}
