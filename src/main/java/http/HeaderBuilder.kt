package http

/** HTTP headers being built: names and values alternate. */
class HeaderBuilder {
    @JvmField
    val namesAndValues = ArrayList<String>()
}
