// Stand-in for datatransport's HttpRequest: URL, body and API key.
package g2

class J_2(@JvmField val c: Any?, @JvmField val d: Any?, @JvmField val b: Any?)
