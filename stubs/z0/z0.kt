// Stand-in for datatransport's CctTransportBackend (c_2: encoder and read timeout) and HttpResponse (b_2).
package z0

import q2.JsonDataEncoder

class c_2(@JvmField val a: JsonDataEncoder, @JvmField val g: Int)

data class b_2(val a: Int, val b: java.net.URL?, val c: Long)
