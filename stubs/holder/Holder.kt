// Stand-in for androidx's typeface callback adapter: holds a font callback, which may be null.
package holder

class Holder {
    @JvmField var callback: Any? = null
}
