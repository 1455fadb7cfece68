// Stand-in for datatransport's BatchedLogRequest (i_2) and LogResponse (m_2).
package A0

import android.util.JsonReader
import android.util.JsonToken
import java.io.IOException
import java.io.Reader

class i_2(val a: List<Any?>)

class m_2(@JvmField val a: Long) {
    companion object {
        /** Reads `nextRequestWaitMillis`, given as a string or a number. */
        @JvmStatic
        fun a(reader: Reader): m_2 {
            val json = JsonReader(reader)
            json.beginObject()
            while (json.hasNext()) {
                if (json.nextName() != "nextRequestWaitMillis") {
                    json.skipValue()
                } else if (json.peek() == JsonToken.STRING) {
                    return m_2(json.nextString().toLong())
                } else {
                    return m_2(json.nextLong())
                }
            }
            throw IOException("Response is missing nextRequestWaitMillis field.")
        }
    }
}
